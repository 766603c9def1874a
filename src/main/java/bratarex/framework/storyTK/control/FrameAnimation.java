package bratarex.framework.storyTK.control;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.tmpl.Control;

/**
 * A frame animation class implemented by
 * flip the drawable image to show
 * different frame frame on the screen.
 */

public class FrameAnimation extends Control {
    public enum EndState {
        HIDE, // The frame animation will be hide after completing the animation status flip.
        HOLD, // The frame animation will hold the last frame after completing the animation status flip.
        LOOP  // The frame animation will restart after completing the animation status flip.
    }

    private EndState endState; // Implemented when the current animation status flip finished.
    // It's defined as follows:
    // "EndState.HIDE" means ending with hiding the frame animation.
    // "EndState.HOLD" means ending with holding the last frame of the current animation, this is the default status.
    // "EndState.LOOP" means ending with restarting the animation
    private int currentFrameIndex = 0; // Current frame index of the animation queue, which's status of flipping.
    private int frameCount = 1; // Number of frames contained in the image of the frame animation.
    private int delay = 1; // The delaying count between two neighbour frame flipping, 1 by default.
    private int currentDelay = 0; // Current delay count.
    private int currentFrameArrayIndex = 0; // Current frame array index, which will be used when there are more
    // than one frame area for one animation.
    private DrawableHelper[] imageArrayDraw = null; // Hold all frames which may come from several frame areas individually.
    private String[] framePaths = null; // Paths of the frame areas of the animation.

    /**
     * Create a frame animation object.
     *
     * @param profilePath This points to the profile path of the animation, which defines the property of this animation, such as the name of the frame
     *                    image path, the delay, frame count, and the location of the control on the frame. The profile's template listed as follows:
     *                    FRAME_PATH=/xxx/xxx/xxx/xxx, FRAME_COUNT=2, FRAME_DELAY=1, LOCATION=180,80, END=HOLD
     *                    <p>
     *                    FRAME_PATH: This defines the path where a frame animation image is located. Multiple paths are separated by comma,
     *                    each of them being one frame area of the animation, played one after another.
     *                    <p>
     *                    FRAME_COUNT: This defines the number of frames contained in a frame animation image.
     *                    <p>
     *                    FRAME_DELAY: This defines the delay count between two neighbour frames, the default value is 1,
     *                    which means it being refreshed once in an onDraw repaint.
     *                    <p>
     *                    LOCATION: This defines the location of the frame animation on the UI window.
     *                    <p>
     *                    END: This defines the status when the animation has finished, here are three alternative values: HIDE, HOLD, and LOOP.
     *                    Undefined value will end at the last status, which means holding there for always.
     */
    public FrameAnimation(String profilePath) {
        endState = EndState.HOLD;
        Properties prop = new Properties();

        try {
            InputStream is = Util.openFile(profilePath);
            try {
                prop.load(is);
            } finally {
                is.close();
            }
            // FRAME_PATH is required. A missing key throws here, which is caught below, so only
            // the error is logged and the object keeps its defaults with a 1x1 blank frame, as a
            // missing image gives.
            framePaths = prop.getProperty("FRAME_PATH").split(",");
            try {
                frameCount = Integer.parseInt(prop.getProperty("FRAME_COUNT").trim());
                // Counts below 1 are raised to 1 so that frame slicing and the end test in onDraw
                // always have at least one frame.
                if (frameCount < 1) frameCount = 1;
            } catch (Exception e2) {
                frameCount = 1;
            }
            try {
                delay = Integer.parseInt(prop.getProperty("FRAME_DELAY").trim());
                if (delay < 1) delay = 1;
            } catch (Exception e3) {
                delay = 1;
            }
            try {
                String sl = prop.getProperty("LOCATION");
                if (sl != null) {
                    String[] locals = sl.split(",");
                    // A LOCATION that is malformed or has fewer than two parts is ignored. If only
                    // the first part parses, location_X keeps its new value while location_Y keeps
                    // its default.
                    location_X = Integer.parseInt(locals[0].trim());
                    location_Y = Integer.parseInt(locals[1].trim());
                }
            } catch (Exception e4) {
            }
            try {
                String strEnd = prop.getProperty("END");
                if (strEnd != null) {
                    // EndState.valueOf is case sensitive, so "hold" throws and the default HOLD
                    // stays.
                    endState = EndState.valueOf(strEnd.trim());
                }
            } catch (Exception e5) {
            }

            // Only the first frame area is loaded here, and the rest are read on demand by
            // fetchNextFrameArray. The size of frame 0 fixes the width and height that every later
            // area is sliced with.
            imageArrayDraw = DrawableHelper.getDrawableArray(framePaths[0], frameCount);
            width = imageArrayDraw[0].getWidth();
            height = imageArrayDraw[0].getHeight();

        } catch (Exception e) {
            Util.logError("Fail to load the animation profile.", e);
            imageArrayDraw = new DrawableHelper[]{new DrawableHelper(1, 1)};
            frameCount = 1;
            framePaths = new String[0];
        } finally {
            // The properties are only needed during construction, so they are cleared whether
            // loading worked or not.
            if (prop != null) prop.clear();
        }
    }

    /**
     * Return an identical FrameAnimation.
     *
     * @return A new frame animation sharing the frames of this one.
     */
    @Override
    public FrameAnimation clone() {
        // The clone shares the same frame objects, so destroying either animation destroys the
        // frames of both. Playback position is not copied, and the clone starts at frame 0.
        FrameAnimation fa = new FrameAnimation(imageArrayDraw, delay);
        fa.setEndState(this.endState);
        return fa;
    }

    /**
     * Return a frame of the frame array of the frame animation frame.
     *
     * @param frameIndex frame index
     * @return A drawable animation frame which identity to the "frameIndex"
     */
    public DrawableHelper getFrame(int frameIndex) {
        if (frameIndex < 0 || frameIndex >= imageArrayDraw.length) return null;
        return imageArrayDraw[frameIndex];
    }

    /**
     * fetch the next frame area if there is.
     */
    private void fetchNextFrameArray() {
        // The frame area at currentFrameArrayIndex is sliced into frameCount parts of the current
        // width, each at x = width * i. For example, width 40 and 3 frames gives parts at x = 0,
        // 40 and 80. The old frames are destroyed before they are replaced.
        DrawableHelper oriImage = new DrawableHelper(framePaths[currentFrameArrayIndex]);
        for (int i = 0; i < frameCount; i++) {
            imageArrayDraw[i].destroy();
            imageArrayDraw[i] = oriImage.getPart(width * i, 0, width, height);
        }
        oriImage.destroy();
        oriImage = null;
    }

    /**
     * Construct a frame animation object.
     *
     * @param arrayImageDraw Drawable image which hold all frames.
     * @param frameCount     Number of frames contained in the frame animation image.
     * @param frameDelay     The delaying count between two neighbour frame flipping.
     */
    public FrameAnimation(DrawableHelper arrayImageDraw, int frameCount, int frameDelay) {
        // An empty path array keeps onDraw on its single-area branch, so fetchNextFrameArray is
        // never called for a strip built in memory.
        framePaths = new String[0];
        endState = EndState.LOOP;
        try {
            if (arrayImageDraw == null)
                arrayImageDraw = new DrawableHelper(1, 1);

            if (frameCount < 1) this.frameCount = 1;
            else this.frameCount = frameCount;

            if (frameDelay < 1) this.delay = 1;
            else this.delay = frameDelay;

            imageArrayDraw = new DrawableHelper[this.frameCount];
            // Integer division drops the remainder. For example, a 100-pixel strip with 3 frames
            // gives width 33, and the last pixel column is never shown.
            width = arrayImageDraw.getWidth() / this.frameCount;
            height = arrayImageDraw.getHeight();

            for (int i = 0; i < imageArrayDraw.length; i++) {
                imageArrayDraw[i] = arrayImageDraw.getPart(width * i, 0, width, height);
            }
        } catch (Exception e) {
            Util.logError("Fail to load the animation profile.", e);
        } finally {
            // The source strip is always destroyed here, including when it was passed in by the
            // caller, so callers must not use it after construction.
            arrayImageDraw.destroy();
            arrayImageDraw = null;
        }
    }

    /**
     * Construct a frame animation object.
     *
     * @param imageArrayDraw Array of drawable images which hold each frame independently.
     * @param frameDelay     The delaying count between two neighbour frame flipping.
     */
    public FrameAnimation(DrawableHelper[] imageArrayDraw, int frameDelay) {
        // Given a null or empty array, a single 1x1 frame is used instead so that reading frame 0
        // never fails. A non-empty array is kept by reference, not copied.
        if (imageArrayDraw == null || imageArrayDraw.length == 0)
            this.imageArrayDraw = new DrawableHelper[]{new DrawableHelper(1, 1)};
        else
            this.imageArrayDraw = imageArrayDraw;

        width = this.imageArrayDraw[0].getWidth();
        height = this.imageArrayDraw[0].getHeight();
        frameCount = this.imageArrayDraw.length;
        framePaths = new String[0];

        delay = frameDelay < 1 ? 1 : frameDelay;
    }

    /**
     * Restore a frame animation object from the store context.
     *
     * @param id       Store id in the format of "FRAMEANIMATION.XXXX", the "XXXX" is a self-increasing number.
     * @param storeMgr Store context which hold all saved context.
     */
    public FrameAnimation(long id, StoreMgr storeMgr) {
        super(id, storeMgr);
        // Every stored key must be present and must parse, or the restore throws. An animation from
        // a profile loads its frames again from the stored frame paths; others read them as
        // IMAGEARRAY.0, IMAGEARRAY.1 and so on until the first index that returns null.
        endState = EndState.valueOf(storeMgr.getValue("FRAMEANIMATION." + ID + ".ENDSTATE"));
        currentFrameIndex = Integer.parseInt(storeMgr.getValue("FRAMEANIMATION." + ID + ".CURRENTFRAMEINDEX"));
        frameCount = Integer.parseInt(storeMgr.getValue("FRAMEANIMATION." + ID + ".FRAMECOUNT"));
        delay = Integer.parseInt(storeMgr.getValue("FRAMEANIMATION." + ID + ".DELAY"));
        currentDelay = Integer.parseInt(storeMgr.getValue("FRAMEANIMATION." + ID + ".CURRENTDELAY"));
        String paths = storeMgr.getValue("FRAMEANIMATION." + ID + ".FRAMEPATHS");
        if (paths != null) {
            framePaths = paths.split(",");
            imageArrayDraw = DrawableHelper.getDrawableArray(framePaths[0], frameCount);
            return;
        }
        int i = 0;
        DrawableHelper arrayImg;
        ArrayList<DrawableHelper> imgArray = new ArrayList<>();
        while (true) {
            arrayImg = DrawableHelper.restoreValue("FRAMEANIMATION." + ID + ".IMAGEARRAY." + i, storeMgr);
            if (arrayImg == null) break;
            imgArray.add(arrayImg);
            i++;
        }
        imageArrayDraw = new DrawableHelper[imgArray.size()];
        imgArray.toArray(imageArrayDraw);
        imgArray = null;
        framePaths = new String[0];
    }

    /**
     * Set the delay between two neighbour frame flipping.
     *
     * @param delay
     */
    public void setDelay(int delay) {
        this.delay = delay < 1 ? 1 : delay;
    }

    /**
     * Set the end state of the animation.
     *
     * @param endState
     */
    public void setEndState(EndState endState) {
        this.endState = endState;
    }

    /**
     * Return the current frame index.
     * When it's negative, the animation is hiding.
     *
     * @return Current frame status.
     */
    public int getCurrentFrameIndex() {
        return currentFrameIndex;
    }

    /**
     * Return the number of frames contained in the frame animation.
     *
     * @return Frame count.
     */
    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Reset the frame flipping status to the first frame of the frame animation.
     */
    public void reset() {
        currentFrameIndex = 0;
    }

    /**
     * Return the end state of the frame animation.
     *
     * @return End state.
     */
    public EndState getEndState() {
        return endState;
    }

    /**
     * Destroy all frames images of the frame animation.
     */
    @Override
    public void destroy() {
        for (int i = 0; i < imageArrayDraw.length; i++) {
            imageArrayDraw[i].destroy();
        }
        Util.logInfo("FrameAnimation being destroyed.");
    }

    /**
     * Draw.
     *
     * @param draw Drawable image object.
     */
    @Override
    public void onDraw(DrawableHelper draw) {
        // A negative index means hidden, and nothing is drawn or advanced until reset() is called.
        if (currentFrameIndex < 0 || destoryed) return;

        // The index is allowed to run one step past the last frame, and the end state is only
        // decided on the next draw. So the last frame shows for its full delay.
        if (currentFrameIndex >= frameCount) {
            if (framePaths.length > 1) {
                currentFrameArrayIndex++;
                if (currentFrameArrayIndex >= framePaths.length) { // the animation end
                    currentFrameArrayIndex = 0;
                    // When the animation hides, the first area is loaded back in advance so that a
                    // later reset() plays from the start.
                    if (endState == EndState.HIDE) {
                        fetchNextFrameArray();
                        currentFrameIndex = -1;
                        return;
                    } else if (endState == EndState.HOLD) {
                        // HOLD keeps the last area's frames loaded and its index, so each later
                        // draw past the end comes back here and the last frame stays.
                        currentFrameArrayIndex = framePaths.length - 1;
                        currentFrameIndex = frameCount - 1;
                    } else if (endState == EndState.LOOP) {
                        fetchNextFrameArray();
                        currentFrameIndex = 0;
                    }
                } else {
                    // This is not the end of all, it will continue with the next frame area.
                    fetchNextFrameArray();
                    currentFrameIndex = 0;
                }
            } else {
                if (endState == EndState.HIDE) {
                    currentFrameIndex = -1;
                    return;
                } else if (endState == EndState.HOLD) {
                    currentFrameIndex = frameCount - 1;
                } else if (endState == EndState.LOOP) {
                    currentFrameIndex = 0;
                }
            }
        }

        int tAlpha = draw.getDrawAlpha();
        if (tAlpha != alpha) draw.setDrawAlpha(alpha);
        // A restored animation may have fewer frames than frameCount, so the array length is
        // checked before drawing.
        if (imageArrayDraw != null && imageArrayDraw.length > currentFrameIndex)
            draw.drawImage(imageArrayDraw[currentFrameIndex], relaX + location_X, relaY + location_Y);
        if (tAlpha != alpha) draw.setDrawAlpha(tAlpha);

        // The index advances once every delay draws. For example, with delay 3 each frame is shown
        // for 3 draws.
        currentDelay++;
        if (currentDelay >= delay) {
            currentFrameIndex++;
            currentDelay = 0;
        }
    }

    /**
     * Check out whether the current frame animation is still playing.
     *
     * @return Return "true" when it's in drawing, otherwise return "false".
     */
    public boolean isPlaying() {
        if (endState != EndState.HOLD && currentFrameIndex > -1) return true;
        // With HOLD, the animation counts as playing until it reaches the last frame, even though
        // it stays visible afterwards.
        if (endState == EndState.HOLD && currentFrameIndex < frameCount - 1) return true;
        return false;
    }

    /**
     * Check out whether the current frame animation has been hide
     *
     * @return Return "true" when it's hide.
     */
    public boolean isHide() {
        if (endState == EndState.HIDE && currentFrameIndex == -1) return true;
        return false;
    }

    /**
     * Draw a frame animation at the specific location.
     *
     * @param draw Drawable image object.
     * @param x    x coordinate.
     * @param y    y coordinate.
     */
    public void onDraw(DrawableHelper draw, int x, int y) {
        // Unlike onDraw(DrawableHelper), this overload also honours visible and ignores the
        // control's own location. It draws at (x, y) without checking the array length.
        if (currentFrameIndex < 0 || destoryed || !visible) return;

        if (currentFrameIndex >= frameCount) {
            if (framePaths.length > 1) {
                currentFrameArrayIndex++;
                if (currentFrameArrayIndex >= framePaths.length) { // the animation end
                    currentFrameArrayIndex = 0;
                    if (endState == EndState.HIDE) {
                        fetchNextFrameArray();
                        currentFrameIndex = -1;
                        return;
                    } else if (endState == EndState.HOLD) {
                        currentFrameArrayIndex = framePaths.length - 1;
                        currentFrameIndex = frameCount - 1;
                    } else if (endState == EndState.LOOP) {
                        fetchNextFrameArray();
                        currentFrameIndex = 0;
                    }
                } else {
                    // This is not the end of all, it will continue with the next frame area.
                    fetchNextFrameArray();
                    currentFrameIndex = 0;
                }
            } else {
                if (endState == EndState.HIDE) {
                    currentFrameIndex = -1;
                    return;
                } else if (endState == EndState.HOLD) {
                    currentFrameIndex = frameCount - 1;
                } else if (endState == EndState.LOOP) {
                    currentFrameIndex = 0;
                }
            }
        }

        int tAlpha = draw.getDrawAlpha();
        if (tAlpha != alpha) draw.setDrawAlpha(alpha);
        draw.drawImage(imageArrayDraw[currentFrameIndex], x, y);
        if (tAlpha != alpha) draw.setDrawAlpha(tAlpha);

        currentDelay++;
        if (currentDelay >= delay) {
            currentFrameIndex++;
            currentDelay = 0;
        }
    }

    /**
     * Save all animation context.
     *
     * @param storeMgr Store context.
     */
    @Override
    public void storeValue(StoreMgr storeMgr) {
        super.storeValue(storeMgr);
        storeMgr.setValue("FRAMEANIMATION." + ID + ".ENDSTATE", endState);
        storeMgr.setValue("FRAMEANIMATION." + ID + ".CURRENTFRAMEINDEX", currentFrameIndex);
        storeMgr.setValue("FRAMEANIMATION." + ID + ".FRAMECOUNT", frameCount);
        storeMgr.setValue("FRAMEANIMATION." + ID + ".DELAY", delay);
        storeMgr.setValue("FRAMEANIMATION." + ID + ".CURRENTDELAY", currentDelay);
        if (framePaths.length > 0)
            storeMgr.setValue("FRAMEANIMATION." + ID + ".FRAMEPATHS", String.join(",", framePaths));
        for (int i = 0; i < imageArrayDraw.length; i++) {
            imageArrayDraw[i].storeValue("FRAMEANIMATION." + ID + ".IMAGEARRAY." + i, storeMgr);
        }
    }
}
