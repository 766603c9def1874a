/*
 * Runs one sprite's attack in two phases linked by isOnAction. takeAction starts the optional
 * frame and track animations, asks the subclass for targets and a track end point, notifies those
 * targets after the set delay on a separate thread, tells the owner's listeners at once and marks
 * the hit active. onDraw, called each frame, draws the animations, lets a moving track hit sprites
 * it reaches, and clears the active flag once no animation plays, which lets the next takeAction
 * run.
 */
package bratarex.framework.storyTK.tmpl;

import java.util.ArrayList;

import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.component.TrackAnimation;
import bratarex.framework.storyTK.control.FrameAnimation;
import bratarex.framework.storyTK.control.Sprite;
import bratarex.framework.storyTK.listener.HitListener;

/**
 * <h1>Hit</h1>
 * <h2>It is alse call: Sprite's skill has damage on the battle.</h2>
 * <br>Your can customize a Hit class by implement this class.
 */
public abstract class Hit extends Component
{	
	public class TargetPoint
	{
		public int x = 0;
		public int y = 0;
		public TargetPoint(int x,int y)
		{
			this.x = x;
			this.y = y;
		}
	}
	
	public Hit(Sprite actOwner)
	{
		this.owner = actOwner;
	}
	
	private Sprite owner = null;
	private long actDelay = 0;
	private TrackAnimation trackAction = null;
	private FrameAnimation frameAction = null;
	private boolean isOnAction = false;
	private boolean destroyed = false;
	
	/**
	 * Runable the action.
	 */
	public void takeAction()
	{
		// Ignored while a previous hit is still active; only onDraw clears the flag.
		if(this.isOnAction)return;
		
		// The target area starts at the owner's location with zero size and takes a frame
		// animation's size, e.g. an owner at (40,60) with a 32x32 frame gives the area
		// (40,60,32,32).
		int hx = owner.location_X;
		int hy = owner.location_Y;
		int hw = 0;
		int hh = 0;
		if(frameAction!=null)
		{
			frameAction.reset();
			frameAction.setLocation(hx, hy);
			hw = frameAction.width;
			hh = frameAction.height;
		}
		
		if(trackAction!=null)
		{
			//如果设置为跟踪目标,则获取跟踪目标坐标;
			TargetPoint tp = this.getHitTargetPoint(owner);
			
			trackAction.reset();
			// Without a target point the track is only reset and an error is logged.
			if(tp!=null)
			{
				trackAction.setLocationTrack(owner.location_X, owner.location_Y, tp.x, tp.y);
			}
			else
			{
				Util.logError("Error hit target because of HitTargetPoint unset", null);
			}
		}
		
		final Sprite[] targets = this.getHitTargetSprites(owner, hx, hy, hw, hh);
		
		if(targets!=null&&targets.length>0)
		{
			// Runs on its own thread so the actDelay sleep does not block the caller; an
			// interrupted sleep just lets the notices go out early.
			new Thread(){
				public void run() 
				{
					synchronized(this)
					{
						try
						{
							Thread.sleep(actDelay);
						}catch(Exception e){}
						
						for(int i=0;i<targets.length;i++)
						{
							ArrayList<HitListener> ls = targets[i].getHitListeners();
					    	for(HitListener l:ls)
					    	 l.onBeingHit(Hit.this,owner);
						}
					}
				}
			}.start();
		}
		
		//添加帧动画到场景
		owner.performAnimation(this.getOwnerPerformentsFrame());
		
		// Owner listeners hear of the hit at once, without waiting for actDelay.
		ArrayList<HitListener> ls = owner.getHitListeners();
    	for(HitListener l:ls)
    	 l.onHit(this);
    	
		isOnAction = true;
	}
	
	/**
	 * @hide
	 * 获取碰撞到的目标阵列 
	 * @return 如不存在目标,则返回null;
	 */
	protected abstract Sprite[] getHitTargetSprites(Sprite sprite,int x,int y,int width,int height);
	
	/**
	 * @hide
	 * 获取操作的目标范围
	 * @return 如不存在目标,则返回null;如果是触摸模式,则返回[触摸的X坐标，触摸的Y坐标];
	 */
	protected abstract TargetPoint getHitTargetPoint(Sprite sprite);
	
	/**
	 * @hide
	 * 获取执行时的帧动画;
	 * @return 如果不存在执行动画返回null;
	 */
	protected abstract FrameAnimation getOwnerPerformentsFrame();
	
	public Sprite getActionOwner()
	{
		return owner;
	}
	
	/**
	 * Setting the map hit frame animation and the delay before the targets are hit.
	 * @param hitPerformFrame
	 * @param effectiveDelay
	 */
	public void setMapHit(FrameAnimation hitPerformFrame,long effectiveDelay)
	{
		// The old animation is destroyed before it is replaced; the new one must be non-null, as
		// its end state is set so it hides when finished.
		if(this.frameAction!=null)this.frameAction.destroy();
		this.frameAction = hitPerformFrame;
		frameAction.setEndState(FrameAnimation.EndState.HIDE);
		this.actDelay = effectiveDelay;
	}
	
	public FrameAnimation getMapHit()
	{
		return this.frameAction;
	}
	
	public void setTrackHit(TrackAnimation hitPerformTrack)
	{
		if(this.trackAction!=null)this.trackAction.destroy();
		this.trackAction = hitPerformTrack;
		trackAction.setEndState(TrackAnimation.EndState.HIDE);
	}
	
	/**
	 * Always reports visible; setVisible has no effect.
	 */
	@Override
	public boolean isVisible() 
	{
		return true;
	}
	
	@Override
	public void setVisible(boolean isVisible) 
	{
	}
	
	/**
	 * @hide
	 */
	public void onDraw(DrawableHelper draw)
	{
		// Draws nothing before takeAction or after destroy.
		if(!isOnAction||destroyed)return;
		
		//如果只是制定地图显示一个效果
		if(frameAction!=null)
		 frameAction.onDraw(draw);
		
		if(trackAction!=null)
		{
			trackAction.onDraw(draw);
			
			// Tests the centre of the track's current frame against sprites, excluding the owner,
			// while the track is shown.
			ArrayList<Sprite>beHitSprites = trackAction.isHide()?new ArrayList<Sprite>():owner.getScene().getCollideSprites(trackAction.getCurrentLeft()+trackAction.getCurrentWidth()/2,trackAction.getCurrentTop()+trackAction.getCurrentHeight()/2,owner);
			// On contact every touched sprite's listeners get onBeingHit with this hit and the
			// owner, and the track is stopped.
			if(beHitSprites.size()>0)
			{
				for(Sprite hs:beHitSprites)
				{
					ArrayList<HitListener> ls = hs.getHitListeners();
			    	for(HitListener l:ls)
			    	 l.onBeingHit(this,owner);
				}
				trackAction.stop();
			}
		}
		//制定是否可以进行下一次攻击
		if((frameAction!=null&&frameAction.isPlaying())||(trackAction!=null&&trackAction.isPlaying()))return;
		// Reached only when neither animation is still playing; with neither set, the first draw
		// after takeAction ends the hit.
		isOnAction=false;
	}
	public void destroy()
	{
		destroyed = true;
		if(frameAction!=null)
		 frameAction.destroy();
		if(trackAction!=null)
		 trackAction.destroy();
	}
}
