package bratarex.framework.storyTK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import bratarex.framework.storyTK.basic.Config;
import bratarex.framework.storyTK.basic.Util;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	@Test
	public void globalFontLoadsFromAPathUnderTheRoot() throws Exception {
		Device.start();
		InputStream font = getClass().getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf");
		Device.file("font.ttf", font.readAllBytes());
		Typeface before = Util.getGlobalFont();

		Config.setGlobalFont("font.ttf", 20);

		assertEquals(20, Util.getGlobalFontSize());
		assertNotSame(before, Util.getGlobalFont());
	}

	@Test
	public void verticalScreenAsksForPortrait() throws Exception {
		Config.setVerticalScreen();
		TestMain game = Device.start();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
	}
}
