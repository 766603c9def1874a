/*
 * Draws a character cut from a sprite sheet, walks it across a scene, and can drive it from
 * numbered rules in a properties file. Walking works as a queue of {direction, distance} int
 * arrays: move adds to the shared synchronized list, and the first call while stopped starts a
 * thread running moveMethod. That thread steps the location by speed once per frame, asks the
 * scene for sprite collisions and obstacles, and undoes the step and drops the command on a hit.
 * onDraw reads isStopped and currentDirectionIdx, both written by that thread, to choose between
 * the walking and standing figure of the current direction. A second thread started by executeAI
 * scans the rules, runs the first action whose judge agrees, then waits until isInAction turns
 * false.
 */
package bratarex.framework.storyTK.control;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import bratarex.framework.storyTK.Arena;
import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.component.TrackAnimation;
import bratarex.framework.storyTK.listener.CollideListener;
import bratarex.framework.storyTK.listener.HitListener;
import bratarex.framework.storyTK.scene.war.WarScene;
import bratarex.framework.storyTK.tmpl.Control;
import bratarex.framework.storyTK.tmpl.IaiAction;
import bratarex.framework.storyTK.tmpl.IaiJudge;

/**
 * This class help us to draw the sprite. All the animations're objects have been
 * created already, we just put them together.
 */
public class Sprite extends Control {
	// 角色精灵动画（移动，如走路等）的动画数组
	private FrameAnimation[] spriteFigures = null;

	//角色精灵静止时的动画数组
	private FrameAnimation[] staticFigure = null;

	//角色精灵当前可选择的朝向
	private int[] directions = null;

	//当前选择的方向（默认为0）
	private int currentDirectionIdx = 0;

	//角色精灵用于移动的指令，队列结构
	private List<int[]> moveCmdList = Collections.synchronizedList(new ArrayList<int[]>());

	//角色精灵移动用线程
	private Thread movingThread = null;

	//角色精灵是否处于静止状态
	private volatile boolean isStopped = true;

	//角色精灵所占区域的左上角位置 （与relax，relay属性介意）
	private int standAreaLeft = 0;
	/**
	 * Together with standAreaLeft, an offset added to location_X and location_Y in every collision
	 * and obstacle query made by moveMethod; setStandAreaPosition sets both, and at 0 the query
	 * uses the location itself.
	 */
	private int standAreaTop = 0;

	//角色精灵默认移动速度
	private int speed = 0;

	//角色精灵默认帧动画放大倍数
	private int frameMultiple = 0;

	//角色精灵执行动作的动画对象（长期播放时）
	private FrameAnimation performFrameAnimation = null;

	/**
	 * 角色精灵执行动画的对象（长期播放）
	 */
	private TrackAnimation performTrackAnimation = null;

	/**
	 * 角色精灵相应动画的动画对象（例如：瞬间被击）
	 * 该类型动画播放结束后该元素会自动消失（销毁）
	 */
	private ArrayList<FrameAnimation> showupFrameAnimationList = new ArrayList<FrameAnimation>();
	/**
	 * Track counterpart of the list above; onDraw draws each entry every frame, then removes and
	 * destroys it once its getCurrentFrameIndex returns -1.
	 */
	private ArrayList<TrackAnimation> showupTrackAnimationList = new ArrayList<TrackAnimation>();

	//角色精灵所在的场景的引用
	private WarScene container = new WarScene(0);

	//角色精灵碰撞监听器
	private ArrayList<CollideListener> collideListenerList = new ArrayList<CollideListener>();

	//角色精灵被攻击监听器
	private ArrayList<HitListener> hitListenerList = new ArrayList<HitListener>();

	//角色精灵的身份ID
	private String ID = null;

	//角色精灵的参数表
	private HashMap<String, String> paramMap = new HashMap<String, String>();

	/**
	 * I know something like south, east , west, south may be confunsion to view
	 * so I define some direction here.
	 */
	public class Directions {
		/**
		 * Codes run from 1 to 8; the constructor checks this range, and moveMethod has one switch
		 * case per code, so a new code needs its own case there.
		 */
		public static final int DOWN = 1;

		public static final int LEFT = 2;

		public static final int RIGHT = 3;

		public static final int UP = 4;

		/**
		 * Diagonal codes move both axes by the full speed each step, while the command's distance
		 * still drops by speed once per step.
		 */
		public static final int DOWN_LEFT = 5;

		public static final int DOWN_RIGHT = 6;

		public static final int UP_LEFT = 7;

		public static final int UP_RIGHT = 8;
	}

	/**
	 * Cuts a sheet whose rows follow the order of the directions array and whose columns are
	 * framecount frames. For example a 256x128 image with framecount 4 and directions {DOWN, UP}
	 * gives 64x64 cells, row 0 for DOWN and row 1 for UP. On bad input it logs and returns early,
	 * leaving the figure arrays null.
	 */
	public Sprite(DrawableHelper image, int[] directions, int framecount) {
		if (directions == null || directions.length == 0 || framecount < 1) {
			Util.logError("Invalide parameter.", null);
			return;
		}

		/*
		 * check validity of the directions here!!
		 */
		for (int i = 0; i < directions.length; i++) {
			// An out-of-range code is only logged; the loop goes on and the code stays in
			// directions, where verifyDirection will still find it.
			if (directions[i] < Directions.DOWN || directions[i] > Directions.UP_RIGHT) {
				Util.logError("Invalide parameter.", null);
			}
		}
		// Integer division: a max FPS of 30 with 4 frames gives 7, and a framecount above the max
		// FPS gives 0.
		this.frameMultiple = Util.getMaxFPS() / framecount;

		// Remainder pixels are dropped; an image narrower than framecount, or lower than the
		// direction count, gives 0 and is caught below.
		this.width = image.getWidth() / framecount;
		this.height = image.getHeight() / directions.length;
		if (this.width == 0 || this.height == 0) {
			Util.logError("Invalide parameter.", null);
			return;
		}

		// From here on, index i of directions, spriteFigures and staticFigure refers to one and
		// the same direction.
		this.directions = directions;
		this.spriteFigures = new FrameAnimation[directions.length];
		this.staticFigure = new FrameAnimation[directions.length];

		DrawableHelper directionFrames;
		for (int i = 0; i < directions.length; i++) {
			// Each row is cut out whole for the walking animation, and its first cell becomes the
			// one-frame standing figure; the cell is cut first, since the walking animation
			// destroys the row.
			directionFrames = image.getPart(0, i * this.height,
					image.getWidth(), this.height);

			this.staticFigure[i] = new FrameAnimation(directionFrames.getPart(0, 0, this.width, this.height), 1, frameMultiple);
			this.spriteFigures[i] = new FrameAnimation( directionFrames, framecount,frameMultiple);
		}
		// The caller's image is destroyed once every row is cut, so it must not be drawn or cut
		// after construction.
		image.destroy();
		image = null;
	}

	// used by clone()
	public Sprite(FrameAnimation[] figures, int[] directions,
			FrameAnimation[] stands) {
		// Only the arrays are new; the FrameAnimation objects and the directions array are shared
		// with the caller, so destroying either sprite calls destroy on figures the other one
		// draws.
		this.spriteFigures = new FrameAnimation[figures.length];
		for (int i = 0; i < this.spriteFigures.length; i++) {
			this.spriteFigures[i] = figures[i];
		}
		this.directions = directions;

		if (stands != null) {
			this.staticFigure = new FrameAnimation[stands.length];
			for (int i = 0; i < this.staticFigure.length; i++) {
				this.staticFigure[i] = stands[i];
			}

		} else {
			// generate the standFigure automatically.
			this.staticFigure = new FrameAnimation[directions.length];
			for (int i = 0; i < directions.length; i++) {
				this.staticFigure[i] = // If the figure has multiple frames ,
										// the first frame would be selected
										// always.
				new FrameAnimation(spriteFigures[i].getFrame(0).clone(), 1,frameMultiple);
			}
		}

		// Size comes from the first direction's figure, so figures must hold at least one entry.
		this.width = this.spriteFigures[0].getWidth();
		this.height = this.spriteFigures[0].getHeight();
	}

	/**
	 * Only the two figure arrays and directions are passed; speed, location, listeners,
	 * parameters, ID and scene of the copy start at their defaults.
	 */
	public Sprite clone() {
		return new Sprite(this.spriteFigures,this.directions, this.staticFigure);
	}

	/**
	 * set the figure used for stopped status.
	 *
	 * @param figure
	 * @param direction
	 *            one of Directions.
	 */
	public void setStaticFigure(FrameAnimation figure, int direction) {
		// The returned index is the position of the code in directions, which also indexes
		// staticFigure.
		int d = this.verifyDirection(direction);
		if (d == -1) {
			Util.logError("Direction [" + direction + "] not defined.", null);
			return;
		}
		// A standing figure is set to loop; the figure it replaces is destroyed, so the caller
		// must not keep using that one.
		figure.setEndState(FrameAnimation.EndState.LOOP);
		this.staticFigure[d].destroy();
		this.staticFigure[d] = figure;
	}

	/**
	 * set the figures used for stopped status.
	 *
	 * @param figures
	 */
	public void setStaticFigure(FrameAnimation[] figures) {
		// figures[i] becomes the standing figure of directions[i], so the order must match the
		// directions array.
		if (figures.length != this.directions.length) {
			Util.logError("figures count not match the dtrections count.", null);
			return;
		}

		for (int i = 0; i < figures.length; i++) {
			figures[i].setEndState(FrameAnimation.EndState.LOOP);
			this.staticFigure[i].destroy();
			this.staticFigure[i] = figures[i];
		}
	}

	/**
	 * 在精灵状态上播放一个动画。
	 * @param show
	 */
	public void showupAnimation(FrameAnimation show) {
		if (show == null) {
			return;
		}
		// The list now owns the animation: onDraw destroys it after its last frame, so the caller
		// should not reuse it.
		this.showupFrameAnimationList.add(show);
	}

	/**
	 * 在精灵状态上播放一个动画。
	 * @param show
	 */
	public void showupAnimation(TrackAnimation show) {
		if (show == null) {
			return;
		}
		// Same ownership rule as the frame overload.
		this.showupTrackAnimationList.add(show);
	}

	/**
	 * 在精灵无限循环指定一个动作的动画。
	 * 本方法的动画将覆盖原有方法的动画，并且不会自动消失。
	 * @param perform
	 */
	public void performAnimation(FrameAnimation perform) {
		if (perform == null) {
			return;
		}
		// Passing the animation already set restarts it rather than destroying it; any other
		// animation destroys and replaces the previous one.
		if(this.performFrameAnimation == perform){
			this.performFrameAnimation.reset();
		}else{
			if (this.performFrameAnimation != null) {
				this.performFrameAnimation.destroy();
				this.performFrameAnimation = null;
			}
			this.performFrameAnimation = perform;
		}

	}

	/**
	 * 在精灵无限循环指定一个动作的动画。
	 * 本方法的动画将覆盖原有方法的动画，并且不会自动消失。
	 * @param perform
	 */
	public void performAnimation(TrackAnimation perform) {
		if (perform == null) {
			return;
		}
		// Same rule as the frame overload, for a separate slot; when both slots are showing,
		// onDraw draws only the frame one.
		if(this.performTrackAnimation == perform){
			this.performTrackAnimation.reset();
		}else{
			if (this.performTrackAnimation != null) {
				this.performTrackAnimation.destroy();
				this.performTrackAnimation = null;
			}
			this.performTrackAnimation = perform;
		}
	}

	/**
	 * 定义精灵的剧中ID。
	 * @param id
	 */
	public void setRoleID(String id){
		this.ID = id;
	}

	/**
	 * 获取精灵的剧中ID。
	 * @return
	 */
	public String getRoleID(){
		return this.ID;
	}

	/**
	 * 设置精灵的参数。
	 * @param key
	 * @param value
	 */
	public void setParam(String key,Object value){
		// Values are kept in string form, so setParam("hp", 100) makes getParam("hp") return
		// "100".
		this.paramMap.put(key, value.toString());
	}

	/**
	 * 获取精灵的参数。
	 * @param key
	 */
	public String getParam(String key){
		// Returns null for a key never set.
		return this.paramMap.get(key);
	}

	/**
	 * stop the moving of this sprite immediately.
	 */
	public void stopMoving() {
		// The moving thread sees the flag at its next loop test and ends after its current step;
		// clearing the queue drops every pending command.
		this.isStopped = true;
		this.moveCmdList.clear();
	}

	/**
	 * 暂停角色运动，但不清除运动指令
	 */
	public void pauseMoving() {
		// The queue is kept, so the next move() resumes with the head command and whatever
		// distance it still has left.
		this.isStopped = true;
	}

	/**
	 * 角色是否处于运动状态。
	 * @return
	 */
	public boolean isMoving() {
		return this.isStopped == true ? false : true;
	}

	/**
	 * move the sprite.
	 *
	 * @param moveCmd
	 * @param isImmediately
	 *            - the following command will be exit immediatly if the value
	 *            is true; the following command will be executed when finish
	 *            the moving .
	 */
	public void move(int[] moveCmd, boolean isImmediately) {
		// With true, the queue is emptied before this command is added; with false, it is appended
		// and runs after those already queued.
		if (isImmediately) {
			this.stopMoving();
		}

		// moveCmd needs two entries, direction then distance, and is queued as is; a direction
		// this sprite has no figure for is logged and not queued.
		if (verifyDirection(moveCmd[0]) == -1) {
			Util.logError(
					"Invalid move direction [" + moveCmd[0] + "]", null);
			return;
		}
		this.moveCmdList.add(moveCmd);
		move();
	}

	/**
	 * Synchronized on the sprite, so a second caller waits here, then finds isStopped false and
	 * returns; its queued command is picked up by the running thread.
	 */
	public synchronized void move() {
		if (!this.isStopped) {
			return;
		}

		// wait one frame before starting the moving thread
		try {
			// 1000 / getMaxFPS milliseconds, e.g. 33 ms at 30 FPS; the same pause separates steps
			// in moveMethod.
			Thread.sleep(1000 / Util.getMaxFPS());
		} catch (Exception e) {
			/* don't care */
		}

		// The flag is cleared before the thread starts so moveMethod's loop is entered, and so
		// later calls to move() return early.
		this.isStopped = false;
		this.movingThread = new Thread() {
			public void run() {
				moveMethod();
			}
		};
		this.movingThread.start();
	}

	/**
	 * 角色移动方法
	 * moveCmd[方向，距离]
	 */
	private void moveMethod() {
		// Runs until the flag is set or the queue is empty; each pass makes one step of speed
		// pixels along the head command and then sleeps one frame.
		while (this.isStopped == false) {
			// moveCmd is {direction, distance}. The array is changed in place (distance is reduced
			// each step), so a caller reusing the array sees it consumed. The list is shared with
			// the callers of move and stopMoving, so the head is taken under its lock, and removed
			// below by itself, as another thread may have cleared the list meanwhile.
			int[] movCmd;
			synchronized (this.moveCmdList) {
				if (this.moveCmdList.size() == 0) {
					this.isStopped = true;
					break;
				}
				movCmd = this.moveCmdList.get(0);
			}
			// onDraw reads this index to pick the figure row, so the sprite faces the way of its
			// current command.
			this.currentDirectionIdx = verifyDirection(movCmd[0]);

			//碰撞检测
			ArrayList<Sprite> colliSPs = null;

			switch (movCmd[0]) {
			// The step is applied first and tested at the new position plus the stand-area offset.
			// On another sprite the step is undone, the command dropped, this sprite's listeners
			// get onCollideTo with the whole list, and every hit sprite's listeners get
			// onBeingCollided. The other seven cases follow this pattern with their own signs.
			case Directions.DOWN:
				this.location_Y += this.speed;
				colliSPs = this.container.getCollideSprites(this.location_X
						+ standAreaLeft, this.location_Y + standAreaTop, this);
				if (colliSPs.size() > 0) {
					this.location_Y -= this.speed;
					moveCmdList.remove(movCmd);

					for (CollideListener l : this.collideListenerList) {
						l.onCollideTo(colliSPs);
					}
					for (Sprite s : colliSPs) {
						for (CollideListener l : s.getCollideListeners()) {
							l.onBeingCollided(this);
						}
					}
				} else {
					// Obstacles are tested only when no sprite was hit; the step is undone and the
					// command dropped, but no listener is called.
					if (this.container.isCollidedByObstacle(this.location_X
							+ standAreaLeft, this.location_Y + standAreaTop)) {
						this.location_Y -= this.speed;
						moveCmdList.remove(movCmd);
					}
				}
				// The distance is still reduced after a command was dropped because of a
				// collision; the command is then removed only if it is still queued.
				movCmd[1] = movCmd[1] - this.speed;

				/**
				 * 行进途中调整Z轴
				 */
				this.container.reOrderZ(this);

				// Using <= 0 lets the last step overshoot: speed 4 and {DOWN, 10} run 10, 6, 2,
				// -2, so the sprite moves 12 pixels before the command is removed.
				if (movCmd[1] <= 0) {
					moveCmdList.remove(movCmd);
				}
				break;

			// Mirrors DOWN on the X axis, subtracting speed.
			case Directions.LEFT:
				this.location_X -= this.speed;
				colliSPs = this.container.getCollideSprites(this.location_X
						+ standAreaLeft, this.location_Y + standAreaTop, this);
				if (colliSPs.size() > 0) {
					this.location_X += this.speed;
					moveCmdList.remove(movCmd);

					for (CollideListener l : this.collideListenerList) {
						l.onCollideTo(colliSPs);
					}
					for (Sprite s : colliSPs) {
						for (CollideListener l : s.getCollideListeners()) {
							l.onBeingCollided(this);
						}
					}
				} else {
					if (this.container.isCollidedByObstacle(this.location_X
							+ standAreaLeft, this.location_Y + standAreaTop)) {
						this.location_X += this.speed;
						moveCmdList.remove(movCmd);

					}
				}
				movCmd[1] = movCmd[1] - this.speed;

				/**
				 * 行进途中调整Z轴
				 */
				this.container.reOrderZ(this);

				if (movCmd[1] <= 0) {
					moveCmdList.remove(movCmd);
				}
				break;

			case Directions.RIGHT:
				this.location_X += this.speed;
				colliSPs = this.container.getCollideSprites(this.location_X
						+ standAreaLeft, this.location_Y + standAreaTop, this);
				if (colliSPs.size() > 0) {
					this.location_X -= this.speed;
					moveCmdList.remove(movCmd);

					for (CollideListener l : this.collideListenerList) {
						l.onCollideTo(colliSPs);
					}
					for (Sprite s : colliSPs) {
						for (CollideListener l : s.getCollideListeners()) {
							l.onBeingCollided(this);
						}
					}
				} else {
					if (this.container.isCollidedByObstacle(this.location_X
							+ standAreaLeft, this.location_Y + standAreaTop)) {
						this.location_X -= this.speed;
						moveCmdList.remove(movCmd);
					}
				}
				movCmd[1] = movCmd[1] - this.speed;

				/**
				 * 行进途中调整Z轴
				 */
				this.container.reOrderZ(this);

				if (movCmd[1] <= 0) {
					moveCmdList.remove(movCmd);
				}
				break;

			// Y grows downward in this code: UP subtracts speed and DOWN adds it.
			case Directions.UP:
				this.location_Y -= this.speed;
				colliSPs = this.container.getCollideSprites(this.location_X
						+ standAreaLeft, this.location_Y + standAreaTop, this);
				if (colliSPs.size() > 0) {
					this.location_Y += this.speed;
					moveCmdList.remove(movCmd);

					for (CollideListener l : this.collideListenerList) {
						l.onCollideTo(colliSPs);
					}
					for (Sprite s : colliSPs) {
						for (CollideListener l : s.getCollideListeners()) {
							l.onBeingCollided(this);
						}
					}
				} else {
					if (this.container.isCollidedByObstacle(this.location_X
							+ standAreaLeft, this.location_Y + standAreaTop)) {
						this.location_Y += this.speed;
						moveCmdList.remove(movCmd);
					}
				}
				movCmd[1] = movCmd[1] - this.speed;

				/**
				 * 行进途中调整Z轴
				 */
				this.container.reOrderZ(this);

				if (movCmd[1] <= 0) {
					moveCmdList.remove(movCmd);
				}
				break;

			// Both coordinates change, and both are undone on a sprite or obstacle hit.
			case Directions.DOWN_LEFT:
				this.location_X -= this.speed;
				this.location_Y += this.speed;
				colliSPs = this.container.getCollideSprites(this.location_X
						+ standAreaLeft, this.location_Y + standAreaTop, this);
				if (colliSPs.size() > 0) {
					this.location_X += this.speed;
					this.location_Y -= this.speed;
					moveCmdList.remove(movCmd);

					for (CollideListener l : this.collideListenerList) {
						l.onCollideTo(colliSPs);
					}
					for (Sprite s : colliSPs) {
						for (CollideListener l : s.getCollideListeners()) {
							l.onBeingCollided(this);
						}
					}
				} else {
					if (this.container.isCollidedByObstacle(this.location_X
							+ standAreaLeft, this.location_Y + standAreaTop)) {
						this.location_X += this.speed;
						this.location_Y -= this.speed;
						moveCmdList.remove(movCmd);
					}
				}
				movCmd[1] = movCmd[1] - this.speed;

				/**
				 * 行进途中调整Z轴
				 */
				this.container.reOrderZ(this);

				if (movCmd[1] <= 0) {
					moveCmdList.remove(movCmd);
				}
				break;

			case Directions.DOWN_RIGHT:
				this.location_X += this.speed;
				this.location_Y += this.speed;
				colliSPs = this.container.getCollideSprites(this.location_X
						+ standAreaLeft, this.location_Y + standAreaTop, this);
				if (colliSPs.size() > 0) {
					this.location_X -= this.speed;
					this.location_Y -= this.speed;
					moveCmdList.remove(movCmd);

					for (CollideListener l : this.collideListenerList) {
						l.onCollideTo(colliSPs);
					}
					for (Sprite s : colliSPs) {
						for (CollideListener l : s.getCollideListeners()) {
							l.onBeingCollided(this);
						}
					}
				} else {
					if (this.container.isCollidedByObstacle(this.location_X
							+ standAreaLeft, this.location_Y + standAreaTop)) {
						this.location_X -= this.speed;
						this.location_Y -= this.speed;
						moveCmdList.remove(movCmd);
					}
				}
				movCmd[1] = movCmd[1] - this.speed;

				/**
				 * 行进途中调整Z轴
				 */
				this.container.reOrderZ(this);

				if (movCmd[1] <= 0) {
					moveCmdList.remove(movCmd);
				}
				break;

			case Directions.UP_LEFT:
				this.location_X -= this.speed;
				this.location_Y -= this.speed;
				colliSPs = this.container.getCollideSprites(this.location_X
						+ standAreaLeft, this.location_Y + standAreaTop, this);
				if (colliSPs.size() > 0) {
					this.location_X += this.speed;
					this.location_Y += this.speed;
					moveCmdList.remove(movCmd);

					for (CollideListener l : this.collideListenerList) {
						l.onCollideTo(colliSPs);
					}
					for (Sprite s : colliSPs) {
						for (CollideListener l : s.getCollideListeners()) {
							l.onBeingCollided(this);
						}
					}
				} else {
					if (this.container.isCollidedByObstacle(this.location_X
							+ standAreaLeft, this.location_Y + standAreaTop)) {
						this.location_X += this.speed;
						this.location_Y += this.speed;
						moveCmdList.remove(movCmd);

					}
				}
				movCmd[1] = movCmd[1] - this.speed;

				/**
				 * 行进途中调整Z轴
				 */
				this.container.reOrderZ(this);

				if (movCmd[1] <= 0) {
					moveCmdList.remove(movCmd);
				}
				break;

			case Directions.UP_RIGHT:
				this.location_X += this.speed;
				this.location_Y -= this.speed;
				colliSPs = this.container.getCollideSprites(this.location_X
						+ standAreaLeft, this.location_Y + standAreaTop, this);
				if (colliSPs.size() > 0) {
					this.location_X -= this.speed;
					this.location_Y += this.speed;
					moveCmdList.remove(movCmd);

					for (CollideListener l : this.collideListenerList) {
						l.onCollideTo(colliSPs);
					}
					for (Sprite s : colliSPs) {
						for (CollideListener l : s.getCollideListeners()) {
							l.onBeingCollided(this);
						}
					}
				} else {
					if (this.container.isCollidedByObstacle(this.location_X
							+ standAreaLeft, this.location_Y + standAreaTop)) {
						this.location_X -= this.speed;
						this.location_Y += this.speed;
						moveCmdList.remove(movCmd);
					}
				}
				movCmd[1] = movCmd[1] - this.speed;

				/**
				 * 行进途中调整Z轴
				 */
				this.container.reOrderZ(this);

				if (movCmd[1] <= 0) {
					moveCmdList.remove(movCmd);
				}
				break;

			default:
				// A direction outside Directions moves nothing, and is dropped.
				moveCmdList.remove(movCmd);
				break;
			}

			// One step per frame, so speed 4 at 30 FPS moves roughly 120 pixels a second, less the
			// time each step takes.
			try {
				Thread.sleep(1000 / Util.getMaxFPS());
			} catch (Exception e) {
				/* don't care */
			}
		}
	}

	/**
	 * 设置精灵所占的长方形区域的左上角坐标 这里的坐标为该长方形区域在精灵大小内的相对坐标
	 *
	 * @param x
	 * @param y
	 */
	public void setStandAreaPosition(int x, int y) {
		// Coordinates are relative to the sprite's own top-left corner, not to the scene.
		this.standAreaLeft = x;
		this.standAreaTop = y;
	}

	/**
	 * 获取精灵所占的长方形区域的左上角坐标的X值
	 *
	 * @return
	 */
	public int getStandAreaPositionX() {
		return this.standAreaLeft;
	}

	/**
	 * 获取精灵所占的长方形区域的左上角坐标的Y值
	 *
	 * @return
	 */
	public int getStandAreaPositionY() {
		return this.standAreaTop;
	}

	/**
	 * Listeners are kept in order and called in that order; getCollideListeners hands out the live
	 * list, which other sprites' moving threads iterate.
	 */
	public void addCollideListener(CollideListener l) {
		this.collideListenerList.add(l);
	}

	public ArrayList<CollideListener> getCollideListeners() {
		return this.collideListenerList;
	}

	/**
	 * Listeners are stored and handed out as a live list; nothing in the shown code calls them.
	 */
	public void addHitListener(HitListener l) {
		this.hitListenerList.add(l);
	}

	public ArrayList<HitListener> getHitListeners() {
		return this.hitListenerList;
	}

	/**
	 * The field starts as a fresh WarScene(0), so the real scene should be set before setLocation
	 * or move, which send Z ordering and collision queries to it.
	 */
	public void setScene(WarScene scene) {
		this.container = scene;
	}

	public WarScene getScene() {
		return this.container;
	}

	/**
	 * This returns true while the sprite walks or a perform animation is showing.
	 */
	public boolean isInAction() {
		// Show-up animations do not count; the AI thread polls this to know when an action has
		// finished.
		return ((this.isStopped)
			&&
			(this.performFrameAnimation == null || this.performFrameAnimation
					.isHide()))
			&&
			(this.performTrackAnimation == null || this.performTrackAnimation
					.isHide())
			?false
			: true;
	}

	public void setLocation(int x, int y) {
		// The given x, y are offset by the background position of Arena.getScene(): a background
		// at (-100, 0) and x 50 store location_X -50.
		this.location_X = Arena.getScene().getBackgroundLocation_X() + x;
		this.location_Y = Arena.getScene().getBackgroundLocation_Y() + y;

		// initial Z axle order
		this.container.reOrderZ(this);
	}

	public void onDraw(DrawableHelper draw) {
		if (!this.visible || this.destoryed) {
			return;
		}

		// The helper's alpha is changed only when it differs, and restored at the end, so controls
		// drawn after this one keep their own alpha.
		int tAlpha = draw.getDrawAlpha();
		if (tAlpha != this.alpha) {
			draw.setDrawAlpha(this.alpha);
		}

		// The two branches differ only in the fallback figure, staticFigure while stopped and
		// spriteFigures while moving, each picked by currentDirectionIdx.
		if (this.isStopped) { /* if the sprite is not moving ... */
			/**
			 * 需要用到performFrameAnimation的情况：
			 * 1、正在显示performFrameAnimation
			 */
			if (this.performFrameAnimation != null && !this.performFrameAnimation.isHide()) {
				// Frame animations are placed at the sprite's location plus relaX, relaY; track
				// animations below are drawn with no coordinates from the sprite.
				this.performFrameAnimation.onDraw(draw, this.location_X	+ this.relaX, this.location_Y + this.relaY);
			}
			/**
			 * 需要用到performTrackAnimation的情况：
			 * 1、正在显示performTrackAnimation
			 */
			else if (this.performTrackAnimation != null && !this.performTrackAnimation.isHide()) {
				this.performTrackAnimation.onDraw(draw);
			}
			/**
			 * 需要用到默认显示的情况：
			 * 1、performFrameAnimation没有正在显示
			 * 2、performTrackAnimation也没有正在显示
			 */
			else {
				this.staticFigure[this.currentDirectionIdx].onDraw(draw, this.location_X + this.relaX, this.location_Y + this.relaY);
			}

			// 需要显示showupFrameAnimation的情况
			for (int i = 0; i < this.showupFrameAnimationList.size(); i++) {
				this.showupFrameAnimationList.get(i).onDraw(draw,this.location_X + this.relaX, this.location_Y + this.relaY);

				if (this.showupFrameAnimationList.get(i).getCurrentFrameIndex() == -1) {
					FrameAnimation fa = this.showupFrameAnimationList.remove(i);
					fa.destroy();
					i--;
				}
			}

			// 需要显示showupTrackAnimation的情况
			for (int i = 0; i < this.showupTrackAnimationList.size(); i++) {
				this.showupTrackAnimationList.get(i).onDraw(draw);

				if (this.showupTrackAnimationList.get(i).getCurrentFrameIndex() == -1) {
					TrackAnimation fa = this.showupTrackAnimationList.remove(i);
					fa.destroy();
					i--;
				}
			}
		}
		else { /* the sprite is moving */
			/**
			 * 需要用到performFrameAnimation的情况：
			 * 1、正在显示performFrameAnimation
			 */
			if (this.performFrameAnimation != null && !this.performFrameAnimation.isHide()) {
				this.performFrameAnimation.onDraw(draw, this.location_X	+ this.relaX, this.location_Y + this.relaY);
			}
			/**
			 * 需要用到performTrackAnimation的情况：
			 * 1、正在显示performTrackAnimation
			 */
			else if (this.performTrackAnimation != null && !this.performTrackAnimation.isHide()) {
				this.performTrackAnimation.onDraw(draw);
			}
			/**
			 * 需要用到默认显示的情况：
			 * 1、performFrameAnimation没有正在显示
			 * 2、performTrackAnimation也没有正在显示
			 */
			else {
				this.spriteFigures[this.currentDirectionIdx].onDraw(draw, this.location_X + this.relaX, this.location_Y + this.relaY);
			}

			// 需要显示showupFrameAnimation的情况
			for (int i = 0; i < this.showupFrameAnimationList.size(); i++) {
				this.showupFrameAnimationList.get(i).onDraw(draw,this.location_X + this.relaX, this.location_Y + this.relaY);

				if (this.showupFrameAnimationList.get(i).getCurrentFrameIndex() == -1) {
					FrameAnimation fa = this.showupFrameAnimationList.remove(i);
					fa.destroy();
					i--;
				}
			}

			// 需要显示showupTrackAnimation的情况
			for (int i = 0; i < this.showupTrackAnimationList.size(); i++) {
				this.showupTrackAnimationList.get(i).onDraw(draw);

				if (this.showupTrackAnimationList.get(i).getCurrentFrameIndex() == -1) {
					TrackAnimation fa = this.showupTrackAnimationList.remove(i);
					fa.destroy();
					i--;
				}
			}
		}

		if (tAlpha != this.alpha) {
			draw.setDrawAlpha(tAlpha);
		}
	}

	public void destroy() {
		// With this flag set, onDraw returns at once; no stop flag is set here, so a moving or AI
		// thread still running keeps its own loop until stopMoving or stopAI.
		this.destoryed = true;

		for (int i = 0; i < this.spriteFigures.length; i++) {
			this.spriteFigures[i].destroy();
		}
		for (int i = 0; i < this.staticFigure.length; i++) {
			this.staticFigure[i].destroy();
		}
		if (this.performFrameAnimation != null) {
			this.performFrameAnimation.destroy();
		}
		if (this.performTrackAnimation != null) {
			this.performTrackAnimation.destroy();
		}
		for(FrameAnimation showupFrame: this.showupFrameAnimationList){
			showupFrame.destroy();
		}
		for(TrackAnimation showupTrack: this.showupTrackAnimationList){
			showupTrack.destroy();
		}
	}

	public void storeValue(StoreMgr storeMgr) {
	}

	/**
	 * Clamped to at least 1. The field starts at 0, and until this is called each step moves
	 * nothing and a positive distance never runs down, so the moving thread keeps stepping.
	 */
	public void setSpeed(int speed) {
		this.speed = speed < 1 ? 1 : speed;
	}

	/**
	 * The int field is widened to double on return.
	 */
	public double getspeed() {
		return this.speed;
	}

	public int getCurrentDirection() {
		// Maps the index back to its code; before any move, index 0 gives the first entry of
		// directions.
		return this.directions[this.currentDirectionIdx];
	}

	public int[] getValidDirections() {
		return this.directions;
	}

	/**
	 * Linear search returning the first matching index, or -1; move, setStaticFigure and
	 * moveMethod rely on this to index the figure arrays.
	 */
	public int verifyDirection(int direction) {
		for (int i = 0; i < this.directions.length; i++) {
			if (this.directions[i] == direction) {
				return i;
			}
		}
		return -1;
	}

	/***************************** 人工智能部分 ***********************************/
	private Properties aiProp = new Properties();
	private Thread aiExcutingThread = null;
	private boolean isAIing = false;
	/**
	 * One instance per class name, created on first use and then shared by every rule and by both
	 * judges and actions naming that class.
	 */
	private HashMap<String, Object> cachedAIprogram = new HashMap<String, Object>();

	/**
	 * Ignored while the AI runs. Rules are read as AI.n holding a judge and AI.ACT.n holding its
	 * action, each a class name followed by arguments. If loading fails the error is logged and
	 * the properties stay empty or partly loaded.
	 */
	public void setAI(String aiFile) {
		if (this.isAIing) {
			return;
		}
		this.aiProp.clear();
		try {
			InputStream is = Util.openFile(aiFile);
			try {
				this.aiProp.load(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Util.logError("Fail to load the AI file.", null);
		}
	}

	public void executeAI() {
		// Only one AI thread at a time; the field is reset to null when that thread ends.
		if (this.aiExcutingThread != null) {
			return;
		}

		this.aiExcutingThread = new Thread() {
			public void run() {
				while (isAIing) {
					// Numbered rules are read from 1 up to the first missing number, so with AI.1,
					// AI.2 and AI.4 rule 4 is never reached.
					for (int i = 1;; i++) {
						String aiJudge = aiProp.getProperty("AI." + i);
						if (aiJudge == null) {
							break;
						}

						// After trimming and collapsing runs of spaces, "  J 3   4 " becomes {J,
						// 3, 4}; the whole array, class name included, goes to the judge.
						String[] aiJudgeCmd = aiJudge.trim().replaceAll(" +",
								" ").split(" ");

						// below **should be added to a single method**
						boolean isAction = false;

						// 思考迭代是否满足
						try {
							// The class is loaded by name and built with its no-argument
							// constructor; if it cannot be loaded or is not an IaiJudge, the error
							// is logged and the scan moves on to the next rule.
							if (cachedAIprogram.get(aiJudgeCmd[0]) == null) {
								cachedAIprogram.put(aiJudgeCmd[0], Class.forName(aiJudgeCmd[0]).newInstance());
							}
							isAction = ((IaiJudge) cachedAIprogram.get(aiJudgeCmd[0])).onJudge(Sprite.this, aiJudgeCmd);
						} catch (Exception e) {
							Util.logError("Fail to perform AI judge [" + aiJudgeCmd[0] + "]",e);
							continue;
						}

						// The first rule whose judge returns true wins; after its action and the
						// wait, the break ends this scan and the outer loop starts again from
						// AI.1. When no rule matches, the scan restarts at once with no pause.
						if(isAction){
							Util.logInfo("Perform AI [" + i + "]");
							String aiAction = aiProp.getProperty("AI.ACT." + i);
							if(aiAction == null){
								// A judge without a matching AI.ACT.n also ends the scan, so later
								// rules are not tried in this pass.
								break;
							}
							String[] aiActCmd = aiAction.trim().replaceAll(" +"," ").split(" ");
							try{
								if(cachedAIprogram.get(aiActCmd[0]) == null){
									cachedAIprogram.put(aiActCmd[0], Class.forName(aiActCmd[0]).newInstance());
								}
								((IaiAction)cachedAIprogram.get(aiActCmd[0])).onAction(Sprite.this, aiActCmd);
							}catch(Exception e){
								Util.logError("Fail to perform AI action [" + aiActCmd[0] + "]",e);
								continue;
							}

							// This loop spins until isInAction() returns false, that is, until the
							// sprite stands and no perform animation is showing. Only then does the
							// pass end and the rule scan restart from AI.1.
							while (isInAction()) { // find what program waiting for
								/* u can not add any other code here */
							}
							break;
						}
					}
				}
				// Cleared on exit so a later executeAI can start a new thread.
				aiExcutingThread = null;
			}
		};

		// The flag is set before start so the thread's loop is entered on its first test.
		this.isAIing = true;
		this.aiExcutingThread.start();
	}

	public void stopAI() {
		// The thread tests this flag only before each full scan, so a scan under way, including
		// its wait on isInAction, finishes first.
		this.isAIing = false;
	}
}
