/*
 * Holds one choice for SelectBox: the title shown on its button and the drama path loaded when it
 * is picked.
 */
package bratarex.framework.storyTK.scene.story;

public class SelectBean 
{
	private String title = null;
	private String dramaPath = null;
	
	public String getTitle()
	{
		return this.title;
	}
	
	public void setTitle(String str)
	{
		this.title = str;
	}
	
	public String getDramaPath()
	{
		return this.dramaPath;
	}
	
	public void setDramaPath(String str)
	{
		this.dramaPath = str;
	}
}
