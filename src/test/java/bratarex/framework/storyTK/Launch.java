package bratarex.framework.storyTK;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start command: runs TestMain for about a second and writes its screen to target/screen.png.
 * Not a test; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() throws Exception {
		Device.start();
		Thread.sleep(1000);
		// Written relative to the working directory, into target.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		Device.screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("TestMain's screen: target/screen.png");
		// Ends the arena so its game loop does not run on after this.
		Arena.shutdown();
	}
}
