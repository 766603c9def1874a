package bratarex.framework.storyTK.listener;

/**
 * Callback with no arguments, fired when the control loses input focus.
 */
public interface BlurListener 
{
	/**
	 * Call by control,that extended of BlurListener,when the user input blurred.
	 */
	public void onPerform();
}
