package bratarex.framework.storyTK.component;

import java.util.ArrayList;

import bratarex.framework.storyTK.Arena;
import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.control.FrameAnimation;
import bratarex.framework.storyTK.tmpl.Component;

/**
 * Talk box, with a text that presented in a talk way 
 * 
 */
public class TalkBox extends Component {

	/**
	 * The status of the talk box
	 */
	public static enum Status {
		COMPLETED,		//The talk box completed input its content.
		PERFORMING,		//The talk box doing its performance.
		HIDE			//The talk box is hiding.
	}
	
	/**The background of the talk box.*/
	private DrawableHelper backgroundDraw = null;
	/**The face drawable of the talk box.*/
	private DrawableHelper faceDraw = null;
	/**The absolute left location of the background.*/
	private int location_Background_X = 0;
	/**The absolute top location of the background.*/
	private int location_Background_Y = 0;
	/**The absolute left location of the text.*/
	private int location_Text_X = 0;
	/**The absolute top location of the text.*/
	private int location_Text_Y = 0;
	/**The absolute left location of the name.*/
	private int location_Name_X = 0;
	/**The absolute top location of the name.*/
	private int location_Name_Y = 0;
	/**The absolute left location of the face.*/
	private int location_Face_X = 0;
	/**The absolute top location of the face.*/
	private int location_Face_Y = 0;
	/**The talk content of the talk box.*/
	private String talkContent = "";
	/**The name of the talk box, indicating the talker's name.*/
	private String name = null;
	/**The maximum length of each line in the text.*/
	private int lineLength = 20;
	/**The index of the last character of the talk content shown so far.*/
	private int currentIndex = 0;
	/**The background color.*/
	private int backgroundColor = 0;
	/**The number of frames to wait between each step of the typing. In effect of it, each character will appear as a type writer.*/
	private int needWait = 10;
	private int currentWait = 0;
	/**The number of characters that appear in each step.*/
	private int skipChrInFrame = 1;
	/**The color of the text.*/
	private int contentColor = -1;
	/**The text of each line.*/
	private ArrayList<String> contentLines = new ArrayList<String>();
	/**The sign that the talk content has been show out.*/
	private boolean isShowOut = true;
	/**The sign that the component has been destoryed.*/
	private boolean destoryed = false;
	/**The status of the talk box*/
	private Status status = Status.COMPLETED;
	/**The promption as the text completed type out, usually as an animation.*/
	private FrameAnimation completedPrompt = null;
	
	/**
	 * Set the content of the talk box
	 * 
	 * @param content The new content
	 * @param hasNext Whether there is another content following the given one. If this is <code>true</code>, 
	 * it will make the contents accumulated in the display.  
	 * @param isSkip Whether it skips the content printing, directly show out the content.
	 */
	public void setContent(String content, boolean hasNext, boolean isSkip){
		if(content != null){
			// Input is refused while typing and released at the end; the same key string must be
			// used for both calls.
			Arena.refuseInput("StoryScene.TalkBox.setContent", true);
			try {
				if(hasNext)
					talkContent += content;
				else{
					// -1 means no character is shown yet, so the first step reveals index 0 onward;
					// when appending, the index is kept so only the new text is typed.
					currentIndex = -1;
					talkContent = content;
				}
			
				//Process the talk content
				if(isShowOut){
					// The do/while(false) runs its body exactly once; the typing loop below blocks the
					// calling thread until the whole content is shown, so input is refused for that
					// whole time.
					do{
						//Print talk content
						setShowOut(false);
						while(!isShowOut){
							try{
								synchronized(this){
									// Waits one frame period, e.g. 1000/30 = 33 ms at 30 FPS;
									// synchronized is required because wait() throws unless the caller
									// holds this object's monitor.
									wait(1000/Util.getMaxFPS());
								}
							}catch(Exception e){
								Util.logError("Error in thread.", e);
							}
									
							currentWait++;
							// Only every needWait-th frame advances the text; currentWait is reset to
							// 0 after each step.
							if(currentWait < needWait) continue;
						
							// An empty content is replaced by a single space so the index arithmetic
							// below has at least one character to reach.
							if(talkContent.length() == 0) talkContent = " ";
							// With skipChrInFrame above 1 a step stops at the last character.
							if(currentIndex < talkContent.length() - 1){
								if(!isSkip)
									currentIndex = Math.min(currentIndex + skipChrInFrame, talkContent.length() - 1);
								else{
									currentIndex = talkContent.length()-1;
									setShowOut(true);
								}
								// A '/' is never left as the last visible character, so a "/n" line
								// break does not flash as a lone slash before the 'n' appears.
								if(talkContent.charAt(currentIndex) == '/' && currentIndex < talkContent.length()-1) currentIndex++;
							
								setLines(talkContent.substring(0, currentIndex+1));
							}else{
								currentIndex = talkContent.length()-1;
								setShowOut(true);
							}
							currentWait = 0;
						}
					
					}while(false);
				}
			} finally {
				// Released even when typing fails, so that input is not refused for good.
				Arena.refuseInput("StoryScene.TalkBox.setContent", false);
			}
		}
	}
	
	private void setLines(String shownContent){
		contentLines.clear();
		// Lines are rebuilt from scratch each step: the visible prefix is
		// split on the two-character marker "/n", and each piece is cut into
		// chunks of lineLength, e.g. 45 characters with lineLength 20 give 20,
		// 20 and 5.
		String[] tmpContents = shownContent.split("/n");
		for(int i=0;i<tmpContents.length;i++){
			while(tmpContents[i].length() > lineLength){
				contentLines.add(tmpContents[i].substring(0, lineLength));
				tmpContents[i] = tmpContents[i].substring(lineLength);
			}
			contentLines.add(tmpContents[i]);
		}
	}
	
	/**
	 * Get the talk box's content.
	 * 
	 * @return The content of the talk box.
	 */
	public String getContent(){
		return talkContent;
	}
	
	/**
	 * Set the talking speed.
	 * 
	 * @param speed The number of characters displayed in a second. Any speed less than 1 is 
	 * considered as 1.
	 */
	public void setSpeed(int speed){
		if(speed < 1)
			speed = 1;
		else if(speed > Util.getMaxFPS()){
			// Above the frame rate several characters appear per step, so there are that many
			// times fewer steps, e.g. speed 70 at 30 FPS gives skipChrInFrame 3 and 70/3 = 23
			// steps a second, so needWait becomes 30/23 = 1 frame.
			skipChrInFrame = speed / Util.getMaxFPS() + 1;
			speed = speed / skipChrInFrame;
			if(speed < 1) speed = 1;
		}else
			skipChrInFrame = 1;
		// currentWait is set to needWait too, so the next typing step happens on the first frame
		// instead of after a full wait.
		needWait = currentWait = Util.getMaxFPS() / speed;
	}
	
	/**
	 * Set the background of the talk box.
	 * @param backgroundDraw
	 */
	public void setBackground(DrawableHelper backgroundDraw){
		// The replaced background is destroyed here, so the caller must not keep using it; the
		// face drawable in setFace is not destroyed this way.
		if(this.backgroundDraw != null)
			this.backgroundDraw.destroy();
		this.backgroundDraw = backgroundDraw;
	}
	
	/**
	 * Set the face drawable.
	 * @param faceDraw
	 */
	public void setFace(DrawableHelper faceDraw){
		this.faceDraw = faceDraw;
	}
	
	/**
	 * Get the face drawable.
	 * @return The face drawable.
	 */
	public DrawableHelper getFace(){
		return faceDraw;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	
	/**
	 * Set the background color of the talk box. The color is drawn only when there is no background image. 
	 * Its alpha is used as the drawing alpha of the whole talk box in both cases. 
	 * @param color Any color with alpha lower than 255 will have an effect for Arena's drawing.
	 */
	public void setBackgroundColor(int color){
		backgroundColor = color;
		int[] argb = Util.getARGB(color);
		// argb[3] is taken as the alpha and drives the drawing alpha of the whole box in onDraw,
		// whether or not a background image is set.
		alpha = argb[3];
	}
	
	public int getBackgroundColor(){
		return backgroundColor;
	}
	
	public void setLineLength(int length){
		lineLength = length;
	}
	
	public int getLineLength(){
		return lineLength;
	}
	
	public void setTextColor(int color){
		contentColor = color;
	}
	
	public int getTextColor(){
		return contentColor;
	}
	
	public void setLocation_Background(int X, int Y){
		location_Background_X = X;
		location_Background_Y = Y;
	}
	public int left_Background(){
		return location_Background_X;
	}
	public int top_Background(){
		return location_Background_Y;
	}
	
	public void setLocation_Face(int X, int Y){
		location_Face_X = X;
		location_Face_Y = Y;
	}
	public int left_Face(){
		return location_Face_X;
	}
	public int top_Face(){
		return location_Face_Y;
	}
	
	public void setLocation_Name(int X, int Y){
		location_Name_X = X;
		location_Name_Y = Y;
	}
	public int left_Name(){
		return location_Name_X;
	}
	public int top_Name(){
		return location_Name_Y;
	}
	
	public void setLocation_Content(int X, int Y){
		location_Text_X = X;
		location_Text_Y = Y;
	}
	public int left_Content(){
		return location_Text_X;
	}
	public int top_Content(){
		return location_Text_Y;
	}
	
	public void onDraw(DrawableHelper draw){
		// Nothing is drawn after destroy() or while hidden.
		if(status == Status.HIDE || destoryed) return;
		
		int tAlpha = draw.getDrawAlpha();
		// The drawer's alpha and fore color are changed only when they differ, and restored
		// afterwards so later drawing is unaffected.
		if(tAlpha != alpha)
			draw.setDrawAlpha(alpha);
		
		if(backgroundDraw == null)
			draw.drawColor(backgroundColor);
		else
			draw.drawImage(backgroundDraw, location_Background_X, location_Background_Y);
		if(faceDraw != null) draw.drawImage(faceDraw, location_Face_X, location_Face_Y);
		
		int tColor = draw.getForeColor();
		if(tColor != contentColor) draw.setForeColor(contentColor);
		if(name != null) draw.drawString(name, location_Name_X, location_Name_Y);
		for(int i=0;i<contentLines.size();i++){
			// Lines are stacked one global font size apart below the content location.
			draw.drawString(contentLines.get(i), location_Text_X, location_Text_Y + i*Util.getGlobalFontSize());
		}
		if(tColor != contentColor) draw.setForeColor(tColor);
		
		// The prompt is drawn only once the content is fully shown.
		if(isShowOut && completedPrompt != null) completedPrompt.onDraw(draw);
		
		if(tAlpha != alpha)
			draw.setDrawAlpha(tAlpha);
	}
	
	/**
	 * Get the status of the talk box.
	 * @return The Status of the talk box.
	 */
	public Status getStatus(){
		return status;
	}
	
	//Override from Component
	public void setVisible(boolean isVisible){
		// Showing again picks COMPLETED or PERFORMING from isShowOut, so the status matches the
		// typing state.
		if(!isVisible)
			status = Status.HIDE;
		else if(isShowOut)
			status = Status.COMPLETED;
		else
			status = Status.PERFORMING;
	}
	
	//Override from Component
	public boolean isVisible(){
		if(status == Status.HIDE)
			return false;
		else
			return true;
	}
	
	/**
	 * Set a prompt that to be drawn when the talk content has all been type out to be read. 
	 * @param promptAnime The FrameAnimation that serves as the prompt.
	 */
	public void setCompletedPrompt(FrameAnimation promptAnime){
		if(completedPrompt != null) completedPrompt.destroy();
		completedPrompt = promptAnime;
		// promptAnime must not be null; the prompt is forced to loop while it is on screen.
		completedPrompt.setEndState(FrameAnimation.EndState.LOOP);
	}
	
	public void destroy() {
		destoryed = true;
		if(backgroundDraw != null){
			backgroundDraw.destroy();
			backgroundDraw = null;
		}
		if(completedPrompt != null){
			completedPrompt.destroy();
			completedPrompt = null;
		}
		Util.logInfo("TalkBox being destroyed.");
	}

	private void setShowOut(boolean isShowOut){
		// The prompt restarts from its first frame each time content finishes typing.
		if(isShowOut && completedPrompt != null) completedPrompt.reset();
		
		this.isShowOut = isShowOut;
		// Hiding takes priority: typing progress does not make a hidden box visible.
		if(status != Status.HIDE){
			if(isShowOut)
				status = Status.COMPLETED;
			else
				status = Status.PERFORMING;
		}
	}
	
	public void storeValue(StoreMgr storeMgr) {
		super.storeValue(storeMgr);
		// Keys are prefixed with this component's ID so several talk boxes can share one StoreMgr;
		// the restoring constructor reads the same keys.
		if(backgroundDraw != null) backgroundDraw.storeValue("TALKBOX."+ID+".BACKGROUNDDRAW", storeMgr);
		storeMgr.setValue("TALKBOX."+ID+".BACKGROUND.LOCATION.X", location_Background_X);
		storeMgr.setValue("TALKBOX."+ID+".BACKGROUND.LOCATION.Y", location_Background_Y);
		storeMgr.setValue("TALKBOX."+ID+".CONTENT.LOCATION.X", location_Text_X);
		storeMgr.setValue("TALKBOX."+ID+".CONTENT.LOCATION.Y", location_Text_Y);
		storeMgr.setValue("TALKBOX."+ID+".NAME.LOCATION.X", location_Name_X);
		storeMgr.setValue("TALKBOX."+ID+".NAME.LOCATION.Y", location_Name_Y);
		storeMgr.setValue("TALKBOX."+ID+".FACE.LOCATION.X", location_Face_X);
		storeMgr.setValue("TALKBOX."+ID+".FACE.LOCATION.Y", location_Face_Y);
		storeMgr.setValue("TALKBOX."+ID+".TALKCONTENT", talkContent);
		// A null name is passed straight to setValue here, and on restore it comes back as
		// whatever getValue returns.
		storeMgr.setValue("TALKBOX."+ID+".NAME", name);
		storeMgr.setValue("TALKBOX."+ID+".LINELENGTH", lineLength);
		//TODO Store currentIndex, if there is a need.
		storeMgr.setValue("TALKBOX."+ID+".BACKGROUNDCOLOR", backgroundColor);
		storeMgr.setValue("TALKBOX."+ID+".NEEDWAIT", needWait);
		storeMgr.setValue("TALKBOX."+ID+".SKIPCHRINFRAME", skipChrInFrame);
		storeMgr.setValue("TALKBOX."+ID+".CONTENT.COLOR", contentColor);
		//TODO Store isShowOut, if there is a need.
		storeMgr.setValue("TALKBOX."+ID+".STATUS", status);
		if(completedPrompt != null){
			storeMgr.setValue("TALKBOX."+ID+".COMPLETEDPROMPT.ID", completedPrompt.getID());
			completedPrompt.storeValue(storeMgr);
		}
	}
	
	public TalkBox(long id, StoreMgr storeMgr){
		super(id, storeMgr);
		backgroundDraw = DrawableHelper.restoreValue("TALKBOX."+ID+".BACKGROUNDDRAW", storeMgr);
		location_Background_X = Integer.parseInt(storeMgr.getValue("TALKBOX."+ID+".BACKGROUND.LOCATION.X"));
		location_Background_Y = Integer.parseInt(storeMgr.getValue("TALKBOX."+ID+".BACKGROUND.LOCATION.Y"));
		location_Text_X = Integer.parseInt(storeMgr.getValue("TALKBOX."+ID+".CONTENT.LOCATION.X"));
		location_Text_Y = Integer.parseInt(storeMgr.getValue("TALKBOX."+ID+".CONTENT.LOCATION.Y"));
		location_Name_X = Integer.parseInt(storeMgr.getValue("TALKBOX."+ID+".NAME.LOCATION.X"));
		location_Name_Y = Integer.parseInt(storeMgr.getValue("TALKBOX."+ID+".NAME.LOCATION.Y"));
		location_Face_X = Integer.parseInt(storeMgr.getValue("TALKBOX."+ID+".FACE.LOCATION.X"));
		location_Face_Y = Integer.parseInt(storeMgr.getValue("TALKBOX."+ID+".FACE.LOCATION.Y"));
		talkContent = storeMgr.getValue("TALKBOX."+ID+".TALKCONTENT");
		name = storeMgr.getValue("TALKBOX."+ID+".NAME");
		lineLength = Integer.parseInt(storeMgr.getValue("TALKBOX."+ID+".LINELENGTH"));
		setLines(talkContent);
		//TODO Restore currentIndex, if there is a need.
		backgroundColor = Integer.parseInt(storeMgr.getValue("TALKBOX."+ID+".BACKGROUNDCOLOR"));
		needWait = Integer.parseInt(storeMgr.getValue("TALKBOX."+ID+".NEEDWAIT"));
		skipChrInFrame = Integer.parseInt(storeMgr.getValue("TALKBOX."+ID+".SKIPCHRINFRAME"));
		contentColor = Integer.parseInt(storeMgr.getValue("TALKBOX."+ID+".CONTENT.COLOR"));
		//TODO Restore isShowOut, if there is a need.
		status = Status.valueOf(storeMgr.getValue("TALKBOX."+ID+".STATUS"));
		// The prompt is restored only when its ID key parses; any failure leaves completedPrompt
		// null.
		try{completedPrompt = new FrameAnimation(Long.parseLong(storeMgr.getValue("TALKBOX."+ID+".COMPLETEDPROMPT.ID")), storeMgr);
		}catch(Exception e){}
	}
	
	/**
	 * Used for a fresh talk box; all fields keep their declared defaults.
	 */
	public TalkBox(){
		
	}
}
