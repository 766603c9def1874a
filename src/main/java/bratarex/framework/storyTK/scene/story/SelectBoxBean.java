package bratarex.framework.storyTK.scene.story;

/**
 * Holds how a select box is drawn: a background picture, or else a size and a colour.
 */
public class SelectBoxBean 
{
	/**
	 * Null until a picture is set; width, height and colour are zero until their setters run.
	 */
	private String bgPic = null;
	private int width = 0;
	private int height = 0;
	private int color = 0;
	
	public String getBgPic()
	{
		return this.bgPic;
	}
	
	public void setBgPic(String str)
	{
		this.bgPic = str;
	}
	
	public int getWidth()
	{
		return this.width;
	}
	
	public void setWidth(int width)
	{
		this.width = width;
	}
	
	public int getHeight()
	{
		return this.height;
	}
	
	public void setHeight(int height)
	{
		this.height = height;
	}
	
	public int getColor()
	{
		return this.color;
	}
	
	public void setColor(int color)
	{
		this.color = color;
	}
}
