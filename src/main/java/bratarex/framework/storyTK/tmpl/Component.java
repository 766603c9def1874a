package bratarex.framework.storyTK.tmpl;

import bratarex.framework.storyTK.Arena;
import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.basic.Util;

public abstract class Component
{
	/**
	 * The ID is milliseconds times 1000 plus a random 0 to 999, which makes collisions unlikely
	 * but possible within the same millisecond.
	 */
	protected long ID = (long)(System.currentTimeMillis()*1000+Math.random()*1000);
	
	public abstract void onDraw(DrawableHelper draw);
	public abstract void destroy();
	public abstract boolean isVisible();
	public abstract void setVisible(boolean flag);
	
	public long getID()
	{
		return this.ID;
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
	
	private int layerIndex = 9;
	/**
	 * Setting your component into any layer,values are clamped between 0 and 9.
	 * This value will be saved when you create offline mode by StoreMgr.
	 * @param layer
	 */
	public void setLayerIndex(int layer)
	{
		// Values outside 0 to 9 are clamped, so -3 becomes 0 and 12 becomes 9.
		if(layer<0)layer=0;
		else if(layer>9)layer=9;
		this.layerIndex = layer;
		// Re-adding the component lets the scene re-sort it into its new layer; components not
		// already in the scene only get the field updated.
		if(Arena.getScene().removeComponent(this))
		{
			Util.logInfo("Component's layer being changed to "+layerIndex);
			Arena.getScene().addComponent(this);
		}
	}
	
	public int getLayerIndex()
	{
		return this.layerIndex;
	}
	
	protected int alpha = 255;
	public void setAlpha(int value)
    {
    	this.alpha = value;
    }
    
    public int getAlpha()
    {
    	return this.alpha;
    }
	
	/**
	 * @hide
	 */
	public void storeValue(StoreMgr storeMgr)
	{
		// Keys follow the form COMPONENT.<id>.<FIELD> and must match the restoring constructor
		// below.
		storeMgr.setValue("COMPONENT."+this.ID+".LAYERINDEX",this.layerIndex);
		storeMgr.setValue("COMPONENT."+this.ID+".ALPHA",this.alpha);
	}
	
	/**
	 * @hide
	 */
	protected Component(){}
	
	/**
	 * @hide
	 */
	public Component(long id,StoreMgr storeMgr)
	{
		this.ID = id;
		// Throws if a key is missing or not numeric; the scene adds the restored component once
		// it is built.
		this.layerIndex = Integer.parseInt(storeMgr.getValue("COMPONENT."+this.ID+".LAYERINDEX"));
		this.alpha = Integer.parseInt(storeMgr.getValue("COMPONENT."+this.ID+".ALPHA"));
	}
}
