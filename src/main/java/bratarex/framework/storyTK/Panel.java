/*
 * Represents a window drawn inside the current scene. It is itself a bitmap buffer, centered on
 * screen, that keeps its controls in one list and those that accept input in a second list. Each
 * control gets the panel's top-left corner as its relative origin when added, and again whenever
 * the panel is zoomed or cut. onDraw paints the panel at its alpha and then every control; show
 * and close go through the current Scene, and destroy frees the buffer and the controls and turns
 * later draws into no-ops.
 */
package bratarex.framework.storyTK;

import android.annotation.SuppressLint;
import android.view.KeyEvent;

import java.util.ArrayList;

import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.tmpl.Control;
import bratarex.framework.storyTK.tmpl.OperationalControl;

/**
 * 代表显示在Arena控件(Scene)中的窗体对象，接口提供了添加显示在窗体中控件对象的方法，和剧幕不同的是，一个剧幕可能拥有多个窗体
 */
public class Panel extends DrawableHelper {

	private ArrayList<Control> controls = new ArrayList<Control>();
	private ArrayList<OperationalControl> operationals = new ArrayList<OperationalControl>();
	private int alpha = 255;

	/**
	 * 调用父类的构造函数来创建一个普通的帧图（窗体）
	 * 
	 * @param backgroundFilePath
	 *            窗体的背景图片
	 */
	public Panel(String backgroundFilePath) {
		super(backgroundFilePath);
		// Centered in game coordinates, e.g. a 400x300 image in an 800x480 game sits at 200,90.
		drawLocal_X = (Util.getGameWidth() - getWidth()) / 2;
		drawLocal_Y = (Util.getGameHeight() - getHeight()) / 2;
	}

	/**
	 * 调用父类的构造函数来创建一个普通的帧图（窗体）
	 * 
	 * @param width 窗体宽度
	 * @param height 窗体高度
	 * @param color 窗体颜色
	 */
	public Panel(int width, int height, int color) {
		super(width, height);
		drawColor(color);
		// This constructor centers on the Arena view instead of the game size, so an Arena must
		// exist first.
		drawLocal_X = (Arena.getInstance().getWidth() - getWidth()) / 2;
		drawLocal_Y = (Arena.getInstance().getHeight() - getHeight()) / 2;
	}

	@Override
	public void zoomTo(int newWidth, int newHeight) {
		super.zoomTo(newWidth, newHeight);
		// Resizing recenters the panel on the Arena view, and each control's origin is moved to
		// follow it.
		drawLocal_X = (Arena.getInstance().getWidth() - getWidth()) / 2;
		drawLocal_Y = (Arena.getInstance().getHeight() - getHeight()) / 2;
		for (Control control : controls) {
			control.setRelative(drawLocal_X, drawLocal_Y);
		}
	}

	@Override
	public void cutTo(int x, int y, int width, int height) {
		super.cutTo(x, y, width, height);
		drawLocal_X = (Arena.getInstance().getWidth() - getWidth()) / 2;
		drawLocal_Y = (Arena.getInstance().getHeight() - getHeight()) / 2;
		for (Control control : controls) {
			control.setRelative(drawLocal_X, drawLocal_Y);
		}
	}

	/**
	 * 此值用来标识当前Panel在剧幕中绘图的起始坐标
	 */
	private int drawLocal_X = 0;
	private int drawLocal_Y = 0;

	/**
	 * 添加用于交互的控件(基本控件，例如Button、Label)
	 * 
	 * @param control
	 */
	public void addControl(Control control) {
		if (control == null) {
			return;
		}
		// The origin is set when the control is added; later changes come only from zoomTo or
		// cutTo.
		control.setRelative(drawLocal_X, drawLocal_Y);
		controls.add(control);
		if (control instanceof OperationalControl) {
			// Operational controls appear in both lists.
			operationals.add((OperationalControl) control);
		}
	}

	/**
	 * 移除用于交互的控件
	 * 
	 * @param control
	 */
	public void removeControl(Control control) {
		controls.remove(control);// 先移除单例中的控件引用
		// Removal drops one occurrence from each list and does nothing for a control that was
		// never added.
		if (operationals.contains(control)) {
			operationals.remove(control);
		}
	}

	private boolean destoryed = false;

	@Override
	public void destroy() {
		super.destroy();
		// The flag makes onDraw return at once from here on, so a panel still referenced elsewhere
		// draws nothing.
		destoryed = true;
		for (int i = 0; i < controls.size(); i++) {
			controls.get(i).destroy();
		}
		controls.clear();
		operationals.clear();

		Util.logInfo("Panel being destroyed.");
	}

	/**
	 * 当按下一个键时事件
	 * 
	 * @param keyCode
	 *            按键码
	 * @return boolean 当返回true的时候，代表处理完毕，不再传递给父类处理，否则继续传递给父类
	 */
	public boolean onKeyDown(int keyCode) {
		// The back key closes the panel and consumes the event; other keys are passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;// 不再传递事件
		}
		return false;
	}

	/**
	 * 当长按一个键时事件
	 * 
	 * @param keyCode
	 *            按键码
	 * @return boolean 当返回true的时候，代表处理完毕，不再传递给父类处理，否则继续传递给父类
	 */
	public boolean onKeyLongPress(int keyCode) {
		return false;
	}

	/**
	 * 当一个键被放开时事件
	 * 
	 * @param keyCode
	 *            按键码
	 */
	public void onKeyUp(int keyCode) {

	}

	/**
	 * 当窗体显示时会被调用
	 */
	public void onShown() {
	};

	/**
	 * 当窗体关闭时会被调用
	 */
	public void onClosed() {
	};

	/**
	 * <p>
	 * 显示并激活调用的对象
	 * </p>
	 */
	public void show() {
		Arena.getScene().setPanel(this);
	}

	/**
	 * <p>
	 * 从窗体堆栈中移除自身并进行销毁
	 * </p>
	 */
	public void close() {
		Panel currPanel = Arena.getScene().getPanel();
		// The current panel is handed back to the scene with setPanel(null) and is not destroyed
		// here; a panel elsewhere in the stack is removed and destroyed directly.
		if (currPanel != null && currPanel == this) {
			Arena.getScene().setPanel(null);
		} else {
			Arena.getScene().removePanel(this);
			destroy();
		}
	}

	private OperationalControl focusedControl = null;

	/**
	 * 设置获取焦点的控件
	 * 
	 * @param control
	 */
	public void setFocusControl(OperationalControl control) {
		// The previous control loses focus before the new one gains it.
		if (focusedControl != null) {
			focusedControl.setFocus(false);
		}
		focusedControl = control;
		focusedControl.setFocus(true);
	}

	/**
	 * 枚举系统控件
	 * 
	 * @return ArrayList<Control>
	 */
	public ArrayList<Control> getControls() {
		return controls;
	}

	/**
	 * 枚举系统可操作控件
	 * 
	 * @return ArrayList<OperationalControl>
	 */
	public ArrayList<OperationalControl> getOperationalControls() {
		return operationals;
	}

	/**
	 * 设置当前面板的透明度
	 * 
	 * @param alpha
	 *            int 透明度0~255
	 */
	public void setAlpha(int alpha) {
		// Out-of-range values are clamped, e.g. 300 becomes 255 and -5 becomes 0.
		if (alpha < 0) {
			alpha = 0;
		}
		if (alpha > 255) {
			alpha = 255;
		}
		this.alpha = alpha;
	}

	/**
	 * 获取当前面板的透明度
	 * 
	 * @return int 透明度0~255
	 */
	public int getAlpha() {
		return this.alpha;
	}

	@SuppressLint("WrongCall")
	public void onDraw(DrawableHelper draw) {
		if (destoryed) {
			return;
		}
		// The target's alpha is switched only when it differs and is restored after the panel
		// bitmap, so the controls draw at the target's own alpha.
		int tAlpha = draw.getDrawAlpha();
		if (alpha != tAlpha) {
			draw.setDrawAlpha(alpha);
		}
		draw.drawImage(this, drawLocal_X, drawLocal_Y);
		if (alpha != tAlpha) {
			draw.setDrawAlpha(tAlpha);
		}
		// Exceptions while drawing controls are swallowed, so a list that changes during the loop
		// ends that frame's control drawing instead of stopping the whole frame.
		try {
			for (int i = 0; i < controls.size(); i++) {
				controls.get(i).onDraw(draw);
			}
		} catch (Exception ex) {
			// colltion mod when draw auto-move control
		}
	}
}
