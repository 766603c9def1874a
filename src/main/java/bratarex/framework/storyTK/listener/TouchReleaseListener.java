package bratarex.framework.storyTK.listener;

/**
 * Receives the release coordinates; forwarding to children follows the same rule as TouchListener.
 */
public interface TouchReleaseListener 
{
	/**
	 * Call by control,that extended of TouchReleaseListener,when the user touched the screen and released his finger from the screen.
	 * Attention: If your ArrayControl is in touch mode,it will recall all the listeners(include the ActionListener) for all child controls.
	 * @param touchX
	 * @param touchY
	 */
	public void onPerform(int touchX,int touchY);
}
