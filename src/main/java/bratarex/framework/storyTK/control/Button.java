/*
 * Implements a touch button that draws a look for each of its states (normal, down, focus,
 * disable) and fires its action listeners on release. Every constructor ends in addPressListeners.
 * A touch puts the button in DOWN, and a release while DOWN runs each listener in
 * actionListenerList, then leaves the button in FOCUS. Each state's look is either a
 * DrawableHelper or a FrameAnimation, and onDraw falls back to the normal look for a state with
 * neither. storeValue writes the text, colour and looks under keys prefixed with BUTTON. and the
 * ID, and the (long, StoreMgr) constructor reads them back.
 */
package bratarex.framework.storyTK.control;

import android.annotation.SuppressLint;

import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.listener.ActionListener;
import bratarex.framework.storyTK.listener.TouchListener;
import bratarex.framework.storyTK.listener.TouchReleaseListener;
import bratarex.framework.storyTK.tmpl.OperationalControl;

/**
 * @ClassName: Button
 * @Description: 按钮控件
 * 
 */
public class Button extends OperationalControl {

	/**
	 * Animated looks, one per state. When set through the profile constructor or the view setters,
	 * each is switched to LOOP so it keeps playing for as long as its state lasts.
	 */
	private FrameAnimation normalAnime = null;
	private FrameAnimation downAnime = null;
	private FrameAnimation disableAnime = null;
	private FrameAnimation focusAnime = null;

	/**
	 * Still-image looks, one per state. When a state has both a drawable and an animation, onDraw
	 * draws the drawable.
	 */
	private DrawableHelper normalDraw = null;
	private DrawableHelper focusDraw = null;
	private DrawableHelper downDraw = null;
	private DrawableHelper disableDraw = null;

	// 文本
	private String text = null;
	/**
	 * Every constructor overwrites this value: three of them with the inverse of Util's background
	 * colour, and the restoring one with the stored colour.
	 */
	private int textColor = 0x000000;
	/**
	 * Pixel offsets of the title inside the button. setText computes them from the width and
	 * height at the time it is called.
	 */
	private int titleLocationX = 0;
	private int titleLocationY = 0;

	// 关联键码
	private int keyCode = -1;

	/**
	 * constructor
	 */
	public Button(DrawableHelper backImageDrawable) {
		this.normalDraw = backImageDrawable;
		this.width = backImageDrawable.getWidth();
		this.height = backImageDrawable.getHeight();
		// The title colour is derived from the global background rather than from the image, so it
		// contrasts with the background, not necessarily with the picture.
		textColor = Util.getInverseColorValue(Util
				.getBackgroundColor());

		addPressListeners();
	}

	/**
	 * Must run in every constructor, the restoring one included, because these listener objects
	 * are created here and are not among the values storeValue writes.
	 */
	private void addPressListeners() {
		this.addTouchListener(new TouchListener() {
			public void onPerform(int x, int y) {
				// A touch alone fires nothing; it only marks the press so that the release
				// listener below will act on it.
				Button.this.currentStatus = Status.DOWN;
			}
		});
		this.addReleaseListener(new TouchReleaseListener() {
			public void onPerform(int x, int y) {
				// A release with no touch before it, or a second release after the state has moved
				// to FOCUS, fires no listener, so each press runs the listeners at most once.
				if (Button.this.currentStatus == Status.DOWN) {
					for (ActionListener listener : Button.this.actionListenerList) {
						listener.onPerform();
					}
					// FOCUS is set after the listeners have run, so if a listener changes the
					// status, for example to DISABLE, that change is overwritten here.
					Button.this.currentStatus = Status.FOCUS;
				}
			}
		});
	}

	/**
	 * constructor
	 */
	public Button(int x , int y , int width, int height) {
		// Sized from the arguments with no look at all, so onDraw draws only the title. The normal
		// state has no setter, so this button never gets a normal background; states given views
		// later still fall back to that empty normal look.
		this.setLocation(x, y);
		this.width = width;
		this.height = height;
		textColor = Util.getInverseColorValue(Util
				.getBackgroundColor());

		addPressListeners();
	}
	
	/**
	 * constructor
	 */
	public Button(String animeProfile) {
		if (animeProfile == null) {
			Util.logError("Animation profile could not be null",
					null);
		}

		// The normal animation loops, and it gives the button its width and height.
		normalAnime = new FrameAnimation(animeProfile);
		normalAnime.setEndState(FrameAnimation.EndState.LOOP);
		this.width = normalAnime.getWidth();
		this.height = normalAnime.getHeight();
		textColor = Util.getInverseColorValue(Util
				.getBackgroundColor());

		addPressListeners();
	}

	/**
	 * set title text
	 * 
	 * @param text
	 *            :if content is null then the title is set to empty text
	 */
	public void setText(String text) {
		//	字体 居中对其的像素偏移
		this.text = (text == null) ? "" : text.trim();
		// Centres the title. For example, width 120 and a 40-pixel string give an X offset of 40,
		// and height 40 with font size 16 gives a Y offset of 12. Integer division drops half
		// pixels, and a string wider than the button gives a negative offset.
		titleLocationX = (this.width - Util.calStringPixLength(this.text)) / 2;
		titleLocationY = (this.height - Util.getGlobalFontSize()) / 2;
	}

	/**
	 * get text of button
	 * 
	 * @return : text of button if not set any text then return null
	 */
	public String getText() {
		// Null until setText runs; after setText(null) it is the empty string.
		return text;
	}

	/**
	 * set focus state's drawable
	 * 
	 * @param focusDraw
	 */
	public void setFocusView(DrawableHelper focusDraw) {
		// Both the old drawable and the old animation are destroyed, so the state holds one kind
		// of look at a time. Passing null clears the state, and onDraw then draws the normal look
		// instead.
		if (this.focusDraw != null) {
			this.focusDraw.destroy();
			this.focusDraw = null;
		}
		if (focusAnime != null) {
			focusAnime.destroy();
			focusAnime = null;
		}

		this.focusDraw = focusDraw;
	}

	/**
	 * set focus state's animation
	 * 
	 * @param focusAnime
	 */
	public void setFocusView(FrameAnimation focusAnime) {
		// Mirrors the drawable overload: the new animation is switched to LOOP, and null clears
		// the focus look.
		if (this.focusAnime != null) {
			this.focusAnime.destroy();
			this.focusAnime = null;
		}
		if (focusDraw != null) {
			focusDraw.destroy();
			focusDraw = null;
		}

		this.focusAnime = focusAnime;
		if (focusAnime != null) {
			this.focusAnime.setEndState(FrameAnimation.EndState.LOOP);
		}
	}

	/**
	 * set down state's drawable
	 * 
	 * @param downDraw
	 */
	public void setDownView(DrawableHelper downDraw) {
		if (this.downDraw != null) {
			this.downDraw.destroy();
			this.downDraw = null;
		}
		if (downAnime != null) {
			downAnime.destroy();
			downAnime = null;
		}

		this.downDraw = downDraw;
	}

	/**
	 * set down state's animation
	 * 
	 * @param downAnimation
	 */
	public void setDownView(FrameAnimation downAnimation) {
		// Same replace-and-destroy rule as setFocusView, here for the look drawn while the button
		// is pressed.
		if (downAnime != null) {
			downAnime.destroy();
			downAnime = null;
		}
		if (downDraw != null) {
			downDraw.destroy();
			downDraw = null;
		}

		downAnime = downAnimation;
		if (downAnimation != null) {
			downAnime.setEndState(FrameAnimation.EndState.LOOP);
		}
	}

	/**
	 * set disable state's drawable
	 * 
	 * @param disableDraw
	 */
	public void setDisableView(DrawableHelper disableDraw) {
		if (this.disableDraw != null) {
			this.disableDraw.destroy();
			this.disableDraw = null;
		}
		if (disableAnime != null) {
			disableAnime.destroy();
			disableAnime = null;
		}

		this.disableDraw = disableDraw;
	}

	/**
	 * set disable state's animation
	 * 
	 * @param disableAnimation
	 */
	public void setDisableView(FrameAnimation disableAnimation) {
		// Same replace-and-destroy rule, here for the look drawn while the button is disabled.
		if (disableAnime != null) {
			disableAnime.destroy();
			disableAnime = null;
		}
		if (disableDraw != null) {
			disableDraw.destroy();
			disableDraw = null;
		}

		disableAnime = disableAnimation;
		if (disableAnimation != null) {
			disableAnime.setEndState(FrameAnimation.EndState.LOOP);
		}
	}

	/**
	 * set title color
	 * 
	 * @param color
	 */
	public void setColor(int color) {
		// Takes effect on the next onDraw, which switches to this colour only while drawing the
		// title.
		textColor = color;
	}

	/**
	 * get title color
	 * 
	 * @return color
	 */
	public int getColor() {
		return textColor;
	}

	/**
	 * set sprite's alpha value
	 * 
	 * @param alpha
	 */
	public void setAlpha(int alpha) {
		// Only the animations receive the alpha here; drawables get it in onDraw, through the
		// DrawableHelper's draw alpha.
		super.setAlpha(alpha);
		if (normalAnime != null) {
			normalAnime.setAlpha(alpha);
		}
		if (focusAnime != null) {
			focusAnime.setAlpha(alpha);
		}
		if (downAnime != null) {
			downAnime.setAlpha(alpha);
		}
		if (disableAnime != null) {
			disableAnime.setAlpha(alpha);
		}
	}

	/**
	 * set key code associated with button
	 * 
	 * @param keyCode
	 */
	public void setKeyCode(int keyCode) {
		// Only stored here; within this class, only getKeyCode reads it.
		this.keyCode = keyCode;
	}

	/**
	 * get associated key code
	 * 
	 * @return
	 */
	public int getKeyCode() {
		return keyCode;
	}

	/**
	 * WrongCall silences the Android lint warning about calling onDraw directly, which this method
	 * does on its animations.
	 */
	@SuppressLint("WrongCall")
	public void onDraw(DrawableHelper draw) {
		// A destroyed or hidden button draws nothing and leaves the draw state untouched.
		if (destoryed || currentStatus == Status.HIDE) {
			return;
		}

		//	设置透明度
		int tAlpha = draw.getDrawAlpha();
		// The target's alpha, and below it the fore colour, are changed and restored only when
		// they differ from this button's values, so whatever is drawn next sees the earlier
		// settings.
		if (tAlpha != alpha) {
			draw.setDrawAlpha(alpha);
		}

		// Each state tries its own drawable, then its own animation, then the normal drawable and
		// the normal animation. NORMAL has no fallback, and a status not listed here draws no
		// background but still draws the title.
		switch (this.currentStatus) {
		case NORMAL:
			if (normalDraw != null) {
				// The draw position is the relative offsets relaX and relaY plus the button's
				// location.
				draw.drawImage(normalDraw, relaX + location_X, relaY
						+ location_Y);
			} else if (normalAnime != null) {
				normalAnime.onDraw(draw, relaX + location_X, relaY
						+ location_Y);
			}
			break;
		case DOWN:
			if (downDraw != null) {
				draw.drawImage(downDraw, relaX + location_X, relaY
						+ location_Y);
			} else if (downAnime != null) {
				downAnime.onDraw(draw, relaX + location_X, relaY
						+ location_Y);
			} else if (normalDraw != null) {
				draw.drawImage(normalDraw, relaX + location_X, relaY
						+ location_Y);
			} else if (normalAnime != null) {
				normalAnime.onDraw(draw, relaX + location_X, relaY
						+ location_Y);
			}
			break;
		case FOCUS:
			if (focusDraw != null) {
				draw.drawImage(focusDraw, relaX + location_X, relaY
						+ location_Y);
			} else if (focusAnime != null) {
				focusAnime.onDraw(draw, relaX + location_X, relaY
						+ location_Y);
			} else if (normalDraw != null) {
				draw.drawImage(normalDraw, relaX + location_X, relaY
						+ location_Y);
			} else if (normalAnime != null) {
				normalAnime.onDraw(draw, relaX + location_X, relaY
						+ location_Y);
			}
			break;
		case DISABLE:
			if (disableDraw != null) {
				draw.drawImage(disableDraw, relaX + location_X, relaY
						+ location_Y);
			} else if (disableAnime != null) {
				disableAnime.onDraw(draw, relaX + location_X, relaY
						+ location_Y);
			} else if (normalDraw != null) {
				draw.drawImage(normalDraw, relaX + location_X, relaY
						+ location_Y);
			} else if (normalAnime != null) {
				normalAnime.onDraw(draw, relaX + location_X, relaY
						+ location_Y);
			}
			break;
		}

		// The title is drawn after the background so it appears on top; an empty string left by
		// setText(null) still reaches drawString.
		if (text != null) {
			int tColor = draw.getForeColor();
			if (tColor != textColor) {
				draw.setForeColor(textColor);
			}
			draw.drawString(text, relaX + location_X + titleLocationX,
					relaY + location_Y + titleLocationY);
			if (tColor != textColor) {
				draw.setForeColor(tColor);
			}
		}
		
		//	还原透明度
		if (tAlpha != alpha) {
			draw.setDrawAlpha(tAlpha);
		}
	}

	/**
	 * Destroys and nulls all eight looks, so a second call finds nothing left to release, and
	 * onDraw afterwards has no background to draw.
	 */
	public void destroy() {
		if (normalDraw != null) {
			normalDraw.destroy();
			normalDraw = null;
		}
		if (focusDraw != null) {
			focusDraw.destroy();
			focusDraw = null;
		}
		if (downDraw != null) {
			downDraw.destroy();
			downDraw = null;
		}
		if (disableDraw != null) {
			disableDraw.destroy();
			disableDraw = null;
		}

		if (normalAnime != null) {
			normalAnime.destroy();
			normalAnime = null;
		}
		if (focusAnime != null) {
			focusAnime.destroy();
			focusAnime = null;
		}
		if (downAnime != null) {
			downAnime.destroy();
			downAnime = null;
		}
		if (disableAnime != null) {
			disableAnime.destroy();
			disableAnime = null;
		}

		Util.logInfo("Button being destroyed.");
	}

	@Override
	public void storeValue(StoreMgr storeMgr) {
		super.storeValue(storeMgr);
		if (normalAnime != null) {
			// For an animation, only its ID is written under the button's key. The animation then
			// stores its own data, and the restoring constructor rebuilds it from that ID with the
			// same StoreMgr.
			storeMgr.setValue("BUTTON." + ID + ".NORMALANIME.ID", normalAnime.getID());
			normalAnime.storeValue(storeMgr);
		}
		if (focusAnime != null) {
			storeMgr.setValue("BUTTON." + ID + ".FOCUSANIME.ID", focusAnime.getID());
			focusAnime.storeValue(storeMgr);
		}
		if (downAnime != null) {
			storeMgr.setValue("BUTTON." + ID + ".DOWNANIME.ID", downAnime.getID());
			downAnime.storeValue(storeMgr);
		}
		if (disableAnime != null) {
			storeMgr.setValue("BUTTON." + ID + ".DISABLEANIME.ID", disableAnime.getID());
			disableAnime.storeValue(storeMgr);
		}
		
		if (normalDraw != null) {
			// Each drawable writes its data under the given key prefix, which
			// DrawableHelper.restoreValue reads back.
			normalDraw.storeValue("BUTTON." + ID + ".NORMALDRAW", storeMgr);
		}
		if (focusDraw != null) {
			focusDraw.storeValue("BUTTON." + ID + ".FOCUSDRAW", storeMgr);
		}
		if (downDraw != null) {
			downDraw.storeValue("BUTTON." + ID + ".DOWNDRAW", storeMgr);
		}
		if (disableDraw != null) {
			disableDraw.storeValue("BUTTON." + ID + ".DISABLEDRAW", storeMgr);
		}
		
		// Text and colour are written unconditionally. The restoring constructor parses the colour
		// with Integer.parseInt, so that key has to be present.
		storeMgr.setValue("BUTTON." + ID + ".TEXT", text);
		storeMgr.setValue("BUTTON." + ID + ".TEXTCOLOR", textColor);
	}

	/**
	 * Reads back the same BUTTON. keys that storeValue writes.
	 */
	public Button(long id, StoreMgr storeMgr) {
		super(id, storeMgr);
		
		// setText recomputes the title offsets from the current width and height, and turns a null
		// stored text into the empty string and a padded one into a trimmed one.
		setText(storeMgr.getValue("BUTTON." + ID + ".TEXT"));
		this.textColor = Integer.parseInt(storeMgr.getValue("BUTTON." + ID + ".TEXTCOLOR"));
		
		// For each state, a missing drawable means the animation is restored, if its ID was
		// stored; a state with neither keeps no look of its own.
		normalDraw = DrawableHelper.restoreValue("BUTTON." + ID + ".NORMALDRAW", storeMgr);
		if (normalDraw == null && storeMgr.getValue("BUTTON." + ID + ".NORMALANIME.ID") != null) {
			normalAnime = new FrameAnimation(Long.parseLong(storeMgr.getValue("BUTTON." + ID + ".NORMALANIME.ID")), storeMgr);
		}
		focusDraw = DrawableHelper.restoreValue("BUTTON." + ID + ".FOCUSDRAW", storeMgr);
		if (focusDraw == null && storeMgr.getValue("BUTTON." + ID + ".FOCUSANIME.ID") != null) {
			focusAnime = new FrameAnimation(Long.parseLong(storeMgr.getValue("BUTTON." + ID + ".FOCUSANIME.ID")), storeMgr);
		}
		downDraw = DrawableHelper.restoreValue("BUTTON." + ID + ".DOWNDRAW", storeMgr);
		if (downDraw == null && storeMgr.getValue("BUTTON." + ID + ".DOWNANIME.ID") != null) {
			downAnime = new FrameAnimation(Long.parseLong(storeMgr.getValue("BUTTON." + ID + ".DOWNANIME.ID")), storeMgr);
		}
		disableDraw = DrawableHelper.restoreValue("BUTTON." + ID + ".DISABLEDRAW", storeMgr);
		if (disableDraw == null && storeMgr.getValue("BUTTON." + ID + ".DISABLEANIME.ID") != null) {
			disableAnime = new FrameAnimation(Long.parseLong(storeMgr.getValue("BUTTON." + ID + ".DISABLEANIME.ID")), storeMgr);
		}
		addPressListeners();
	}
}
