/*
 * Holds the engine's settings as package-visible static fields that other classes in this package
 * read directly, with public setters that clamp input to valid ranges. Game size, maximum size and
 * real device size work together: setGameSize seeds the maximum size if it was never set, and
 * dimScreenSize, given the device size, turns on fit drawing and computes the scale factors when
 * the device is larger than the maximum. The factors are computed only inside dimScreenSize, so
 * size setters called after it do not change them.
 */
package bratarex.framework.storyTK.basic;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 用于对引擎各模块进行配置的类
 * 
 *
 */
public class Config {
	/////////////////////////////////////
	//  View Configuration
	/////////////////////////////////////
	static int screenWidth = 480;
	/**
	 * The default game size is 480x320 until setGameSize replaces it.
	 */
	static int screenHeight = 320;
	/**
	 * 设置游戏引擎分辨率
	 * @param width 宽度，最小为1
	 * @param height 高度，最小为1
	 */
	public static void setGameSize(int width, int height) {
		if(width < 1)
			width = 1;
		if(height < 1)
			height = 1;
		Config.screenWidth = width;
		Config.screenHeight = height;
		// The maximum follows the game size only while both maxima are still zero, that is, before
		// any maximum was set, so a later setGameSize leaves an existing maximum alone.
		if(Config.maxScreenWidth == 0 && Config.maxScreenHeight == 0) {
			Config.maxScreenWidth = Config.screenWidth;
			Config.maxScreenHeight = Config.screenHeight;
		}
	}
	/**
	 * Zero in both fields means no maximum has been set yet, which setGameSize and dimScreenSize
	 * both test for.
	 */
	static int maxScreenWidth = 0;
	static int maxScreenHeight = 0;
	/**
	 * 设置引擎支持的最大分辨率，默认为引擎分辨率。
	 * 当设备实际分辨率大于该值时，图片会按该分辨率进行缩放后再绘制。
	 * @param width 指定最大分辨率的宽，最小为1
	 * @param height 指定高度，最小为1
	 */
	public static void setMaxScreenSize(int width, int height) {
		if(width < 1)
			width = 1;
		if(height < 1)
			height = 1;
		Config.maxScreenWidth = width;
		Config.maxScreenHeight = height;
	}
	
	static int maxFPS = 30;
	/**
	 * 设置最大帧数。
	 * @param fps 最大帧数（每秒画面更新次数），取值范围为1-1000
	 */
	public static void setMaxFPS(int fps) {
		// Out-of-range values are clamped rather than rejected: 0 becomes 1 and 5000 becomes 1000.
		if(fps < 1)
			fps = 1;
		if(fps > 1000)
			fps = 1000;
		Config.maxFPS = fps;
	}
	

	static boolean enableDebug = false;
	/**
	 * 开启调试模式
	 */
	public static void enableDebug() {
		Config.enableDebug = true;
	}
	
	static boolean disableVideo = false;
	/**
	 * 关闭视频播放功能
	 */
	public static void disableVideo() {
		Config.disableVideo = true;
	}
	
	
	public enum DisplayMode {
		ORIGINAL,					
		ZOOM,						
		STRETCH				
	}
	/**
	 * 0 is the default direction; setVerticalScreen sets 1, and nothing here sets it back.
	 */
	static int screenDirection = 0;
	/**
	 * 设置屏幕为竖向
	 */
	public static void setVerticalScreen() {
		Config.screenDirection = 1;
	}
	/**
	 * 设置后台用于优化的颜色值。
	 * @param colorValue 字面意思的颜色值，黑色（默认）即为-16777216
	 */
	static int backgroundColor = 0xff000000;
	public static void setBackgroundColor(int colorValue) {
		Config.backgroundColor = colorValue;
	}
	/**
	 * 设置图片的色彩级别。可供选择色彩级别有RGB565和ARGB4444，
	 * 4444为4个通道都是4位，565为R、B为5位和G为6位
	 * @param level 色彩级别，默认为ARGB4444
	 */
	static Bitmap.Config colorLevel = Bitmap.Config.ARGB_4444;
	public static void setColorLevel(Bitmap.Config level) {
		Config.colorLevel = level;
	}
	static DisplayMode displayMode = DisplayMode.STRETCH;
	/**
	 * 设置显示方式。有拉伸、缩放和原大小三种显示方式
	 * @param mode 模式
	 */
	public static void setDisplayMode(DisplayMode mode) {
		Config.displayMode = mode;
	}
	
	
	static boolean antialiasing = false;
	/**
	 * 开启抗锯齿功能
	 */
	public static void enableAntialiasing() {
		Config.antialiasing = true;
	}
	
	
	/**
	 * Read once when the class loads, so the default root is the external storage path with a
	 * trailing slash.
	 */
	static String iRootPath = Environment.getExternalStorageDirectory().getPath() + "/";
	/**
	 * 设置程序加载图片时所在的根路径，路径末尾没有“/”时会自动补上；
	 * 若该路径不存在，会依次尝试在常见的SD卡挂载位置下查找
	 * @param rootPath 若为null表示标准的SD卡位置
	 */
	@SuppressLint("SdCardPath")
	public static void setRootPath(String rootPath) {
		// Null falls back to the external storage path; other input is trimmed, and "games"
		// becomes "games/" on the next step.
		Config.iRootPath = rootPath == null ? Environment.getExternalStorageDirectory().getPath() : rootPath.trim();
		if(!Config.iRootPath.endsWith("/")) {
			Config.iRootPath += "/";
		}
		// A root that already exists is kept as is; only a missing one is searched for under the
		// mount points below.
		if(new File(Config.iRootPath).exists()) {
			return;
		}
		String[] sdpaths = new String[] {
			"/sdcard",
			"/mnt/sdcard",
			"/mnt/extSdCard",
			"/storage/sdcard",
			"/sdcard/external_sd",
			"/mnt/sdcard/external_sd",
			"/emmc",
			"/emmc/sdcard",
			"/mnt/external_sdcard",
			"/mnt/sdcard/external_sdcard",
			"/sdcard/external_sdcard",
		};
		// Each mount point is prefixed to the whole root, so "/mnt/sdcard" with root "/games/"
		// checks "/mnt/sdcard/games/"; the first match wins, and if none exists the root stays as
		// given.
		for(int i = 0; i < sdpaths.length; i ++) {
			if(new File(sdpaths[i] + Config.iRootPath).exists()) {
				Config.iRootPath = sdpaths[i] + Config.iRootPath;
				break;
			}
		}
	}
	
	
	static int switchSpeed = 25;
	/**
	 * 设置场景切换时的速度
	 * @param speed 速度，可选范围为0-255
	 */
	public static void setSwitchSpeed(int speed) {
		// Clamped to 0..255: -3 becomes 0 and 300 becomes 255.
		if(speed < 0)
			Config.switchSpeed = 0;
		else if(speed > 255) 
			Config.switchSpeed = 255;
		else 
			Config.switchSpeed = speed;
	}
	
	static ArrayList<View> sysControl = new ArrayList<View>();
	/**
	 * 添加系统控件（可使用任何系统控件）
	 * @param component 系统控件
	 * @param x 位置，X轴坐标（单位：象素）
	 * @param y 位置，Y轴坐标（单位：象素）
	 * @param width 宽度（单位：象素）
	 * @param height 高度（单位：象素）
	 */
	public static void addSysControl(View component, int x, int y, int width, int height) {
		// AbsoluteLayout.LayoutParams takes width and height before x and y; the view is only
		// stored in the list here.
		component.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
		sysControl.add(component);
	}
	
	
	static Typeface sysFont = Typeface.create("sans", Typeface.NORMAL);
	static int sysFontSize = 12;
	static int drawOffset = 12;
	/**
	 * 设置系统默认字体
	 * @param fontFilePath 字体文件路径
	 * @param fontSize 字号大小
	 */
	public static void setGlobalFont(String fontFilePath, int fontSize) {
		// If the font path fails verification the method returns before changing anything, so the
		// new size is not applied either.
		if(fontSize < 1)
			fontSize = 1;
		String filePath = Util.verifyFilePath(fontFilePath);
		if(filePath == null) {
			return;
		}
		sysFontSize = fontSize;
		// drawOffset tracks the font size because DrawableHelper.drawString adds it to y.
		drawOffset = fontSize;
		sysFont = Typeface.createFromFile(filePath);
	}
	
	/**
	 * 动态修改字号大小
	 * @param fontSize 新字号，单位：象素
	 */
	public static void setGlobalFontSize(int fontSize) {
		if(fontSize < 1)
			fontSize = 1;
		sysFontSize = fontSize;
		drawOffset = fontSize;
	}
	
	
	static Matrix matrix = new Matrix();
	public static void setMatrix(Matrix m) {
		Config.matrix = m;
	}
	
	
	/**
	 * Stays 0 until dimScreenSize records the device size, which the non-fit scaling in
	 * DrawableHelper divides by the game size.
	 */
	static int realWidth = 0;
	static int realHeight = 0;
	static boolean isFitDraw = false;
	public static boolean isFixedDraw() {
		return Config.isFitDraw;
	}
	
	static float postScale_X = 1.0f;
	static float postScale_Y = 1.0f;
	static float gameScale_X = 1.0f;
	static float gameScale_Y = 1.0f;
	
	/**
	 * Records the device size and, when it exceeds the maximum, enables two-step scaling:
	 * gameScale maps the game size to the maximum, and postScale maps the maximum to the device.
	 */
	public static void dimScreenSize(int width, int height) {
		// A maximum size never set is the game size, as setGameSize would make it.
		if(Config.maxScreenWidth == 0 && Config.maxScreenHeight == 0) {
			setMaxScreenSize(Config.screenWidth, Config.screenHeight);
		}
		Config.realWidth = width;
		Config.realHeight = height;
		// Game 480x320 with no maximum set and device 960x640 gives fit drawing, postScale 2.0 and
		// gameScale 1.0; a device no larger than the maximum leaves the flag and factors at their
		// earlier values.
		if(Config.realWidth > Config.maxScreenWidth || 
				Config.realHeight > Config.maxScreenHeight) {
			Config.isFitDraw = true;
			Config.postScale_X = (float)Config.realWidth / Config.maxScreenWidth;
			Config.postScale_Y = (float)Config.realHeight / Config.maxScreenHeight;
			Config.gameScale_X = (float)Config.maxScreenWidth / Config.screenWidth;
			Config.gameScale_Y = (float)Config.maxScreenHeight / Config.screenHeight;
		}
	}
	/**
	 * Log timestamp prefix, such as "[14:03:07.250] ", with a trailing space before the message.
	 */
	@SuppressLint("SimpleDateFormat")
	static SimpleDateFormat dateFormat = new SimpleDateFormat("[HH:mm:ss.SSS] ");
}
