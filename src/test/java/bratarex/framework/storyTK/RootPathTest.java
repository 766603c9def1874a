package bratarex.framework.storyTK;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bratarex.framework.storyTK.basic.Config;
import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.Util;

/**
 * A game that sets neither a root path nor a game size; its own JVM, since TestMain sets both.
 */
@RunWith(RobolectricTestRunner.class)
public class RootPathTest {

	@Test
	public void theDefaultRootPathIsAFolderAndImagesKeepTheirSizeOnAScreenLargerThanTheGame() throws Exception {
		// With no root path set, files resolve under the external storage directory.
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/bg.png", Util.getFilePath("bg.png"));

		Config.dimScreenSize(960, 640);
		// After dimScreenSize a 48 by 32 file still loads at 48 by 32.
		DrawableHelper image = new DrawableHelper(Device.png("bg.png", 48, 32, 0xffff0000));
		assertEquals(48, image.getWidth());
		assertEquals(32, image.getHeight());
	}
}
