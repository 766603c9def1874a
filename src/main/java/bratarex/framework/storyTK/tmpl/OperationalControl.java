package bratarex.framework.storyTK.tmpl;

import java.util.ArrayList;

import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.listener.ActionListener;
import bratarex.framework.storyTK.listener.BlurListener;
import bratarex.framework.storyTK.listener.DragListener;
import bratarex.framework.storyTK.listener.FocusListener;
import bratarex.framework.storyTK.listener.TouchListener;
import bratarex.framework.storyTK.listener.TouchReleaseListener;

/**
 * OperationalControl is the super-class of all Controls that support operation<br/>
 * which is 2 parts: <br/>DISPLAY PART and EVENT PART<br/><br/>
 * 
 * The DISPLAY PART specify the control's current STATUS.
 *
 */
public abstract class OperationalControl extends Control {

	// ---------------------------
	// ---- Operational Status ----
	// ---------------------------
	public enum Status {
		NORMAL, // control displays NORMALLY
		DOWN, // control displays with the DOWN icon
		FOCUS, // control displays W/ a focus rectangle
		DISABLE, // control displays W/ a UNABLE label (e.g. gray) (and do NOT responds to events)
		HIDE; // control **WILL** be hidden (and do NOT responds to events)
	}
	
	
	// -------------------------------
	// ---- Operational Listeners ----
	// -------------------------------
	private ArrayList<TouchListener> touchListenerList = new ArrayList<TouchListener>();
	private ArrayList<TouchReleaseListener> releaseListenerList = new ArrayList<TouchReleaseListener>();
	private ArrayList<DragListener> dragListenerList = new ArrayList<DragListener>();
	private ArrayList<FocusListener> focusListenerList = new ArrayList<FocusListener>();
	private ArrayList<BlurListener> blurListenerList = new ArrayList<BlurListener>();
	
	/**
	 * @see {@link TouchListener}.onPerform()
	 */
	public final boolean onTouch(final int x, final int y){
		// @CORE
		// - not ATOMIC, and -> double-tress to ensure correctness
		// - '+ relaX', '+ relaY' is the RELATIVE position of this control in whole screen.
		if (
			(x >= (relaX + location_X))
			&&(y >= (relaY + location_Y))
			&&(x <= (relaX + (location_X + width)))
			&&(y <= (relaY + (location_Y + height)))
			&&(this.currentStatus != Status.DISABLE)
			&&(this.currentStatus != Status.HIDE)
		){
			// @CORE
			// 1. change DISPLAY PART
			// ++ diff from others, for OPERATIONAL components, make them concurrent
			Thread concurrentThread = new Thread(){
				// This runs on a new thread per touch, so onTouch returns before any listener has
				// run. The status change and the listener calls race with the caller and with
				// later events on this control.
				public void run(){
					// ++ if disabled, touch do NOT respond, HOWEVER, touch will turn enabled to DOWN
					setStatus(Status.DOWN);					
					
					Util.logInfo("OperationalControl being touched.");
					
					// 2. perform EVENT PART, do NOT make ALL listeners' actions dependent
					for(TouchListener l: touchListenerList){
						// Listeners run in list order on the same thread, so one that throws stops
						// the ones after it for this touch.
						l.onPerform(x, y);
					}
				}			
			};
			concurrentThread.start();			
			
			// True means the point hit this control, which is enabled and visible. It does not
			// mean the listeners have finished or succeeded.
			return true;
		}
		
		// Restore to Normal
		if (
			(this.currentStatus == Status.DOWN) // DOWN
			|| (this.currentStatus == Status.FOCUS) // FOCUS
		){
			// A touch outside the bounds clears DOWN or FOCUS back to NORMAL but leaves DISABLE
			// and HIDE alone. A miss on a focused control therefore drops its focus without
			// calling any BlurListener.
			this.currentStatus = Status.NORMAL;
		}
		
		return false;
	}
	
	/** 
	 * add a {@link TouchListener}(to listen Mouse-Down / Key-Down actions)
	 */
	public void addTouchListener(TouchListener touchListener){
		this.touchListenerList.add(touchListener);
	}
	/**
	 * This returns the live list, not a copy. Adding to it while a listener thread is iterating
	 * can throw ConcurrentModificationException.
	 */
	public ArrayList<TouchListener> getTouchListeners(){
		return this.touchListenerList;
	}
	
	/**
	 * add a {@link TouchReleaseListener}(to listen Mouse-Release / Key-Release actions)
	 */
	public void addReleaseListener(TouchReleaseListener releaseListener){
		this.releaseListenerList.add(releaseListener);
	}
	public ArrayList<TouchReleaseListener> getReleaseListeners(){
		return this.releaseListenerList;
	}
	
	
	/**
	 * add a {@link DragListener} (to listen drag actions)
	 */
	public void addDragListener(DragListener dragListener){
		this.dragListenerList.add(dragListener);
	}
	public ArrayList<DragListener> getDragListeners(){
		return this.dragListenerList;
	}
	
	/** 
	 * add a {@link FocusListener} (to listen {@link #setFocus(boolean)}) 
	 */
	public void addFocusListener(FocusListener focusListener){
		this.focusListenerList.add(focusListener);
	}
	public ArrayList<FocusListener> getFocusListeners(){
		return focusListenerList;
	}
	
	/** 
	 * add a {@link BlurListener} (to listen [{@link #setFocus(boolean)}] when focus(=false)) 
	 */
	public void addBlurListener(BlurListener blurListener){
		this.blurListenerList.add(blurListener);
	}
	public ArrayList<BlurListener> getBlurListeners(){
		return blurListenerList;
	}
	
	/**
	 * FILL operation after onTouch()
	 * 
	 * @see bratarex.framework.storyTK.listener.TouchReleaseListener.onPerform()
	 */
	public final boolean onRelease(final int x, final int y) {
		// @CORE
		// - '+ relaX', '+ relaY' is the RELATIVE position of this control in whole screen.
		if (
			(x >= (this.relaX + this.location_X))
			&&(y >= (this.relaY + this.location_Y))
			&&(x <= (this.relaX + (this.location_X + this.width)))
			&&(y <= (this.relaY + (this.location_Y + this.height)))
			&&(this.getStatus() != Status.DISABLE)
			&&(this.getStatus() != Status.HIDE)
		){
			// The same hit test as onTouch applies, but the edges are inclusive: with location_X
			// 10, width 20 and relaX 0, both x 10 and x 30 count as hits.
			Thread concurrentThread = new Thread(){
				public void run(){
					// 2. perform EVENT PART, do NOT make ALL listeners' actions dependent
					for(TouchReleaseListener l: releaseListenerList){
						// Release listeners also run on their own thread; a release does not
						// press the control.
						l.onPerform(x, y);
					}
					// A control still DOWN after its release listeners goes back to NORMAL.
					if(currentStatus == Status.DOWN){
						setStatus(Status.NORMAL);
					}
				}			
			};
			concurrentThread.start();
			
			return true;
		}
		
		// Restore to Normal
		if (
			(this.currentStatus == Status.DOWN) // DOWN
			|| (this.currentStatus == Status.FOCUS) // FOCUS
		){
			// A release outside the bounds restores NORMAL only from DOWN or FOCUS, the same as a
			// missed touch.
			this.currentStatus = Status.NORMAL;
		}
		
		return false;		
	}
	
	/**
	 * performs all {@link DragListener}s unless the control is disabled or hidden
	 */
	public final void onDrag(final int x, final int y) {
		// The drag handler skips the bounds check, so drags anywhere reach the listeners while the
		// control is neither disabled nor hidden. They run on the caller's thread.
		if ( 
			(this.getStatus() == Status.DISABLE)
			|| (this.getStatus() == Status.HIDE) 
		){
			// If disabled, do NOT respond to drags
			return;
		}
		
		// perform EVENT PART			
		for(DragListener l: this.dragListenerList){
			l.onPerform(x, y);
		}
		
	}
	
	// -------------------------
	// ---- Action Listener ----
	// -------------------------	
	protected ArrayList<ActionListener> actionListenerList = new ArrayList<ActionListener>();
	/** 
	 * add a {@link ActionListener}(to listen PRESS action) 
	 */
	public final void addActionListener(ActionListener actionListener){
		// Null is dropped here, but the other add methods store whatever they are given, null
		// included.
		if(actionListener == null){
			return;
		}
		
		actionListenerList.add(actionListener);
	}
	public final ArrayList<ActionListener> getActionListeners(){
		return actionListenerList;
	}
	
	// ---------------------------------
	// ---- Display Part of Control ----
	// ---------------------------------
	/** current status: normal, down, focus, disabled, hidden <br/>NOTE: focused and disabled are far different in status-switch*/
	protected Status currentStatus = Status.NORMAL;
	public Status getStatus(){
		return currentStatus;
	}
	
	/** set Disable true / false */
	public void setDisabled(boolean disabledBool){
		if(disabledBool){
			this.currentStatus = Status.DISABLE;			
		}
		else{
			// Enabling always goes to NORMAL, even if the control was HIDE or FOCUS before it was
			// disabled, so one status field holds all of these states.
			this.currentStatus = Status.NORMAL;
		}
	}
	public boolean isDisabled(){
		if(this.currentStatus == Status.DISABLE){
			return true;
		}
		return false;
	}	
	
	/** set Visible true / false */
	@Override
	public void setVisible(boolean visibleBool){
		if(visibleBool){
			// Showing the control resets it to NORMAL, which also clears DISABLE. Hiding replaces
			// any other status.
			this.currentStatus = Status.NORMAL;
		}
		else{
			this.currentStatus = Status.HIDE;
		}
	}
	@Override
	public boolean isVisible(){
		if(this.currentStatus == Status.HIDE){
			return false;
		}
		return true;
	}
	
	/** directly set {@link #currentStatus} */
	public void setStatus(Status status){
		// This sets the status with no listener calls and no checks. Focus and blur listeners fire
		// only through setFocus.
		this.currentStatus = status;
	}
	
	/** 
	 * set focus true / false, and perform {@link FocusListener} / {@link BlurListener}[without dependence]
	 */
	public void setFocus(boolean focusBool){
		if(focusBool){
			this.currentStatus = Status.FOCUS;
			
			// -----------------------------
			// ---- perform EVENT PART, ----
			// ---- do NOT make ALL    ----
			// ---- listeners' actions ----
			// ---- dependent          ----
			// -----------------------------
			for(FocusListener fl: focusListenerList){
				fl.onPerform();
			}
		}
		else{
			// Unfocusing goes to NORMAL no matter the prior status, so it can also clear DISABLE
			// or HIDE, and blur listeners run even if the control was never focused.
			this.currentStatus = Status.NORMAL;
			
			// -----------------------------
			// ---- perform EVENT PART, ----
			// ---- do NOT make ALL    ----
			// ---- listeners' actions ----
			// ---- dependent          ----
			// -----------------------------
			for(BlurListener bl: blurListenerList){
				bl.onPerform();
			}
		}
	}
	
	public boolean isFocus(){
		if(this.currentStatus == Status.FOCUS){
			return true;
		}
		return false;
	}
	
	protected OperationalControl(){
		
	}

	// Save Object Data
	@Override
	public void storeValue(StoreMgr storeMgr){
		// The key is built from the ID, so it must match the one the loading constructor reads.
		// The enum is passed as is, and loading expects its name back.
		super.storeValue(storeMgr);
		
		// -- the OperationalControl itself's properties
		// -- ++ status
		storeMgr.setValue("OPERATIONALCONTROL." + ID + ".STATUS", this.currentStatus);
	}
	
	// Load Object Data
	public OperationalControl(long id, StoreMgr storeMgr) {
		super(id, storeMgr);
		
		// -- load the OperationalControl itself's properties
		// -- ++ status		
		String statusStr = storeMgr.getValue("OPERATIONALCONTROL." + ID + ".STATUS");
		// The stored status is read back by enum name, so the value must be exactly one of the
		// Status constant names. A missing or unknown name makes valueOf throw, and the control is
		// never built.
		this.currentStatus = Status.valueOf(statusStr);
	}
	
}
