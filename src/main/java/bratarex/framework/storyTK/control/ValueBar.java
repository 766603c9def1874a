/*
 * Implements a bar control that shows a value from 0 to maxValue. It draws a full-size background,
 * an optional foreground scaled to the filled share of a span, and an optional sweeper image
 * placed at the value's position along that span. Touch and drag positions are turned into values
 * through perValueDistance and passed to setValue. setValue clamps the value, calls every action
 * listener and rescales the foreground. The span, the maximum and the value share one formula for
 * the foreground size, and storeValue and the id constructor move all of this state through
 * "VALUEBAR." + ID keys.
 */
package bratarex.framework.storyTK.control;

import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.listener.ActionListener;
import bratarex.framework.storyTK.listener.DragListener;
import bratarex.framework.storyTK.listener.TouchListener;
import bratarex.framework.storyTK.tmpl.OperationalControl;

public class ValueBar extends OperationalControl
{	
	/************* 枚举 **************/
	
	public enum DisplayDirection
	{
		HORIZONTAL, // 水平显示
		VERTICAL // 垂直显示
	}
	
	/************* 变量 **************/
	
	private DrawableHelper background = null;
	/**
	 * The foreground is optional, and its length along the bar's direction is resized to span *
	 * value / maxValue.
	 */
	private DrawableHelper foreground = null;
	/**
	 * The sweeper is an optional marker image drawn at the value's position, shifted by offset_X
	 * and offset_Y.
	 */
	private DrawableHelper sweeper = null;
	
	private int offset_X = 0; // 封口在X轴上的偏移量
	private int offset_Y = 0; // 封口在Y轴上的偏移量
	
	private int maxValue = 100;
	private int currentValue = 0;
	
	/**
	 * The bar's span in pixels, measured from the control's origin along the chosen direction.
	 */
	private int moveDistance_Start = 0; // 封口移动开始位置
	private int moveDistance_End = 0; // 封口移动停止位置
	/**
	 * Pixels per value unit, which is used both to turn touch positions into values and to place
	 * the sweeper.
	 */
	private double perValueDistance = 0;
	/**
	 * If direction is neither HORIZONTAL nor VERTICAL, none of the touch, drag, resize or sweeper
	 * branches do anything.
	 */
	private DisplayDirection direction = null;
	
	/************* 构造函数 **************/	

	public ValueBar(DrawableHelper background, DrawableHelper foreground, DisplayDirection direction)
	{
		if(background == null)
			Util.logError("ValueBar background could not be null.", null);
		
		this.background = background;
		
		if(foreground != null)
			this.foreground = foreground;
				
		width = background.getWidth();
		height = background.getHeight();
		
		this.direction = direction;
		
		// maxValue is still its default of 100 here. For example, a background 200 wide gives 2.0
		// pixels per value.
		if(direction == DisplayDirection.HORIZONTAL)
			perValueDistance = (double) width / maxValue;
		else if(direction == DisplayDirection.VERTICAL)
			perValueDistance = (double) height / maxValue;
		
		// The span defaults to 0..width of the background.
		moveDistance_End = width;
		
		addTouchListener(new TouchListener()
		{
			@Override
			public void onPerform(int x, int y)
			{
				// Turns the touch position into a value: the distance from the span start divided
				// by pixels per value. For example, x - relaX - location_X = 50 with start 0 and 2.0 per
				// value gives 25. setValue clamps the result to 0..maxValue.
				if(direction == DisplayDirection.HORIZONTAL)
					setValue((int) ((x - relaX - location_X - moveDistance_Start) / perValueDistance));
				else if(direction == DisplayDirection.VERTICAL)
					setValue((int) ((y - relaY - location_Y - moveDistance_Start) / perValueDistance));
			}
		});
		
		addDragListener(new DragListener()
		{
			@Override
			public void onPerform(int x, int y)
			{
				if(direction == DisplayDirection.HORIZONTAL)
					setValue((int) ((x - relaX - location_X - moveDistance_Start) / perValueDistance));
				else if(direction == DisplayDirection.VERTICAL)
					setValue((int) ((y - relaY - location_Y - moveDistance_Start) / perValueDistance));
			}
		});
	}
	
	public ValueBar(long id, StoreMgr storeMgr)
	{
		super(id, storeMgr);
		
		background = DrawableHelper.restoreValue("VALUEBAR." + ID + ".BACKGROUNDDRAW", storeMgr);
		foreground = DrawableHelper.restoreValue("VALUEBAR." + ID + ".FOREGROUNDDRAW", storeMgr);
		sweeper = DrawableHelper.restoreValue("VALUEBAR." + ID + ".SWEEPERDRAW", storeMgr);
		
		offset_X = Integer.parseInt(storeMgr.getValue("VALUEBAR." + ID + ".OFFSET.X"));
		offset_Y = Integer.parseInt(storeMgr.getValue("VALUEBAR." + ID + ".OFFSET.Y"));
				
		// The direction is read back by enum name, and valueOf throws IllegalArgumentException for
		// an unknown name.
		direction = DisplayDirection.valueOf(storeMgr.getValue("VALUEBAR." + ID + ".DIRECTION"));
		
		moveDistance_Start = Integer.parseInt(storeMgr.getValue("VALUEBAR." + ID + ".MOVEDISTANCE.START"));
		moveDistance_End = Integer.parseInt(storeMgr.getValue("VALUEBAR." + ID + ".MOVEDISTANCE.END"));
		
		// The value is assigned directly, so no listeners fire during restore. It is read before
		// setMaxValue, which rescales the foreground from it.
		currentValue = Integer.parseInt(storeMgr.getValue("VALUEBAR." + ID + ".CURRENTVALUE"));
		setMaxValue(Integer.parseInt(storeMgr.getValue("VALUEBAR." + ID + ".MAXVALUE")));
		
		addTouchListener(new TouchListener()
		{
			@Override
			public void onPerform(int x, int y)
			{
				if(direction == DisplayDirection.HORIZONTAL)
					setValue((int) ((x - relaX - location_X - moveDistance_Start) / perValueDistance));
				else if(direction == DisplayDirection.VERTICAL)
					setValue((int) ((y - relaY - location_Y - moveDistance_Start) / perValueDistance));
			}
		});
		
		addDragListener(new DragListener()
		{
			@Override
			public void onPerform(int x, int y)
			{
				if(direction == DisplayDirection.HORIZONTAL)
					setValue((int) ((x - relaX - location_X - moveDistance_Start) / perValueDistance));
				else if(direction == DisplayDirection.VERTICAL)
					setValue((int) ((y - relaY - location_Y - moveDistance_Start) / perValueDistance));
			}
		});
	}
	
	/************* Getter/Setter **************/
	
	public void setSweepImage(DrawableHelper image, int offset_X, int offset_Y)
	{
		if(image != null)
			sweeper = image;
		
		this.offset_X = offset_X;
		this.offset_Y = offset_Y;
	}
	
	public void setMaxValue(int value)
	{
		maxValue = value;
		// Unlike the first constructor, this works from the span rather than the full width. For
		// example, a span of 0..200 with a maximum of 50 gives 4.0 pixels per value. currentValue
		// is left as it is.
		perValueDistance = (double) (moveDistance_End - moveDistance_Start) / maxValue;
		
		if(foreground != null)
		{
			if(direction == DisplayDirection.HORIZONTAL)
				foreground.zoomTo((moveDistance_End - moveDistance_Start) * currentValue / maxValue, foreground.getHeight());
			else if(direction == DisplayDirection.VERTICAL)
				foreground.zoomTo(foreground.getWidth(), (moveDistance_End - moveDistance_Start) * currentValue / maxValue);
		}
	}
	
	public void setValue(int value)
	{
		// Clamps the value to 0..maxValue. For example, -3 becomes 0 and 150 becomes 100 when the
		// maximum is 100.
		if(value < 0)
			value = 0;
		
		if(value > maxValue)
			value = maxValue;
		
		currentValue = value;
		// Listeners are called on every call, even when the value has not changed, and before the
		// foreground is resized.
		onValueChanged(currentValue);
		
		if(foreground != null)
		{
			if(direction == DisplayDirection.HORIZONTAL)
				foreground.zoomTo((moveDistance_End - moveDistance_Start) * currentValue / maxValue, foreground.getHeight());
			else if(direction == DisplayDirection.VERTICAL)
				foreground.zoomTo(foreground.getWidth(), (moveDistance_End - moveDistance_Start) * currentValue / maxValue);
		}
	}
	
	public void setMoveDistance(int start, int end)
	{
		// Reversed bounds are swapped rather than rejected, so the span is always start <= end.
		if(start > end)
		{
			Util.logError("Start should be smaller than end, switched.", null);
			
			int tmp = start; start = end; end = tmp;
		}
		
		moveDistance_Start = start;
		moveDistance_End = end;
		
		if(foreground != null)
		{
			if(direction == DisplayDirection.HORIZONTAL)
				foreground.zoomTo((moveDistance_End - moveDistance_Start) * currentValue / maxValue, foreground.getHeight());
			else if(direction == DisplayDirection.VERTICAL)
				foreground.zoomTo(foreground.getWidth(), (moveDistance_End - moveDistance_Start) * currentValue / maxValue);
		}
	}
	
	/************* 事件函数 **************/
	
	private void onValueChanged(int currentValue)
	{
		// Each registered action listener is called with no arguments.
		for(ActionListener listener : actionListenerList)
			listener.onPerform();
	}
	
	@Override
	public void onDraw(DrawableHelper draw)
	{
		if(currentStatus == Status.HIDE)
			return;
		
		// The drawing order matters: the foreground covers the background at the same origin, and
		// the sweeper is drawn last so it appears on top.
		draw.drawImage(background, relaX + location_X, relaY + location_Y);
		
		if(foreground != null)
			draw.drawImage(foreground, relaX + location_X, relaY + location_Y);
		
		if(sweeper != null)
		{
			if(direction == DisplayDirection.HORIZONTAL)
				draw.drawImage(sweeper, relaX + (int) (location_X + offset_X + moveDistance_Start + (currentValue * perValueDistance)), relaY + location_Y + offset_Y);
			else if(direction == DisplayDirection.VERTICAL)
				draw.drawImage(sweeper, relaX + location_X + offset_X, relaY + (int) (location_Y + offset_Y + moveDistance_Start + (currentValue * perValueDistance)));
		}
	}
	
	/************* Store相关函数 **************/
	
	@Override
	public void storeValue(StoreMgr storeMgr)
	{
		super.storeValue(storeMgr);
		
		background.storeValue("VALUEBAR." + ID + ".BACKGROUNDDRAW", storeMgr);
		
		// No key is written for a missing foreground or sweeper.
		if(foreground != null)
			foreground.storeValue("VALUEBAR." + ID + ".FOREGROUNDDRAW", storeMgr);
		
		if(sweeper != null)
			sweeper.storeValue("VALUEBAR." + ID + ".SWEEPERDRAW", storeMgr);
		
		storeMgr.setValue("VALUEBAR." + ID + ".OFFSET.X", offset_X);
		storeMgr.setValue("VALUEBAR." + ID + ".OFFSET.Y", offset_Y);
		
		// The id constructor reads CURRENTVALUE before it applies MAXVALUE, so the foreground is
		// rescaled using the restored value.
		storeMgr.setValue("VALUEBAR." + ID + ".MAXVALUE", maxValue);
		storeMgr.setValue("VALUEBAR." + ID + ".CURRENTVALUE", currentValue);
		
		storeMgr.setValue("VALUEBAR." + ID + ".MOVEDISTANCE.START", moveDistance_Start);
		storeMgr.setValue("VALUEBAR." + ID + ".MOVEDISTANCE.END", moveDistance_End);
		
		storeMgr.setValue("VALUEBAR." + ID + ".DIRECTION", direction);
	}
	
	/************* 析构函数 **************/

	@Override
	public void destroy()
	{		
		// Releases each image that is present and then logs the destruction.
		if(background != null)
			background.destroy();
		
		if(foreground != null)
			foreground.destroy();
		
		if(sweeper != null)
			sweeper.destroy();
		
		Util.logInfo("ValueBar being destroyed.");
	}
}
