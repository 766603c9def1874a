/*
 * Starts the test main through Device, renders ten frames, and checks that the screen centre shows
 * the background colour while the top-left strip does not.
 */
package bratarex.framework.storyTK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bratarex.framework.storyTK.basic.Util;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void testMainStartsAndDrawsItsSceneWithTheDebugOverlay() throws Exception {
		Device.start();
		assertTrue(Device.isTestMainScene());
		Device.frames(10);
		Bitmap screen = Device.screen();
		int background = Util.getBackgroundColor();
		assertEquals(background, screen.getPixel(400, 300));
		// The strip is 100 pixels wide and one global font size high, so some non-background
		// pixels must have been drawn there.
		assertTrue(Device.unlike(screen, 0, 0, 100, Util.getGlobalFontSize(), background) > 0);
	}
}
