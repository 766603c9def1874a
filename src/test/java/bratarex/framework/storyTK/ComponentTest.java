/*
 * Robolectric tests of components and controls, each run against a fresh TestMain game and a war
 * scene from WarTest. They cover close, map and remote hits seen through sprite hit listeners,
 * shape and frame animations, value bars, and buttons with key codes driven through the game's
 * touch and key handlers. They also cover missing profiles, closing panels and cutting images.
 * Device.frames sleeps for a number of frames at the game's frame rate and Device.waitFor polls
 * for up to ten seconds, so a frames call after a wait gives late, unwanted effects time to show.
 */
package bratarex.framework.storyTK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.component.TrackAnimation;
import bratarex.framework.storyTK.component.hit.CloseHit;
import bratarex.framework.storyTK.component.hit.MapHit;
import bratarex.framework.storyTK.component.hit.RemoteHit;
import bratarex.framework.storyTK.control.Button;
import bratarex.framework.storyTK.control.FrameAnimation;
import bratarex.framework.storyTK.control.PictureBox;
import bratarex.framework.storyTK.control.Sprite;
import bratarex.framework.storyTK.control.StatusBox;
import bratarex.framework.storyTK.control.ValueBar;
import bratarex.framework.storyTK.listener.HitListener;
import bratarex.framework.storyTK.scene.war.WarScene;
import bratarex.framework.storyTK.tmpl.Hit;

@RunWith(RobolectricTestRunner.class)
public class ComponentTest {

	static final int RED = 0xffff0000;
	static final int GREEN = 0xff00ff00;
	static final int BLUE = 0xff0000ff;

	private TestMain game;
	private WarScene scene;

	@Before
	public void start() throws Exception {
		game = Device.start();
		scene = WarTest.warScene();
	}

	/**
	 * Makes a sprite on the shared scene and adds it to hits each time something strikes it.
	 * onBeingHit adds this sprite, not the owner of the hit, so the list shows which sprites were
	 * struck and holds a sprite twice if it is struck twice.
	 */
	private Sprite sprite(int x, int y, List<Sprite> hits) throws Exception {
		Sprite sprite = WarTest.sprite(scene, null, x, y, WarTest.FOUR);
		sprite.addHitListener(new HitListener() {
			public void onHit(Hit hit) {
			}

			public void onBeingHit(Hit hit, Sprite owner) {
				hits.add(sprite);
			}
		});
		return sprite;
	}

	/** Two frames, red then green. */
	private DrawableHelper strip() {
		// The strip is 64 by 32 and red all over; the filled rectangle then paints x 32 to 63
		// green, so cut into two 32-pixel frames the first is red and the second green.
		DrawableHelper strip = new DrawableHelper(64, 32);
		strip.drawColor(RED);
		strip.setForeColor(GREEN);
		strip.drawRect(32, 0, 32, 32, true);
		return strip;
	}

	@Test
	public void closeAndMapHitsReachTheOwnersNeighbourOnly() throws Exception {
		// Owner and neighbour stand 20 pixels apart at x 300, and the third sprite sits far off at
		// the origin, so a hit that spreads too wide would record it too.
		List<Sprite> hits = new ArrayList<Sprite>();
		Sprite owner = sprite(300, 300, hits);
		Sprite neighbour = sprite(300, 320, hits);
		sprite(0, 0, hits);

		CloseHit close = new CloseHit(owner, new FrameAnimation(strip(), 2, 1));
		scene.addComponent(close);
		close.takeAction();
		assertTrue(Device.waitFor(() -> hits.size() > 0));
		Device.frames(3);
		// Only the neighbour is struck: the close hit spares its own owner and does not reach the
		// far sprite.
		assertEquals(List.of(neighbour), hits);

		hits.clear();
		MapHit map = new MapHit(owner, new FrameAnimation(strip(), 2, 1), new FrameAnimation(new DrawableHelper(128, 64), 2, 1), 0);
		scene.addComponent(map);
		map.takeAction();
		assertTrue(Device.waitFor(() -> hits.size() > 1));
		Device.frames(3);
		// Exactly two hits, the owner and the neighbour, so each is struck once and the far sprite
		// not at all; unlike the close hit, the map hit strikes its owner.
		assertEquals(2, hits.size());
		assertTrue(hits.contains(owner) && hits.contains(neighbour));
	}

	@Test
	public void aRemoteShapeHitStrikesOnceAndEnds() throws Exception {
		List<Sprite> hits = new ArrayList<Sprite>();
		Sprite owner = sprite(100, 300, hits);
		Sprite target = sprite(400, 300, hits);
		TrackAnimation track = new TrackAnimation(TrackAnimation.FrameType.RECT, 10, 10, 10);
		RemoteHit remote = new RemoteHit(owner, new FrameAnimation(strip(), 2, 1), track);
		scene.addComponent(remote);

		remote.takeAction(target.getX() + 11, target.getY() + 19);
		assertTrue(Device.waitFor(() -> hits.size() > 0));
		// Thirty frames after the strike the count must still be one, so the remote hit does not
		// strike again on later frames.
		Device.frames(30);
		assertEquals(1, hits.size());

		// The same RemoteHit fires again after it has ended, so a finished hit can be reused.
		remote.takeAction(target.getX() + 11, target.getY() + 19);
		assertTrue(Device.waitFor(() -> hits.size() > 1));
	}

	@Test
	public void shapeTracksAreDrawnAtTheirSize() {
		// Both shapes use the same numbers: 20 by 10, with the track starting and ending at (10,
		// 50), so the shape covers x 10 to 30 and y 50 to 60.
		for (TrackAnimation.FrameType type : new TrackAnimation.FrameType[] { TrackAnimation.FrameType.RECT, TrackAnimation.FrameType.OVAL }) {
			TrackAnimation track = new TrackAnimation(type, 20, 10, 5);
			track.setColor(RED);
			track.setLocationTrack(10, 50, 10, 50);
			DrawableHelper draw = new DrawableHelper(100, 200);
			draw.drawColor(0xff000000);
			track.onDraw(draw);
			// (20, 55) is the centre of that box and lies inside both a rectangle and an oval;
			// (20, 65) is 5 pixels below the bottom edge and must stay black.
			assertTrue(type.name(), Device.alike(RED, draw.getSource().getPixel(20, 55)));
			assertTrue(type.name(), Device.alike(0xff000000, draw.getSource().getPixel(20, 65)));
			assertEquals(20, track.getCurrentWidth());
			assertEquals(10, track.getCurrentHeight());
		}
	}

	@Test
	public void clonedAndRestoredFrameAnimationsPlayOn() throws Exception {
		FrameAnimation animation = new FrameAnimation(strip(), 2, 1);
		FrameAnimation clone = animation.clone();
		DrawableHelper draw = new DrawableHelper(32, 32);
		// After two draws the clone shows its second, green frame, and a third draw wraps back to
		// the red first frame, so the clone steps through its frames and loops.
		clone.onDraw(draw, 0, 0);
		clone.onDraw(draw, 0, 0);
		assertTrue(Device.alike(GREEN, draw.getSource().getPixel(10, 10)));
		clone.onDraw(draw, 0, 0);
		assertTrue(Device.alike(RED, draw.getSource().getPixel(10, 10)));

		// The original, never drawn, is written to a store and rebuilt from its ID and that store;
		// the three draws below assert nothing and pass as long as the rebuilt animation draws
		// without throwing.
		StoreMgr store = new StoreMgr("save");
		animation.storeValue(store);
		FrameAnimation restored = new FrameAnimation(animation.getID(), store);
		for (int i = 0; i < 3; i++) {
			restored.onDraw(draw, 0, 0);
		}
	}

	@Test
	public void aValueBarInAPanelTakesTheTouchedValue() throws Exception {
		Panel panel = new Panel(400, 200, 0xff404040);
		DrawableHelper foreground = new DrawableHelper(200, 20);
		ValueBar bar = new ValueBar(new DrawableHelper(200, 20), foreground, ValueBar.DisplayDirection.HORIZONTAL);
		bar.setLocation(100, 50);
		panel.addControl(bar);
		panel.show();
		// These are the bar's screen edges, assuming a shown panel is centred on the arena: on an
		// 800 by 600 arena, left is 200 + 100 = 300 and top is 200 + 50 = 250.
		int left = (Arena.getInstance().getWidth() - 400) / 2 + 100;
		int top = (Arena.getInstance().getHeight() - 200) / 2 + 50;

		// Pressing 100 pixels into the 200-pixel bar should make the foreground 100 wide, and
		// dragging to 40 pixels in should narrow it to 40, so the fill follows the finger pixel
		// for pixel.
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + 100, top + 10, 0));
		assertTrue(Device.waitFor(() -> foreground.getWidth() == 100));
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, left + 40, top + 10, 0));
		assertTrue(Device.waitFor(() -> foreground.getWidth() == 40));
	}

	private ValueBar bar(Scene scene, int y, DrawableHelper foreground) {
		ValueBar bar = new ValueBar(new DrawableHelper(200, 20), foreground, ValueBar.DisplayDirection.HORIZONTAL);
		bar.setLocation(100, y);
		scene.addControl(bar);
		return bar;
	}

	@Test
	public void aReleaseNeitherPressesAControlNorLeavesItPressed() throws Exception {
		Scene plain = new Scene();
		Arena.setScene(plain);
		int[] actions = { 0 };
		Button button = new Button(100, 100, 100, 40);
		button.addActionListener(() -> actions[0]++);
		plain.addControl(button);
		DrawableHelper a = new DrawableHelper(200, 20);
		DrawableHelper b = new DrawableHelper(200, 20);
		bar(plain, 300, a);
		bar(plain, 400, b);

		Device.touch(game, 150, 120);
		// Next the finger goes down outside the button and comes up inside it; the count must stay
		// at one, because a release alone does not press a control.
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		Device.frames(3);
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 120, 0));
		Device.frames(3);
		assertEquals(1, actions[0]);

		Device.touch(game, 200, 310);
		assertEquals(100, a.getWidth());
		// Pressing bar b 20 pixels in and moving to 40 pixels in changes only b and leaves a at
		// 100, so the move goes to the control pressed last and not to bar a, which was released
		// earlier.
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 410, 0));
		Device.frames(3);
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 140, 410, 0));
		assertTrue(Device.waitFor(() -> b.getWidth() == 40));
		assertEquals(100, a.getWidth());
	}

	@Test
	public void touchingAKeyedButtonSendsItsKeyAndAKeyPressTellsWhetherTheSceneTookIt() throws Exception {
		List<Integer> keys = new ArrayList<Integer>();
		Scene keyed = new Scene() {
			@Override
			public boolean onKeyDown(int keyCode) {
				keys.add(keyCode);
				return keyCode == KeyEvent.KEYCODE_X;
			}
		};
		Arena.setScene(keyed);
		Button button = new Button(100, 100, 100, 40);
		button.setKeyCode(KeyEvent.KEYCODE_X);
		keyed.addControl(button);

		Device.touch(game, 500, 400);
		assertEquals(List.of(), keys);
		Device.touch(game, 150, 120);
		assertEquals(List.of(KeyEvent.KEYCODE_X), keys);

		for (int key : new int[] { KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_Y }) {
			// game.onKeyDown must return the scene's own answer, true for X and false for Y; a
			// matching key up follows each press.
			assertEquals(key == KeyEvent.KEYCODE_X, game.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			game.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
		}
	}

	@Test
	public void aMissingAnimationProfileLeavesABlankFrameAndTheGameRunning() throws Exception {
		Scene plain = new Scene();
		Arena.setScene(plain);
		plain.addControl(new FrameAnimation("nothere.prof"));
		plain.addControl(new Button("nothere.prof"));
		plain.addControl(new StatusBox((DrawableHelper) null, new DrawableHelper(20, 20)));
		Device.frames(5);
		// A green picture added after the broken controls must reach the screen, which happens
		// only if the game loop keeps drawing after them.
		PictureBox picture = new PictureBox(new DrawableHelper(Device.png("pic.png", 40, 40, GREEN)));
		picture.setLocation(300, 300);
		plain.addControl(picture);
		assertTrue(Device.waitFor(() -> Device.alike(GREEN, Device.screen().getPixel(310, 310))));

		Scene next = new Scene();
		Arena.setScene(next);
		assertSame(next, Arena.getScene());
	}

	@Test
	public void heldAnimationsKeepTheirLastFrameAndPlayAgainAfterAReset() throws Exception {
		// A 10 by 10 square moves from x 0 to x 20. After four draws it stands at the end, 20, and
		// stays there; after reset, the first draw puts it halfway, at 10.
		TrackAnimation track = new TrackAnimation(TrackAnimation.FrameType.RECT, 10, 10, 2);
		track.setLocationTrack(0, 0, 20, 0);
		DrawableHelper draw = new DrawableHelper(40, 40);
		for (int i = 0; i < 4; i++) {
			track.onDraw(draw);
		}
		assertEquals(20, track.getCurrentLeft());
		track.reset();
		track.onDraw(draw);
		assertEquals(10, track.getCurrentLeft());

		String areas = Device.png("red.png", 20, 20, RED) + "," + Device.png("green.png", 20, 20, GREEN) + ","
				+ Device.png("blue.png", 20, 20, BLUE);
		// FRAME_PATH lists three one-colour frames, red, green and blue, and END=HOLD is expected
		// to keep the last one, blue, after five draws.
		FrameAnimation animation = new FrameAnimation(Device.file("areas.prof", "FRAME_PATH=" + areas + "\nFRAME_COUNT=1\nEND=HOLD"));
		for (int i = 0; i < 5; i++) {
			animation.onDraw(draw);
		}
		assertTrue(Device.alike(BLUE, draw.getSource().getPixel(10, 10)));
	}

	@Test
	public void closingAllPanelsLeavesNoPictureOfThem() throws Exception {
		Scene plain = new Scene();
		Arena.setScene(plain);
		plain.setBackground(new DrawableHelper(Device.png("blue.png", 800, 600, BLUE)), 0, 0, null);
		Device.frames(3);
		new Panel(400, 200, RED).show();
		new Panel(200, 100, RED).show();
		plain.closeAllPanel();
		// The background changes to green once the panels are closed, and the game picture at
		// (700, 500) must then be green, with no blue or panel red left over from before.
		plain.setBackground(new DrawableHelper(Device.png("green.png", 800, 600, GREEN)), 0, 0, null);
		Device.frames(5);
		DrawableHelper picture = new DrawableHelper(800, 600);
		plain.drawGamePicture(picture);
		assertTrue(Device.alike(GREEN, picture.getSource().getPixel(700, 500)));
	}

	@Test
	public void cutToKeepsWhatIsLeftOfTheImage() {
		DrawableHelper image = new DrawableHelper(300, 300);
		image.cutTo(50, 0, 100, 100);
		assertEquals(100, image.getWidth());
		assertEquals(100, image.getHeight());

		image = new DrawableHelper(300, 300);
		// The cut from (250, 250) asks for 100 by 100, but only 50 pixels of the image remain in
		// each direction, so the result is 50 by 50 and the image is not destroyed.
		image.cutTo(250, 250, 100, 100);
		assertEquals(50, image.getWidth());
		assertEquals(50, image.getHeight());
		assertFalse(image.isDestroted());
	}
}
