/*
 * Implements a clickable control that cycles through a list of images. Each touch moves the index
 * forward, wraps to 0 after the last image and calls every action listener, and onDraw shows the
 * image at the current index. The first two constructors take the control's size from the first
 * image. storeValue writes the images and the index under keys beginning "STATUSBOX." + ID, and
 * the id constructor reads them back in the same order.
 */
package bratarex.framework.storyTK.control;

import java.util.ArrayList;

import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.listener.ActionListener;
import bratarex.framework.storyTK.listener.TouchListener;
import bratarex.framework.storyTK.tmpl.OperationalControl;

public class StatusBox extends OperationalControl
{
	/************* 变量 **************/
	
	private ArrayList<DrawableHelper> statusDraws = new ArrayList<DrawableHelper>();
	/**
	 * Index into statusDraws; setValue only accepts values from 0 to size - 1.
	 */
	private int statusIndex = 0;
	
	/************* 构造函数 **************/

	public StatusBox(DrawableHelper normalDraw)
	{
		// A null image becomes a 1x1 placeholder so the width and height reads below do not fail.
		if(normalDraw == null)
			normalDraw = new DrawableHelper(1, 1);
		
		statusDraws.add(normalDraw);
		
		width = normalDraw.getWidth();
		height = normalDraw.getHeight();
		
		addStepListener();
	}
	
	public StatusBox(DrawableHelper... statusDraw)
	{		
		// With no arguments, a 1x1 placeholder is used so that get(0) below cannot fail; a null
		// image becomes a placeholder too, as in addStatus.
		if(statusDraw.length != 0)
			for(int i = 0; i < statusDraw.length; i++)
				statusDraws.add(statusDraw[i] == null ? new DrawableHelper(1, 1) : statusDraw[i]);
		else
			statusDraws.add(new DrawableHelper(1, 1));

		width = statusDraws.get(0).getWidth();
		height = statusDraws.get(0).getHeight();
		
		addStepListener();
	}
	
	public StatusBox(long id, StoreMgr storeMgr)
	{
		super(id, storeMgr);
		
		// Images are read as STATUSDRAW.0, STATUSDRAW.1 and so on until the first index that
		// returns null.
		DrawableHelper statusDraw;
		while((statusDraw = DrawableHelper.restoreValue("STATUSBOX." + ID + ".STATUSDRAW." + statusDraws.size(), storeMgr)) != null)
			statusDraws.add(statusDraw);
		
		// The index is parsed from the text that storeValue saved.
		statusIndex = Integer.parseInt(storeMgr.getValue("STATUSBOX." + ID + ".STATUSINDEX"));
		
		addStepListener();
	}
	
	private void addStepListener()
	{
		addTouchListener(new TouchListener(){
			@Override
			public void onPerform(int x, int y)
			{
				// For example, with three images a touch at index 2 wraps to 0, and a touch at
				// index 0 moves to 1.
				if(statusIndex == statusDraws.size() - 1)
					statusIndex = 0;
				else
					statusIndex++;
				
				onStatusChanged(statusIndex);
			}
		});
	}
	
	/************* Getter/Setter **************/
	
	public void addStatus(DrawableHelper statusDraw)
	{
		if(statusDraw == null)
			statusDraw = new DrawableHelper(1, 1);
		
		statusDraws.add(statusDraw);
	}
	
	public int getValue()
	{
		return statusIndex;
	}
	
	public boolean setValue(int statusValue)
	{
		// An out-of-range value changes nothing and notifies no one; for example, with two images
		// setValue(2) returns false.
		if(statusValue <= -1 || statusValue >= statusDraws.size())
			return false;
		
		statusIndex = statusValue;
		onStatusChanged(statusIndex);
		
		return true;
	}
	
	/************* 事件函数 **************/
	
	private void onStatusChanged(int statusValue)
	{
		// The status value is not passed on, because listeners take no arguments.
		for(ActionListener listener : actionListenerList)
			listener.onPerform();
	}
	
	@Override
	public void onDraw(DrawableHelper draw)
	{
		if(destoryed || currentStatus == Status.HIDE)
			return;
		
		// The canvas alpha is saved, replaced only when it differs and put back afterwards, so the
		// control's alpha does not carry over to later draws.
		int tAlpha = draw.getDrawAlpha();
		
		if(tAlpha != alpha)
			draw.setDrawAlpha(alpha);
		
		draw.drawImage(statusDraws.get(statusIndex), relaX + location_X, relaY + location_Y);
		
		if(tAlpha != alpha)
			draw.setDrawAlpha(tAlpha);
	}

	/************* Store相关函数 **************/
	
	@Override
	public void storeValue(StoreMgr storeMgr)
	{
		super.storeValue(storeMgr);
		
		// Each image is stored under its own index, which matches the restore loop that stops at
		// the first missing index.
		for(int i = 0; i < statusDraws.size(); i++)
			statusDraws.get(i).storeValue("STATUSBOX." + ID + ".STATUSDRAW." + i, storeMgr);
		
		storeMgr.setValue("STATUSBOX." + ID + ".STATUSINDEX", statusIndex);
	}
	
	@Override
	public void destroy()
	{		
		for(DrawableHelper draw : statusDraws)
			draw.destroy();
		
		Util.logInfo("StatusBox being destroyed.");
	}
}
