/*
 * Robolectric tests of saving a game with Arena.save into a StoreMgr slot and restoring it with
 * Arena.load. The main test fills a scene with controls, components and music, then saves, puts up
 * a blank scene and loads. It checks the restored scene's class, members, picture, music and touch
 * handling. Other tests cover label text through repeated saves and loads, music that plays one
 * track at a time, a music file that fails, and stopped music staying stopped. Music is followed
 * through ShadowMediaPlayer, whose create listener records every player made.
 */
package bratarex.framework.storyTK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import bratarex.framework.storyTK.basic.Config;
import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.component.TalkBox;
import bratarex.framework.storyTK.component.TrackAnimation;
import bratarex.framework.storyTK.component.Weather;
import bratarex.framework.storyTK.control.Button;
import bratarex.framework.storyTK.control.FrameAnimation;
import bratarex.framework.storyTK.control.Label;
import bratarex.framework.storyTK.control.PictureBox;
import bratarex.framework.storyTK.control.StatusBox;
import bratarex.framework.storyTK.control.ValueBar;
import bratarex.framework.storyTK.tmpl.Component;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {

	/**
	 * A scene subclass, so the load can be checked to rebuild the saved class and not a plain
	 * Scene.
	 */
	public static class SavedScene extends Scene {
	}

	/** A component that tells whether the scene held it while it was being restored. */
	public static class Probe extends Component {
		static boolean inSceneWhileBuilt;

		public Probe() {
		}

		/**
		 * The restoring constructor looks for this component in the current scene's layer; the
		 * test expects it not to be there yet.
		 */
		public Probe(long id, StoreMgr storeMgr) {
			super(id, storeMgr);
			List<Component> layer = Arena.getScene().getComponents(getLayerIndex());
			inSceneWhileBuilt = layer != null && layer.contains(this);
		}

		public void onDraw(DrawableHelper draw) {
		}

		public void destroy() {
		}

		public boolean isVisible() {
			return true;
		}

		public void setVisible(boolean flag) {
		}
	}

	static final int RED = 0xffff0000;
	static final int BLUE = 0xff000080;
	static final int YELLOW = 0xffffff00;
	static final int CYAN = 0xff00ffff;
	static final int GREEN = 0xff00ff00;
	static final int MAGENTA = 0xffff00ff;

	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	private STK game;

	/**
	 * Starts the game, sets the switch speed to 255 and plays a 60-second theme. The media info is
	 * registered for both the file path and its Uri form, so the shadow player knows the file
	 * whichever way the arena opens it.
	 */
	private Scene startWithMusic() throws Exception {
		game = Device.start();
		Config.setSwitchSpeed(255);
		String music = Util.getRootPath() + Device.file("theme.mp3", "music");
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), info);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(music)), info);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		SavedScene scene = new SavedScene();
		Arena.setScene(scene);
		Arena.playMusic("theme.mp3");
		return scene;
	}

	private Button button(int x, String text) throws Exception {
		Button button = new Button(new DrawableHelper(Device.png("normal.png", 120, 40, RED)));
		button.setFocusView(new DrawableHelper(Device.png("focus.png", 120, 40, YELLOW)));
		button.setDownView(new DrawableHelper(Device.png("down.png", 120, 40, CYAN)));
		button.setDisableView(new DrawableHelper(Device.png("disable.png", 120, 40, 0xff808080)));
		button.setLocation(x, 100);
		button.setText(text);
		return button;
	}

	/**
	 * Saves the arena to slot 1 and puts a blank scene up so nothing of the old scene is left on
	 * the arena. It then loads slot 1 through a fresh StoreMgr and waits 10 frames.
	 */
	private Scene saveAndLoad() throws Exception {
		StoreMgr store = new StoreMgr("save");
		Arena.save(store);
		assertTrue(store.save(1));
		Arena.setScene(new Scene());

		StoreMgr loaded = new StoreMgr("save");
		assertTrue(loaded.load(1));
		Arena.load(loaded);
		Device.frames(10);
		return Arena.getScene();
	}

	/**
	 * Music counts as playing only if the newest player made is started; older players are
	 * ignored.
	 */
	private boolean musicPlays() throws InterruptedException {
		Device.frames(10);
		return !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED;
	}

	@Test
	public void loadRestoresTheSavedSceneItsControlsComponentsAndMusic() throws Exception {
		Scene scene = startWithMusic();
		scene.setBackground(new DrawableHelper(Device.png("bg.png", 800, 600, BLUE)), 0, 0, null);
		scene.moveBackground(0, -20);
		scene.addControl(button(100, "OK"));
		scene.addControl(button(300, "No"));
		Label single = new Label("Hello");
		single.setLocation(100, 200);
		scene.addControl(single);
		Label multi = new Label("one/ntwo");
		multi.setMultipleLine(true);
		multi.setSize(100, 40);
		multi.setLocation(300, 200);
		scene.addControl(multi);
		PictureBox picture = new PictureBox(new DrawableHelper(Device.png("pic.png", 60, 60, YELLOW)));
		picture.setLocation(500, 300);
		scene.addControl(picture);
		ValueBar bar = new ValueBar(new DrawableHelper(Device.png("bar.png", 200, 20, 0xff808080)),
				new DrawableHelper(Device.png("fill.png", 200, 20, GREEN)), ValueBar.DisplayDirection.HORIZONTAL);
		bar.setLocation(100, 300);
		bar.setValue(30);
		scene.addControl(bar);
		StatusBox status = new StatusBox(new DrawableHelper(Device.png("off.png", 40, 40, RED)), new DrawableHelper(Device.png("on.png", 40, 40, YELLOW)));
		status.setLocation(100, 400);
		scene.addControl(status);
		DrawableHelper strip = new DrawableHelper(64, 32);
		strip.drawColor(RED);
		strip.setForeColor(GREEN);
		strip.drawRect(32, 0, 32, 32, true);
		strip.saveToFile(Util.getRootPath() + "strip.jpg");
		scene.addControl(new FrameAnimation(Device.file("anim.prof", "FRAME_PATH=strip.jpg\nFRAME_COUNT=2\nLOCATION=300,400\nEND=LOOP")));
		TalkBox talk = new TalkBox();
		talk.setBackground(new DrawableHelper(Device.png("talk.png", 200, 50, CYAN)));
		talk.setLocation_Background(500, 400);
		talk.setLocation_Content(510, 405);
		talk.setTextColor(RED);
		scene.addComponent(talk);
		talk.setContent("Hello", false, true);
		TrackAnimation rect = new TrackAnimation(TrackAnimation.FrameType.RECT, 20, 20, 10);
		rect.setColor(MAGENTA);
		rect.setLocationTrack(200, 470, 300, 470);
		scene.addComponent(rect);
		TrackAnimation image = new TrackAnimation(new DrawableHelper(Device.png("track.png", 20, 20, MAGENTA)), 5);
		image.setLocationTrack(650, 150, 650, 150);
		scene.addComponent(image);
		scene.addComponent(new Weather(Weather.WeatherType.RAIN, 5));
		scene.addComponent(new Weather(Weather.WeatherType.SNOW, 5));
		scene.addComponent(new Probe());
		assertTrue(musicPlays());

		Scene loaded = saveAndLoad();

		assertNotSame(scene, loaded);
		assertEquals(SavedScene.class, loaded.getClass());
		assertEquals(-20, loaded.getBackgroundLocation_Y());
		// Of the eight controls added, four must be operational after the load, the first being a
		// Button and the fourth the StatusBox.
		assertEquals(4, loaded.getOperationalControls().size());
		// Layer 9 holds the six components in the order they were added: talk box, two tracks,
		// rain, snow and the probe.
		List<Component> components = loaded.getComponents(9);
		assertEquals(6, components.size());
		assertTrue(components.get(0) instanceof TalkBox);
		assertTrue(components.get(3) instanceof Weather);
		assertTrue(components.get(4) instanceof Weather);
		assertFalse(Probe.inSceneWhileBuilt);
		assertTrue(musicPlays());

		int fontSize = Util.getGlobalFontSize();
		// the caption stands in the middle of the button, not at its corner
		assertTrue(Device.waitFor(() -> Device.unlike(Device.screen(), 100, 100, 30, fontSize, RED) < 20));
		Bitmap screen = Device.screen();
		assertTrue(Device.unlike(screen, 700, 200, 20, 20, BLUE) < 100);
		assertTrue(Device.unlike(screen, 700, 525, 20, 10, 0xff000000) < 20);
		for (int x : new int[] { 100, 300 }) {
			assertTrue(Device.unlike(screen, x, 100, 30, fontSize, RED) < 20);
			assertTrue(Device.unlike(screen, x + 40, 100 + 8, 40, fontSize + 4, RED) > 0);
		}
		assertTrue(Device.unlike(screen, 100, 200, 30, fontSize, BLUE) > 0);
		assertTrue(Device.unlike(screen, 300, 200 + fontSize, 30, fontSize, BLUE) > 0);
		assertTrue(Device.unlike(screen, 510, 310, 20, 20, YELLOW) < 100);
		assertTrue(Device.unlike(screen, 600, 410, 20, 20, CYAN) < 100);
		// the value bar is filled to 30 of 100, the talk box shows its text, both tracks are on
		// their tracks, the animation plays its frames
		assertTrue(Device.unlike(screen, 100, 302, 55, 10, GREEN) < 50);
		// A value of 30 of 100 on a 200-pixel bar fills 60 pixels, x 100 to 160: x 100 to 155 is
		// green, and x 170 to 270 over 10 rows, 1000 pixels, is almost all not green.
		assertTrue(Device.unlike(screen, 170, 302, 100, 10, GREEN) > 900);
		assertTrue(Device.unlike(screen, 510, 405, 40, fontSize, RED) < 40 * fontSize - 20);
		// The square has moved from x 200 to its end at x 300 on row 470, and the image track
		// stays at (650, 150).
		assertTrue(Device.unlike(screen, 305, 475, 10, 10, MAGENTA) < 20);
		assertTrue(Device.unlike(screen, 652, 152, 10, 10, MAGENTA) < 20);
		boolean red = false, green = false;
		// Over 12 frames the pixel at (316, 412), inside the animation placed at (300, 400), must
		// show both the red and the green frame.
		for (int i = 0; i < 12; i++, Device.frames(1)) {
			int pixel = Device.screen().getPixel(316, 412);
			red |= Device.alike(pixel, RED);
			green |= Device.alike(pixel, GREEN);
		}
		assertTrue(red && green);

		// the restored Button and StatusBox answer a tap
		int[] actions = { 0 };
		((Button) loaded.getOperationalControls().get(0)).addActionListener(() -> actions[0]++);
		StatusBox restoredStatus = (StatusBox) loaded.getOperationalControls().get(3);
		// Taps on the first button and on the status box must give one action and a status value
		// of 1, with the status box then showing its yellow picture.
		Device.touch(game, 110, 110);
		Device.touch(game, 110, 410);
		assertEquals(1, actions[0]);
		assertEquals(1, restoredStatus.getValue());
		assertTrue(Device.unlike(Device.screen(), 105, 405, 20, 20, YELLOW) < 50);
	}

	@Test
	public void aLoadedGameSavesAgainWithItsTextAOneLookButtonAndAFlash() throws Exception {
		Device.start();
		Scene scene = new SavedScene();
		Arena.setScene(scene);
		// Non-Latin letters, a backslash and a newline must come back unchanged; the key is built
		// from the label's ID, so that ID must stay the same through every load.
		String text = "Grüße 你好 a\\b\nc";
		Label label = new Label(text);
		String key = "LABEL." + label.getID() + ".TEXT";
		scene.addControl(label);
		scene.addControl(new Button(new DrawableHelper(Device.png("normal.png", 120, 40, RED))));
		scene.addComponent(new Weather(Weather.WeatherType.FLASH, 1));
		StoreMgr store = new StoreMgr("save");
		Arena.save(store);
		assertEquals(text, store.getValue(key));

		// Two rounds of save, load and save again; after each load only the one button is an
		// operational control, and the label text is stored unchanged.
		for (int round = 0; round < 2; round++) {
			assertTrue(store.save(1));
			Arena.setScene(new Scene());
			store = new StoreMgr("save");
			assertTrue(store.load(1));
			Arena.load(store);
			assertEquals(1, Arena.getScene().getOperationalControls().size());
			store = new StoreMgr("save");
			Arena.save(store);
			assertEquals(text, store.getValue(key));
		}
	}

	@Test
	public void musicPlaysOneTrackAtATimeAndAFileThatFailsEndsQuietly() throws Exception {
		List<Throwable> crashes = new ArrayList<Throwable>();
		// Uncaught exceptions from any thread are collected, so a crash in the music code fails
		// the test instead of going unseen.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		startWithMusic();
		// Playing the same theme again must still leave only one started player.
		Arena.playMusic("theme.mp3");
		assertTrue(musicPlays());
		assertEquals(1, players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).count());

		// A file that is not music must leave no player started and throw nothing.
		Arena.playMusic(Device.file("broken.mp3", "noise"));
		Device.frames(10);
		assertEquals(List.of(), crashes);
		assertEquals(0, players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).count());
	}

	@Test
	public void musicStoppedBeforeTheSaveDoesNotPlayAfterTheLoad() throws Exception {
		startWithMusic();
		assertTrue(musicPlays());
		// The music is stopped before saving, and after the load the newest player must not be
		// started.
		Arena.stopMusic();

		saveAndLoad();

		assertFalse(musicPlays());
	}
}
