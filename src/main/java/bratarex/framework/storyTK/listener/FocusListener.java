package bratarex.framework.storyTK.listener;

/**
 * Callback with no arguments, fired when the control gains focus.
 */
public interface FocusListener 
{
	/**
	 * Call by control,that extended of FocusListener,when the user focused.
	 */
	public void onPerform();
}
