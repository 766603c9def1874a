package bratarex.framework.storyTK.basic;

/**
 * Values match the Android key event codes; RETURN and CANCEL share the back key code 4.
 */
public class KeyCode {

	/**
	 * Enter key
	 */
	public static final int ENTER = 66;

	/**
	 * Back key
	 */
	public static final int RETURN = 4;

	/**
	 * Back key
	 */
	public static final int CANCEL = 4;

	/**
	 * Show the context menu for the current focus.
	 */
	public static final int MENU = 82 ;

	/**
	 * Move left
	 */
	public static final int LEFT = 21;

	/**
	 * Move right
	 */
	public static final int RIGHT = 22;

	/**
	 * Move up
	 */
	public static final int UP = 19;

	/**
	 * Move down
	 */
	public static final int DOWN = 20;

	/**
	 * Space key
	 */
	public static final int SPACE = 62;

}
