/*
 * Exercises the war scene under Robolectric. Each test starts the game, installs a fresh war scene
 * with a green 1600x1200 map, and adds red sprites. It then drives them by direct moves, simulated
 * drags and AI files written through Device. Helpers block on sprite state through Device.waitFor,
 * so moves and AI runs settle before assertions read positions, collision counts, draw order or
 * logs.
 */
package bratarex.framework.storyTK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bratarex.framework.storyTK.basic.Config;
import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.control.FrameAnimation;
import bratarex.framework.storyTK.control.Sprite;
import bratarex.framework.storyTK.listener.CollideListener;
import bratarex.framework.storyTK.scene.war.WarScene;

@RunWith(RobolectricTestRunner.class)
public class WarTest {

	/**
	 * The map fill differs from RED, so a screen region reading all RED shows a sprite rather than
	 * the map.
	 */
	static final int GREEN = 0xff008000;
	static final int RED = 0xffff0000;
	/**
	 * sprite() gives its sheet one 32-pixel row per entry, so these four directions make a 128x128
	 * sheet.
	 */
	static final int[] FOUR = { Sprite.Directions.DOWN, Sprite.Directions.LEFT, Sprite.Directions.RIGHT, Sprite.Directions.UP };

	private TestMain game;
	private WarScene scene;

	/** A war scene of stand size 10 on the arena. */
	static WarScene warScene() {
		Config.setSwitchSpeed(255);
		WarScene scene = new WarScene(10);
		Arena.setScene(scene);
		return scene;
	}

	/** A sprite cut from a sheet of 32x32 cells, four frames a direction, added to the scene. */
	static Sprite sprite(WarScene scene, String id, int x, int y, int[] directions) throws Exception {
		Sprite sprite = new Sprite(new DrawableHelper(Device.png("sheet.png", 4 * 32, directions.length * 32, RED)), directions, 4);
		// Obstacle and AI coordinates below are measured from the stand point (x+16, y+24). For
		// example, MoveToPoint 116 300 lies straight below a sprite at x 100.
		sprite.setStandAreaPosition(16, 24);
		sprite.setSpeed(5);
		sprite.setRoleID(id);
		sprite.setLocation(x, y);
		scene.addSprite(sprite);
		return sprite;
	}

	@Before
	public void start() throws Exception {
		game = Device.start();
		scene = warScene();
		// The map is loaded at offset 0,0, so background locations start at zero and read directly
		// as drag offsets.
		scene.loadMap(Device.png("map.png", 1600, 1200, GREEN), 0, 0);
	}

	private Sprite sprite(String id, int x, int y, int[] directions) throws Exception {
		return sprite(scene, id, x, y, directions);
	}

	private void walk(Sprite sprite, int direction, int distance) throws InterruptedException {
		sprite.move(new int[] { direction, distance }, false);
		// The assertion fails if waitFor reports the sprite still moving.
		assertTrue(Device.waitFor(() -> !sprite.isMoving()));
	}

	@Test
	public void spritesMoveStopAtObstaclesScrollWithTheMapAndFollowTheirAI() throws Exception {
		Sprite hero = sprite("hero", 100, 100, FOUR);
		Sprite target = sprite("target", 500, 300, FOUR);
		sprite("third", 100, 400, FOUR);

		walk(hero, Sprite.Directions.RIGHT, 50);
		assertEquals(150, hero.getX());
		Device.frames(5);
		// The region 155..175 by 105..120 lies inside the 32x32 cell drawn at (150,100), so it
		// must be all red.
		assertTrue(Device.unlike(Device.screen(), 155, 105, 20, 15, RED) == 0);

		scene.addObstacle(200, 80, 50, 50);
		walk(hero, Sprite.Directions.RIGHT, 100);
		// Asked for 100, the hero halts at 170, 30 short of the obstacle edge at 200.
		assertEquals(170, hero.getX());

		drag(400, 300, 390, 295);
		assertEquals(-10, scene.getBackgroundLocation_X());
		assertEquals(-5, scene.getBackgroundLocation_Y());
		// Sprites shift with the map: the hero at 170,100 becomes 160,95 and the target at 500
		// becomes 490.
		assertEquals(160, hero.getX());
		assertEquals(95, hero.getY());
		assertEquals(490, target.getX());

		Device.file("ai.txt", "AI.1=bratarex.framework.storyTK.ai.judge.IfCloseTo hero 1000\n"
				+ "AI.ACT.1=bratarex.framework.storyTK.ai.action.MoveToPoint 306 319\n");
		target.setAI("ai.txt");
		target.executeAI();
		// Passes once the target's stand x, getX()+16, is within 25 of 306.
		assertTrue(Device.waitFor(() -> target.getX() + 16 < 306 + 25));
		target.stopAI();
		// After stopAI the sprite must still accept and finish a plain move.
		walk(target, Sprite.Directions.DOWN, 50);
	}

	/** Drags the map from the first point through the others, one move event each. */
	private void drag(int x, int y, int... points) {
		// Only DOWN and MOVE events are sent, never UP. Points are x,y pairs, so an odd count
		// throws at points[i + 1].
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i < points.length; i += 2) {
			game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
		}
	}

	@Test
	public void aDragMovesTheMapAsFarAsTheFinger() throws Exception {
		Sprite hero = sprite("hero", 100, 100, FOUR);
		drag(400, 300, 390, 300, 380, 300);
		// Two moves of 10 give -20, not -30, so each move scrolls by its step from the previous
		// point rather than from the down point.
		assertEquals(-20, scene.getBackgroundLocation_X());
		assertEquals(80, hero.getX());
	}

	@Test
	public void obstaclesScrollWithTheMap() throws Exception {
		scene.addObstacle(600, 80, 40, 100);
		Sprite hero = sprite("hero", 500, 100, FOUR);
		drag(400, 300, 300, 300);
		walk(hero, Sprite.Directions.RIGHT, 200);
		// After the -100 drag the hero stands at 400 and the obstacle edge at 500. Halting at 470
		// keeps the same 30 gap as 170 against 200, which holds only if the obstacle scrolled too.
		assertEquals(470, hero.getX());
	}

	@Test
	public void anAIMoveToAPointBehindAWallEndsSoThatTheAICanBeChanged() throws Exception {
		// The wall covers x 200..250 over the whole map height, so the point (400,124) cannot be
		// reached.
		scene.addObstacle(200, 0, 50, 1200);
		Sprite hero = sprite("hero", 100, 100, FOUR);
		Device.file("wall.txt", "AI.1=bratarex.framework.storyTK.ai.judge.IfCloseTo hero 1000\n"
				+ "AI.ACT.1=bratarex.framework.storyTK.ai.action.MoveToPoint 400 124\n");
		hero.setAI("wall.txt");
		hero.executeAI();
		assertTrue(Device.waitFor(() -> hero.getX() == 170));
		hero.stopAI();
		Device.frames(15);
		// 116 is the stand x of a sprite at 100, so this target lies straight down. Reaching y
		// over 200 shows the blocked move ended and the new AI took over.
		Device.file("down.txt", "AI.1=bratarex.framework.storyTK.ai.judge.IfCloseTo hero 1000\n"
				+ "AI.ACT.1=bratarex.framework.storyTK.ai.action.MoveToPoint 116 300\n");
		hero.setAI("down.txt");
		hero.executeAI();
		assertTrue(Device.waitFor(() -> hero.getY() > 200));
		hero.stopAI();
	}

	@Test
	public void anAIGuardActsAgainAfterItsFirstActionAndEndsOnStopAI() throws Exception {
		Sprite hero = sprite("hero", 300, 300, FOUR);
		Sprite guard = sprite("guard", 150, 300, FOUR);
		// The range 150 is exactly the starting gap between the guard at 150 and the hero at 300.
		Device.file("ai.txt", "AI.1=bratarex.framework.storyTK.ai.judge.IfCloseTo hero 150\n"
				+ "AI.ACT.1=bratarex.framework.storyTK.ai.action.MoveToSprite hero\n");
		guard.setAI("ai.txt");
		guard.executeAI();
		assertTrue(Device.waitFor(() -> hero.getX() - guard.getX() == 25 && !guard.isMoving()));
		// The hero moves on to a point 125 from the guard at 275, still inside the range, so the
		// guard must act again.
		walk(hero, Sprite.Directions.RIGHT, 100);
		assertTrue(Device.waitFor(() -> hero.getX() - guard.getX() == 25 && !guard.isMoving()));
		guard.stopAI();
		Device.frames(5);
		// a second start runs only once the first AI thread has ended
		guard.executeAI();
		walk(hero, Sprite.Directions.RIGHT, 100);
		assertTrue(Device.waitFor(() -> hero.getX() - guard.getX() == 25 && !guard.isMoving()));
		guard.stopAI();
	}

	@Test
	public void aChaseAtSpeedFiveEndsAgainstItsTargetAlsoOnADiagonal() throws Exception {
		int[] eight = { 1, 2, 3, 4, 5, 6, 7, 8 };
		// Eight directions make the sheet eight 32-pixel rows high.
		Sprite target = sprite("target", 400, 300, eight);
		Device.file("chase.txt", "AI.1=bratarex.framework.storyTK.ai.judge.IfCloseTo target 1000\n"
				+ "AI.ACT.1=bratarex.framework.storyTK.ai.action.MoveToSprite target\n");
		// Each chaser runs alone and is removed afterwards, so the diagonal chaser never meets the
		// straight one.
		for (Sprite chaser : new Sprite[] { sprite("straight", 100, 300, eight), sprite("diagonal", 200, 100, eight) }) {
			List<Sprite> collisions = new ArrayList<Sprite>();
			chaser.addCollideListener(new CollideListener() {
				public void onCollideTo(ArrayList<Sprite> sprites) {
					collisions.addAll(sprites);
				}

				public void onBeingCollided(Sprite sprite) {
				}
			});
			chaser.setAI("chase.txt");
			chaser.executeAI();
			// The Manhattan gap must fall under 34, that is 24 plus two speed-5 steps.
			assertTrue(Device.waitFor(() -> Math.abs(target.getX() - chaser.getX()) + Math.abs(target.getY() - chaser.getY()) < 24 + 2 * 5));
			Device.frames(10);
			int bumps = collisions.size();
			Device.frames(30);
			chaser.stopAI();
			// Collisions must not grow during the extra 30 frames, so the chaser has stopped
			// pushing into the target. The role ID names the chaser that failed.
			assertEquals(chaser.getRoleID(), bumps, collisions.size());
			scene.removeSprite(chaser);
		}
	}

	@Test
	public void aMoveEndingOnACollisionLeavesTheSpriteFreeInEveryDirection() throws Exception {
		int[] eight = { 1, 2, 3, 4, 5, 6, 7, 8 };
		// steps[i] is the unit offset the test pairs with direction i+1: down, left, right, up,
		// then down-left, down-right, up-left and up-right.
		int[][] steps = { { 0, 1 }, { -1, 0 }, { 1, 0 }, { 0, -1 }, { -1, 1 }, { 1, 1 }, { -1, -1 }, { 1, -1 } };
		for (int i = 0; i < 8; i++) {
			Sprite sprite = sprite("s" + i, 60 + i * 90, 250, eight);
			// A 1x1 obstacle is placed one 5-pixel step past the stand point in the walking
			// direction.
			scene.addObstacle(sprite.getX() + 16 + 5 * steps[i][0], sprite.getY() + 24 + 5 * steps[i][1], 1, 1);
			walk(sprite, eight[i], 5);
			assertEquals(60 + i * 90, sprite.getX());
			// The blocked step left x unchanged, and this second walk must still end, so the
			// sprite is not stuck after the collision.
			walk(sprite, eight[i], 5);
		}
	}

	@Test
	public void lowerSpritesDrawLater() throws Exception {
		Sprite a = sprite("a", 100, 100, FOUR);
		Sprite b = sprite("b", 300, 150, FOUR);
		Sprite c = sprite("c", 500, 200, FOUR);
		walk(a, Sprite.Directions.DOWN, 70);
		// a moves from y 100 to 170, between b at 150 and c at 200, so the list runs in ascending
		// y.
		assertEquals(Arrays.asList(b, a, c), scene.getAllSprites());
		walk(a, Sprite.Directions.DOWN, 50);
		// At y 220, a passes c and moves to the end.
		assertEquals(Arrays.asList(b, c, a), scene.getAllSprites());
	}

	@Test
	public void aFailingAIActionIsLoggedUnderItsOwnName() throws Exception {
		Sprite hero = sprite("hero", 100, 100, FOUR);
		Device.file("ai.txt", "AI.1=bratarex.framework.storyTK.ai.judge.IfCloseTo hero 1000\nAI.ACT.1=no.such.Action\n");
		hero.setAI("ai.txt");
		hero.executeAI();
		// Polls Robolectric's captured log under the StoryToolKit tag until the failure message
		// naming the missing class appears.
		assertTrue(Device.waitFor(() -> ShadowLog.getLogsForTag("StoryToolKit").stream()
				.anyMatch(log -> log.msg.endsWith("Fail to perform AI action [no.such.Action]"))));
		hero.stopAI();
	}

	@Test
	public void standingFiguresMadeFromTheWalkingFiguresLeaveThemWhole() throws Exception {
		DrawableHelper strip = new DrawableHelper(Device.png("strip.png", 64, 32, RED));
		FrameAnimation walking = new FrameAnimation(strip, 2, 1);
		// Only the constructor's effect on the walking animation matters here. The sprite itself
		// is discarded.
		new Sprite(new FrameAnimation[] { walking }, new int[] { Sprite.Directions.DOWN }, null);
		DrawableHelper draw = new DrawableHelper(64, 64);
		walking.onDraw(draw, 0, 0);
		// Red at (10,10) after drawing shows that building the sprite left the walking frames
		// intact.
		assertTrue(Device.alike(RED, draw.getSource().getPixel(10, 10)));
	}
}
