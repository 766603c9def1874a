package bratarex.framework.storyTK.listener;

/**
 * Receives the drag offset as integer x and y deltas.
 */
public interface DragListener 
{
	/**
	 * Call by control,that extended of DragListener,when the user drag from screen and console.
	 * @param offsetX
	 * @param offsetY
	 */
	public void onPerform(int offsetX,int offsetY);
}
