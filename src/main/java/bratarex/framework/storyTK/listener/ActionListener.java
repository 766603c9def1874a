package bratarex.framework.storyTK.listener;

/**
 * Callback with no arguments, fired when the control receives user input.
 */
public interface ActionListener
{
	/**
	 * Call by control,that extended of ActionListener,when the user inputted something.
	 */
	public void onPerform();
}
