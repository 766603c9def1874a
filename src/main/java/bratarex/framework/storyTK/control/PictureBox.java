package bratarex.framework.storyTK.control;

import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.tmpl.Control;

/**
 * Draw a static image on the screen.
 * This control doesn't implement any animation.
 */

public class PictureBox extends Control {
    private DrawableHelper image = null;

    /**
     * Create a static image.
     *
     * @param image This will be the static image, please give it a well constructed DrawableHelper.
     */
    public PictureBox(DrawableHelper image) {
        if (image == null) this.image = new DrawableHelper(1, 1);
        else this.image = image;
        width = this.image.getWidth();
        height = this.image.getHeight();
    }

    /**
     * Resume a static image from the storage context.
     *
     * @param id       Store id in the format of "PICTUREBOX.XXXX", the "XXXX" is a self-increasing number.
     * @param storeMgr Store context which hold all saved context.
     */
    public PictureBox(long id, StoreMgr storeMgr) {
        super(id, storeMgr);
        // If the stored image cannot be restored, restoreValue's result is used directly and
        // reading its size fails.
        image = DrawableHelper.restoreValue("PICTUREBOX." + ID + ".IMAGE", storeMgr);
        width = image.getWidth();
        height = image.getHeight();
    }

    /**
     * Reset the current static image, and destroy the old one.
     *
     * @param image New image needs to be set.
     */
    public void setImage(DrawableHelper image) {
        // The old image is destroyed before it is replaced, so callers must not keep using an
        // image returned earlier by getImage().
        this.image.destroy();
        if (image == null) {
            this.image = new DrawableHelper(1, 1);
            width = 1;
            height = 1;
        } else {
            this.image = image;
            width = image.getWidth();
            height = image.getHeight();
        }
    }

    /**
     * Return the current image of the static control.
     *
     * @return Drawable image object.
     */
    public DrawableHelper getImage() {
        return image;
    }

    /**
     * Zoom the image to a with-height size.
     *
     * @param width  this is the image width which will be set to.
     * @param height this is the image height which will be set to.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Zooming acts on the held image itself, so repeated resizing compounds any loss of
        // quality.
        image.zoomTo(width, height);
    }

    /**
     * Draw the image on a frame.
     *
     * @param draw Drawable image object.
     */
    @Override
    public void onDraw(DrawableHelper draw) {
        if (!visible) return;
        int tAlpha = draw.getDrawAlpha();
        if (tAlpha != alpha) draw.setDrawAlpha(alpha);
        draw.drawImage(image, relaX + location_X, relaY + location_Y);
        if (tAlpha != alpha) draw.setDrawAlpha(tAlpha);
    }

    /**
     * Save all static image context.
     *
     * @param storeMgr Store context.
     */
    @Override
    public void storeValue(StoreMgr storeMgr) {
        super.storeValue(storeMgr);
        image.storeValue("PICTUREBOX." + ID + ".IMAGE", storeMgr);
    }

    /**
     * Destroy the control-inner image.
     */
    @Override
    public void destroy() {
        if (image != null) image.destroy();
        Util.logInfo("PictureBox being destroyed.");
    }
}
