/*
 * Robolectric tests of DramaScene running drama scripts written under the game root. They cover
 * talks that wait for a touch, pictures and texts, select boxes that load another drama, weather,
 * masked background switches, movies, sounds, pends, timed waits and Arena.stop. The drama helper
 * writes the lines to story.txt, puts a new DramaScene on the arena and loads the file;
 * processNextLine then runs lines until one waits. Screens are checked with Device.screen and
 * Device.unlike, and touches go through Device.touch, so timing follows the game's frame rate.
 */
package bratarex.framework.storyTK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Looper;
import android.util.SparseArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import bratarex.framework.storyTK.basic.Config;
import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.component.Weather;
import bratarex.framework.storyTK.scene.story.DramaScene;
import bratarex.framework.storyTK.tmpl.Ievent;

@RunWith(RobolectricTestRunner.class)
public class DramaTest {

	static final int BLUE = 0xff000080;
	static final int GREEN = 0xff008000;
	static final int YELLOW = 0xffffff00;
	static final int RED = 0xffff0000;
	static final int CYAN = 0xff00ffff;

	private TestMain game;

	@Before
	public void start() throws Exception {
		game = Device.start();
	}

	/**
	 * The switch speed is set first, and the scene is put on the arena before loadDrama reads the
	 * script.
	 */
	private DramaScene drama(int switchSpeed, String... lines) throws Exception {
		Config.setSwitchSpeed(switchSpeed);
		Device.file("story.txt", String.join("\n", lines));
		DramaScene scene = new DramaScene();
		Arena.setScene(scene);
		scene.loadDrama("story.txt");
		return scene;
	}

	@Test
	public void dramaShowsItsLinesOnTouchesAndASelectLoadsTheChosenDrama() throws Exception {
		DramaScene scene = drama(255,
				"# a comment",
				"background " + Device.png("bg.png", 800, 600, BLUE),
				"ready tb talkbox -b " + Device.png("talk.png", 800, 100, CYAN) + " -by 400 -cx 10 -cy 410 -sp 30",
				"talk -b tb Hello",
				"ready pic picture -x 100 -y 100 " + Device.png("pic.png", 60, 60, YELLOW),
				"show pic",
				"ready txt text -x 400 -y 100 Words",
				"show txt",
				"talk -b tb Choose",
				"ready box select -w 400 -h 200 -c ff008000",
				"select -b box First|first.txt Second|second.txt");
		Device.file("first.txt", "talk -b tb First");
		Device.file("second.txt", "ready two picture -x 600 -y 200 " + Device.png("two.png", 60, 60, RED) + "\nshow two");

		// The comment line is not counted, so index 2 is 'talk -b tb Hello', where the script
		// stops for a touch.
		scene.processNextLine();
		assertEquals(2, scene.getLineIndex());
		Device.frames(5);
		Bitmap screen = Device.screen();
		assertTrue(Device.unlike(screen, 700, 200, 20, 20, BLUE) == 0);
		assertTrue(Device.unlike(screen, 700, 400, 20, 20, CYAN) == 0);
		assertTrue(Device.unlike(screen, 10, 366, 40, Util.getGlobalFontSize(), CYAN) > 0);

		Device.touch(game, 700, 200);
		// A touch on the background shows the picture and the text and carries on to index 7,
		// 'talk -b tb Choose'.
		assertTrue(Device.waitFor(() -> scene.getLineIndex() == 7));
		Device.frames(15);
		screen = Device.screen();
		assertTrue(Device.unlike(screen, 110, 110, 20, 20, YELLOW) == 0);
		assertTrue(Device.unlike(screen, 400, 90, 40, Util.getGlobalFontSize(), BLUE) > 0);

		Device.touch(game, 700, 200);
		// The next touch runs the select line, which shows one panel; touching (400, 318) picks
		// Second, which loads second.txt and closes the panel before its red picture is drawn.
		assertTrue(Device.waitFor(() -> scene.getPanelCount() == 1));
		Device.frames(5);
		Device.touch(game, 400, 318);
		assertTrue(Device.waitFor(() -> scene.getDramaFilepath().endsWith("second.txt") && scene.getPanelCount() == 0));
		Device.frames(5);
		assertTrue(Device.unlike(Device.screen(), 610, 185, 20, 20, RED) == 0);
	}

	@Test
	public void touchingTheSecondOfThreeChoicesPicksIt() throws Exception {
		DramaScene scene = drama(255,
				"ready box select -w 300 -h 300 -c ff008000",
				"select -b box A|a.txt B|b.txt C|c.txt");
		for (String name : new String[] { "a.txt", "b.txt", "c.txt" }) {
			Device.file(name, "wait");
		}
		scene.processNextLine();
		assertEquals(1, scene.getPanelCount());
		Device.touch(game, 400, 268);
		assertTrue(Device.waitFor(() -> scene.getDramaFilepath().endsWith("b.txt")));
	}

	/**
	 * Draws the weather up to five times on a black canvas the size of the arena. It returns the
	 * first row, scanning from the top, that holds a white pixel, or -1 if no draw showed one.
	 */
	private int topOfDrop(Weather weather) {
		for (int i = 0; i < 5; i++) {
			DrawableHelper draw = new DrawableHelper(Arena.getInstance().getWidth(), Arena.getInstance().getHeight());
			draw.drawColor(0xff000000);
			weather.onDraw(draw);
			Bitmap image = draw.getSource();
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					if (Device.alike(image.getPixel(x, y), 0xffffffff)) {
						return y;
					}
				}
			}
		}
		return -1;
	}

	@Test
	public void rainAndSnowFallDown() throws Exception {
		DramaScene scene = drama(255, "ready r weather -c 1 RAIN", "ready s weather -c 1 SNOW");
		scene.processNextLine();
		for (String id : new String[] { "r", "s" }) {
			Weather weather = (Weather) scene.getAllCachedResources().get(id);
			int height = Arena.getInstance().getHeight();
			int first = topOfDrop(weather);
			// Adding the height before the modulo lets a drop that wrapped from bottom to top
			// still count as falling: with height 600, rows 590 then 10 give (10 - 590 + 600) %
			// 600 = 20.
			int moved = (topOfDrop(weather) - first + height) % height;
			assertTrue(id + " moved " + moved, moved > 0 && moved < height / 2);
		}
	}

	@Test
	public void slidesWithAMaskMoveTheMaskAcrossTheScreen() throws Exception {
		String[] types = { "TOP_TOP", "BOTTOM_BOTTOM", "LEFT_LEFT", "RIGHT_RIGHT", "TOP_BOTTOM", "BOTTOM_TOP", "LEFT_RIGHT", "RIGHT_LEFT" };
		String[] lines = new String[types.length * 2];
		String mask = Device.png("mask.png", 800, 600, RED);
		for (int i = 0; i < types.length; i++) {
			lines[i * 2] = "backswitchtype " + types[i];
			// Even lines pick a switch type. Odd lines switch to a blue or green background under
			// the same red mask, alternating so that every switch changes the picture.
			lines[i * 2 + 1] = "background " + Device.png("bg" + i % 2 + ".png", 800, 600, i % 2 == 0 ? BLUE : GREEN) + " -m " + mask;
		}
		DramaScene scene = drama(100, lines);
		Thread player = new Thread(scene::processNextLine);
		player.start();
		Map<Integer, Integer> partialFrames = new HashMap<Integer, Integer>();
		while (player.isAlive()) {
			Bitmap screen = Device.screen();
			int red = 0;
			for (int[] point : new int[][] { { 200, 150 }, { 700, 150 }, { 200, 500 }, { 700, 500 } }) {
				red += Device.alike(screen.getPixel(point[0], point[1]), RED) ? 1 : 0;
			}
			// A frame where the mask covers some but not all of the four quarter points shows the
			// mask in motion; such frames are counted against the line index that is running.
			if (red > 0 && red < 4) {
				partialFrames.merge(scene.getLineIndex(), 1, Integer::sum);
			}
			Thread.sleep(10);
		}
		for (int i = 0; i < types.length; i++) {
			// Each background line needs at least two such frames, so every type moves the mask
			// across the screen and does not show it in one step; the last background is green.
			assertTrue(types[i], partialFrames.getOrDefault(i * 2 + 1, 0) >= 2);
		}
		assertTrue(Device.unlike(Device.screen(), 600, 200, 20, 20, GREEN) == 0);
	}

	@Test
	public void aSecondMovieInOneDramaPlays() throws Exception {
		String first = Util.getRootPath() + Device.file("first.mp4", "movie");
		String second = Util.getRootPath() + Device.file("second.mp4", "movie");
		DramaScene scene = drama(255, "movie first.mp4", "pend movie", "movie second.mp4");
		// The shadow player is told that both files last 1000 ms; idling the main looper for 2
		// seconds lets the first one end, so the drama goes on past 'pend movie' to the second
		// movie.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(1000, 0));
		assertTrue(Device.waitFor(() -> Arena.videoPlayer != null));
		ShadowMediaPlayer player = Shadows.shadowOf(Arena.videoPlayer);
		player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

		scene.processNextLine();
		assertTrue(Arena.isMoviePlaying());
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertTrue(Device.waitFor(() -> DataSource.toDataSource(second).equals(player.getDataSource())));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Arena.isMoviePlaying());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(Arena.getInstance().getWidth(), game.videoView.getMeasuredWidth());
	}

	@Test
	public void aSoundPlaysOnceLoadedAndAgainWithoutLoading() throws Exception {
		String path = Util.getRootPath() + Device.file("beep.ogg", "beep");
		DramaScene scene = drama(255, "sound beep.ogg", "wait", "sound beep.ogg", "wait");
		scene.processNextLine();
		// The scene's private SoundPool field 'sounds' and the shadow's 'idToPaths' are read by
		// reflection; one load request must be made and nothing played before the load is reported
		// done.
		assertTrue(Device.waitFor(() -> ReflectionHelpers.getField(scene, "sounds") != null));
		ShadowSoundPool pool = Shadows.shadowOf((SoundPool) ReflectionHelpers.getField(scene, "sounds"));
		assertTrue(Device.waitFor(() -> ((SparseArray<?>) ReflectionHelpers.getField(pool, "idToPaths")).size() == 1));
		Device.frames(3);
		assertFalse(pool.wasPathPlayed(path));
		pool.notifyPathLoaded(path, true);
		assertTrue(pool.wasPathPlayed(path));

		// The touch passes the 'wait', and the second sound line plays with the same sound ID as
		// the first, so the file was not loaded again.
		Device.touch(game, 400, 300);
		assertTrue(Device.waitFor(() -> pool.getPathPlaybacks(path).size() == 2));
		assertEquals(pool.getPathPlaybacks(path).get(0).soundId, pool.getPathPlaybacks(path).get(1).soundId);
	}

	@Test
	public void aPendThatEndsAtOnceGoesOnOnlyOnceAndOneOnAMissingFrameGoesOn() throws Exception {
		Config.setSwitchSpeed(255);
		Device.file("story.txt", String.join("\n", "ready tb talkbox -sp 30", "pend nothing", "talk -b tb HelloHelloHello", "wait",
				"pend frame none", "pend track none", "wait", "wait"));
		DramaScene scene = new DramaScene() {
			@Override
			protected void onPerformLineDone(String lineContent, int lineNo) {
				// a game that does some work after each line
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}
		};
		Arena.setScene(scene);
		scene.loadDrama("story.txt");
		scene.processNextLine();
		// Lines count from 0: 'pend nothing' ends at once, the drama stops at the talk at index 2,
		// and it is still there 30 frames later.
		assertTrue(Device.waitFor(() -> scene.getLineIndex() == 2));
		Device.frames(30);
		assertEquals(2, scene.getLineIndex());

		// Two touches get past the talk and the 'wait' at 3; pends on a frame and a track that do
		// not exist must not hold the drama, so it reaches the 'wait' at 6.
		Device.touch(game, 400, 300);
		Device.touch(game, 400, 300);
		assertTrue(Device.waitFor(() -> scene.getLineIndex() == 6));
	}

	/** An event that takes 400 ms. */
	public static class Pause implements Ievent {
		public void takeAffect(String... args) {
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
			}
		}
	}

	@Test
	public void aTimedWaitCountsFromItsBeginMark() throws Exception {
		// 'wait 30' counts from 'wait begin', so the 400 ms Pause counts toward it. At 30 frames a
		// second the limit is 1000 + 200 = 1200 ms, while 30 frames counted only after the pause
		// would take about 1400 ms.
		DramaScene scene = drama(255, "wait begin", "execute -p " + Pause.class.getName(), "wait 30", "wait");
		long start = System.currentTimeMillis();
		scene.processNextLine();
		assertTrue(Device.waitFor(() -> scene.getLineIndex() == 3));
		long elapsed = System.currentTimeMillis() - start;
		assertTrue("" + elapsed, elapsed < 30 * 1000 / Util.getMaxFPS() + 200);
	}

	@Test
	public void aTalkFasterThanTheFrameRateEndsInTimeAndLeavesInputOpen() throws Exception {
		DramaScene scene = drama(255, "ready tb talkbox -sp 60", "talk -b tb HelloHelloHelloHello", "wait");
		long start = System.currentTimeMillis();
		// processNextLine must return within a second and stop at the 'wait', index 1, and a touch
		// must still move it on to 2.
		scene.processNextLine();
		// 20 characters at twice the frame rate
		assertTrue(System.currentTimeMillis() - start < 1000);
		assertEquals(1, scene.getLineIndex());
		Device.touch(game, 400, 300);
		assertTrue(Device.waitFor(() -> scene.getLineIndex() == 2));
	}

	@Test
	public void aMaskedNormalSwitchShowsTheWholeMaskOnlyOnce() throws Exception {
		String mask = Device.png("mask.png", 800, 600, RED);
		String blue = Device.png("blue.png", 800, 600, BLUE);
		String green = Device.png("green.png", 800, 600, GREEN);
		// There are three masked NORMAL switches; the centre pixel turning red marks the mask
		// appearing, and it must appear exactly once for each switch, 3 in all.
		DramaScene scene = drama(51, "backswitchtype NORMAL", "background " + blue + " -m " + mask,
				"background " + green + " -m " + mask, "background " + blue + " -m " + mask);
		Thread player = new Thread(scene::processNextLine);
		player.start();
		int masks = 0;
		boolean red = false;
		while (player.isAlive()) {
			boolean now = Device.alike(Device.screen().getPixel(400, 300), RED);
			masks += now && !red ? 1 : 0;
			red = now;
			Thread.sleep(5);
		}
		assertEquals(3, masks);
	}

	@Test
	public void arenaStopReturnsAfterTheFrames() throws Exception {
		// Arena.stop(30) runs on another thread and must return within 5 seconds.
		Thread stopper = new Thread(() -> Arena.stop(30));
		stopper.start();
		stopper.join(5000);
		assertFalse(stopper.isAlive());
	}
}
