/*
 * Base for on-screen controls: keeps size, location, alpha and visibility, plus an offset relative
 * to a parent. storeValue writes width, height, location and alpha under keys CONTROL.<ID>.…, and
 * the (id, StoreMgr) constructor reads the same keys back, so the two must stay in step.
 */
package bratarex.framework.storyTK.tmpl;

import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;

public abstract class Control
{
	protected int width = 1;
	protected int height = 1;
	protected int location_X = 0;
	protected int location_Y = 0;
	
	protected int relaX = 0;
	protected int relaY = 0;
	
	/**
	 * Current milliseconds times 1000 plus a random 0 to 999, e.g. a time of 5 ms gives an ID from
	 * 5000 to 5999.
	 */
	protected long ID = (long)(System.currentTimeMillis()*1000+Math.random()*1000);
	
	protected Control(){}
	
	/**
	 * Integer.parseInt throws if any stored value is absent or not a decimal number; name,
	 * visibility and the relative offset are not restored.
	 */
	public Control(long id,StoreMgr storeMgr)
	{
		this.ID = id;
		this.width = Integer.parseInt(storeMgr.getValue("CONTROL."+this.ID+".WIDTH"));
		this.height = Integer.parseInt(storeMgr.getValue("CONTROL."+this.ID+".HEIGHT"));
		this.location_X = Integer.parseInt(storeMgr.getValue("CONTROL."+this.ID+".LOCATION.X"));
		this.location_Y = Integer.parseInt(storeMgr.getValue("CONTROL."+this.ID+".LOCATION.Y"));
		this.alpha = Integer.parseInt(storeMgr.getValue("CONTROL."+this.ID+".ALPHA"));
	}
	
	public void storeValue(StoreMgr storeMgr)
	{
		storeMgr.setValue("CONTROL."+this.ID+".WIDTH",this.width);
		storeMgr.setValue("CONTROL."+this.ID+".HEIGHT",this.height);
		storeMgr.setValue("CONTROL."+this.ID+".LOCATION.X",this.location_X);
		storeMgr.setValue("CONTROL."+this.ID+".LOCATION.Y",this.location_Y);
		storeMgr.setValue("CONTROL."+this.ID+".ALPHA",this.alpha);
	}
	
	/**
	 * @hide
	 * This method sets the relative position to parent.
	 * @param x
	 * @param y
	 */
	public void setRelative(int x,int y)
	{
		// Only stored here; location_X and location_Y are left unchanged.
		this.relaX =x;
		this.relaY =y;
	}
	
	
	private String name = null;
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	protected boolean destoryed = false;
	protected int alpha = 255;
	protected boolean visible = true;
	
	public long getID()
	{
		return this.ID;
	}
	
	public abstract void onDraw(DrawableHelper draw);
	public abstract void destroy();
	
	/**
	 * Same value as getX; top likewise matches getY.
	 */
	public int left()
	{
		return this.location_X;
	}
	public int top()
	{
		return this.location_Y;
	}
	public int getX()
	{
		return this.location_X;
	}
	public int getY()
	{
		return this.location_Y;
	}
	public int getWidth()
	{
		return this.width;
	}
	public int getHeight()
	{
		return this.height;
	}
	public void setLocation(int x,int y)
	{
		this.location_X = x;
		this.location_Y = y;
	}
	
	/**
	 * @hide
	 */
	public void setAlpha(int value)
    {
    	this.alpha = value;
    }
    public int getAlpha()
    {
    	return this.alpha;
    }
	
	/**
	 * Set this control is visible or not.
	 * @param flag
	 */
	public void setVisible(boolean flag)
	{
		this.visible = flag;
	}
	
	/**
	 * Get this control is visible or not.
	 */
	public boolean isVisible()
	{
		return this.visible;
	}
	
}
