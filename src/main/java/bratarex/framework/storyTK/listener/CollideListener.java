package bratarex.framework.storyTK.listener;

import java.util.ArrayList;

import bratarex.framework.storyTK.control.Sprite;

/**
 * Two-sided collision callback: one for the sprite that moved, one for each sprite it reached.
 */
public interface CollideListener 
{
	/**
	 * Call by control,this method will return the sprites list that you has collided to.
	 * @param obj
	 */
	public void onCollideTo(ArrayList<Sprite> obj);
	
	/**
	 * Call by control,this method will return the sprite that was collided by.
	 * @param obj
	 */
	public void onBeingCollided(Sprite obj);
}
