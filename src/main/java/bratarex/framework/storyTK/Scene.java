/*
 * Runs one game level: it owns the background image, the scene's controls, its components in
 * layers 0 to 9, a stack of panels and a sound pool, and draws them all in createFrame each frame.
 * setBackground, setPanel and the three-argument moveBackground step shared fields once per frame
 * and wait 1000 / Util.getMaxFPS() ms between steps, while createFrame reads the same fields to
 * paint the in-between states. These three methods are synchronized, and each wait call releases
 * the lock between steps. Panels form a stack with the top at index 0, and each open panel has a
 * screen snapshot in back4PanelDrawables, newest last, that is drawn behind it. storeValue and
 * restoreValue save and rebuild the background state, the controls and the components through
 * StoreMgr, using class names and reflection.
 */
package bratarex.framework.storyTK;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.control.FrameAnimation;
import bratarex.framework.storyTK.tmpl.Component;
import bratarex.framework.storyTK.tmpl.Control;
import bratarex.framework.storyTK.tmpl.Ievent;
import bratarex.framework.storyTK.tmpl.OperationalControl;

/**
 * 场景，相当于一个游戏关卡
 * <pre>
 * 可以把游戏的不同场景设为不同的场景类别，同一个时间游戏只会运行一个场景。
 * </pre>
 */
public class Scene {

	/**场景中背景切换使用的类型*/
	public enum BackgroundSwitchType {
		/**先淡出再淡入*/
		NORMAL,
		/**新背景淡入覆盖*/
		DIRECT,
		/**自上而下*/
		TOP_TOP,
		/**自下而上*/
		BOTTOM_BOTTOM,
		/**自左而右*/
		LEFT_LEFT,
		/**自右而左*/
		RIGHT_RIGHT,
		/**上下切换*/
		TOP_BOTTOM,
		/**下上切换*/
		BOTTOM_TOP,
		/**左右切换*/
		LEFT_RIGHT,
		/**右左切换*/
		RIGHT_LEFT
	}

	/**
	 * Panel stack: index 0 is the top panel and the only one drawn; setPanel inserts at 0 and
	 * removes from 0. transient keeps these three lists out of Java serialization.
	 */
	private transient ArrayList<Panel> panels = new ArrayList<Panel>();									//当前游戏场景面板列表
	/**
	 * Every control that createFrame draws, in insertion order, so controls added later paint over
	 * earlier ones.
	 */
	private transient ArrayList<Control> controls = new ArrayList<Control>();							//当前游戏场景控件列表
	/**
	 * The controls that are also OperationalControl; addControl, removeControl and
	 * removeAllControl keep it in step with controls, and getOperationalControls hands it out
	 * while no panel is open.
	 */
	private transient ArrayList<OperationalControl> operationals = new ArrayList<OperationalControl>();	//当前游戏场景所有可操作控件

	/**
	 * Components grouped by layer 0 to 9. TreeMap keeps its keys ascending, so storeValue and
	 * destroy walk the layers from 0 upward, the same order createFrame draws them in.
	 */
	private TreeMap<Integer, ArrayList<Component>> components = new TreeMap<Integer, ArrayList<Component>>();

	/**
	 * Alpha of the background in createFrame, from 0 to 255; only setBackground changes it, and at
	 * 255 createFrame does not set a draw alpha at all.
	 */
	private int paintAlpha = 255;											//背景绘制的透明度
	/**
	 * Alpha of the transition layer in createFrame and of the panel being faded in setPanel; at 0
	 * createFrame does not draw the transition layer.
	 */
	private int newPanelAlpha = 0;											//面板绘制的透明度

	/**
	 * Starts as a blank screen-sized image, so an Arena instance with its size must exist before a
	 * Scene is built.
	 */
	protected DrawableHelper backgroundDrawable = new DrawableHelper(Arena.getInstance().getWidth(),
			Arena.getInstance().getHeight());								//背景图片
	private int backgroundLocation_X = 0;									//背景图片绘制位置（X）
	private int backgroundLocation_Y = 0;									//背景图片绘制位置（Y）
	/**
	 * Transition layer: a screen-sized part of the new background, a screen filled with the
	 * background colour, or the caller's mask. setBackground destroys it and sets it back to null
	 * in its finally block.
	 */
	private DrawableHelper newBackgroundDrawable = null;					//用于渐变过渡的背景图
	private int newBackgroundLocation_X = 0;								//用于渐变过渡的背景图绘制位置（X）
	private int newBackgroundLocation_Y = 0;								//用于渐变过渡的背景图绘制位置（Y）

	/**
	 * One screen snapshot per open panel, oldest first. The last one is drawn behind the top
	 * panel; the first one shows the scene as it was before any panel opened.
	 */
	private ArrayList<DrawableHelper> back4PanelDrawables = new ArrayList<DrawableHelper>();	//面板背后的背景图

	private SoundPool sounds = null;										//声音控制器
	/**
	 * Maps a verified sound path to its SoundPool sample id, so each file is loaded only once; a
	 * concurrent map because playSound writes it from the threads it starts.
	 */
	private ConcurrentHashMap<String, Integer> soundIds = new ConcurrentHashMap<String, Integer>();	//已加载的音效
	/**
	 * Once true, createFrame draws nothing; no method here sets it back to false.
	 */
	private boolean destoryed = false;										//标识是否已被销毁
	/**
	 * While true, createFrame still draws the background with the transition layer, or the panel
	 * snapshot, but skips onDraw, controls, components and the top panel.
	 */
	private boolean noShow = false;											//是否隐藏场景

	private BackgroundSwitchType backgroundSwitchType = BackgroundSwitchType.NORMAL;	//背景过渡方式

	/*============================================================================================*/
	/*                                       供扩展事件调用的方法                                     */
	/*--------------------------------------------------------------------------------------------*/

	/**
	 * 在绘制完背景后、绘制控件和组件之前调用，用于绘制场景自身的内容
	 * @param draw 绘制引擎辅助类
	 */
	protected void onDraw(DrawableHelper draw) {}


	/**
	 * 场景加载完成事件
	 */
	protected void onLoadSceneCompleted() {}

	/**
	 * 设置场景背景，按当前的背景切换方式进行过渡
	 * @param newBackgroundDraw 新背景图片
	 * @param x 新背景图片绘制位置
	 * @param y 新背景图片绘制位置
	 * @param maskLayerDraw 遮罩渐变的层图片
	 */
	public synchronized void setBackground(DrawableHelper newBackgroundDraw, int x, int y, DrawableHelper maskLayerDraw) {
		/*
		  本方法会被动画线程调用，所以这里需要检查防止在压力过大的情形下
		  在切换了场景后还在继续做切换背景的操作。
		*/
		if(Arena.getScene() != this) {
			Util.logError("The scene is not the current running scene, perform scene too early?", null);
			return;
		}

		// Controls and components stay hidden for the whole switch; the finally block clears this
		// flag when the switch ends.
		noShow = true;

		// Each switch starts with the transition layer invisible and the old background fully
		// opaque, and each branch then steps these values.
		newPanelAlpha = 0;
		paintAlpha = 255;
		// A masked slide leaves its layer off screen; each switch starts from the origin.
		newBackgroundLocation_X = 0;
		newBackgroundLocation_Y = 0;

		try {
			// Each loop moves one value by Util.getSwitchSpeed() per frame and clamps it at its
			// end. With a speed of 20, paintAlpha goes 255, 235, ... 15, then 0 because 15 < 20:
			// thirteen steps, each followed by a wait of 33 ms at 30 FPS.
			switch (this.backgroundSwitchType) {
				case NORMAL :
					// Without a mask the old background fades to 0, is replaced together with its
					// new position, then fades back up to 255.
					if(maskLayerDraw == null) {
						while(paintAlpha > 0) {
							paintAlpha = paintAlpha < Util.getSwitchSpeed() ? 0 : paintAlpha - Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
						backgroundLocation_X = x;
						backgroundLocation_Y = y;
						while(paintAlpha < 255) {
							paintAlpha = paintAlpha > 255 - Util.getSwitchSpeed() ? 255 : paintAlpha + Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						break;
					}else {
						// With a mask, the mask first fades in over everything, so the old
						// background fading to 0 and the swap both happen under it.
						newBackgroundDrawable = maskLayerDraw;
						while(newPanelAlpha < 255) {
							newPanelAlpha = newPanelAlpha > 255 - Util.getSwitchSpeed() ? 255 : newPanelAlpha + Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						while(paintAlpha > 0) {
							paintAlpha = paintAlpha < Util.getSwitchSpeed() ? 0 : paintAlpha - Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
						backgroundLocation_X = x;
						backgroundLocation_Y = y;
						// newPanelAlpha is already 255 when this loop starts, so only paintAlpha
						// rises here; the next loop then fades the mask out to uncover the new
						// background.
						while(paintAlpha < 255 || newPanelAlpha < 255) {
							paintAlpha = paintAlpha > 255 - Util.getSwitchSpeed() ? 255 : paintAlpha + Util.getSwitchSpeed();
							newPanelAlpha = newPanelAlpha > 255 - Util.getSwitchSpeed() ? 255 : newPanelAlpha + Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						while(newPanelAlpha > 0) {
							newPanelAlpha = newPanelAlpha < Util.getSwitchSpeed() ? 0 : newPanelAlpha - Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
					}
					break;
				case DIRECT:
					// A null image fades the old background out and leaves the scene without one;
					// paintAlpha is put back to 255 after this branch.
					if(newBackgroundDraw == null) {
						while(paintAlpha > 0) {
							paintAlpha = paintAlpha < Util.getSwitchSpeed() ? 0 : paintAlpha - Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = null;
					}else {
						// The part that getPart returns for (x, y) and the screen size fades in
						// over the scene. The background position fields are not changed in this
						// case.
						newBackgroundDrawable = newBackgroundDraw.getPart(x, y, Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
						while(newPanelAlpha < 255) {
							newPanelAlpha = newPanelAlpha > 255 - Util.getSwitchSpeed() ? 255 : newPanelAlpha + Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
					}
					// The new image becomes the background under the fully opaque layer, which the
					// finally block then hides and destroys.
					backgroundDrawable = newBackgroundDraw;
					paintAlpha = 255;
					break;
				// Without a mask, the new screen starts one height above and slides down over the
				// old background to y = 0. With a height of 480 and a speed of 40 it goes -440,
				// -400, ... -40, 0: twelve frames.
				case TOP_TOP :
					if(maskLayerDraw == null) {
						/*背景移到顶部的位置(完全移出屏幕之外)*/
						newBackgroundLocation_Y = -Arena.getInstance().getHeight();
						/*新背景以不透明方式绘制*/
						newPanelAlpha = 255;
						// A null image slides in as a screen filled with
						// Util.getBackgroundColor(), and backgroundDrawable is null afterwards.
						if(newBackgroundDraw == null) {
							newBackgroundDrawable = new DrawableHelper(Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
							newBackgroundDrawable.drawColor(Util.getBackgroundColor());
						}else {
							newBackgroundDrawable = newBackgroundDraw.getPart(x, y, Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
						}
						while(newBackgroundLocation_Y < 0) {
							newBackgroundLocation_Y = newBackgroundLocation_Y > -Util.getSwitchSpeed() ? 0 : newBackgroundLocation_Y + Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
					}else {
						/*背景移到顶部两屏高度之外的位置*/
						newBackgroundLocation_Y = -(Arena.getInstance().getHeight()*2);
						/*新背景以不透明方式绘制*/
						newPanelAlpha = 255;
						// The mask slides from two heights above down to 0, the background is
						// swapped under it, and the mask slides back up out of sight. The finally
						// block destroys this mask, so the caller must not use it again.
						newBackgroundDrawable = maskLayerDraw;
						while(newBackgroundLocation_Y < 0) {
							newBackgroundLocation_Y = newBackgroundLocation_Y > -Util.getSwitchSpeed() ? 0 : newBackgroundLocation_Y + Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
						while(newBackgroundLocation_Y > -(Arena.getInstance().getHeight()*2)) {
							newBackgroundLocation_Y = newBackgroundLocation_Y - Util.getSwitchSpeed() < -(Arena.getInstance().getHeight()*2) ? -(Arena.getInstance().getHeight()*2) : newBackgroundLocation_Y - Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}

					}
					break;
				// Slides in from below: the new screen starts one height under the screen, and y
				// falls to 0 in switch-speed steps.
				case BOTTOM_BOTTOM :
					/*背景移到底部边界*/
					newBackgroundLocation_Y = Arena.getInstance().getHeight();
					/*新背景以不透明方式绘制*/
					newPanelAlpha = 255;
					if(maskLayerDraw == null) {
						if(newBackgroundDraw == null) {
							newBackgroundDrawable = new DrawableHelper(Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
							newBackgroundDrawable.drawColor(Util.getBackgroundColor());
						}else {
							newBackgroundDrawable = newBackgroundDraw.getPart(x, y, Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
						}
						while(newBackgroundLocation_Y > 0) {
							newBackgroundLocation_Y = newBackgroundLocation_Y < Util.getSwitchSpeed() ? 0 : newBackgroundLocation_Y - Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
					}else {
						/*背景移到顶部的位置(完全移出屏幕之外)*/
						newBackgroundDrawable = maskLayerDraw;
						while(newBackgroundLocation_Y > -Arena.getInstance().getHeight()) {
							// The mask rises from one height below the screen to one height above
							// it, and the swap happens there. With a height of 480 and a speed of
							// 50, y goes 430, 380, ... -420, -470, and then -480, because -470 +
							// 480 = 10 is below 50.
							newBackgroundLocation_Y = newBackgroundLocation_Y + Arena.getInstance().getHeight() < Util.getSwitchSpeed() ? -Arena.getInstance().getHeight() : newBackgroundLocation_Y - Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
						// After the swap the mask goes back down and stops one height below the
						// screen.
						while(newBackgroundLocation_Y < Arena.getInstance().getHeight()) {
							newBackgroundLocation_Y = newBackgroundLocation_Y + Util.getSwitchSpeed() > Arena.getInstance().getHeight() ? Arena.getInstance().getHeight() : newBackgroundLocation_Y + Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
					}
					break;
				// TOP_TOP on the x axis: without a mask the new screen enters from one width to
				// the left and stops at x = 0.
				case LEFT_LEFT :
					if(maskLayerDraw == null) {
						/*背景移到左侧的位置(完全移出屏幕之外)*/
						newBackgroundLocation_X = -Arena.getInstance().getWidth();
						/*新背景以不透明方式绘制*/
						newPanelAlpha = 255;
						if(newBackgroundDraw == null) {
							newBackgroundDrawable = new DrawableHelper(Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
							newBackgroundDrawable.drawColor(Util.getBackgroundColor());
						}else {
							newBackgroundDrawable = newBackgroundDraw.getPart(x, y, Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
						}
						while(newBackgroundLocation_X < 0) {
							newBackgroundLocation_X = newBackgroundLocation_X > -Util.getSwitchSpeed() ? 0 : newBackgroundLocation_X + Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
					}else {
						/*背景移到左侧两屏宽度之外的位置*/
						newBackgroundLocation_X = -(Arena.getInstance().getWidth()*2);
						/*新背景以不透明方式绘制*/
						newPanelAlpha = 255;
						// The mask slides from two widths to the left to x = 0, the background is
						// swapped under it, and the mask returns to two widths left. The finally
						// block destroys it.
						newBackgroundDrawable = maskLayerDraw;
						while(newBackgroundLocation_X < 0) {
							newBackgroundLocation_X = newBackgroundLocation_X > -Util.getSwitchSpeed() ? 0 : newBackgroundLocation_X + Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
						while(newBackgroundLocation_X > -(Arena.getInstance().getWidth()*2)) {
							newBackgroundLocation_X = newBackgroundLocation_X - Util.getSwitchSpeed() < -(Arena.getInstance().getWidth()*2) ? -(Arena.getInstance().getWidth()*2) : newBackgroundLocation_X - Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}

					}
					break;
				// BOTTOM_BOTTOM on the x axis: the entry starts one width to the right of the
				// screen.
				case RIGHT_RIGHT :
					/*背景移到右侧边界*/
					newBackgroundLocation_X = Arena.getInstance().getWidth();
					/*新背景以不透明方式绘制*/
					newPanelAlpha = 255;
					if(maskLayerDraw == null) {
						if(newBackgroundDraw == null) {
							newBackgroundDrawable = new DrawableHelper(Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
							newBackgroundDrawable.drawColor(Util.getBackgroundColor());
						}else {
							newBackgroundDrawable = newBackgroundDraw.getPart(x, y, Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
						}
						while(newBackgroundLocation_X > 0) {
							newBackgroundLocation_X = newBackgroundLocation_X < Util.getSwitchSpeed() ? 0 : newBackgroundLocation_X - Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
					}else {
						/*背景移到左侧的位置(完全移出屏幕之外)*/
						newBackgroundDrawable = maskLayerDraw;
						// The mask travels from one width right to one width left, the swap
						// happens there, and the mask then returns to one width right.
						while(newBackgroundLocation_X > -Arena.getInstance().getWidth()) {
							newBackgroundLocation_X = newBackgroundLocation_X + Arena.getInstance().getWidth() < Util.getSwitchSpeed() ? -Arena.getInstance().getWidth() : newBackgroundLocation_X - Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
						while(newBackgroundLocation_X < Arena.getInstance().getWidth()) {
							newBackgroundLocation_X = newBackgroundLocation_X + Util.getSwitchSpeed() > Arena.getInstance().getWidth() ? Arena.getInstance().getWidth() : newBackgroundLocation_X + Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
					}
					break;
				// Without a mask this matches TOP_TOP; only the exit of the masked slide differs.
				case TOP_BOTTOM :
					if(maskLayerDraw == null) {
						/*背景移到顶部的位置(完全移出屏幕之外)*/
						newBackgroundLocation_Y = -Arena.getInstance().getHeight();
						/*新背景以不透明方式绘制*/
						newPanelAlpha = 255;
						if(newBackgroundDraw == null) {
							newBackgroundDrawable = new DrawableHelper(Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
							newBackgroundDrawable.drawColor(Util.getBackgroundColor());
						}else {
							newBackgroundDrawable = newBackgroundDraw.getPart(x, y, Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
						}
						while(newBackgroundLocation_Y < 0) {
							newBackgroundLocation_Y = newBackgroundLocation_Y > -Util.getSwitchSpeed() ? 0 : newBackgroundLocation_Y + Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
					}else {
						/*背景移到顶部两屏高度之外的位置*/
						newBackgroundLocation_Y = -(Arena.getInstance().getHeight()*2);
						/*新背景以不透明方式绘制*/
						newPanelAlpha = 255;
						newBackgroundDrawable = maskLayerDraw;
						while(newBackgroundLocation_Y < 0) {
							newBackgroundLocation_Y = newBackgroundLocation_Y > -Util.getSwitchSpeed() ? 0 : newBackgroundLocation_Y + Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
						// Unlike TOP_TOP, the mask keeps moving down after the swap and stops one
						// height below the screen.
						while(newBackgroundLocation_Y < Arena.getInstance().getHeight()) {
							newBackgroundLocation_Y = newBackgroundLocation_Y + Util.getSwitchSpeed() > Arena.getInstance().getHeight() ? Arena.getInstance().getHeight() : newBackgroundLocation_Y + Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
					}
					break;
				// Without a mask this matches BOTTOM_BOTTOM; only the exit of the masked slide
				// differs.
				case BOTTOM_TOP :
					/*背景移到底部边界*/
					newBackgroundLocation_Y = Arena.getInstance().getHeight();
					/*新背景以不透明方式绘制*/
					newPanelAlpha = 255;
					if(maskLayerDraw == null) {
						if(newBackgroundDraw == null) {
							newBackgroundDrawable = new DrawableHelper(Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
							newBackgroundDrawable.drawColor(Util.getBackgroundColor());
						}else {
							newBackgroundDrawable = newBackgroundDraw.getPart(x, y, Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
						}
						while(newBackgroundLocation_Y > 0) {
							newBackgroundLocation_Y = newBackgroundLocation_Y < Util.getSwitchSpeed() ? 0 : newBackgroundLocation_Y - Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
					}else {
						/*背景移到顶部的位置(完全移出屏幕之外)*/
						newBackgroundDrawable = maskLayerDraw;
						while(newBackgroundLocation_Y > -Arena.getInstance().getHeight()) {
							newBackgroundLocation_Y = newBackgroundLocation_Y + Arena.getInstance().getHeight() < Util.getSwitchSpeed() ? -Arena.getInstance().getHeight() : newBackgroundLocation_Y - Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
						// After the swap the mask keeps rising from one height above to two
						// heights above, instead of going back down.
						while(newBackgroundLocation_Y > -(Arena.getInstance().getHeight()*2)) {
							newBackgroundLocation_Y = newBackgroundLocation_Y - Util.getSwitchSpeed() < -(Arena.getInstance().getHeight()*2) ? -(Arena.getInstance().getHeight()*2) : newBackgroundLocation_Y - Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
					}
					break;
				// LEFT_RIGHT and RIGHT_LEFT are TOP_BOTTOM and BOTTOM_TOP on the x axis.
				case LEFT_RIGHT :
					if(maskLayerDraw == null) {
						/*背景移到左侧的位置(完全移出屏幕之外)*/
						newBackgroundLocation_X = -Arena.getInstance().getWidth();
						/*新背景以不透明方式绘制*/
						newPanelAlpha = 255;
						if(newBackgroundDraw == null) {
							newBackgroundDrawable = new DrawableHelper(Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
							newBackgroundDrawable.drawColor(Util.getBackgroundColor());
						}else {
							newBackgroundDrawable = newBackgroundDraw.getPart(x, y, Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
						}
						while(newBackgroundLocation_X < 0) {
							newBackgroundLocation_X = newBackgroundLocation_X > -Util.getSwitchSpeed() ? 0 : newBackgroundLocation_X + Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
					}else {
						/*背景移到左侧两屏宽度之外的位置*/
						newBackgroundLocation_X = -(Arena.getInstance().getWidth()*2);
						/*新背景以不透明方式绘制*/
						newPanelAlpha = 255;
						newBackgroundDrawable = maskLayerDraw;
						while(newBackgroundLocation_X < 0) {
							newBackgroundLocation_X = newBackgroundLocation_X > -Util.getSwitchSpeed() ? 0 : newBackgroundLocation_X + Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
						// The mask keeps moving right after the swap and stops one width right of
						// the screen.
						while(newBackgroundLocation_X < Arena.getInstance().getWidth()) {
							newBackgroundLocation_X = newBackgroundLocation_X + Util.getSwitchSpeed() > Arena.getInstance().getWidth() ? Arena.getInstance().getWidth() : newBackgroundLocation_X + Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
					}
					break;
				case RIGHT_LEFT :
					/*背景移到右侧边界*/
					newBackgroundLocation_X = Arena.getInstance().getWidth();
					/*新背景以不透明方式绘制*/
					newPanelAlpha = 255;
					if(maskLayerDraw == null) {
						if(newBackgroundDraw == null) {
							newBackgroundDrawable = new DrawableHelper(Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
							newBackgroundDrawable.drawColor(Util.getBackgroundColor());
						}else {
							newBackgroundDrawable = newBackgroundDraw.getPart(x, y, Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
						}
						while(newBackgroundLocation_X > 0) {
							newBackgroundLocation_X = newBackgroundLocation_X < Util.getSwitchSpeed() ? 0 : newBackgroundLocation_X - Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
					}else {
						/*背景移到左侧的位置(完全移出屏幕之外)*/
						newBackgroundDrawable = maskLayerDraw;
						while(newBackgroundLocation_X > -Arena.getInstance().getWidth()) {
							newBackgroundLocation_X = newBackgroundLocation_X + Arena.getInstance().getWidth() < Util.getSwitchSpeed() ? -Arena.getInstance().getWidth() : newBackgroundLocation_X - Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
						backgroundDrawable = newBackgroundDraw;
						// The mask keeps moving left after the swap and stops two widths left of
						// the screen.
						while(newBackgroundLocation_X > -(Arena.getInstance().getWidth()*2)) {
							newBackgroundLocation_X = newBackgroundLocation_X - Util.getSwitchSpeed() < -(Arena.getInstance().getWidth()*2) ? -(Arena.getInstance().getWidth()*2) : newBackgroundLocation_X - Util.getSwitchSpeed();
							wait(1000 / Util.getMaxFPS());
						}
					}
					break;
			}
		} catch (Exception e) {
			// wait can throw, for example InterruptedException. The background is then filled with
			// the background colour and the method returns, with the finally block still running.
			e.printStackTrace();
			Util.logError("Error while switch background.", e);
			backgroundDrawable.drawColor(Util.getBackgroundColor());
			return;
		}finally {
			// Runs on every exit, normal or not: it hides the transition layer, frees it and shows
			// controls again. In the masked cases the layer freed here is the caller's mask.
			newPanelAlpha = 0;
			if(newBackgroundDrawable != null) {
				newBackgroundDrawable.destroy();
				newBackgroundDrawable = null;
			}
			noShow = false;
		}
	}

	/**
	 * 供扩展的绘制方法，使用Canvas进行绘制
	 * @param canvas 绘制对象
	 */
	protected void onDraw(Canvas canvas){}

	/**
	 * <pre>
	 * 以指定的速度逐帧移动背景图的位置，通过该方法可以实现诸如向左或向右移动背景图的效果。
	 * 该方法在背景图移动到指定位置之前不会返回。
	 * </pre>
	 * @param locationX 目标新位置X
	 * @param locationY 目标新位置Y
	 * @param speed 位移速度，必须为非负数，否则可能造成异常。
	 */
	public synchronized void moveBackground(int locationX, int locationY, int speed){
		// Each pass moves x and y separately by speed toward the target, clamps at it, then waits
		// one frame. From (0,0) to (100,30) at speed 40 the position goes (40,30), (80,30),
		// (100,30): three frames. A speed of 0 leaves the position unchanged, so with a different
		// target the loop does not end.
		while(this.backgroundLocation_X != locationX || this.backgroundLocation_Y != locationY){
			if(this.backgroundLocation_X < locationX){
				this.backgroundLocation_X += speed;
				if(this.backgroundLocation_X > locationX){
					this.backgroundLocation_X = locationX;
				}
			}else if(backgroundLocation_X > locationX){
				this.backgroundLocation_X -= speed;
				if(this.backgroundLocation_X < locationX){
					this.backgroundLocation_X = locationX;
				}
			}

			if(this.backgroundLocation_Y < locationY){
				this.backgroundLocation_Y += speed;
				if(this.backgroundLocation_Y > locationY){
					this.backgroundLocation_Y = locationY;
				}
			}else if(backgroundLocation_Y > locationY){
				this.backgroundLocation_Y -= speed;
				if(this.backgroundLocation_Y < locationY){
					this.backgroundLocation_Y = locationY;
				}
			}

			try {
				// An exception from wait, such as an interrupt, is ignored, and the loop goes on
				// until the target is reached.
				wait(1000 / Util.getMaxFPS());
			} catch (Exception e) {}
		}
	}
	/**
	 * 获取当前场景的背景图
	 * @return 返回当前场景的背景图
	 */
	public DrawableHelper getBackground() {
		// Returns the image itself; setBackground may replace it and destroy frees it.
		return this.backgroundDrawable;
	}

	/**
	 * 设置场景中的背景图位置，通过该方法可以实现移动背景图的效果
	 * @param locationX 背景图位置（X）
	 * @param locationY 背景图位置（Y）
	 */
	public void moveBackground(int locationX, int locationY) {
		// Sets the position at once, without the frame-by-frame stepping of the three-argument
		// overload and without taking the lock.
		this.backgroundLocation_X = locationX;
		this.backgroundLocation_Y = locationY;
	}

	/**
	 * 获取作用于X轴的背景图绘制起始位置
	 * @return 返回背景图绘制起始位置
	 */
	public int getBackgroundLocation_X() {
		return this.backgroundLocation_X;
	}

	/**
	 * 获取作用于Y轴的背景图绘制起始位置
	 * @return 返回背景图绘制起始位置
	 */
	public int getBackgroundLocation_Y() {
		return this.backgroundLocation_Y;
	}

	/**
	 * 设置背景切换方式（默认为NORMAL）
	 * @param type 切换枚举方式
	 */
	public void setBackgroundSwitchType(BackgroundSwitchType type) {
		// setBackground reads this only when a switch starts, so a change made during a running
		// switch applies to the next one. destroy sets it to DIRECT.
		this.backgroundSwitchType = type;
	}


	/**
	 * 返回所有可用的操作控件，若存在面板则返回最上层面板上的可操作控件
	 * @return 返回可操作控件列表
	 */
	public ArrayList<OperationalControl> getOperationalControls(){
		// While a panel is open only the top panel's controls take input. Otherwise the scene's
		// own list is returned, not a copy, so callers see later adds and removes.
		if(this.panels.size() > 0) {
			return this.panels.get(0).getOperationalControls();
		}else {
			return this.operationals;
		}
	}

	/**
	 * 将指定控件加入到场景中
	 * @param control 指定控件
	 */
	public void addControl(Control control) {
		// null is ignored. A control added twice gets two entries in each list. Frame animations
		// are reset every time they are added.
		if(control == null) {
			return;
		}
		if(control instanceof FrameAnimation) {
			((FrameAnimation)control).reset();
		}
		this.controls.add(control);
		if(control instanceof OperationalControl) {
			this.operationals.add((OperationalControl)control);
		}
	}

	/**
	 * 把指定控件从当前场景中移除
	 * @param control 要删除的控件
	 * @return 成功返回true
	 */
	public boolean removeControl(Control control) {
		// Only the first occurrence leaves each list. For an OperationalControl the status goes
		// back to NORMAL, and the result comes from removing it from operationals, not from
		// controls.
		boolean result = this.controls.remove(control);
		if(this.operationals.contains(control)) {
			((OperationalControl)control).setStatus(OperationalControl.Status.NORMAL);
			result = this.operationals.remove(control);
			if(!result) {
				Util.logError("The control is OperationalControl but fail to remove from operationals list.", null);
			}
		}
		return result;
	}

	/**
	 * 删除所有控件
	 */
	public void removeAllControl() {
		// Controls are dropped here, not destroyed; operational ones have their status set back to
		// NORMAL first.
		controls.clear();
		for(OperationalControl control : operationals) {
			control.setStatus(OperationalControl.Status.NORMAL);
		}
		operationals.clear();
	}

	/**
	 * 把组件加入到当前场景中，游戏内置了10个层(0~9)用于放置组件，层号不在此范围内的组件将被忽略。
	 * @param component 要加入到场景组件中的Component对象
	 */
	public void addComponent(Component component) {
		// A component whose layer is outside 0 to 9 is dropped without notice; a layer's list is
		// created when its first component arrives.
		int layer = component.getLayerIndex();
		if(layer >= 0 && layer <= 9) {
			if(components.containsKey(layer)) {
				components.get(layer).add(component);
			}else {
				ArrayList<Component> subComponents = new ArrayList<Component>();
				subComponents.add(component);
				components.put(layer, subComponents);
			}
		}
	}

	/**
	 * 返回某一层中所有的组件
	 * @param layer 指定的层
	 * @return 指定层所有的组件
	 */
	public ArrayList<Component> getComponents(int layer){
		// Returns null for a layer that never had a component, and the list itself otherwise.
		return this.components.get(layer);
	}

	/**
	 * 把指定的组件从图层中移除
	 * @param component 指定的组件
	 * @return 若找到该组件并移除，返回true
	 */
	public boolean removeComponent(Component component) {
		boolean result = false;
		// Removes one occurrence from each of the ten layers and returns true if any layer held
		// the component. A layer's list stays in the map even when it becomes empty.
		for(int i = 0; i < 10; i++) {
			ArrayList<Component> subComponents = components.get(i);
			if(subComponents != null && subComponents.contains(component)) {
				subComponents.remove(component);
				result = true;
			}
		}
		return result;
	}

	/**
	 * 执行事件
	 * @param className 事件类名称
	 * @param waiting 若为true等待执行完成，若为false在独立线程中执行
	 * @param args 执行事件的参数，这些参数将传递到事件对象中
	 */
	public void executeEvent(final String className, boolean waiting, final String... args) {
		try {
			// The class is looked up by name and built with Class.newInstance, so it needs an
			// accessible no-argument constructor and must implement Ievent. Any failure here is
			// logged and no event runs.
			final Ievent eventClass = (Ievent)Class.forName(className).newInstance();
			if(waiting) {
				// Runs on the caller's thread; an exception from takeAffect is caught by the outer
				// handler and logged.
				eventClass.takeAffect(args);
			}else {
				// Runs on a new thread with its own handler, so the call returns at once and that
				// thread logs any failure.
				new Thread() {
					@Override
					public void run() {
						try {
							eventClass.takeAffect(args);
						} catch (Exception e) {
							Util.logError("Fail to perform event ["+className+"]", e);
						}
					}
				}.start();
			}
		} catch (Exception e) {
			Util.logError("Fail to perform event ["+className+"]", e);
		}
	}

	/**
	 * 当用户按下按键时触发
	 * @param keyCode 触发按键的代码
	 * @return 是否已处理该按键事件
	 */
	public boolean onKeyDown(int keyCode) {
		// The base scene handles no key; subclasses return true for the keys they handle.
		return false;
	}

	/**
	 * 当用户长按按键时触发
	 * @param keyCode 触发按键的代码
	 * @return 是否已处理该按键事件
	 */
	public boolean onKeyLongPress(int keyCode) {
		return false;
	}

	/**
	 * 当用户放开按键时触发
	 * @param keyCode 触发按键的代码
	 */
	public void onKeyUp(int keyCode) {
	}



	/**
	 * 展示指定的面板，面板总是显示在场景控件层的前面。
	 * 需要注意的是setPanel在关闭原面板时用的是面板对象的destroy方法，因此面板中的资源将会被释放。
	 * @param panel 指定的面板，若为null，表示关闭当前可见面板
	 */
	public synchronized void setPanel(Panel panel){
		// Read before anything changes, so a null argument closes the panel that was on top when
		// the call started.
		Panel currentPanel = getPanel();

		/*展示新面板*/
		if(panel != null) {
			/*记录存在面板的时候的背景图*/
			DrawableHelper back4PanelDrawable = new DrawableHelper(Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
			// Captures the screen as it is now and pushes it last; createFrame draws it behind the
			// new panel, and closing that panel destroys it.
			Arena.drawGameScreen(back4PanelDrawable);
			back4PanelDrawables.add(back4PanelDrawable);

			newPanelAlpha = 0;
			// The panel goes on top at index 0 before the fade starts, so from the next frame
			// createFrame draws the snapshot and this panel as its alpha rises.
			panels.add(0, panel);
			try {
				ArrayList<Control> panelControls = panel.getControls();	//获取面板所有控件
				// On each step the panel and all of its controls get the same alpha, rising from 0
				// to 255 in switch-speed steps.
				while(newPanelAlpha < 255) {
					newPanelAlpha = newPanelAlpha > 255 - Util.getSwitchSpeed() ? 255 : newPanelAlpha + Util.getSwitchSpeed();
					panel.setAlpha(newPanelAlpha);
					for(Control control : panelControls) {
						control.setAlpha(newPanelAlpha);
					}
					wait(1000 / Util.getMaxFPS());
				}
			} catch (Exception e) {
				Util.logError("Error in performing panel.", e);
				// If the fade fails, alpha jumps to 255 so the panel is not left half visible.
				newPanelAlpha = 255;
				panel.setAlpha(newPanelAlpha);
				for(Control control : panel.getControls()) {
					control.setAlpha(newPanelAlpha);
				}
			}
			// Called after the fade, whether it finished or failed.
			panel.onShown();

			/*关闭当前显示面板*/
		}else if(currentPanel != null) {
			ArrayList<Control> panelControls = currentPanel.getControls();	//获取面板所有控件
			// Closing fades the top panel and its controls from 255 to 0, calls onClosed, destroys
			// the panel, and only then removes it and its snapshot, so the panel stays drawn
			// during the fade.
			newPanelAlpha = 255;
			try {
				while(newPanelAlpha > 0) {
					newPanelAlpha = newPanelAlpha < Util.getSwitchSpeed() ? 0 : newPanelAlpha - Util.getSwitchSpeed();
					currentPanel.setAlpha(newPanelAlpha);
					for(Control control : panelControls) {
						control.setAlpha(newPanelAlpha);
					}
					wait(1000 / Util.getMaxFPS());
				}
			} catch (Exception e) {
				Util.logError("Error in closing panel.", e);
				newPanelAlpha = 0;
				currentPanel.setAlpha(newPanelAlpha);
				for(Control control : panelControls) {
					control.setAlpha(newPanelAlpha);
				}
			}

			//通知面板已关闭
			currentPanel.onClosed();

			//销毁面板
			currentPanel.destroy();
			if(panels.size() > 0) {
				panels.remove(0);
			}

			/*删除面板后再删除该面板对应的背景图*/
			if(back4PanelDrawables.size() > 0) {
				// The newest snapshot belongs to the panel being closed, because panels and
				// snapshots are added and removed together.
				back4PanelDrawables.get(back4PanelDrawables.size() - 1).destroy();
				back4PanelDrawables.remove(back4PanelDrawables.size() - 1);
			}
		}
	}

	/**
	 * 获取当前最上层的面板，即显示列表中第一个面板，若没有返回null。
	 * @return 返回唯一可见的面板，若没有返回null
	 */
	public Panel getPanel() {
		if(this.panels.size() > 0) {
			return this.panels.get(0);
		}
		return null;
	}

	/**
	 * 从面板列表中删除指定的面板
	 * @param panel 指定的面板
	 * @return 若完成删除则返回该面板，否则返回null
	 */
	public Panel removePanel(Panel panel) {
		// Only the list entry is removed. The panel is neither faded nor destroyed, and its
		// snapshot stays in back4PanelDrawables.
		if(panels.contains(panel)) {
			panels.remove(panel);
			return panel;
		}else {
			return null;
		}
	}

	/**
	 * 关闭所有面板显示。
	 */
	public void closeAllPanel() {
		// With no panel open there is nothing to close, and no snapshot is touched.
		if(this.panels.size() == 0) {
			return;
		}
		/*销毁除最上层面板外的所有面板*/
		while(this.panels.size() > 1) {
			this.panels.get(this.panels.size() - 1).destroy();
			this.panels.remove(this.panels.size() - 1);
		}
		// Their snapshots go too, all but the first one, the scene without any panel, which is
		// shown while the top panel closes and goes with it.
		while(back4PanelDrawables.size() > 1) {
			back4PanelDrawables.get(back4PanelDrawables.size() - 1).destroy();
			back4PanelDrawables.remove(back4PanelDrawables.size() - 1);
		}
		// setPanel(null) fades out and destroys the top panel and removes the one remaining
		// snapshot.
		this.setPanel(null);	//关闭当前显示的面板
	}

	/**
	 * 将不含面板的游戏画面绘制到指定画布上，若存在面板则使用打开第一个面板前记录的画面。
	 * @param draw 需要将此绘制到的画布
	 */
	public void drawGamePicture(DrawableHelper draw) {
		// The first snapshot was taken before the first panel opened, so it shows the scene
		// without panels even when several are stacked.
		if(back4PanelDrawables.size() > 0) {
			draw.drawImage(back4PanelDrawables.get(0), 0, 0);
		}else {
			Arena.drawGameScreen(draw);
		}
	}

	/**
	 * 返回当前场景中面板的数量
	 * @return 面板数量
	 */
	public int getPanelCount() {
		return this.panels.size();
	}

	/**
	 * 使用SoundPool播放指定路径的音效。
	 * @param soundPath 音效文件的路径，以/开头时视为外部文件路径，否则为游戏内部文件路径
	 */
	public void playSound(final String soundPath) {
		/*检查文件是否存在*/
		final String sp = Util.verifyFilePath(soundPath);
		// A null result from Util.verifyFilePath means the file was not found; the sound is
		// skipped and an error is logged.
		if(sp == null) {
			Util.logError("Sound file ["+soundPath+"] not found.", null);
			return;//文件不存在时，不进行播放
		}

		// Each call starts its own thread for loading and playing, so the caller does not wait on
		// SoundPool.
		new Thread() {
			public void run() {
				if(sounds == null) {
					// Created on first use with at most 5 streams on the music stream and a
					// quality of 0. The listener plays each sample as soon as its load ends with
					// status 0.
					sounds = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
					sounds.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool pool, int id, int status) {
							// play returns 0 on failure; the arguments are left and right volume
							// 1, priority 1, no loop and normal rate.
							if(status != 0 || pool.play(id, 1, 1, 1, 0, 1) == 0) {
								Util.logError("Fail to play sound ["+id+"].(Format not support?)", null);
							}
						}
					});
				}
				int id = 0;
				if(soundIds.containsKey(sp)) {
					// A sample loaded before is played again at once.
					id = soundIds.get(sp);
				}else {
					// Paths starting with "/" are loaded from the file system. Other paths are
					// opened as inner files through Util.openInnerDescriptor. Loading goes on after
					// load() returns, so the listener plays the new sample once it is loaded.
					if(sp.startsWith("/")) {
						id = sounds.load(sp, 1);
					}else {
						id = sounds.load(Util.openInnerDescriptor(sp), 1);
					}
					// The first call for a path only starts the load, and playback comes from the
					// listener once loading ends.
					soundIds.put(sp, id);
					return;
				}
				// A cached sample plays at once with the same settings the listener uses.
				if(sounds.play(id, 1, 1, 1, 0, 1) == 0) {
					Util.logError("Fail to play sound ["+sp+"].(Format not support?)", null);
				}
			}
		}.start();
	}



	/**
	 * 销毁游戏场景，释放控件、组件、背景图和声音等资源。
	 */
	public void destroy() {
		// A DIRECT switch to a null image fades the current background out and leaves
		// backgroundDrawable null. This only happens while this scene is the running one, because
		// setBackground returns early otherwise.
		backgroundSwitchType = BackgroundSwitchType.DIRECT;
		setBackground(null, 0, 0, null);
		// Set after the switch, because the finally block in setBackground clears noShow; from
		// here on destoryed keeps createFrame from drawing.
		noShow = true;
		destoryed = true;
		// Each control, and below each component, is destroyed before its list is cleared.
		for(int i = 0; i < controls.size(); i++) {
			controls.get(i).destroy();
		}
		controls.clear();
		operationals.clear();
		for(Object key : components.keySet()) {	//清空所有层中的组件，并释放其资源
			ArrayList<Component> subComponents = components.get(key);
			for(int i = 0; i < subComponents.size(); i++) {
				subComponents.get(i).destroy();
			}
			subComponents.clear();
		}
		components.clear();

		if(backgroundDrawable != null) {
			backgroundDrawable.destroy();
			backgroundDrawable = null;
		}

		// Every panel snapshot is freed here and the list is emptied.
		for(DrawableHelper draw : back4PanelDrawables) {
			draw.destroy();
		}
		back4PanelDrawables.clear();

		if(newBackgroundDrawable != null) {
			newBackgroundDrawable.destroy();
			newBackgroundDrawable = null;
		}

		// Releasing the pool drops every loaded sample, so the id cache is cleared with it; a
		// later playSound builds a new pool.
		if(sounds != null) {	//释放声音资源
			sounds.release();
			sounds = null;
			soundIds.clear();
		}
		Util.logInfo("Scene being destroyed.");
	}

	/**
	 * 隐藏整个场景中所有的控件、面板、层组件
	 * @param isHide 隐藏场景时置为true，否则置为false
	 */
	public void hideAll(boolean isHide) {
		// setBackground clears this flag when a switch ends, so a hide set before a switch does
		// not last past it.
		noShow = isHide;
	}



	/**
	 * Draws one frame into draw; the SuppressLint annotation turns off Android lint's check
	 * against calling onDraw methods directly. This method is not synchronized, so it sees the
	 * fields mid-transition as setBackground and setPanel step them.
	 */
	@SuppressLint("WrongCall") void createFrame(DrawableHelper draw) {
		if(destoryed) {	//已销毁就不绘制了
			return;
		}

		/*=================================*/
		/*=            绘制部分           =*/
		/*---------------------------------*/
		if(panels.size() == 0) {
			// Alpha is set only around the background, so the later layers draw opaque.
			if(this.paintAlpha != 255) {
				draw.setDrawAlpha(this.paintAlpha);
			}
			draw.drawImage(backgroundDrawable, backgroundLocation_X, backgroundLocation_Y);	//场景背景图
			if(this.paintAlpha != 255) {
				draw.setDrawAlpha(255);
			}

			/*仅在场景可见的情况下才绘制*/
			if(!noShow) {
				onDraw(draw);
				// Controls whose alpha is 0 are skipped; scene onDraw runs before them, so
				// controls paint over whatever onDraw draws.
				for(int i = 0; i < controls.size(); i++){					//场景中的控件
					Control c = controls.get(i);
					if(c.getAlpha() > 0) {	//等于0就不显示了
						c.onDraw(draw);
					}
				}
				// Layer 0 is drawn first, so higher layers paint over lower ones and over the
				// controls.
				for(int i = 0; i < 10; i++) {/*按层号从小到大逐层绘制组件*/
					ArrayList<Component> subComponents = components.get(i);
					if(subComponents != null) {
						for(int j = 0; j < subComponents.size(); j++) {
							subComponents.get(j).onDraw(draw);	//一层中的组件
						}
					}
				}
			}

			// The transition layer is drawn last, on top of controls and components, and only
			// while newPanelAlpha is not 0.
			if(newPanelAlpha != 0) {
				draw.setDrawAlpha(newPanelAlpha);
				draw.drawImage(newBackgroundDrawable, newBackgroundLocation_X, newBackgroundLocation_Y);		//用于渐变的背景图
				draw.setDrawAlpha(255);
			}
		}else {
			// While any panel is open, only the newest snapshot and the top panel are drawn; the
			// background, controls and components are not drawn.
			if(back4PanelDrawables.size() > 0) {
				draw.drawImage(back4PanelDrawables.get(back4PanelDrawables.size() - 1), 0, 0);
			}
			if(panels.size() > 0 && !noShow) {
				panels.get(0).onDraw(draw);							//唯一可见面板
			}
		}
	}

	/**
	 * 存储场景中需要保存的信息
	 * @param storeMgr 存储容器
	 */
	public void storeValue(StoreMgr storeMgr){
		// These keys must match the ones restoreValue reads. The transition layer's position is
		// saved, but not its image or alpha.
		storeMgr.setValue("SCENE.BACKGROUND.LOCATION.X", backgroundLocation_X);
		storeMgr.setValue("SCENE.BACKGROUND.LOCATION.Y", backgroundLocation_Y);
		storeMgr.setValue("SCENE.NEWBACKGROUND.LOCATION.X", newBackgroundLocation_X);
		storeMgr.setValue("SCENE.NEWBACKGROUND.LOCATION.Y", newBackgroundLocation_Y);
		storeMgr.setValue("SCENE.NOSHOW", noShow);
		storeMgr.setValue("SCENE.BACKGROUND.SWITCHTYPE", backgroundSwitchType);
		if(backgroundDrawable != null) {
			backgroundDrawable.storeValue("SCENE.BACKGROUND", storeMgr);
		}
		for(int i = 0; i < controls.size(); i++) {
			Control control = controls.get(i);
			// Each control's list position i points to its ID, and its class name is stored under
			// that ID, so restoreValue can walk 0, 1, 2 ... and rebuild each class by reflection.
			// The control then stores its own state.
			storeMgr.setValue("SCENE.CONTROL."+i+".ID", control.getID());
			storeMgr.setValue("SCENE.CONTROL."+control.getID()+".CLASS", control.getClass().getName());
			control.storeValue(storeMgr);
		}
		// One running index across all layers in ascending order: two components on layer 1 and
		// one on layer 4 get indexes 0, 1 and 2. Each component brings its own layer back when it
		// is rebuilt.
		int index = 0;	//所有层中组件的连续序号
		for(Object key : components.keySet()) {	//保存所有层中的组件
			ArrayList<Component> subComponents = components.get(key);
			for(int i = 0; i < subComponents.size(); i++) {
				Component e = subComponents.get(i);
				storeMgr.setValue("COMPONENT."+index+".ID",e.getID());
				storeMgr.setValue("COMPONENT."+e.getID()+".CLASS", e.getClass().getName());
				e.storeValue(storeMgr);
				index++;
			}
		}
	}

	/**
	 * 从存储器中恢复场景中的信息以及控件和组件
	 * @param storeMgr 存储器
	 */
	public void restoreValue(StoreMgr storeMgr) {
		// If any of these parses throws, the method ends before any control or component is
		// restored.
		this.backgroundLocation_X = Integer.parseInt(storeMgr.getValue("SCENE.BACKGROUND.LOCATION.X"));
		this.backgroundLocation_Y = Integer.parseInt(storeMgr.getValue("SCENE.BACKGROUND.LOCATION.Y"));
		this.newBackgroundLocation_X = Integer.parseInt(storeMgr.getValue("SCENE.NEWBACKGROUND.LOCATION.X"));
		this.newBackgroundLocation_Y = Integer.parseInt(storeMgr.getValue("SCENE.NEWBACKGROUND.LOCATION.Y"));
		this.noShow = Boolean.parseBoolean(storeMgr.getValue("SCENE.NOSHOW"));
		this.backgroundSwitchType = BackgroundSwitchType.valueOf(storeMgr.getValue("SCENE.BACKGROUND.SWITCHTYPE"));

		// Read back under the same prefix that storeValue passed to DrawableHelper.storeValue.
		this.backgroundDrawable = DrawableHelper.restoreValue("SCENE.BACKGROUND", storeMgr);
		long id = 0;
		try {
			// No count is stored, so the loop runs until reading, parsing or building some index
			// throws, and that exception starts the component restore. A control whose constructor
			// throws also ends this loop, and the controls after it are not restored.
			for(int i = 0; ;i++) {
				id = Long.parseLong(storeMgr.getValue("SCENE.CONTROL."+i+".ID"));
				// Each restored class needs a public constructor taking (long, StoreMgr).
				Class<?> clazz = Class.forName(storeMgr.getValue("SCENE.CONTROL."+id+".CLASS"));
				/*恢复控件并加入到控件列表*/
				this.addControl((Control)clazz.getConstructor(long.class, StoreMgr.class).newInstance(id, storeMgr));
			}
		}catch(Exception e) {
			/*控件恢复完毕后恢复组件*/
			try {
				for(int i = 0; ;i++) {
					// The same walk over the COMPONENT.i.ID keys; the exception that ends it is
					// ignored.
					id = Long.parseLong(storeMgr.getValue("COMPONENT."+i+".ID"));
					Class<?> clazz = Class.forName(storeMgr.getValue("COMPONENT."+id+".CLASS"));
					// The restored component joins the scene only once its constructor has built it.
					this.addComponent((Component)clazz.getConstructor(long.class, StoreMgr.class).newInstance(id, storeMgr));
				}
			}catch(Exception e1) {}
		}
	}


	/**
	 * 用户在屏幕上按下时触发，若想拦截这些事件只需要重写这些方法即可。
	 * @param x 触发时的X位置
	 * @param y 触发时的Y位置
	 */
	public void onUserTouchScreen(int x, int y) {}
	/**
	 * 用户在屏幕上松开时触发，若想拦截这些事件只需要重写这些方法即可。
	 * @param x 触发时的X位置
	 * @param y 触发时的Y位置
	 */
	public void onUserReleaseScreen(int x, int y) {}
	/**
	 * 用户在屏幕上移动时触发，若想拦截这些事件只需要重写这些方法即可。
	 * @param x 触发时的X位置
	 * @param y 触发时的Y位置
	 */
	public void onUserMoveScreen(int x, int y) {}
	
	
}
