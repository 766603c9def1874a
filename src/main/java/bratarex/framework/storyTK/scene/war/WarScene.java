package bratarex.framework.storyTK.scene.war;

import java.util.ArrayList;
import java.util.HashMap;

import bratarex.framework.storyTK.Scene;
import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.control.Sprite;

/**
 * @hide
 */
public class WarScene extends Scene
{
	/**
	 * standSize is the half-extent used for obstacle tests; collidedDistanse is about 2.42 times
	 * it, so a standSize of 10 gives 24.
	 */
	private int standSize = 0;
	private int collidedDistanse = 0;
	private ArrayList<Sprite>spriteList = new ArrayList<Sprite>();
	private ArrayList<int[]>obstacleList = new ArrayList<int[]>();
	private HashMap<String,String>paramMap = new HashMap<String,String>();
	
	public WarScene(int standSize)
	{
		super();
		this.standSize = standSize;
		// The cast truncates the value; for example, a standSize of 3 gives 7.
		collidedDistanse = (int)(2.42*standSize);
	}
	
	@Override
	public void onDraw(DrawableHelper draw) 
	{
		//draw sprites;
		for(int i=0;i<spriteList.size();i++)
		 spriteList.get(i).onDraw(draw);	
	}
	
	public void addObstacle(int x,int y,int width,int height)
	{
		obstacleList.add(new int[]{x,y,width,height});
	}
	
	public int getStandSize()
	{
		return this.standSize;
	}
	
	/**
	 * The list is kept sorted by the Y of the stand area on the screen so that lower sprites draw
	 * last, on top; call this after a sprite moves vertically.
	 */
	public void reOrderZ(Sprite sprite)
	{
		if(!spriteList.contains(sprite))return;
		
		boolean isSet = false;
		for(int i=0;i<spriteList.size();i++)
		{
			// Finds the first sprite standing lower; if that position directly follows the sprite,
			// it is already in place.
			Sprite lower = spriteList.get(i);
			if(sprite.getY()+sprite.getStandAreaPositionY()<lower.getY()+lower.getStandAreaPositionY())
			{
				if(i>0)
				{
					if(spriteList.get(i-1)==sprite)
					{
						isSet = true;
					}
				}
				if(!isSet)
				{
					synchronized (this) 
					{
						spriteList.remove(sprite);
						spriteList.add(spriteList.indexOf(lower),sprite);
					}
				}
				isSet = true;
				break;
			}
		}
		// No sprite stands lower, so this one draws last.
		if(!isSet)
		{
			synchronized (this) 
			{
				spriteList.remove(sprite);
				spriteList.add(sprite);
			}
		}
	}
	
	/**
	 * Uses Manhattan distance from the point to each sprite's stand-area point, so the hit zone is
	 * a diamond, not a circle.
	 */
	public ArrayList<Sprite> getCollideSprites(int x,int y,Sprite ...skipSprites)
    {
    	ArrayList<Sprite>collideSpriteList = new ArrayList<Sprite>();
    	for(Sprite sp:spriteList)
    	{
    		boolean isSkip = false;
    		// Skipped sprites are matched by identity, not by equals.
    		for(int j=0;j<skipSprites.length;j++)
    		{
    			if(sp==skipSprites[j])
    			{
    				isSkip = true;
    				break;
    			}
    		}
    		if(isSkip)continue;
    		if(Math.abs(x-sp.getX()-sp.getStandAreaPositionX())+Math.abs(y-sp.getY()-sp.getStandAreaPositionY())<this.collidedDistanse)
    		{
    			collideSpriteList.add(sp);
    		}
    	}
    	return collideSpriteList;
    }
	
	/**
	 * Same test as getCollideSprites, but returns true at the first match without building a list.
	 */
	public boolean isCollidedBySprite(int x,int y,Sprite ...skipSprites)
    {
    	for(Sprite sp:spriteList)
    	{
    		boolean isSkip = false;
    		for(int j=0;j<skipSprites.length;j++)
    		{
    			if(sp==skipSprites[j])
    			{
    				isSkip = true;
    				break;
    			}
    		}
    		if(isSkip)continue;
    		if(Math.abs(x-sp.getX()-sp.getStandAreaPositionX())+Math.abs(y-sp.getY()-sp.getStandAreaPositionY())<this.collidedDistanse)
    		{
    			return true;
    		}
    	}
    	return false;
    }
	
	/**
	 * Expands each stored rectangle by standSize on every side and compares against the point;
	 * entries are {x, y, width, height} on the map, as given to addObstacle, and the point is on
	 * the screen, so it is taken to the map first.
	 */
	public boolean isCollidedByObstacle(int x,int y)
	{
		x -= this.getBackgroundLocation_X();
		y -= this.getBackgroundLocation_Y();
		for(int[] area:obstacleList)
		{
			if(x+standSize<=area[0])continue;
			if(y+standSize<=area[1])continue;
			if(x-standSize>=area[0]+area[2])continue;
			if(y-standSize>=area[1]+area[3])continue;
			return true;
		}
    	return false;
	}
	
	/**
	 * Inserts the sprite before the first one whose stand area is lower on the screen, keeping draw order;
	 * equal Y values go after existing ones.
	 */
	public synchronized void addSprite(Sprite sprite)
	{
		boolean isSet = false;
		for(int i=0;i<spriteList.size();i++)
		{
			if(sprite.getY()+sprite.getStandAreaPositionY()<spriteList.get(i).getY()+spriteList.get(i).getStandAreaPositionY())
			{
				spriteList.add(i, sprite);
				isSet = true;
				break;
			}
		}
		if(!isSet)
		 spriteList.add(sprite);
		sprite.setScene(this);
	}
	
	public void removeSprite(Sprite sprite)
	{
		spriteList.remove(sprite);
		sprite.setScene(this);
	}
	
	/**
	 * Returns the first sprite whose role ID matches; a null ID always returns null.
	 */
	public Sprite getSprite(String spriteID)
	{
		if(spriteID==null)return null;
		for(Sprite sp:spriteList)
		{
			if(spriteID.equals(sp.getRoleID()))
			 return sp;
		}
		return null;
	}
	
	/**
	 * Returns the live list, so changes made by callers affect drawing and collision directly.
	 */
	public ArrayList<Sprite> getAllSprites()
	{
		return this.spriteList;
	}
	
	/**
	 * Stores value.toString(), so a null value throws.
	 */
	public void setParam(String key,Object value)
	{
		paramMap.put(key, value.toString());
	}
	
	public String getParam(String key)
	{
		return paramMap.get(key);
	}
	
	@Override
	public void destroy() 
	{
		for(Sprite sp:spriteList)
		{
			sp.destroy();
		}
	}
	
	/**
	 * Clamps the start offset so the view stays inside the map on any axis where the map is larger
	 * than the screen; a map 1000 wide on an 800-wide screen with a start of 300 clamps to 200.
	 */
	public void loadMap(String mapPath,int startLocation_X,int startLocation_Y)
    {
    	DrawableHelper map = new DrawableHelper(mapPath);
    	if(map.getWidth()>Util.getGameWidth())
    	{
    		if(startLocation_X<0)startLocation_X=0;
    		else if(Util.getGameWidth()+startLocation_X>map.getWidth())
    		{
    			startLocation_X=map.getWidth()-Util.getGameWidth();
    		}
    	}
    	if(map.getHeight()>Util.getGameHeight())
    	{
    		if(startLocation_Y<0)startLocation_Y=0;
    		else if(Util.getGameHeight()+startLocation_Y>map.getHeight())
    		{
    			startLocation_Y=map.getHeight()-Util.getGameHeight();
    		}
    	}
    	// Offsets are negated because the background moves opposite to the view position.
    	this.setBackground(map, -startLocation_X, -startLocation_Y,null);
    }
	
	private int tx = 0;
	private int ty = 0;
	@Override
	public void onUserTouchScreen(int x, int y) 
	{
		tx = x;
		ty = y;
	}
	
	@Override
	public void onUserMoveScreen(int x, int y) 
	{
		// The delta is measured from the previous touch-down or move event.
		int disx = x-tx;
		int disy = y-ty;
		tx = x;
		ty = y;
		this.moveBackground(disx+this.getBackgroundLocation_X(), disy+this.getBackgroundLocation_Y());
		// setLocation adds the new background offset and reorders the list, so each sprite is
		// given its place on the map, from a copy of the list.
		for(Sprite sp:new ArrayList<Sprite>(spriteList))
		{
			sp.setLocation(sp.getX()+disx-this.getBackgroundLocation_X(), sp.getY()+disy-this.getBackgroundLocation_Y());
		}
	}
}
