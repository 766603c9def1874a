package bratarex.framework.storyTK;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.Util;

/**
 * Does the device's part for TestMain under Robolectric: starts it in landscape and fires the
 * arena's surface callbacks, which a device does and Robolectric does not.
 */
public class Device {

	/**
	 * Starts TestMain and waits until its own scene is on the arena and the game loop runs.
	 */
	public static TestMain start() throws Exception {
		// Sends Android log output to the test console.
		ShadowLog.stream = System.out;
		if (Arena.getInstance() != null) {
			// The game of an earlier test in this JVM ends first, as its activity's stop would:
			// its scene is destroyed while the game loop idles, as during a movie, and not
			// while it is being drawn.
			Arena.moviePlaying = true;
			frames(3);
			Arena.setScene(new Scene());
			Arena.shutdown();
			// Waits up to 3 seconds (60 × 50 ms) for the old scene to go.
			for (int i = 0; i < 60 && Arena.getScene() != null; i++) {
				Thread.sleep(50);
			}
		}
		Arena.isInit = false;
		RuntimeEnvironment.setQualifiers("w800dp-h600dp-land-mdpi");
		TestMain game = Robolectric.buildActivity(TestMain.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(Arena.getInstance()).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// Both callbacks get the arena's own size, so the game draws at the size it measured.
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
		}
		// Waits up to 5 seconds (100 × 50 ms).
		for (int i = 0; i < 100 && !isTestMainScene(); i++) {
			Thread.sleep(50);
		}
		return game;
	}

	static boolean isTestMainScene() {
		Scene scene = Arena.getScene();
		// TestMain's scenes are classes nested in TestMain, so the enclosing class identifies
		// them.
		return scene != null && scene.getClass().getEnclosingClass() == TestMain.class;
	}

	/**
	 * The frame that the arena shows now.
	 */
	public static Bitmap screen() {
		DrawableHelper draw = new DrawableHelper(Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
		Arena.drawGameScreen(draw);
		return draw.getSource();
	}

	/**
	 * Lets the game loop run for the given frames at the game's frame rate.
	 */
	public static void frames(int count) throws InterruptedException {
		// Integer milliseconds: at 30 frames a second, frames(3) sleeps 3000 / 30 = 100 ms.
		Thread.sleep(count * 1000L / Util.getMaxFPS());
	}

	/**
	 * Waits up to ten seconds for the condition and returns it.
	 */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 tries of 50 ms make ten seconds. The condition is checked once more at the end, so a
		// result that arrives late still counts.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	/**
	 * Touches the screen at a point and releases it, as a finger does.
	 */
	public static void touch(STK game, int x, int y) throws InterruptedException {
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		frames(3);
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		frames(3);
	}

	/**
	 * Writes a file of the game under its root path and returns its relative path.
	 */
	public static String file(String name, String text) throws Exception {
		return file(name, text.getBytes("UTF-8"));
	}

	/**
	 * Writes a file of the game under its root path and returns its relative path.
	 */
	public static String file(String name, byte[] data) throws Exception {
		File file = new File(Util.getRootPath() + name);
		// The name may contain folders, so they are created first.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		// Returns the relative name, because the game resolves paths against its root.
		return name;
	}

	/**
	 * Writes a PNG of one colour under the game's root path and returns its relative path.
	 */
	public static String png(String name, int width, int height, int color) throws Exception {
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		image.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		return file(name, out.toByteArray());
	}

	/**
	 * Whether two colours are alike, channel by channel (the frames have 4 bits a channel).
	 */
	public static boolean alike(int color, int other) {
		for (int shift = 0; shift < 32; shift += 8) {
			// All four 8-bit channels, alpha included, are compared. At 4 bits a channel one step
			// is 255 / 15 = 17, so a tolerance of 24 allows one step of rounding.
			if (Math.abs(((color >> shift) & 0xff) - ((other >> shift) & 0xff)) > 24) {
				return false;
			}
		}
		return true;
	}

	/**
	 * How many pixels of the area are not alike the colour.
	 */
	public static int unlike(Bitmap screen, int x, int y, int width, int height, int color) {
		int count = 0;
		// The area must lie inside the bitmap, since Bitmap.getPixel throws for points outside it.
		for (int i = x; i < x + width; i++) {
			for (int j = y; j < y + height; j++) {
				if (!alike(screen.getPixel(i, j), color)) {
					count++;
				}
			}
		}
		return count;
	}
}
