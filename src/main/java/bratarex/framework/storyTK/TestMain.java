/*
 * Demo game on STK: init sets debug mode, a stretched display, an 800x600 game size and a storage
 * root path, and perform installs a scene that consumes the back key.
 */
package bratarex.framework.storyTK;

import android.os.Environment;
import android.view.KeyEvent;

import bratarex.framework.storyTK.basic.Config;

public class TestMain extends STK {

	@Override
	protected void init() {
		Config.enableDebug();
		Config.setDisplayMode(Config.DisplayMode.STRETCH);
		Config.setGameSize(800, 600);
		Config.setRootPath(Environment.getExternalStorageDirectory().getPath()+"/stk/demo");
	}

	@Override
	protected void perform() {
		// Replaces the blank scene STK sets just before calling perform.
		Arena.setScene(new Scene() {
			@Override
			public boolean onKeyDown(int keyCode) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				return false;
			}
		});
	}

}
