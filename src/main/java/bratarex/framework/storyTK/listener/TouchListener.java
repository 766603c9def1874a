package bratarex.framework.storyTK.listener;

/**
 * Receives touch coordinates; an ArrayControl in touch mode forwards it to its children.
 */
public interface TouchListener 
{
	/**
	 * Call by control,that extended of TouchListener,when the user touched the screen.
	 * Attention: If your ArrayControl is in touch mode,it will recall all the listeners(include the ActionListener) for all child controls.
	 * @param touchX
	 * @param touchY
	 */
	public void onPerform(int touchX,int touchY);
}
