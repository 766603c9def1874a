package bratarex.framework.storyTK.tmpl;

/**
 * Use for event defind in event manager.
 *
 */
public interface Ievent
{
	/**
	 * Receives any number of string arguments, including none.
	 */
	public void takeAffect(String ...args);
}
