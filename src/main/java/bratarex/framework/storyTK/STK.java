package bratarex.framework.storyTK;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.control.Button;
import bratarex.framework.storyTK.tmpl.OperationalControl;

/**
 * This class is the main class of StoryToolKit
 * 
 */
public abstract class STK extends Activity {

	/* Inner data. */
	private boolean isStarted = false;

	private PowerManager.WakeLock wakeLock = null;

	static SurfaceHolder videoViewHolder = null;

	ArrayList<Integer> keysPressed = new ArrayList<Integer>();

	AbsoluteLayout layout = null;
	SurfaceView videoView = null;
	Handler videoViewHandler = null;

	static int touchRelaX = 0;
	static int touchRelaY = 0;

	/**
	 * Will be called when game present.
	 * <p>
	 * You should initialize some params here before starting. Cannot access to
	 * the game environment here.
	 * <p>
	 * Also, you can add SysControl to overlay Layer in this method.
	 */
	protected abstract void init();

	/**
	 * Will be called when game present.
	 * <p>
	 * Your program will run in a new thread. Full access to the game
	 * environment is permitted.
	 * <p>
	 * Your works like add scenes and controllers are done here.
	 */
	protected abstract void perform();

	/**
	 * Decides whether the game may exit. You may store data or values here.
	 * 
	 * @return Permit exit or not.
	 */
	public boolean onExit() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.FULL_WAKE_LOCK,
							"StoryToolKitLock");
		} catch (Exception e) {
		}

		if (Util.isVideoEnable()) {
			videoViewHandler = new Handler();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		init();

		Arena.drawSourceRect = new Rect(0, 0, Util.getGameWidth(),
				Util.getGameHeight());

		// Update screen style.
		if (Util.getScreenDirection() == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The activity is being rotated to portrait and will start again, as below.
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				return;
			}
		} else {
			// Is still portrait.
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// The activity is being rotated to landscape and will start again; stopping here
				// keeps the arena, video and game thread from being built twice.
				return;
			}
		}

		// Hide status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before setContentView below, since window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* Create arena and system controller layer. */
		layout = new AbsoluteLayout(this);
		setContentView(layout);
		layout.addView(new Arena(this));

		if (Util.isVideoEnable()) {
			// Set up video.
			videoView = new SurfaceView(this) {
				@Override
				protected void onMeasure(int widthMeasureSpec,
						int heightMeasureSpec) {
					// Keeps whatever size the layout params give, so the switch in surfaceChanged
					// alone decides the video's size and place.
					setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
							MeasureSpec.getSize(heightMeasureSpec));
				}
			};
			layout.addView(videoView);
			videoViewHolder = videoView.getHolder();
			videoViewHolder.addCallback(new SurfaceHolder.Callback() {

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
					switch (Util.getDisplayMode()) {
					case STRETCH:
						videoView.setLayoutParams(new AbsoluteLayout.LayoutParams(
								width, height, 0, 0));
						videoViewHolder.setFixedSize(width, height);
						break;
					case ORIGINAL:
						// Centres the video at game size; if the surface is smaller than the game,
						// the offsets go negative and the video is clipped.
						videoView.setLayoutParams(new AbsoluteLayout.LayoutParams(
								Util.getGameWidth(), Util.getGameHeight(),
								(width - Util.getGameWidth()) / 2,
								(height - Util.getGameHeight()) / 2));
						break;
					case ZOOM:
						int distWidth = width;
						int distHeight = height;
						int x = 0;
						int y = 0;
						// Compares aspect ratios in float. For a 1280x720 surface and an 800x600
						// game, 1.78 > 1.33, so width shrinks to 960 and x becomes 160.
						if ((float) distWidth / distHeight > (float) Util
								.getGameWidth() / Util.getGameHeight()) {
							// Will shrink horizonal part.
							distWidth = (int) ((float) distHeight
									* Util.getGameWidth() / Util.getGameHeight());
							// The offset uses the arena's width rather than the surface width, so
							// both must match for the video to be centred.
							x = (Arena.getInstance().getWidth() - distWidth) / 2;
						} else {
							// Will shrink vertical part.
							distHeight = (int) ((float) distWidth
									* Util.getGameHeight() / Util
									.getGameWidth());
							y = (Arena.getInstance().getHeight() - distHeight) / 2;
						}
						videoView.setLayoutParams(new AbsoluteLayout.LayoutParams(
								distWidth, distHeight, x, y));
						break;
					default:
						break;
					}
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
				}

			});

			videoViewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			videoView.setVisibility(View.INVISIBLE);

			(new Thread() {
				public void run() {
					Arena.videoPlayer = new MediaPlayer();
					// Retry attaching the display a few times until the surface is ready.
					for (int i = 0; i < 3; i++) {
						try {
							Arena.videoPlayer.setDisplay(videoViewHolder);
							break;
						} catch (Exception e) {
							synchronized (this) {
								try {
									sleep(1000);
								} catch (Exception ee) {
								}
								continue;
							}
						}
					}
					Arena.videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					Arena.videoPlayer
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									Util.logInfo("Video start.");
									Arena.videoPlayer.start();
								}
							});
				}
			}).start();
		}

		// Add stored system controllers.
		for (int i = 0; i < Util.getSysControls().size(); i++) {
			layout.addView((View) Util.getSysControls().get(i));
		}

		(new Thread() {
			public void run() {
				/* First we should initialize the game. */
				while (!Arena.isInit) {
					// Waiting here for arena has been initialized.
				}

				// Initialize a scene and start game loop.
				Arena.setScene(new Scene());
				Arena.start();

				// perform() runs on this worker thread, after the default scene is set and the
				// game loop has started.
				perform();
			}
		}).start();

		// Set only after a full start; the early return for rotation leaves it false, so onStop
		// does not shut down then.
		isStarted = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			wakeLock.acquire();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			wakeLock.release();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isStarted) {
			Arena.shutdown();
			// Stopping a started game ends the whole process; the next launch starts over from
			// onCreate.
			System.exit(0);
		}
	}

	@Override
	public final boolean onKeyDown(final int keyCode, KeyEvent event) {
		// Any key press ends a playing movie.
		Arena.moviePlaying = false;

		// Filter keys pressed by continuously.
		if (keysPressed.contains(keyCode)) {
			// A key already held is not dispatched again; the thread started on the first press
			// keeps sending long presses.
			return true;
		}
		// Holds at most three keys; the oldest is dropped, which also ends its long-press thread.
		if (keysPressed.size() == 3) {
			keysPressed.remove(0);
		}
		keysPressed.add(keyCode);

		Util.logInfo("Key [" + keyCode + "] down");

		// Invoke onKeyDown immediately when pressed, on this thread, so its result is the one
		// returned.
		final boolean result = onKeyDown(keyCode);
		(new Thread() {
			public void run() {
				// Invoke onKeyLongPress while continuously pressing this key.
				// Will stop invoking until release.
				synchronized (this) {
					while (keysPressed.contains(keyCode)) {
						onKeyLongPress(keyCode);
						try {
							// Repeats once per frame; for a max FPS of 30 this sleeps 33 ms.
							sleep(1000 / Util.getMaxFPS());
						} catch (Exception e) {
						}
					}
				}
			}
		}).start();
		return result;
	}

	@Override
	public boolean onKeyUp(final int keyCode, KeyEvent event) {
		// Removing the key ends the long-press loop of the thread started in onKeyDown.
		keysPressed.remove((Integer) keyCode);

		Util.logInfo("Key [" + keyCode + "] up");

		(new Thread() {
			public void run() {
				onKeyUp(keyCode);
			}
		}).start();
		return false;
	}

	void removePressedKey(int key) {
		keysPressed.remove((Integer) key);
	}

	private boolean onKeyDown(final int keyCode) {
		if (Arena.refuseList.size() > 0) {
			StringBuilder msg = new StringBuilder("Input being refused by ");
			for (int i = 0; i < Arena.refuseList.size(); i++) {
				msg.append("\n[" + Arena.refuseList.get(i) + "] ");
			}
			Util.logInfo(msg.toString());
			msg.delete(0, msg.length());
			msg = null;

			// Refused input on key down returns false, while onKeyUp returns true for the same
			// case.
			return false;
		}

		Scene scene = Arena.getScene();
		if (scene == null) {
			return false;
		}
		Panel panel = scene.getPanel();
		if (panel != null) {
			// dispatch event to panel first;
			return panel.onKeyDown(keyCode);
		} else {
			return scene.onKeyDown(keyCode);
		}
	}

	private boolean onKeyLongPress(final int keyCode) {
		if (Arena.refuseList.size() > 0) {
			StringBuilder msg = new StringBuilder("Input being refused by ");
			for (int i = 0; i < Arena.refuseList.size(); i++) {
				msg.append("\n[" + Arena.refuseList.get(i) + "] ");
			}
			Util.logInfo(msg.toString());
			msg.delete(0, msg.length());
			msg = null;

			return false;
		}

		Scene scene = Arena.getScene();
		if (scene == null) {
			return false;
		}
		Panel panel = scene.getPanel();
		if (panel != null) {
			// dispatch event to panel first;
			return panel.onKeyLongPress(keyCode);
		} else {
			return scene.onKeyLongPress(keyCode);
		}
	}

	private boolean onKeyUp(final int keyCode) {
		if (Arena.refuseList.size() > 0) {
			StringBuilder msg = new StringBuilder("Input being refused by ");
			for (int i = 0; i < Arena.refuseList.size(); i++) {
				msg.append("\n[" + Arena.refuseList.get(i) + "] ");
			}
			Util.logInfo(msg.toString());
			msg.delete(0, msg.length());
			msg = null;

			return true;
		}

		Scene scene = Arena.getScene();
		if (scene == null) {
			return false;
		}
		Panel panel = scene.getPanel();
		if (panel != null) {
			// dispatch event to panel first;
			panel.onKeyUp(keyCode);
		} else {
			scene.onKeyUp(keyCode);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (Arena.getScene() == null) {
			return false;
		}

		// Absolute X,Y
		final int x = (int) event.getX() + touchRelaX;
		final int y = (int) event.getY() + touchRelaY;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Util.logInfo("Touch screen on [" + x + "," + y + "].");
			// While a movie plays, down and move are swallowed; the next up ends the movie and is
			// swallowed too.
			if (Arena.moviePlaying) {
				return true;
			}
			onScreenDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Arena.moviePlaying) {
				return true;
			}
			onScreenMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
			if (Arena.moviePlaying) {
				Arena.moviePlaying = false;
				return true;
			}
			(new Thread() {
				public void run() {
					onScreenUp(x, y);
				}
			}).start();
			break;
		}

		return true;
	}

	private boolean onScreenDown(final int x, final int y) {
		if (Arena.refuseList.size() > 0) {
			StringBuilder msg = new StringBuilder("Input being refused by ");
			for (int i = 0; i < Arena.refuseList.size(); i++) {
				msg.append("[" + Arena.refuseList.get(i) + "] ");
			}
			Util.logInfo(msg.toString());
			msg.delete(0, msg.length());
			msg = null;

			return true;
		}

		ArrayList<OperationalControl> ctrls = Arena.getScene()
				.getOperationalControls();
		// Controls are walked from last to first, so the top control gets the touch first and can
		// stop the rest by returning true.
		for (int i = ctrls.size() - 1; i > -1; i--) {
			if (ctrls.get(i).onTouch(x, y)) {
				// A Button that takes the touch and has a key code also sends that key's down
				// event; -1 means no key.
				if (ctrls.get(i) instanceof Button) {
					int keyCode = ((Button) ctrls.get(i)).getKeyCode();
					if (keyCode != -1)
						onKeyDown(keyCode);
				}
				break;
			}
		}

		// The scene gets raw touches only when it has no operational controls at all.
		if (Arena.getScene().getOperationalControls().size() == 0) {
			Arena.getScene().onUserTouchScreen(x, y);
		}

		return true;
	}

	private boolean onScreenUp(final int x, final int y) {
		Util.logInfo("Release screen on [" + x + "," + y + "].");
		if (Arena.refuseList.size() > 0) {
			StringBuilder msg = new StringBuilder("Input being refused by ");
			for (int i = 0; i < Arena.refuseList.size(); i++) {
				msg.append("[" + Arena.refuseList.get(i) + "] ");
			}
			Util.logInfo(msg.toString());
			msg.delete(0, msg.length());
			msg = null;

			return true;
		}

		ArrayList<OperationalControl> ctrls = Arena.getScene()
				.getOperationalControls();
		for (int i = ctrls.size() - 1; i > -1; i--) {
			if (ctrls.get(i).onRelease(x, y)) {
				break;
			}
		}

		if (Arena.getScene().getOperationalControls().size() == 0) {
			Arena.getScene().onUserReleaseScreen(x, y);
		}

		return true;
	}

	private synchronized boolean onScreenMove(final int x, final int y) {
		if (Arena.refuseList.size() > 0) {
			StringBuilder msg = new StringBuilder("Input being refused by ");
			for (int i = 0; i < Arena.refuseList.size(); i++) {
				msg.append("[" + Arena.refuseList.get(i) + "] ");
			}
			Util.logInfo(msg.toString());
			msg.delete(0, msg.length());
			msg = null;

			return false;
		}

		ArrayList<OperationalControl> ctrls = Arena.getScene()
				.getOperationalControls();
		for (int i = ctrls.size() - 1; i > -1; i--) {
			final OperationalControl ctrl = ctrls.get(i);
			// Only controls pressed down are dragged, each on a new thread for every move event.
			if (ctrl.getStatus() == OperationalControl.Status.DOWN) {
				(new Thread() {
					public void run() {
						ctrl.onDrag(x, y);
					}
				}).start();
			}
		}

		if (Arena.getScene().getOperationalControls().size() == 0) {
			Arena.getScene().onUserMoveScreen(x, y);
		}

		return true;
	}

}
