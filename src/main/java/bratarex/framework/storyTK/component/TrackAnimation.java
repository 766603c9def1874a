package bratarex.framework.storyTK.component;

import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.tmpl.Component;

/**
 * Frames animation component class. A very useful animation method. 
 * @see EndState
 * @see FrameType
 * @see Status
 */
public class TrackAnimation extends Component {
	/**
	 * The way for animation to end.
	 */
	public static enum EndState {
		/** Hide the animation */
		HIDE,
		/** Hold on the last frame and never end */
		HOLD,
		/** Loop the animation forever */
		LOOP
	};
	
	/**
	 * The frame type that has two kinds: image or general frame type. The general frame type is now only include
	 * three basic frames.
	 */
	public static enum FrameType {
		/** The oval type of frame. */
		OVAL, 	
		/** The rect(square) type of frame. */
		RECT,
		/** The line type of frame. */
		LINE
	}
	
	/**
	 * Frames animation running status. This class is not a thread so it may run two status, but that is not 
	 * a precise thing to point out. Therefore it has present some kinds of status to need application
	 * to check. 
	 */
	public static enum Status {
		/** The animation is just be initialized. */
		INITIALIZED,
		/** The animation is holding only now. */
		HOLD,
		/** The animation is running somehow. */
		RUNNING,
		/** The animation is be destroyed. */
		DESTROYED,
	}
	
	// The frame image.
	private DrawableHelper frameDraw = null;
	private FrameType type = null;	// The frame type
	private int initWidth = 0;		// The frame original width
	private int initHeight = 0;		// The frame original height
	private int frameCount = 1;		// Total frame counter
	private int currentFrameIndex = 0;	// Current frame index
	
	private int startLocation_X = 0;
	private int startLocation_Y = 0;
	private int endLocation_X = 0;
	private int endLocation_Y = 0;
	private int everyX = 0;
	private int everyY = 0;
	private int currentX = 0;
	private int currentY = 0;
	
	private float startPercentage_Width = 1.0f;
	private float startPercentage_Height = 1.0f;
	private float endPercentage_Width = 1.0f;
	private float endPercentage_Height = 1.0f;
	private float everyPercentage_Width = 0.0f;
	private float everyPercentage_Height = 0.0f;
	private float currentPercentage_Width = 1.0f;
	private float currentPercentage_Height = 1.0f;
	
	private int startAlpha = 255;
	private int endAlpha = 255;
	private int everyAlpha = 0;
	private int currentAlpha = 255;
	
	private EndState endState = EndState.HOLD;
	private Status currentState = Status.INITIALIZED;
	private boolean isStarted = false;
	
	// Configuration for draw behavior.
	private boolean fillStyle = true;	// (for vector component) Default will draw a solid rect
	private boolean visible = true;		// If component being visible
	private int color = -1;	// (for vector component) Default color is white
	
	/**
	 * Constructs a new frame animation component by frame image.
	 * @param frameDraw The DrawableHelper object served as a frame(image).
	 * @param frameCount The total frame count that need to be animated.
	 */
	public TrackAnimation(DrawableHelper frameDraw, int frameCount) {
		this.frameCount = frameCount;
		// A null image is replaced by a 1x1 one. frameDraw is then never null after this
		// constructor, so the image branch of onDraw is used and the type stays null.
		if(frameDraw == null) {
			frameDraw = new DrawableHelper(1, 1);
		}
		this.frameDraw = frameDraw;
		this.initWidth = frameDraw.getWidth();
		this.initHeight = frameDraw.getHeight();
	}
	
	/**
	 * Constructs a new frame animation component by simple draw frame.
	 * @param type The simple FrameType type parameter.
	 * @param originalWidth The width of a single frame.
	 * @param originalHeight The height of a single frame.
	 * @param frameCount The total frame count that need to be animated.
	 * @see FrameType
	 */
	public TrackAnimation(FrameType type, int originalWidth, int originalHeight, int frameCount) {
		this.type = type;
		this.initWidth = originalWidth;
		this.initHeight = originalHeight;
		this.frameCount = frameCount;
	}
	
	/**
	 * Returns this frame animation component represent type.
	 * @return The FrameType enum object represented.
	 */
	public FrameType getFrameType() {
		return type;
	}
	
	/**
	 * Set fill style. ONLY for simple frame type, it will not work for image frame type. Default fill will
	 * be true. This method will NOT work either if the animation has already started.
	 * @param isFill True to draw a solid rect or round, false to draw a hollow rect or round.
	 */
	public void setFillStyle(boolean isFill) {
		if(isStarted) {
			return;
		}
		fillStyle = isFill;
	}
	
	/**
	 * Set frame color. ONLY for simple frame type like the result of {@link #setFillStyle(boolean)}.
	 * Default color will be white (-1). If this animation has already started, this method will not
	 * work.
	 * @param color The color used to draw the frame.
	 */
	public void setColor(int color) {
		if(isStarted) {
			return;
		}
		this.color = color;
	}
	
	/**
	 * Returns total frame count of this frame animation component.
	 * @return The int value of the total frame count.
	 */
	public int getFrameCount() {
		return frameCount;
	}
	
	/**
	 * Set the transform track of this frame animation.
	 * @param startX The start on X axis.
	 * @param startY The start on Y axis.
	 * @param endX The end on X axis.
	 * @param endY The end on Y axis.
	 */
	public void setLocationTrack(int startX, int startY, int endX, int endY) {
		startLocation_X = startX;
		currentX = startX;
		startLocation_Y = startY;
		currentY = startY;
		endLocation_X = endX;
		endLocation_Y = endY;
		everyX = (endLocation_X - startLocation_X) / frameCount;
		// Integer division truncates toward zero, so the track can stop short of its end. For
		// example, 0 to 100 over 3 frames gives a step of 33 and finishes at 99. A frameCount of 0
		// throws ArithmeticException here.
		everyY = (endLocation_Y - startLocation_Y) / frameCount;
	}
	
	/**
	 * Returns the start X location on the start X which is assigned by {@link #setLocationTrack(int, int, int, int)}
	 * @return The int value of the start X.
	 */
	public int getStartLeft() {
		return startLocation_X;
	}
	
	/**
	 * Returns the start Y location on the start Y which is assigned by {@link #setLocationTrack(int, int, int, int)}
	 * @return The int value of the start Y. 
	 */
	public int getStartTop() {
		return startLocation_Y;
	}
	
	/**
	 * Returns the end X location on the end X which is assigned by {@link #setLocationTrack(int, int, int, int)}
	 * @return The int value of the end X. 
	 */
	public int getEndLeft() {
		return endLocation_X;
	}
	
	/**
	 * Returns the end Y location on the end Y which is assigned by {@link #setLocationTrack(int, int, int, int)}
	 * @return The int value of the end Y. 
	 */
	public int getEndTop() {
		return endLocation_Y;
	}
	
	/**
	 * Returns the location X which is current running one.
	 * @return The int value of the current running X.
	 */
	public int getCurrentLeft() {
		return currentX;
	}
	
	/**
	 * Returns the location Y which is current running one.
	 * @return The int value of the current running Y.
	 */
	public int getCurrentTop() {
		return currentY;
	}
	
	/**
	 * Set the frame animation track percentage to start until the end source. It can produce a effect of zoom in.
	 * @param startWidthPercentage The width percentage at the start point.
	 * @param startHeightPercentage The height percentage at the start point.
	 * @param endWidthPercentage The width percentage at the end point.
	 * @param endHeightPercentage The height percentage at the end point.
	 */
	public void setPercentageTrack(double startWidthPercentage, double startHeightPercentage,
				double endWidthPercentage, double endHeightPercentage) {
		// The chained assignments also move the current values to the start values, which rewinds
		// only the size track.
		currentPercentage_Width = startPercentage_Width = (float)startWidthPercentage;
		currentPercentage_Height = startPercentage_Height = (float)startHeightPercentage;
		startPercentage_Width = (float)startWidthPercentage;
		startPercentage_Height = (float)startHeightPercentage;
		endPercentage_Width = (float)endWidthPercentage;
		endPercentage_Height = (float)endHeightPercentage;
		// This is float division, so a frameCount of 0 gives Infinity or NaN instead of throwing.
		// Steps are not rounded; for example, 1.0 to 2.0 over 4 frames adds 0.25 per frame.
		everyPercentage_Width = (endPercentage_Width - startPercentage_Width) / frameCount;
		everyPercentage_Height = (endPercentage_Height - startPercentage_Height) / frameCount;
	}
	
	/**
	 * Returns start width percentage. 
	 * @return Return the start width percentage.
	 */
	public float getStartWidthPercentage() {
		return startPercentage_Width;
	}
	
	/**
	 * Returns start height percentage.
	 * @return Return the start height percentage.
	 */
	public float getStartHeightPercentage() {
		return startPercentage_Height;
	}
	
	/**
	 * Returns end width percentage.
	 * @return Return the ending width percentage.
	 */
	public float getEndWidthPercentage() {
		return endPercentage_Width;
	}
	
	/**
	 * Returns end height percentage.
	 * @return Return the ending height percentage.
	 */
	public float getEndHeightPercentage() {
		return endPercentage_Height;
	}
	
	/**
	 * Returns current width percentage.
	 * @return Return the current width percentage.
	 */
	public float getCurrentWidthPercentage() {
		return currentPercentage_Width;
	}
	
	/**
	 * Returns current width.
	 * @return Return the current width.
	 */
	public int getCurrentWidth() {
		return (int)(initWidth * currentPercentage_Width);
	}
	
	/**
	 * Returns current height percentage.
	 * @return Return the current height percentage.
	 */
	public float getCurrentHeightPercentage() {
		return currentPercentage_Height;
	}
	
	/**
	 * Returns current height.
	 * @return Return the current height.
	 */
	public int getCurrentHeight() {
		return (int)(initHeight * currentPercentage_Height);
	}
	
	/**
	 * Set the frame animation track alpha from start to the end source. It can produce a effect of fade in or fade out.
	 * @param startAlpha The alpha at the start point.
	 * @param endAlpha The alpha at the end point.
	 */
	public void setAlphaTrack(int startAlpha, int endAlpha) {
		this.startAlpha = startAlpha;
		currentAlpha = startAlpha;
		this.endAlpha = endAlpha;
		// Integer division truncates the alpha step. For example, 255 to 0 over 4 frames gives -63
		// per frame and stops at 3, not 0. onDraw clamps the running value to 0..255.
		everyAlpha = (this.endAlpha - this.startAlpha) / this.frameCount;
	}
	
	/**
	 * Returns the start alpha.
	 * @return Int value of start alpha value in {@link #setAlphaTrack(int, int)}.
	 */
	public int getStartAlpha() {
		return startAlpha;
	}
	
	/**
	 * Returns the end alpha.
	 * @return Int value of end alpha value in {@link #setAlphaTrack(int, int)}.
	 */
	public int getEndAlpha() {
		return endAlpha;
	}
	
	/**
	 * Returns the current alpha.
	 * @return Int value of current alpha value in {@link #setAlphaTrack(int, int)}.
	 */
	public int getCurrentAlpha() {
		return currentAlpha;
	}
	
	@Override
	public void setAlpha(int alpha) {
		// All three alpha values are fixed to one value, so getAlpha() returns it until the next
		// onDraw adds everyAlpha.
		this.endAlpha = alpha;
		this.startAlpha = alpha;
		this.currentAlpha = alpha;
	}
	
	@Override
	public int getAlpha() {
		return currentAlpha;
	}
	/**
	 * Set ending state of this frame animation component.
	 * @param endState One of three values of the EndState enum type.
	 * @see EndState
	 */
	public void setEndState(EndState endState) {
		// The animation is rewound before the end state changes. This also brings back an
		// animation hidden with index -1.
		reset();
		this.endState = endState;
	}
	
	public EndState getEndState() {
		return endState;
	}
	
	/**
	 * Returns current playing frame index.
	 * @return The current frame index which runs at present.
	 */
	public int getCurrentFrameIndex() {
		return currentFrameIndex;
	}

	/**
	 * Reset the frame animation back to its start values: the current frame index goes to 0 and
	 * location, percentage and alpha go back to their start values. A held animation plays again.
	 */
	public void reset() {
		if (currentState == Status.HOLD) {
			currentState = Status.INITIALIZED;
		}
		currentFrameIndex = 0;
		currentX = startLocation_X;
		currentY = startLocation_Y;
		currentPercentage_Width = startPercentage_Width;
		currentPercentage_Height = startPercentage_Height;
		currentAlpha = startAlpha;
	}
	
	/**
	 * Stop frame animation by moving to the end of the frames. The next draw applies the end state.
	 */
	public void stop() {
		// Setting the index to frameCount makes the next onDraw take the end-state branch: it
		// hides, holds the last frame, or loops, depending on endState.
		currentFrameIndex = frameCount;
	}
	
	/**
	 * Returns current status. Drawing the animation by {@link #onDraw(DrawableHelper)} sets
	 * this status to RUNNING. If the animation ends with HOLD, it will be set to HOLD. If the
	 * animation is destroyed, it will be set to DESTROYED.
	 * @return One of four values of Status enum type.
	 * @see Status
	 */
	public Status getCurrentState() {
		return currentState;
	}
	
	/**
	 * Destroy and clear the memory of this molecule component. It includes its inner data.
	 */
	@Override
	public void destroy() {
		// The status is set first so that onDraw returns early from now on. frameDraw is set to
		// null after being destroyed, so a second destroy() does not touch it again.
		currentState = Status.DESTROYED;
		if (this.frameDraw != null) {
			this.frameDraw.destroy();
			this.frameDraw = null;
		}
		Util.logInfo("TrackAnimation being destroyed.");
	}
	
	/**
	 * Indicates whether the maintained frame animation is visible.
	 * @return True if this frame animation is visible, otherwise false.
	 */
	@Override
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Set whether the frame animation is visible or not. While hidden, the animation is neither
	 * drawn nor advanced.
	 * @param isVisible True to set this frame animation visible, false to hide it.
	 */
	@Override
	public void setVisible(boolean isVisible) {
		visible = isVisible;
	}
	
	/**
	 * @see bratarex.framework.storyTK.tmpl.Component#onDraw(DrawableHelper)
	 */
	@Override
	public void onDraw(DrawableHelper draw) {
		// This is set before the early returns, so even a hidden or destroyed animation locks
		// setFillStyle and setColor after its first draw call.
		isStarted = true;
		// An index of -1 is set only by the HIDE ending, so every later draw returns here until
		// reset() runs.
		if (currentFrameIndex < 0 || currentState == Status.DESTROYED) {
			return;
		}
		if (!visible) {
			return;
		}
		
		// The end state is applied before the index advances. With frameCount N, N draws run at
		// increasing positions before this branch is reached.
		if (currentFrameIndex >= frameCount) {
			if (this.endState == EndState.HIDE) {
				// -1 marks the hidden state that isHide() and isPlaying() test. Nothing is drawn
				// from now on.
				currentFrameIndex = -1;
				return;
			} else if (this.endState == EndState.HOLD) {
				// HOLD parks the index on the last frame and sets the status. The stepping block
				// at the end is then skipped, so the current values stay frozen. The increment
				// below puts the index back to frameCount, so every later draw enters this branch
				// again.
				currentFrameIndex = frameCount - 1;
				currentState = Status.HOLD;
			} else if (this.endState == EndState.LOOP) {
				// LOOP rewinds to index 0 and the start values. The increment below makes this
				// redraw count as frame 1.
				reset();
			}
		}
		currentFrameIndex += 1;
		// The target's alpha is saved here and restored after drawing. Other components sharing
		// the same DrawableHelper therefore keep their alpha. The setter is called only when the
		// value differs.
		int tAlpha = draw.getDrawAlpha();
		if(tAlpha != currentAlpha) {
			draw.setDrawAlpha(currentAlpha);
		}
		if (frameDraw != null) {
			// The zoom size is always computed from initWidth and initHeight, not from the image's
			// current size, so repeated zooms do not compound. When no percentage track changes
			// the size, the image is left unzoomed.
			if(everyPercentage_Width != 0.0f || everyPercentage_Height != 0.0f) {
				frameDraw.zoomTo((int)(initWidth * currentPercentage_Width), 
							(int)(initHeight * currentPercentage_Height));
			}
			draw.drawImage(frameDraw, currentX, currentY);
		} else if(type != null) {
			int tColor = draw.getForeColor();
			if(color != tColor) {
				draw.setForeColor(color);
			}
			switch(type) {
			case OVAL:
				draw.drawOval(currentX, currentY, (int)(initWidth * currentPercentage_Width),
						   (int)(initHeight * currentPercentage_Height), fillStyle);
				break;
			case RECT:
				draw.drawRect(currentX, currentY, (int)(initWidth * currentPercentage_Width),
						   (int)(initHeight * currentPercentage_Height), fillStyle);
				break;
			case LINE:
				// The line always starts at the track's start point and ends at the current point,
				// so it grows as the animation advances.
				draw.drawLine(startLocation_X, startLocation_Y, currentX, currentY);
				break;
			}
			if(color != tColor) {
				draw.setForeColor(tColor);
			}
		}
		if(tAlpha != currentAlpha) {
			draw.setDrawAlpha(tAlpha);
		}
		// Values step only after the frame is drawn, so the first frame shows the exact start
		// values. Under HOLD, neither the values nor the status change.
		if (currentState != Status.HOLD) {
			currentState = Status.RUNNING;
			currentX += everyX;
			currentY += everyY;
			currentPercentage_Width += everyPercentage_Width;
			currentPercentage_Height += everyPercentage_Height;
			currentAlpha += everyAlpha;
			// Alpha is kept within 0..255 because the truncated step can overshoot either bound.
			if(currentAlpha > 255) { currentAlpha = 255; }
			if(currentAlpha < 0) { currentAlpha = 0; }
		}
	}

	/**
	 * Indicates whether the frame animation is playing or not.
	 * @return True if the animation is playing, otherwise false.
	 */
	public boolean isPlaying() {
		// A HIDE or LOOP animation counts as playing until the index is -1, which LOOP never
		// reaches. A HOLD animation counts only until the index reaches the last frame.
		if (endState != EndState.HOLD && currentFrameIndex > -1) {
			return true;
		} else if (endState == EndState.HOLD && currentFrameIndex < frameCount - 1) {
			return true;
		}
		return false;
	}

	/**
	 * Indicates whether the frame animation is hide state or not. It works ONLY for
	 * {@link EndState#HIDE}. If you are sure of that the frame animation is the one
	 * which is made by application developer itself, you can use this property to
	 * remove it from global or module.
	 *
	 * @return True if the frame animation is hide, otherwise false.
	 */
	public boolean isHide() {
		// The index is -1 only after a HIDE ending. reset() and setEndState() clear it.
		if(endState == EndState.HIDE && currentFrameIndex == -1) {
			return true;
		}
		return false;
	}

	@Override
	public void storeValue(StoreMgr storeMgr) {
		super.storeValue(storeMgr);
		// Every key is prefixed with this component's ID. The restoring constructor reads these
		// same key strings, so the two lists must stay in step.
		storeMgr.setValue("TANIMATION." + ID + ".INITWIDTH", initWidth);
		storeMgr.setValue("TANIMATION." + ID + ".INITHEIGHT", initHeight);
		storeMgr.setValue("TANIMATION." + ID + ".FRAMECOUNT", frameCount);
		storeMgr.setValue("TANIMATION." + ID + ".START.LOCATION.X", startLocation_X);
		storeMgr.setValue("TANIMATION." + ID + ".START.LOCATION.Y", startLocation_Y);
		storeMgr.setValue("TANIMATION." + ID + ".END.LOCATION.X", endLocation_X);
		storeMgr.setValue("TANIMATION." + ID + ".END.LOCATION.Y", endLocation_Y);
		storeMgr.setValue("TANIMATION." + ID + ".EVERY.LOCATION.X", everyX);
		storeMgr.setValue("TANIMATION." + ID + ".EVERY.LOCATION.Y", everyY);
		storeMgr.setValue("TANIMATION." + ID + ".START.PERCENTAGE.WIDTH", startPercentage_Width);
		storeMgr.setValue("TANIMATION." + ID + ".START.PERCENTAGE.HEIGHT", startPercentage_Height);
		storeMgr.setValue("TANIMATION." + ID + ".END.PERCENTAGE.WIDTH", endPercentage_Width);
		storeMgr.setValue("TANIMATION." + ID + ".END.PERCENTAGE.HEIGHT", endPercentage_Height);
		storeMgr.setValue("TANIMATION." + ID + ".EVERY.PERCENTAGE.WIDTH", everyPercentage_Width);
		storeMgr.setValue("TANIMATION." + ID + ".EVERY.PERCENTAGE.HEIGHT", everyPercentage_Height);
		storeMgr.setValue("TANIMATION." + ID + ".START.ALPHA", startAlpha);
		storeMgr.setValue("TANIMATION." + ID + ".END.ALPHA", endAlpha);
		storeMgr.setValue("TANIMATION." + ID + ".EVERY.ALPHA", everyAlpha);
		storeMgr.setValue("TANIMATION." + ID + ".ENDSTATE", endState);
		storeMgr.setValue("TANIMATION." + ID + ".FILLSTYLE", fillStyle);
		storeMgr.setValue("TANIMATION." + ID + ".VISIBLE", visible);
		storeMgr.setValue("TANIMATION." + ID + ".COLOR", color);
		storeMgr.setValue("TANIMATION." + ID + ".TYPE", type);
		if(frameDraw != null) {
			frameDraw.storeValue("TANIMATION." + ID, storeMgr);
		}
	}

	/**
	 * Only the configuration and the image are read back; the animation starts again from its
	 * start values, as after reset(). Integer.parseInt and Float.parseFloat throw on a missing or
	 * malformed value, and valueOf throws on an unknown name. An image track has no type.
	 */
	public TrackAnimation(long id, StoreMgr storeMgr) {
		super(id, storeMgr);
		// Restore properties
		initWidth = Integer.parseInt(storeMgr.getValue("TANIMATION." + ID + ".INITWIDTH"));
		initHeight = Integer.parseInt(storeMgr.getValue("TANIMATION." + ID + ".INITHEIGHT"));
		frameCount = Integer.parseInt(storeMgr.getValue("TANIMATION." + ID + ".FRAMECOUNT"));
		String typeName = storeMgr.getValue("TANIMATION." + ID + ".TYPE");
		type = typeName == null ? null : FrameType.valueOf(typeName);
		frameDraw = DrawableHelper.restoreValue("TANIMATION." + ID, storeMgr);
		color = Integer.parseInt(storeMgr.getValue("TANIMATION." + ID + ".COLOR"));
		startLocation_X = Integer.parseInt(storeMgr.getValue("TANIMATION." + ID + ".START.LOCATION.X"));
		startLocation_Y = Integer.parseInt(storeMgr.getValue("TANIMATION." + ID + ".START.LOCATION.Y"));
		endLocation_X = Integer.parseInt(storeMgr.getValue("TANIMATION." + ID + ".END.LOCATION.X"));
		endLocation_Y = Integer.parseInt(storeMgr.getValue("TANIMATION." + ID + ".END.LOCATION.Y"));
		everyX = Integer.parseInt(storeMgr.getValue("TANIMATION." + ID + ".EVERY.LOCATION.X"));
		everyY = Integer.parseInt(storeMgr.getValue("TANIMATION." + ID + ".EVERY.LOCATION.Y"));
		startPercentage_Width = Float.parseFloat(storeMgr.getValue("TANIMATION." + ID + ".START.PERCENTAGE.WIDTH"));
		startPercentage_Height = Float.parseFloat(storeMgr.getValue("TANIMATION." + ID + ".START.PERCENTAGE.HEIGHT"));
		endPercentage_Width = Float.parseFloat(storeMgr.getValue("TANIMATION." + ID + ".END.PERCENTAGE.WIDTH"));
		endPercentage_Height = Float.parseFloat(storeMgr.getValue("TANIMATION." + ID + ".END.PERCENTAGE.HEIGHT"));
		everyPercentage_Width = Float.parseFloat(storeMgr.getValue("TANIMATION." + ID + ".EVERY.PERCENTAGE.WIDTH"));
		everyPercentage_Height = Float.parseFloat(storeMgr.getValue("TANIMATION." + ID + ".EVERY.PERCENTAGE.HEIGHT"));
		startAlpha = Integer.parseInt(storeMgr.getValue("TANIMATION." + ID + ".START.ALPHA"));
		endAlpha = Integer.parseInt(storeMgr.getValue("TANIMATION." + ID + ".END.ALPHA"));
		everyAlpha = Integer.parseInt(storeMgr.getValue("TANIMATION." + ID + ".EVERY.ALPHA"));
		endState = EndState.valueOf(storeMgr.getValue("TANIMATION." + ID + ".ENDSTATE"));
		fillStyle = Boolean.parseBoolean(storeMgr.getValue("TANIMATION." + ID + ".FILLSTYLE"));
		visible = Boolean.parseBoolean(storeMgr.getValue("TANIMATION." + ID + ".VISIBLE"));
		reset();
	}

}
