package bratarex.framework.storyTK;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bratarex.framework.storyTK.basic.Util;

/**
 * A game that never sets a root path; its own JVM, since TestMain sets one.
 */
@RunWith(RobolectricTestRunner.class)
public class RootPathTest {

	@Test
	public void theDefaultRootPathIsAFolder() {
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/bg.png", Util.getFilePath("bg.png"));
	}
}
