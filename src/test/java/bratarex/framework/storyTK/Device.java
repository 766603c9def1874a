package bratarex.framework.storyTK;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import bratarex.framework.storyTK.basic.DrawableHelper;

/**
 * Does the device's part for TestMain under Robolectric: starts it in landscape and fires the
 * arena's surface callbacks, which a device does and Robolectric does not.
 */
public class Device {

	/**
	 * Starts TestMain and waits until its own scene is on the arena and the game loop runs.
	 */
	public static TestMain start() throws Exception {
		ShadowLog.stream = System.out;
		Arena.isInit = false;
		RuntimeEnvironment.setQualifiers("w800dp-h600dp-land-mdpi");
		TestMain game = Robolectric.buildActivity(TestMain.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(Arena.getInstance()).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
		}
		for (int i = 0; i < 100 && !isTestMainScene(); i++) {
			Thread.sleep(50);
		}
		return game;
	}

	static boolean isTestMainScene() {
		Scene scene = Arena.getScene();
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
		Thread.sleep(count * 1000L / bratarex.framework.storyTK.basic.Util.getMaxFPS());
	}
}
