package bratarex.framework.storyTK.listener;

import bratarex.framework.storyTK.control.Sprite;
import bratarex.framework.storyTK.tmpl.Hit;

/**
 * onHit goes to the sprite that owns the hit; onBeingHit goes to each target, with the attacker as
 * receiver.
 */
public interface HitListener 
{
	/**
	 * Call by control,this method will return the hit object that was hit the control.
	 * @param obj
	 */
	public void onHit(Hit obj);
	
	/**
	 * Call by control,this method will return the hit object that you are collided to.
	 * @param hit
	 * @param receiver
	 */
	public void onBeingHit(Hit hit,Sprite receiver);
}
