/*
 * Robolectric tests of Config's static settings: a global font read from a file under the game's
 * root path, and a vertical screen that makes the activity ask for portrait.
 */
package bratarex.framework.storyTK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

import bratarex.framework.storyTK.basic.Config;
import bratarex.framework.storyTK.basic.Util;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	@Test
	public void globalFontLoadsFromAPathUnderTheRoot() throws Exception {
		Device.start();
		InputStream font = getClass().getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf");
		// The font is copied from the test resources into the root path, because setGlobalFont
		// takes a path relative to it.
		Device.file("font.ttf", font.readAllBytes());
		Typeface before = Util.getGlobalFont();

		Config.setGlobalFont("font.ttf", 20);

		assertEquals(20, Util.getGlobalFontSize());
		assertNotSame(before, Util.getGlobalFont());
	}

	@Test
	public void verticalScreenAsksForPortraitAndWaitsForIt() throws Exception {
		Config.setVerticalScreen();
		RuntimeEnvironment.setQualifiers("w800dp-h600dp-land-mdpi");
		TestMain game = Robolectric.buildActivity(TestMain.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
		// held in landscape, the game starts only once it is turned, and its activity starts again
		assertNull(game.layout);
		// screenDirection is static and stays set for the rest of this JVM; putting it back to 0
		// stops later tests from starting vertical.
		ReflectionHelpers.setStaticField(Config.class, "screenDirection", 0);
	}
}
