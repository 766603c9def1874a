/*
 * Shows story choices as a column of full-width buttons; setSelections replaces the children with
 * one button per SelectBean, and pressing one loads its drama into the DramaScene given to
 * setContainer, starts it at line zero and closes the box.
 */
package bratarex.framework.storyTK.scene.story;

import java.util.ArrayList;

import bratarex.framework.storyTK.Panel;
import bratarex.framework.storyTK.control.Button;
import bratarex.framework.storyTK.listener.ActionListener;
import bratarex.framework.storyTK.tmpl.Control;

public class SelectBox extends Panel
{
	private DramaScene scene = null;
	
	public SelectBox(String backgroundFilePath) 
	{
		super(backgroundFilePath);
	}

	public SelectBox(int width, int height, int bkColor) 
	{
		super(width, height, bkColor);
	}
	
	public void setContainer(DramaScene container)
	{
		this.scene = container;
	}
	
	public void setSelections(SelectBean ...selects)
    {
    	// setContainer must run first; otherwise the old buttons stay and nothing is rebuilt.
    	if(this.scene==null)return;
    	
    	ArrayList<Control>ctrls=this.getControls();
		for(Control oldCtrl:ctrls)
		 oldCtrl.destroy();
		this.getControls().clear();
    	
    	//create selection buttons;
    	int height = this.getHeight()/selects.length;
    	for(int i=0;i<selects.length;i++)
    	{
    		final SelectBean select = selects[i];
    		// Rows use integer division of the box height, e.g. a 250-high box with 3 choices
    		// gives rows 83 high at y 0, 83 and 166.
    		final Button selectBtn = new Button(0,i*height,this.getWidth(),height);
    		selectBtn.setText(select.getTitle());
    		selectBtn.addActionListener(new ActionListener()
    		{
				@Override
				public void onPerform() 
				{
					//show drama,this will hide select box too.
					scene.loadDrama(select.getDramaPath());
					scene.setDramaLineIndex(0);
					scene.processNextLine();
					SelectBox.this.close();
				}
    		});
    		this.addControl(selectBtn);
    	}
    }

}
