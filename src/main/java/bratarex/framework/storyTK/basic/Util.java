package bratarex.framework.storyTK.basic;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import bratarex.framework.storyTK.Arena;

/***
 * The utility class.
 * 
 * <p>
 * any functions for internal use.
 *
 */

public class Util {

	/***
	 * Get color value.
	 * 
	 * @param red the red value(0-255).
	 * @param green the green value(0-255).
	 * @param blue the blue value(0-255).
	 * @param alpha the alpha value(0-255).
	 * 
	 * @return the ARGB color value.
	 */
	public static int getColorValue(
			final int red, final int green, final int blue, final int alpha) {
		
		// -1 is also a valid ARGB value (opaque white), so the caller can not tell an error from
		// that color. Alpha is not range-checked and is shifted into the top byte as given.
		if(red < 0 || green < 0 || blue < 0) {
			Util.logError("Value could not less than 0.", null);
			return -1;
		}
		
		if(red > 255 || green > 255 || blue > 255) {
			Util.logError("Value could not larger than 255.", null);
			return -1;
		}
		//alpha*256^3+red*256^2+green*256+blue
		return (alpha << 24) + (red << 16) + (green << 8) + blue;
	}
	
	/***
	 * Get the inverse color value.
	 * 
	 * @param color the ARGB color value to be inverse.
	 * 
	 * @return the inversed ARGB color value. The opaque will be not be changed.
	 */
	public static int getInverseColorValue(final int color) {
		String colorStr = Integer.toHexString(color);
		// Six or fewer hex digits means alpha is 0, so only the RGB part is inverted.
		if (colorStr.length() <= 6) {
			return 0xFFFFFF - Integer.parseInt(colorStr, 16);
		}

		// Keeps the alpha digits and inverts only the low 24 bits, e.g. 0x80FF0000 gives
		// 0x8000FFFF. When the top bit of alpha is set, the alpha part times 16777216 overflows
		// int and wraps back to the same bits.
		return Integer.parseInt(
				colorStr.substring(0, colorStr.length() - 6), 16) * 16777216
				+ 0xFFFFFF - Integer.parseInt(
						colorStr.substring(colorStr.length() - 6),16);
	}
	
	/***
	 * Get ARGB value.
	 * 
	 * @param color the ARGB color value to be processed.
	 * 
	 * @return the ARGB values.
	 */
	public static int[] getARGB(final int color) {
		// The result order is {red, green, blue, alpha}. Each step strips the leading hex digits,
		// so missing high bytes stay 0; e.g. 0x12345678 gives {0x34, 0x56, 0x78, 0x12}.
		int[] colors = new int[4];
		String colorStr = Integer.toHexString(color);

		if (colorStr.length() > 6) {
			colors[3] = Integer.parseInt(
					colorStr.substring(0, colorStr.length() - 6), 16);
			colorStr = colorStr.substring(colorStr.length() - 6);
		}
		if (colorStr.length() > 4) {
			colors[0] = Integer.parseInt(
					colorStr.substring(0, colorStr.length() - 4), 16);
			colorStr = colorStr.substring(colorStr.length() - 4);
		}

		if (colorStr.length() > 2) {
			colors[1] = Integer.parseInt(
					colorStr.substring(0, colorStr.length() - 2), 16);
			colorStr = colorStr.substring(colorStr.length() - 2);
		}

		colors[2] = Integer.parseInt(colorStr, 16);

		return colors;
	}
	
	/***
	 * Get the pixel width of a string drawn with the global font.
	 * 
	 * @param string the string to be verified.
	 * 
	 * @return the width of string.
	 */
	public static int calStringPixLength(final String string) {	
		if (string == null) {
			Util.logError("Fail to get string width because "
				+ "string or paint is null.", null);

			return 0;
		}

		Rect bounds = new Rect();
		// A new Paint is built on each call, so the width always uses the global font and size,
		// not the caller's paint.
		Paint paint = new Paint();
		paint.setTypeface(Config.sysFont);
		paint.setTextSize(Config.sysFontSize);
		paint.getTextBounds(string, 0, string.length(), bounds);
		
		return bounds.width();
	}

	/***
	 * Get the font height.
	 * 
	 * @param paint the paint used to draw string.
	 * 
	 * @return the font height.
	 */
	public static int getFontHeight(final Paint paint) {
		return (int) (paint.getFontMetrics().bottom 
				- paint.getFontMetrics().top);
	}
	
	/***
	 * Output the error message.
	 * 
	 * @param errorMessage the error message.
	 * @param e the cause, may be null.
	 */
	public static void logError(
			final String errorMessage,final Throwable e) {

		// Errors are dropped entirely when debug is disabled.
		if (!Config.enableDebug) {
			return;
		}
		Log.e("StoryToolKit", 
			Config.dateFormat.format(new Date()) + errorMessage);
		
		// The message is also shown on screen when an Arena instance exists.
		if (Arena.getInstance() != null) {
			Arena.setMessage(errorMessage);
		}
		
		if (e != null) {
			e.printStackTrace();
		}
	}

	/***
	 * Output the info message. 
	 * 
	 * @param infoMessage the info message.
	 */
	public static void logInfo(final String infoMessage) {
		if (!Config.enableDebug) {
			return;
		}
		
		Log.i("StoryToolKit", 
				Config.dateFormat.format(new Date()) + infoMessage);
	}
	
	/***
	 * Get left value on screen.
	 * 
	 * @param x the game left position.
	 * 
	 * @return left position on screen.
	 */
	public static int getLeftOnScreen(final int x) {
		// Multiply before divide to keep precision in integer math; e.g. x=400 with real width
		// 1080 and game width 800 gives 540.
		return x * Config.realWidth / Config.screenWidth;
	}

	/***
	 * Get top value on screen.
	 * 
	 * @param y the game top position.
	 * 
	 * @return top position on screen.
	 */
	public static int getTopOnScreen(final int y) {
		return y * Config.realHeight / Config.screenHeight;
	}
	
	/***
	 * Get the maximum supported screen width.
	 * 
	 * @return The maximum supported screen width.
	 */
	public static int getMaxSupportScreenWidth() {
		return Config.maxScreenWidth;
	}

	/***
	 * Get the maximum supported screen height.
	 * 
	 * @return the maximum supported screen height.
	 */
	public static int getMaxSupportScreenHeight() {
		return Config.maxScreenHeight;
	}

	/***
	 * Open a file as descriptor.
	 * 
	 * @param filePath the file path to be opened.
	 * 
	 * @return null if failed, else the descriptor.
	 */
	public static AssetFileDescriptor openInnerDescriptor(
			final String filePath) {

		try {
			return Arena.getContainer().getAssets().openFd(filePath);
		} catch (Exception e) {
			Util.logError("Fail to open file [" + filePath + "].", e);
		}

		return null;
	}

	/***
	 * Open a file.
	 * 
	 * @param filePath the file path to be opened.
	 * @return null if failed, else the stream.
	 */
	public static InputStream openFile(final String filePath) {
		String source = Util.verifyFilePath(filePath);
		if (source == null) {
			return null;
		}
		
		try {
			// Paths starting with '/' are opened from the file system, all others from the assets.
			if (source.startsWith("/")) {
				return new FileInputStream(new File(source));
			}
			return Arena.getContainer().getAssets().open(source);				
		} catch (Exception e) {
			Util.logError("Fail to open file [" + source + "].", e);
		}
		return null;
	}
	
	/***
	 * Verify file exists.
	 * 
	 * @param sourcePath source file's path.
	 * 
	 * @return the resolved file path if the file exists, else null.
	 */
	public static String verifyFilePath(
			final String sourcePath) {
		
		if (sourcePath == null) {
			return null;
		}
		
		File file = new File(sourcePath);
		
		// Existing paths are returned as given, with backslashes turned into forward slashes.
		if (file.exists()) {
			return sourcePath.replace("\\", "/");
		}
		
		// Absolute paths that do not exist are not looked up under the root path or in assets.
		if (sourcePath.startsWith("/")
				|| sourcePath.startsWith("\\")) {
			
			Util.logError("File path [" + sourcePath 
				+ "] is absolute and target not found.", null);
			
			return null;
		}

		String targetFilePath = Config.iRootPath + sourcePath;
		
		file = new File(targetFilePath);
		if (file.exists()) {
			return targetFilePath.replace("\\", "/");
		}
				
		InputStream is = null;		
		try {
			is = Arena.getContainer().getAssets().open(targetFilePath);
			is.close();
			return targetFilePath;
		} catch (Exception e) {
			Util.logError("File path [" + sourcePath 
				+ "] is relative and target ["
					+ targetFilePath + "] not found.", null);
		}
		
		return null;
	}
	
	/***
	 * Get the file path under the root path.
	 * 
	 * @param sourcePath the file path.
	 * 
	 * @return the file path prefixed with the root path.
	 */
	public static String getFilePath(final String sourcePath) {
		if (sourcePath == null) {
			return null;
		}
		return Config.iRootPath + sourcePath;
	}
	
	/***
	 * Create folder on file system.
	 * 
	 * @param folderPath the create folder.
	 * 
	 * @return the folder path.
	 */
	public static String createFolder(final String folderPath) {
		if (folderPath == null) {
			Util.logError("Created folder path is null.", null);
			return null;
		}
		
		String targetFolderPath = folderPath;
		
		// Relative paths are placed under the root path.
		if (!targetFolderPath.startsWith("/")) {
			targetFolderPath = Config.iRootPath + targetFolderPath;
		}
		
		File file = new File(targetFolderPath);
		
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Util.logError("Fail to create specifies folder.", null);
				return null;
			}
		}
		
		// The trailing separator lets callers append a file name directly, as StoreMgr does with
		// index + ".sav".
		if (!targetFolderPath.endsWith("/") 
				&& !targetFolderPath.endsWith("\\")) {
			targetFolderPath += "/";
		}
		
		return targetFolderPath;
	}
		
	/***
	 * Pause the time.
	 * 
	 * @param pauseThreadObject the sync thread object.
	 * @param pauseFrameCount the count of pause frame.
	 */	
	public static void pause(
			final Object pauseThreadObject, final int pauseFrameCount) {
		
		synchronized (pauseThreadObject) {
			try {
				// The sleep happens while holding the monitor of pauseThreadObject, so other
				// threads synchronizing on it wait for the whole pause. E.g. 30 frames at 60 FPS
				// sleeps 500 ms.
				Thread.sleep(pauseFrameCount * 1000 / Config.maxFPS);
			} catch (Exception iex) {
			}
		}
	}
	
	/***
	 * Get the version number.
	 * 
	 * @return version number.
	 */
	public static String getVersion() {
		return "2.11.0503";
	}
	
	/***
	 * Get distance two point.
	 * 
	 * @param x1 the x of point 1.
	 * @param y1 the y of point 1.
	 * @param x2 the x of point 2.
	 * @param y2 the y of point 2.
	 * 
	 * @return distance.
	 */
	 public static int getDistance(
			 final int x1, final int y1, final int x2, final int y2) {
		// Squared terms are computed in int and can overflow for coordinates whose difference
		// exceeds about 46340.
		return (int) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}
	
	 /***
	 * Get game width.
	 * 
	 * @return the game widht.
	 */
	 public static int getGameWidth() {
		return Config.screenWidth;
	 }
	
	/***
	 * Get the game height.
	 * 
	 * @return the game height.
	 */
	public static int getGameHeight() {
		return Config.screenHeight;
	}

	/***
	 * Get the screen width.
	 * 
	 * @return The screen width.
	 */
	public static int getScreenWidth() {
		return Config.realWidth;
	}

	/***
	 * Get the screen height.
	 * 
	 * @return the screen height.
	 */
	public static int getScreenHeight() {
		return Config.realHeight;
	}

	/***
	 * Get the game title.
	 * 
	 * @return the game title.
	 */
	public static String getGameTitle() {
		return null;
	}

	/***
	 * Get the maximum FPS.
	 * 
	 * @return the frame count in one second.
	 */
	public static int getMaxFPS() {
		return Config.maxFPS;
	}
	
	/***
	 * Get the debug flag.
	 * 
	 * @return True if debug is enable, else false.
	 */
	public static boolean isDebug() {
		return Config.enableDebug;
	}
	
	/***
	 * Get the video play flag.
	 * 
	 * @return True if video is enable, else false.
	 */
	public static boolean isVideoEnable() {
		return !Config.disableVideo;
	}

	/***
	 * Get the screen direction.
	 * 
	 * @return the screen direction.
	 */
	public static int getScreenDirection() {
		return Config.screenDirection;
	}

	/***
	 * Get the default backgroud color.
	 * 
	 * @return The backgroud color.
	 */
	public static int getBackgroundColor() {
		return Config.backgroundColor;
	}

	/***
	 * Get the default color level.
	 * 
	 * @return The color level.
	 */
	public static Bitmap.Config getColorLevel() {
		return Config.colorLevel;
	}

	/***
	 * Get the icon file path.
	 * 
	 * @return  The icon file path.
	 */
	public static String getIconFilePath() {
		return null;
	}
	
	/***
	 * Get the user define display mode.
	 * 
	 * @return The display mode.
	 */
	public static Config.DisplayMode getDisplayMode() {
		return Config.displayMode;
	}

	/***
	 * Get the default antialiasing.
	 * 
	 * @return true if enable, else false.
	 */
	public static boolean isAntialiasing() {
		return Config.antialiasing;
	}

	/***
	 * Get the root path of the file storage area.
	 * 
	 * @return The root path of the file storage area.
	 */
	public static String getRootPath() {
		return Config.iRootPath;
	}
	
	/***
	 * Get the switch speed.
	 * 
	 * @return the switch speed.
	 */
	public static int getSwitchSpeed() {
		return Config.switchSpeed;
	}

	/***
	 * Get the global font.
	 * 
	 * @return The global font.
	 */
	public static Typeface getGlobalFont() {
		return Config.sysFont;
	}

	/***
	 * Get the global font size.
	 * 
	 * @return The global font size.
	 */
	public static int getGlobalFontSize() {
		return Config.sysFontSize;
	}
	
	/***
	 * Get the global system control.
	 * 
	 * @return The global control list.
	 */
	public static ArrayList<View> getSysControls() {
		return Config.sysControl;
	}

}
