/*
 * Runs a single static game screen on a SurfaceView. A logic thread asks the current Scene to
 * paint each frame into threadDrawable and copies it into completedDrawable, while a render thread
 * posts completedDrawable to the surface, stretched to the view when fixed drawing is on. The
 * constructor must run first, since it records the instance, holder and STK container and sets
 * threadRunning; the first surfaceChanged then sizes both buffers, and start launches the threads.
 * Looping background music, one video player whose flag parks the logic thread, scene switching,
 * named input blocks and save and load share this static state.
 */
package bratarex.framework.storyTK;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

import bratarex.framework.storyTK.basic.Config;
import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.basic.Util;

@SuppressLint("ViewConstructor")
public final class Arena extends SurfaceView {

	/**
	 * Set by the constructor, so it is null until an Arena has been built; Panel and the debug
	 * overlay read view sizes from it.
	 */
	private static Arena instance = null;

	public static Arena getInstance() {
		return instance;
	}

	/**
	 * 获取引擎容器
	 * 
	 * @return STK
	 */
	public static STK getContainer() {
		return iContext;
	}

	private static String msg = "[null]";
	/**
	 * 显示线程
	 */
	private static Canvas mainCanvas = null;
	/**
	 * 主线程用于线程同步的控制变量
	 */
	private static boolean showLock = false;
	private static SurfaceHolder holder = null;

	/**
	 * Back buffer the scene paints into. Both buffers start at 1x1, and surfaceChanged replaces
	 * them with buffers of the view size or the maximum supported size.
	 */
	private static DrawableHelper threadDrawable = new DrawableHelper(1, 1);
	/**
	 * Front buffer holding the last finished frame; the render thread and drawGameScreen read it.
	 */
	private static DrawableHelper completedDrawable = new DrawableHelper(1, 1);

	/**
	 * 当前绘图的剧幕
	 */
	private static Scene scene = null;
	/**
	 * 剧幕管理器
	 */
	private static STK iContext = null;
	/**
	 * 播放音乐的对象，用于获取播放时间等相关,可空
	 */
	private static MediaPlayer musicPlayer = null;
	/**
	 * 线程是否运行中的标志
	 */
	private static volatile boolean threadRunning = false;

	/**
	 * 接收缩放比例的Rect对象
	 */
	static Rect drawSourceRect = null;
	/**
	 * Filled once by surfaceChanged from the computed offset and size of the drawing area.
	 */
	static Rect drawDestRect = null;
	/**
	 * 播放视频的对象，用于获取播放时间等相关,可空 <br />
	 */
	static MediaPlayer videoPlayer = null;

	/**
	 * 阻止对应标示名称的管理器的输入
	 * 
	 * @param tag
	 *            标示名称
	 * @param isRefuse
	 *            是否对应标示名称的输入(true 阻止)
	 */
	public static void refuseInput(String tag, boolean isRefuse) {
		// Each tag is kept at most once, so a repeated block needs only one release; releasing a
		// tag that is not held does nothing.
		if (isRefuse && !refuseList.contains(tag)) {
			refuseList.add(tag);
		} else if (!isRefuse && refuseList.contains(tag)) {
			refuseList.remove(tag);
		}
	}

	/**
	 * 当前播放音乐的路径
	 */
	private static String musicPath = null;
	/**
	 * The thread that creates the player of the last playMusic call.
	 */
	private static Thread musicThread = null;

	/**
	 * 播放指定路径的音乐文件
	 * 
	 * @param path
	 *            音乐文件相对于assets目录的绝对路径
	 */
	public static synchronized void playMusic(String path) {
		// A player that an earlier call is still creating is made first, so that it is stopped
		// below and only one track plays.
		try {
			// On the first call there is no earlier thread and the join throws, which the empty
			// catch absorbs.
			musicThread.join();
		} catch (Exception e) {
		}
		// verifyFilePath yields null when no file is found; the method then returns before the
		// stop below, so the current track keeps playing.
		musicPath = Util.verifyFilePath(path);
		if (musicPath == null) {
			Util.logError("Fail to locate music file.", null);
			return;
		}

		try {// 尝试停止播放并对播放对象进行释放
			// With no player yet, musicPlayer is null and the throw is absorbed, so the reference
			// is simply cleared below.
			musicPlayer.stop();
			musicPlayer.release();
		} catch (Exception e) {
		}
		musicPlayer = null;

		// 没有找到有效的音乐文件
		if (musicPath == null && musicPlayer != null) {
			return;
		}

		// Player creation and prepare run off the caller thread; musicPlayer stays null until this
		// thread assigns it, and the next playMusic or stopMusic waits for it.
		musicThread = new Thread() {
			@Override
			public void run() {
				// Paths starting with a slash are opened as device files by URI; any other path is
				// an asset reached through a file descriptor with its offset and length.
				if (musicPath.startsWith("/")) {
					musicPlayer = MediaPlayer.create(iContext,
							Uri.parse(musicPath));
					// create gives null for a file that can not be played.
					if (musicPlayer == null) {
						Util.logError("Fail to play music [" + musicPath + "].", null);
						return;
					}
					musicPlayer.setLooping(true);
					musicPlayer.start();
				} else {
					musicPlayer = new MediaPlayer();
					AssetFileDescriptor fd = Util.openInnerDescriptor(musicPath);
					try {
						musicPlayer
								.setDataSource(fd.getFileDescriptor(),
										fd.getStartOffset(), fd.getLength());
						musicPlayer.prepare();
						fd.close();
					} catch (Exception e) {
						Util.logError("Fail to pley music [" + musicPath + "].", e);
						// A player that is not prepared can not start.
						musicPlayer.release();
						musicPlayer = null;
						return;
					}
					// Looping is set after prepare, so the track repeats until stopMusic or the
					// next playMusic releases it.
					musicPlayer.setLooping(true);
					musicPlayer.start();
				}
			}
		};
		musicThread.start();
	}

	/**
	 * 停止播放音乐
	 */
	public static synchronized void stopMusic() {
		// A player that playMusic is still creating is stopped too.
		try {
			musicThread.join();
		} catch (Exception e) {
		}
		// With musicPath cleared, a later save stores a null music path.
		musicPath = null;
		if (musicPlayer != null) {
			try {
				musicPlayer.stop();
				musicPlayer.release();
				musicPlayer = null;
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * 播放视频文件
	 * 
	 * @param moviePath
	 *            视频文件相对于assets目录的绝对路径
	 */
	public static void playMovie(String moviePath) {
		if (!Util.isVideoEnable()) {
			Util.logError("Video function being disabled.", null);
			return;
		}
		moviePath = Util.verifyFilePath(moviePath);
		if (moviePath == null) {
			moviePlaying = false;
			return;
		}
		// Visibility changes go through the container's handler rather than being made on the
		// calling thread.
		iContext.videoViewHandler.post(addVideoViewRunnable);
		try {
			// A player that played a movie before must go back to its idle state first.
			videoPlayer.reset();
			// Device paths go straight to setDataSource; asset paths use the asset descriptor's
			// offset and length, since an asset may sit inside the package file.
			if(moviePath.startsWith("/")){
				videoPlayer.setDataSource(moviePath);
			}else{
				AssetFileDescriptor fd = Util.openInnerDescriptor(moviePath);
				videoPlayer.setDataSource(fd.getFileDescriptor(),
						fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			// moviePlaying is set before prepare so the logic thread parks and the render thread
			// clears the surface to let the video show.
			moviePlaying = true;
			videoPlayer.prepare();

			// Duration is in milliseconds; the watcher thread below compares the playback position
			// against it.
			final int duration = videoPlayer.getDuration();
			Util.logInfo("Video duration: " + duration);
			new Thread() {
				@Override
				public void run() {
					// Busy-polls the position until it reaches the duration or moviePlaying is
					// cleared elsewhere, such as by shutdown or a key press; either exit stops
					// playback and hides the video view.
					while (videoPlayer.getCurrentPosition() < duration) {
						if (!moviePlaying) {
							break;
						}
					}
					Util.logInfo("Video completed.");
					moviePlaying = false;
					videoPlayer.stop();
					iContext.videoViewHandler.post(removeVideoViewRunnable);
				}
			}.start();
		} catch (Exception ex) {
			Util.logError("Video error code " + ex.getStackTrace()[0].getLineNumber()
					+ ", " + ex.getMessage(), ex);
			// On failure the flag is cleared first so the logic thread resumes building frames,
			// then the player is stopped and the view hidden.
			moviePlaying = false;
			videoPlayer.stop();
			iContext.videoViewHandler.post(removeVideoViewRunnable);
		}
	}
	
	/**
	 * Posted through videoViewHandler; both runnables are shared instances, so repeated posts set
	 * the same visibility again.
	 */
	private static Runnable addVideoViewRunnable = new Runnable() {
		@Override
		public void run() {
			iContext.videoView.setVisibility(View.VISIBLE);
		}
	};

	private static Runnable removeVideoViewRunnable = new Runnable() {
		@Override
		public void run() {
			iContext.videoView.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * 是否在播放视频的标识
	 */
	static volatile boolean moviePlaying = false;
	/**
	 * 检查是否在播放视频
	 * 
	 * @return boolean 返回true表示正在播放视频，否则false
	 */
	public static boolean isMoviePlaying() {
		return moviePlaying;
	}

	/**
	 * 设置需要绘图的剧幕，同时销毁掉当前剧幕(不替换剧幕请设为null)
	 * 
	 * @param newScene
	 *            新剧幕对象
	 */
	public static void setScene(Scene newScene) {
		// A null scene is only logged, and the current scene keeps running.
		if (newScene == null) {
			Util.logError("New scene could not be null.", null);
			return;
		}
		if (Arena.scene != null) {
			// The old scene is destroyed before the swap, and the new one is told it is loaded
			// only after it becomes current, so getScene inside onLoadSceneCompleted already
			// returns it.
			scene.destroy();
		}
		scene = newScene;
		scene.onLoadSceneCompleted();
	}

	/**
	 * 获得当前剧幕对象
	 * 
	 * @return Scene
	 */
	public static Scene getScene() {
		return scene;
	}

	/**
	 * 设置调试模式下显示在屏幕上的信息
	 * 
	 * @param message
	 */
	public static void setMessage(String message) {
		// Null is stored as the text [null], so the debug overlay has a string to print.
		Arena.msg = (message == null) ? "[null]" : message;
	}

	/**
	 * 获取当前信息内容
	 * 
	 * @return String
	 */
	public static String getMessage() {
		return Arena.msg;
	}

	/**
	 * 获取当前按下的按键数据<br />
	 * <p>
	 * 此方法直接返回手机键盘按键码的集合的引用，需要使用锁定同步来进行集合的相关操作
	 * </p>
	 * 
	 * @return ArrayList<Integer>
	 */
	public static ArrayList<Integer> getPressedKeys() {
		// Returns the container's live list rather than a copy; callers must synchronize on it
		// while using it.
		return iContext.keysPressed;
	}

	/**
	 * 删除指定键盘按键码
	 * 
	 * @param keyCode
	 *            键盘按键码
	 */
	public static void removePressedKey(int keyCode) {
		iContext.removePressedKey(keyCode);
	}

	/**
	 * Start of the current one-second window for the debug FPS count.
	 */
	private static long startTimeMillis4Second;
	private static int currentFPS = 0;
	/**
	 * Frames to pause, written by stop and cleared by the logic thread once it has slept; volatile
	 * so the busy wait in stop sees the reset.
	 */
	private static volatile int sleepFrame = 0;
	/**
	 * The logic and render threads of the game loop.
	 */
	private static Thread logicThread = null;
	private static Thread renderThread = null;

	/**
	 * 引擎余下的帧数停止刷新(帧频率为{@link bratarex.framework.storyTK.basic.Util#getMaxFPS()})
	 * 
	 * @param frame
	 *            停止的帧数,当参数小于等于0时，将停止下一帧
	 */
	public static void stop(int frame) {
		// Zero or negative becomes 1. The caller spins until the logic thread has slept sleepFrame
		// * 1000 / maxFPS ms and reset the field, e.g. 30 frames at 30 FPS is 1000 ms. Only the
		// logic thread resets it, so calling this from the logic thread would spin forever.
		sleepFrame = (frame > 0) ? frame : 1;
		while (sleepFrame > 0) {
			// 停止流程
		}
	}

	/**
	 * 开始画面控制多线程逻辑
	 */
	static void start() {
		// threadRunning is set by the constructor and cleared by shutdown, so start does nothing
		// once shutdown has run.
		if (threadRunning == false) {
			Util.logError("Arena already shutdown.", null);
			return;
		}
		final long startTime = System.currentTimeMillis();
		logicThread = new Thread() {
			@Override
			public void run() {
				long prepareFrameStartTime = 0;
				long prepareFrameDuration = 0;
				long drawFrameDuration = 0;
				int i = 0;
				int fontHeight = Util.getGlobalFontSize();
				while (threadRunning) {
					prepareFrameStartTime = System.currentTimeMillis();

					// Each frame starts from the background color, so the scene paints over a
					// cleared buffer.
					threadDrawable.drawColor(Util.getBackgroundColor());
					scene.createFrame(threadDrawable);

					if (Util.isDebug()) {
						// 每隔1秒重新记录FPS及准备时间
						if (prepareFrameStartTime - startTimeMillis4Second > 1000) {
							currentFPS = i;
							i = 0;
							startTimeMillis4Second = System.currentTimeMillis();
							prepareFrameDuration = System.currentTimeMillis()
									- prepareFrameStartTime;
						}
						threadDrawable.setForeColor(Util
								.getInverseColorValue(Util.getBackgroundColor()));
						threadDrawable.drawString("Screen Size: "
								+ instance.getWidth() + "x"
								+ instance.getHeight(), 0, 0);
						threadDrawable.drawString("Game Size: "
								+ Util.getGameWidth() + "x"
								+ Util.getGameHeight(), 0, fontHeight);
						threadDrawable.drawString("Refresh: " + currentFPS
								+ " FPS", 0, fontHeight * 2);
						threadDrawable.drawString("Game Time: "
								+ (System.currentTimeMillis() - startTime)
								+ " ms", 0, fontHeight * 3);
						threadDrawable.drawString("Back Local: "
								+ scene.getBackgroundLocation_X()
								+ ","
								+ scene.getBackgroundLocation_Y(), 0,
								fontHeight * 4);
						threadDrawable.drawString("Prepare Duration: "
								+ prepareFrameDuration + " ms", 0,
								fontHeight * 5);
						threadDrawable.drawString("Draw Duration: "
								+ drawFrameDuration + " ms", 0, fontHeight * 6);
						threadDrawable.drawString("Message: " + msg, 0,
								fontHeight * 7);
					} else {
						// Without debug the counter is held at 1; it is read only in debug mode.
						i = 1;
					}

					// showLock is raised while the finished frame is copied, and the render thread
					// skips locking the surface while it is set. The copy is placed at the offset
					// that surfaceChanged stored in STK.
					showLock = true;
					completedDrawable.drawImage(threadDrawable,
							STK.touchRelaX, STK.touchRelaY);
					showLock = false;

					// This holds only on the frame whose window was just reset, because
					// startTimeMillis4Second was set after prepareFrameStartTime; the draw time is
					// then the total elapsed minus the prepare time.
					if (Util.isDebug() && prepareFrameStartTime <= startTimeMillis4Second) {
						drawFrameDuration = System.currentTimeMillis()
								- prepareFrameStartTime - prepareFrameDuration;
					}

					synchronized (this) {

						// Frame budget minus the time spent so far: at 30 FPS the budget is 33 ms,
						// so a 10 ms frame sleeps 23 ms, and an overrun is clamped to 1 ms so the
						// loop still yields.
						long frameLong = 1000 / Util.getMaxFPS()
								- System.currentTimeMillis()
								+ prepareFrameStartTime;
						if (frameLong < 1) {
							frameLong = 1;
						}
						try {
							// A pending stop sleeps the requested frames instead, then clears
							// sleepFrame, which releases the caller of stop.
							if (sleepFrame > 0) {
								Thread.sleep(sleepFrame * 1000
										/ Util.getMaxFPS());
								sleepFrame = 0;
							} else {
								Thread.sleep(frameLong);
							}
							// While a movie plays, the logic thread checks again once per frame
							// interval and builds no frames.
							while (moviePlaying) {
								Thread.sleep(1000 / Util.getMaxFPS());
							}
						} catch (Exception ex) {
							Util.logError("Error in thread.", ex);
						}
						i++;
					}
				}
				// After threadRunning falls, the logic thread destroys the scene and clears the
				// reference.
				scene.destroy();
				scene = null;
				Util.logInfo("Arena stopped.");
			}
		};
		logicThread.start();

		renderThread = new Thread() {
			@Override
			public void run() {
				Paint mainPaint = new Paint();
				while (threadRunning) {
					// The render loop has no sleep of its own and keeps looping as long as
					// threadRunning holds.
					if (showLock == false) {
						// lockCanvas gives null when the surface is not ready, and then nothing is
						// drawn or posted.
						mainCanvas = holder.lockCanvas();
						if (mainCanvas != null) {
							// During a movie the canvas is cleared to transparent with color 0 and
							// DST_IN, letting the video view behind the translucent surface show
							// through.
							if (moviePlaying) {
								// 视频正在播放
								mainCanvas.drawColor(0, PorterDuff.Mode.DST_IN);
							} else {
								// Fixed drawing stretches the whole buffer onto the view;
								// otherwise the buffer is drawn unscaled at the origin.
								if (Config.isFixedDraw()) {
									mainCanvas.drawBitmap(
											completedDrawable.getSource(),
											new Rect(0, 0,
													completedDrawable.getWidth(),
													completedDrawable
															.getHeight()),
											new Rect(0, 0, instance.getWidth(),
													instance.getHeight()),
											mainPaint);
								} else {
									mainCanvas.drawBitmap(
											completedDrawable.getSource(), 0,
											0, mainPaint);
								}
							}
						}
						if (mainCanvas != null) {
							holder.unlockCanvasAndPost(mainCanvas);
						}
					}
				}
			}
		};
		renderThread.start();

		Util.logInfo("Arena started.");
	}

	/**
	 * 停止当前程序执行
	 */
	public static void shutdown() {
		// onExit lets the container veto shutdown; when it returns false nothing changes.
		if (iContext.onExit()) {
			// Clearing moviePlaying first lets a logic thread parked in its movie loop end, so the
			// join below can finish.
			moviePlaying = false;
			threadRunning = false;

			if (Arena.scene != null) {
				try {
					scene.closeAllPanel();
					scene.destroy();
				} catch (Exception ex) {
				}
			}

			// The frame buffers are released only once both loops have ended, so neither draws
			// into or blits a released buffer.
			try {
				logicThread.join();
				renderThread.join();
			} catch (Exception ex) {
			}

			if (threadDrawable != null) {
				try {
					threadDrawable.destroy();
				} catch (Exception ex) {
				}
			}

			if (completedDrawable != null) {
				try {
					completedDrawable.destroy();
				} catch (Exception ex) {
				}
			}

			iContext.finish();
		}
	}

	/**
	 * 保存Arena、Scene、Control的数据
	 * 
	 * @param storeMgr
	 *            StoreMgr 保存数据的管理器
	 */
	public static void save(StoreMgr storeMgr) {
		// Nothing is saved without a current scene.
		if (scene == null) {
			return;
		}
		refuseInput("Arena.save", true);
		Util.logInfo("Start to save");
		// Only the music path and the scene class name are written here; everything else comes
		// from the scene's own storeValue.
		storeMgr.setValue("ARENA.MUSIC", musicPath);
		storeMgr.setValue("ARENA.SCENE", scene.getClass().getName());
		
		scene.storeValue(storeMgr);
		
		Util.logInfo("Save completed");
		refuseInput("Arena.save", false);
	}

	/**
	 * 回复Arena、Scene、Control的数据
	 * 
	 * @param storeMgr
	 *            StoreMgr 保存数据的管理器
	 */
	public static void load(StoreMgr storeMgr) {
		refuseInput("Arena.load", true);
		Util.logInfo("Start to load");
		
		// Music is restarted from the saved path before the scene is rebuilt.
		playMusic(storeMgr.getValue("ARENA.MUSIC"));

		// The scene class is built by reflection and needs an accessible no-argument constructor;
		// any failure is logged and leaves the current scene in place.
		try {
			// 数据在这里并没有执行恢复
			Scene scene = (Scene) Class.forName(
					storeMgr.getValue("ARENA.SCENE")).newInstance();
			// 切换到恢复的剧幕，恢复的组件会加入到当前剧幕中
			setScene(scene);
			// 在这里执行到Scene级别的数据覆盖
			scene.restoreValue(storeMgr);
		} catch (Exception ex) {
			Util.logError("Fail to load game status.", ex);
		}

		// Released even when restoring failed, since the catch covers the whole restore.
		refuseInput("Arena.load", false);
	}

	/**
	 * Must be built before start, getContainer, music, video or Panel sizing are used, because it
	 * fills the shared static fields.
	 */
	Arena(STK context) {
		super(context);
		instance = this;
		holder = getHolder();
		// A translucent surface lets the video view behind it show once the canvas is cleared
		// during playback.
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				// 初始化只进行一次
				if (Arena.isInit) {
					return;
				}
				// With any other display mode, the drawing area is the whole view at 0,0.
				int x = 0, y = 0, distWidth = getWidth(), distHeight = getHeight();
				switch (Util.getDisplayMode()) {
				case ORIGINAL:
					// ORIGINAL centers the game at its own size, e.g. a 1280x720 view with an
					// 800x480 game gives x 240 and y 120.
					x = (getWidth() - Util.getGameWidth()) / 2;
					distWidth = Util.getGameWidth();
					y = (getHeight() - Util.getGameHeight()) / 2;
					distHeight = Util.getGameHeight();
					break;
				case ZOOM: {
					// ZOOM keeps the game's aspect ratio: for a 1920x1080 view and an 800x480
					// game, 1.78 exceeds 1.67, so the width becomes 1080*800/480 = 1800 and x =
					// 60; a taller screen fits the width instead.
					if ((float) distWidth / distHeight > (float) Util
							.getGameWidth() / Util.getGameHeight()) {// 实际屏幕为宽屏
						distWidth = (int) ((float) distHeight
								* Util.getGameWidth() / Util
								.getGameHeight());
						// 绘图区域起始点X为屏幕的合适中点
						x = (getWidth() - distWidth) / 2;
					} else {
						distHeight = (int) ((float) distWidth
								* Util.getGameHeight() / Util
								.getGameWidth());
						// 绘图区域起始点Y为屏幕的合适中点
						y = (getHeight() - distHeight) / 2;
					}
				}
					break;
				default:
					break;
				}

				// 配置缩放目标大小
				Config.dimScreenSize(distWidth, distHeight);

				drawDestRect = new Rect(x, y, distWidth, distHeight);

				// The offset is shared through STK, and the logic thread uses it when copying each
				// frame into completedDrawable.
				STK.touchRelaX = x;
				STK.touchRelaY = y;

				// 定位SV
				setLayoutParams(new AbsoluteLayout.LayoutParams(distWidth, distHeight, x, y));

				Matrix matrix = new Matrix();
				Config.setMatrix(matrix);

				// 创建线程帧图
				if (Config.isFixedDraw()) {
					// Fixed drawing allocates buffers at the maximum supported size, which the
					// render thread stretches to the view; otherwise the buffers match the view.
					threadDrawable = new DrawableHelper(
							Util.getMaxSupportScreenWidth(),
							Util.getMaxSupportScreenHeight());
					completedDrawable = new DrawableHelper(
							Util.getMaxSupportScreenWidth(),
							Util.getMaxSupportScreenHeight());
				} else {
					threadDrawable = new DrawableHelper(getWidth(),
							getHeight());
					completedDrawable = new DrawableHelper(getWidth(),
							getHeight());
				}
				Util.logInfo("Arena [" + x + "," + y + "," + distWidth
						+ "," + distHeight
						+ "] created with ["
						+ Util.getDisplayMode() + "] mode");
				// Set last, so any later surfaceChanged returns early and keeps the first layout
				// and buffers.
				Arena.isInit = true;
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {

			}
		});
		iContext = context;
		threadRunning = true;
	}

	/**
	 * Tags currently blocking input, managed by refuseInput.
	 */
	static ArrayList<String> refuseList = new ArrayList<String>();
	static volatile boolean isInit = false;

	/**
	 * Draws the last finished frame at 0,0 into the given buffer.
	 */
	static void drawGameScreen(DrawableHelper draw) {
		draw.drawImage(completedDrawable, 0, 0);
	}
}
