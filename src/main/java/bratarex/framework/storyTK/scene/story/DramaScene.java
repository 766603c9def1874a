/*
 * Runs a line-based drama script. loadDrama reads a text file into an array of non-blank lines
 * that do not start with #, and processNextLine runs them one at a time, sending each to a handler
 * chosen by its first word. Handlers that do not pause leave isProcessing true, so processNextLine
 * calls itself and keeps going until a talk line or an unanswered wait clears the flag. A
 * full-screen button then resumes on the next touch; a touch that arrives mid-run is recorded in
 * touchHanging instead. Timed waits and pend lines hand resumption to a worker thread, guarded by
 * isThreadWaiting and the scene's lock, while ready lines build resources that later lines show,
 * hide or destroy by id.
 */
package bratarex.framework.storyTK.scene.story;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

import bratarex.framework.storyTK.Arena;
import bratarex.framework.storyTK.Panel;
import bratarex.framework.storyTK.Scene;
import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.component.TalkBox;
import bratarex.framework.storyTK.component.TrackAnimation;
import bratarex.framework.storyTK.component.Weather;
import bratarex.framework.storyTK.control.Button;
import bratarex.framework.storyTK.control.FrameAnimation;
import bratarex.framework.storyTK.control.Label;
import bratarex.framework.storyTK.control.PictureBox;
import bratarex.framework.storyTK.listener.ActionListener;
import bratarex.framework.storyTK.tmpl.Component;
import bratarex.framework.storyTK.tmpl.Control;

/**
 * The script position, touch state and id-keyed resources all live in this instance, so loading
 * another drama replaces the current one.
 */
public class DramaScene extends Scene {

	/**
	 * Catch-all button covering the whole arena, sized once at construction from Arena's width and
	 * height; its clicks drive the script forward.
	 */
	private Button screenTouch = null;
	private HashMap<String, Button> selectButtons = new HashMap<String, Button>();

	// DESCRIPTION some controls
	private String[] dramas = null;
	/**
	 * Box that talk lines write into; it is set by talk -b or by showing a cached TalkBox, and
	 * later talk lines that omit -b reuse it.
	 */
	private TalkBox talkBox = null;
	private Panel selectPanel = null; // the front layer for select option

	// DESCRIPTION some control logic
	private int lineNo = -1;
	/**
	 * True while processNextLine is chaining lines; talk, and a wait with no pending touch, set it
	 * false so the chain stops until the next touch.
	 */
	private boolean isProcessing = false;
	/**
	 * Ready lines fill this map. Show, hide, destroy, talk -f/-b, select -b and pend all look
	 * resources up here by id.
	 */
	private HashMap<String, Object> cacheResourceMap = new HashMap<String, Object>();
	private boolean touchHanging = false; // a touch arrived while a line was still being processed
	/**
	 * True while a timed-wait or pend worker thread owns the next step; processNextLine returns
	 * early while it is set, and only the worker clears it.
	 */
	private boolean isThreadWaiting = false;

	/**
	 * Verified path of the loaded drama, saved by storeValue; it becomes null after a failed
	 * verification.
	 */
	private String dramaFilePath = null;

	/**
	 * A touch before any drama is loaded only logs that no drama is loaded.
	 */
	public DramaScene() {

		// DESCRIPTION used to find user's interact
		screenTouch = new Button(0, 0, Arena.getInstance().getWidth() , Arena.getInstance().getHeight());
		screenTouch.addActionListener(new ActionListener() {
			@Override
			public void onPerform() {
				// A touch starts the next line only when no panel is open and no chain is running.
				// Otherwise it is remembered, so the next bare wait line does not stop the chain.
				if (getPanelCount() == 0 && !isProcessing) {
					processNextLine();
				} else {
					touchHanging = true;
				}
			}
		});

		addControl(screenTouch);
	}

	/**
	 * Runs the line after lineNo, then repeats while isProcessing stays true, each step a
	 * recursive call under this scene's lock. Java monitors are reentrant, so nested calls from
	 * handlers such as goto do not block.
	 */
	public synchronized void processNextLine() {
		if (dramas == null) {
			Util.logError("No drama loaded.", null);
			return;
		}

		// lineNo is the index of the last line run, so a next line exists only while lineNo <=
		// length - 2: with 5 lines, lineNo 3 runs index 4 and lineNo 4 stops here.
		if (lineNo > dramas.length - 2) {
			Util.logError("Drama loaded with file end but do nothing.", null);
			return;
		}

		// A worker thread will call this method itself when its wait ends, so neither a touch nor
		// the tail of the current chain may advance now.
		if (isThreadWaiting) {
			return;
		}

		isProcessing = true;

		// Trimming and collapsing runs of spaces lets every handler split on a single space; as a
		// result no argument, talk text included, can contain a space.
		String dramaLine = dramas[++lineNo].trim().replaceAll(" +", " ");
		Util.logInfo("Read line [" + (lineNo + 1) + "]");
		try {
			// Each prefix includes its trailing space, so each substring offset equals the prefix
			// length, for example 11 for background. wait is matched without a space so that the
			// bare word also works.
			if (dramaLine.startsWith("background ")) {
				BackgroundLine(dramaLine.substring(11).trim().split(" "));
			} else if (dramaLine.startsWith("backswitchtype ")) {
				BackgroundSwitchLine(dramaLine.substring(15));
			} else if (dramaLine.startsWith("show ")) {
				ShowLine(dramaLine.substring(5));
			} else if (dramaLine.startsWith("hide ")) {
				HideLine(dramaLine.substring(5));
			} else if (dramaLine.startsWith("talk ")) {
				TalkLine(dramaLine.substring(5).trim().split(" "));
			} else if (dramaLine.startsWith("ready ")) {
				ReadyLine(dramaLine.substring(6).trim().split(" "));
			} else if (dramaLine.startsWith("movie ")) {
				MovieLine(dramaLine.substring(6));
			} else if (dramaLine.startsWith("music ")) {
				MusicLine(dramaLine.substring(6));
			} else if (dramaLine.startsWith("sound ")) {
				SoundLine(dramaLine.substring(6));
			} else if (dramaLine.startsWith("destroy ")) {
				DestroyLine(dramaLine.substring(8));
			} else if (dramaLine.startsWith("execute ")) {
				EventLine(dramaLine.substring(8).trim().split(" "));
			} else if (dramaLine.startsWith("goto ")) {
				GotoLine(dramaLine.substring(5).trim().split(" "));
			} else if (dramaLine.startsWith("wait")) {
				WaitLine(dramaLine.trim().split(" "));
			} else if (dramaLine.startsWith("pend ")) {
				PendLine(dramaLine.substring(5).trim().split(" "));
			} else if (dramaLine.startsWith("select ")) {
				SelectLine(dramaLine.substring(7).trim().split(" "));
			} else {
				Util.logError("Invalid command: " + dramaLine, null);
			}

		} catch (Exception e) {
			// Any parse error, missing argument or bad enum name lands here and is only logged.
			// isProcessing keeps the value it had, normally true, so the chain moves on to the
			// next line.
			Util.logError("Command error: " + dramaLine, e);
		}

		// Called after every line, failed ones included, with the 1-based line number and before
		// any next line runs.
		onPerformLineDone(dramaLine.trim(), (lineNo + 1));

		// show, music, execute and similar lines leave the flag true, so several setup lines run
		// on a single touch.
		if (isProcessing) {
			// DESCRIPTION process the next line directly
			processNextLine();
		}
	}

	/**
	 * Empty hook for subclasses to observe progress; it runs on whatever thread ran the line,
	 * which may be a wait or pend worker.
	 */
	protected void onPerformLineDone(String lineContent, int lineNo) {
		return;
	}

	/**
	 * Copies the given buttons into selectButtons; a key that already exists is overwritten by the
	 * new button.
	 */
	public void loadAllSelects(HashMap<String, Button> selects) {
		selectButtons.putAll(selects);
	}

	/**
	 * Destroys the previous panel before replacing it, so callers must not keep using the old one;
	 * passing null destroys the current panel and leaves none.
	 */
	public void setSelectPanel(Panel panel) {
		if (selectPanel != null) {
			selectPanel.destroy();
		}

		selectPanel = panel;
	}

	/**
	 * Only trimmed, non-empty lines not starting with # are kept, so the indexes used by goto -l
	 * and the saved position count kept lines, not file lines.
	 */
	public void loadDrama(String dramaFilePath) {
		this.dramaFilePath = Util.verifyFilePath(dramaFilePath);

		// On failure dramas and lineNo keep their old values, although the stored path is now
		// null.
		if (this.dramaFilePath == null) {
			Util.logError("Drama not found.", null);
			return;
		}

		try {
			BufferedReader reader = new BufferedReader(new FileReader(this.dramaFilePath));
			ArrayList<String> dramaStrings = new ArrayList<String>();
			String line = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();

				// DESCRIPTION ignore an empty line or comment line
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}

				dramaStrings.add(line);
			}

			// dramas and lineNo change only after the whole file has been read, so a read error
			// leaves the previous drama in place.
			dramas = new String[dramaStrings.size()];
			dramaStrings.toArray(dramas);
			lineNo = -1;

			dramaStrings.clear();

			reader.close();
		} catch (Exception e) {
			Util.logError("Fail to load drama [" + this.dramaFilePath + "].", e);
		}
	}

	public String getDramaFilepath() {
		return dramaFilePath;
	}

	/**
	 * Sets lineNo one below the given 0-based index so that the next processNextLine, which
	 * pre-increments, runs that index: 3 sets lineNo 2, and index 3 runs next.
	 */
	public void setDramaLineIndex(int lineNo) {
		this.lineNo = lineNo - 1;
	}

	/**
	 * Returns the index of the last line run, or -1 before any line has run.
	 */
	public int getLineIndex() {
		return this.lineNo;
	}

	/**
	 * Saves the drama path and lineNo on top of the base scene state.
	 */
	@Override
	public void storeValue(StoreMgr storeMgr) {
		super.storeValue(storeMgr);

		storeMgr.setValue("TALKSCENE.DRAMA.PATH", dramaFilePath);
		storeMgr.setValue("TALKSCENE.DRAMA.LINE", lineNo);
	}

	@Override
	public void restoreValue(StoreMgr storeMgr) {
		super.restoreValue(storeMgr);

		dramaFilePath = storeMgr.getValue("TALKSCENE.DRAMA.PATH");
		// loadDrama resets lineNo to -1, so the saved index must be applied after it. The saved
		// value is the last line run, so that line runs again next: a saved 4 gives lineNo 3, and
		// index 4 is read again.
		loadDrama(dramaFilePath);

		setDramaLineIndex(Integer.parseInt(storeMgr.getValue("TALKSCENE.DRAMA.LINE")));
	}

	// DESCRIPTION below are processes dramaLine

	// DESCRIPTION "background <image file path> [-m <image file path> -x <x coordinate> -y <y coordinate>]"
	private void BackgroundLine(String[] args) {
		int x = 0;
		int y = 0;

		DrawableHelper maskLayerDraw = null;
		DrawableHelper newBackground = null;

		// Each flag consumes the token after it; any other token not starting with - is the image,
		// and the last such token wins. Without one, a null background is passed.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-m")) {
				i++;
				maskLayerDraw = new DrawableHelper(args[i]);
			} else if (args[i].equals("-x")) {
				i++;
				x = Integer.parseInt(args[i]);
			} else if (args[i].equals("-y")) {
				i++;
				y = Integer.parseInt(args[i]);
			} else if (!args[i].startsWith("-")) {
				newBackground = new DrawableHelper(args[i]);
			}
		}

		// The offsets are script coordinates, mapped through Util.getLeftOnScreen and
		// getTopOnScreen as in the other positioned commands.
		this.setBackground(newBackground, Util.getLeftOnScreen(x), Util.getTopOnScreen(y), maskLayerDraw);
	}

	// DESCRIPTION "backswitchtype <switch type>"
	private void BackgroundSwitchLine(String type) {
		// The name must match a BackgroundSwitchType constant exactly; otherwise valueOf throws
		// and processNextLine logs the error.
		this.setBackgroundSwitchType(BackgroundSwitchType.valueOf(type));
	}

	// DESCRIPTION "talk [-c] [-b <talkbox id>] [-f <face id>] [-n <name>] ][text content]"
	private void TalkLine(String[] args) {
		if (args.length == 0) {
			return;
		}

		String faceID = null;
		String name = null;
		boolean isContinue = false;

		// The current box is removed before the arguments are parsed, so if the line fails below,
		// the previous box stays off screen.
		this.removeComponent(talkBox);

		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-b")) { // talkbox
				i++;
				// A -b id also replaces the field for later talk lines. An unknown id sets it to
				// null and returns early with isProcessing still true, so the chain carries on.
				talkBox = (TalkBox) cacheResourceMap.get(args[i]);

				if (talkBox == null) {
					Util.logError("TalkBox with ID [" + args[i] + "] not ready yet.", null);
					return;
				}
			} else if (args[i].equals("-f")) { // face
				i++;
				faceID = args[i];
			} else if (args[i].equals("-n")) { // name
				i++;
				name = args[i];
			} else if (args[i].equals("-c")) { // continue the previous content
				isContinue = true;
			}
		}

		if (talkBox == null) {
			Util.logError("Talkbox not initialized yet.", null);
			return;
		}

		if (faceID != null) {
			// The face id must name a cached PictureBox, normally one made by ready <id> picture;
			// only its image is copied into the box.
			talkBox.setFace(((PictureBox) cacheResourceMap.get(faceID)).getImage());
		} else {
			talkBox.setFace(null);
		}

		talkBox.setName(name);
		this.addComponent(talkBox);

		// The content is always the last token, so talk -n Ann Hello shows Hello under the name
		// Ann.
		String content = args[args.length - 1];

		// DESCRIPTION talk null means show talkbox with nothing
		if (content.equals("null")) {
			content = " ";
		}

		talkBox.setContent(content, isContinue, false);

		// Clearing the flag stops the chain here; the scene then waits for a touch before running
		// the next line.
		isProcessing = false;
	}

	// ready <id> <type> [options]
	private void ReadyLine(String[] args) {
		// ready only builds and caches a resource under its id, and nothing appears until a show
		// line adds it. The id is the first token, the type the second, and options start at index
		// 2.
		String id = args[0];

		if (id == null) {
			Util.logError("ready command must be contains id", null);
			return;
		}

		// Ids are unique: a second ready with an id already in use is skipped, so destroy must run
		// first before the id can be reused.
		if (cacheResourceMap.get(id) != null) {
			Util.logError("Resource with the same ID [" + id + "] already exist.", null);
			return;
		}

		String readyType = args[1];
		if (readyType.equals("talkbox")) { // DESCRIPTION "ready <id> talkbox [-b <background image file>] [-sp <talk speed>] [-tc <text color>] [-cl <line length>] ..."
			TalkBox talkBox = new TalkBox();
			int backX = 0, backY = 0;
			int nameX = 0, nameY = 0;
			int faceX = 0, faceY = 0;
			int contX = 0, contY = 0;

			FrameAnimation ComPrompt = null;
			int cpx = 0, cpy = 0;

			for (int i = 2; i < args.length; i++) {
				if (args[i].equals("-cl")) { // character length
					i++;
					talkBox.setLineLength(Integer.parseInt(args[i]));
				} else if (args[i].equals("-l")) { // layer index
					i++;
					talkBox.setLayerIndex(Integer.parseInt(args[i]));
				} else if (args[i].equals("-b")) { // background image path
					i++;
					talkBox.setBackground(new DrawableHelper(args[i]));
				} else if (args[i].equals("-bc")) { // background color
					i++;
					// Colors are hex parsed through BigInteger so that 8-digit ARGB values fit:
					// FF000000 is 4278190080, too big for an int, and intValue keeps the low 32
					// bits, giving -16777216.
					talkBox.setBackgroundColor(new BigInteger(args[i], 16).intValue());
				} else if (args[i].equals("-bx")) { // background x
					i++;
					backX = Integer.parseInt(args[i]);
				} else if (args[i].equals("-by")) { // background y
					i++;
					backY = Integer.parseInt(args[i]);
				} else if (args[i].equals("-tc")) { // text's color
					i++;
					talkBox.setTextColor(new BigInteger(args[i], 16).intValue());
				} else if (args[i].equals("-nx")) { // name x
					i++;
					nameX = Integer.parseInt(args[i]);
				} else if (args[i].equals("-ny")) { // name y
					i++;
					nameY = Integer.parseInt(args[i]);
				} else if (args[i].equals("-cx")) { // content x
					i++;
					contX = Integer.parseInt(args[i]);
				} else if (args[i].equals("-cy")) { // content y
					i++;
					contY = Integer.parseInt(args[i]);
				} else if (args[i].equals("-fx")) { // face x
					i++;
					faceX = Integer.parseInt(args[i]);
				} else if (args[i].equals("-fy")) { // face y
					i++;
					faceY = Integer.parseInt(args[i]);
				} else if (args[i].equals("-sp")) { // speed
					i++;
					talkBox.setSpeed(Integer.parseInt(args[i]));
				} else if (args[i].equals("-cp")) { // completed prompt
					i++;
					ComPrompt = new FrameAnimation(args[i]);
				} else if (args[i].equals("-cpx")) { // completed prompt x
					i++;
					cpx = Integer.parseInt(args[i]);
				} else if (args[i].equals("-cpy")) { // completed prompt y
					i++;
					cpy = Integer.parseInt(args[i]);
				}
			}

			if (ComPrompt != null) {
				// The prompt location is used as given, without the screen mapping the box's other
				// parts get.
				ComPrompt.setLocation(cpx, cpy);
				talkBox.setCompletedPrompt(ComPrompt);
			}

			talkBox.setLocation_Background(Util.getLeftOnScreen(backX), Util.getTopOnScreen(backY));
			talkBox.setLocation_Face(Util.getLeftOnScreen(faceX), Util.getTopOnScreen(faceY));
			talkBox.setLocation_Name(Util.getLeftOnScreen(nameX), Util.getTopOnScreen(nameY));
			talkBox.setLocation_Content(Util.getLeftOnScreen(contX), Util.getTopOnScreen(contY));

			// The box is named by its id; a later talk line replaces that name with its -n value,
			// or with null when -n is absent.
			talkBox.setName(id);
			cacheResourceMap.put(id, talkBox);
		} else if (readyType.equals("picture")) { // DESCRIPTION "<id> picture [-x] [-y] <path>"
			int x = 0;
			int y = 0;
			String imgPath = null;

			for (int i = 2; i < args.length; i++) {
				if (args[i].equals("-x")) {
					i++;
					x = Integer.parseInt(args[i]);
				} else if (args[i].equals("-y")) {
					i++;
					y = Integer.parseInt(args[i]);
				} else if (!args[i].startsWith("-")) {
					imgPath = args[i];
				}
			}

			// When Util.getFilePath yields null, the picture is not cached.
			imgPath = Util.getFilePath(imgPath);

			if (imgPath == null) {
				Util.logError("Image file path is null.", null);
				return;
			}

			PictureBox picBox = new PictureBox(new DrawableHelper(imgPath));
			picBox.setLocation(Util.getLeftOnScreen(x), Util.getTopOnScreen(y));

			picBox.setName(id);
			cacheResourceMap.put(id, picBox);
		} else if (readyType.equals("weather")) { // DESCRIPTION "weather [-c <count>] [-l <layer index>] <weather type>"
			Weather.WeatherType type = null;
			// Without -c or -l, the weather uses count 10 and layer index 9.
			int count = 10;
			int layer = 9;

			for (int i = 2; i < args.length; i++) {
				if (args[i].equals("-l")) {
					i++;
					layer = Integer.parseInt(args[i]);
				} else if (args[i].equals("-c")) {
					i++;
					count = Integer.parseInt(args[i]);
				} else if (!args[i].startsWith("-")) {
					type = Weather.WeatherType.valueOf(args[i]);
				}
			}

			if (type == null) {
				Util.logError("Can not parse the weather type", null);
				return;
			}

			Weather w = new Weather(type, count);
			w.setLayerIndex(layer);

			w.setName(id);
			cacheResourceMap.put(id, w);
		} else if (readyType.equals("frame")) { // DESCRIPTION "frame [-e] <end state> [-x <x coordinate> -y <y coordinate>] <profile file>"
			FrameAnimation.EndState state = null;
			String profilePath = null;

			// The coordinates stay as strings so that an axis not given keeps the position the
			// animation got from its profile file.
			String strx = null;
			String stry = null;

			for (int i = 2; i < args.length; i++) {
				if (args[i].equals("-e")) {
					i++;

					state = FrameAnimation.EndState.valueOf(args[i]);
				} else if (args[i].equals("-x")) {
					i++;

					strx = args[i];
				} else if (args[i].equals("-y")) {
					i++;

					stry = args[i];
				} else if (!args[i].startsWith("-")) {
					profilePath = args[i];
				}
			}

			if (profilePath == null) {
				Util.logError("Has no profile file path.", null);
				return;
			}

			FrameAnimation anime = new FrameAnimation(profilePath);

			if (state != null) {
				anime.setEndState(state);
			}

			// Unlike the other types, frame coordinates are not mapped through the Util screen
			// helpers. A bad number is logged here, and the animation is still cached at its
			// profile position.
			if (strx != null || stry != null) {
				try {
					int x = anime.getX();
					if (strx != null) {
						x = Integer.parseInt(strx);
					}

					int y = anime.getY();
					if (stry != null) {
						y = Integer.parseInt(stry);
					}

					anime.setLocation(x, y);
				} catch (Exception e) {
					Util.logError("Fail to parse the animation's location.", e);
				}
			}

			anime.setName(id);
			cacheResourceMap.put(id, anime);
		} else if (readyType.equals("text")) { // DESCRIPTION "text -x <x location> -y <y location> [-c <color>] <text>"
			String text = null;
			int x = 0;
			int y = 0;
			// Without -c, the text takes the inverse of the current background color.
			int color = Util.getInverseColorValue(Util.getBackgroundColor());

			for (int i = 2; i < args.length; i++) {
				if (args[i].equals("-x")) {
					i++;
					x = Integer.parseInt(args[i]);
				} else if (args[i].equals("-y")) {
					i++;
					y = Integer.parseInt(args[i]);
				} else if (args[i].equals("-c")) {
					i++;
					color = new BigInteger(args[i], 16).intValue();
				} else if (!args[i].startsWith("-")) {
					text = args[i];
				}
			}

			if (text == null) {
				Util.logError("Text can not be empty.", null);
				return;
			}

			Label l = new Label(text);
			l.setLocation(Util.getLeftOnScreen(x), Util.getTopOnScreen(y));
			l.setTextColor(color);

			l.setName(id);
			cacheResourceMap.put(id, l);
		} else if (readyType.equals("track")) { // DESCRIPTION ready <id> track [-sx <start lt x>] [-sy <start lt y] [-ex <end lt x>] [-ey <end lt y>] [-ew <end width pencentage>] [-eh <end height percentage>] [-sa <start alpha>] [-ea <end alpha>] [-l <layer index>] [-e <end state>] <frame file>
			TrackAnimation.EndState state = null;
			// frameCount is fixed at 1 for track animations; no option changes it.
			int frameCount = 1;
			int layer = 8;
			String framePath = null;

			int sx = 0;
			int sy = 0;
			int ex = 0;
			int ey = 0;
			double sw = 1.0;
			double sh = 1.0;
			double ew = 1.0;
			double eh = 1.0;

			int sa = 255;
			int ea = 255;

			for (int i = 2; i < args.length; i++) {
				if (args[i].equals("-sx")) {
					i++;
					sx = Integer.parseInt(args[i]);
				} else if (args[i].equals("-sy")) {
					i++;
					sy = Integer.parseInt(args[i]);
				} else if (args[i].equals("-ex")) {
					i++;
					ex = Integer.parseInt(args[i]);
				} else if (args[i].equals("-ey")) {
					i++;
					ey = Integer.parseInt(args[i]);
				} else if (args[i].equals("-sw")) {
					i++;
					sw = Double.parseDouble(args[i]);
				} else if (args[i].equals("-sh")) {
					i++;
					sh = Double.parseDouble(args[i]);
				} else if (args[i].equals("-ew")) {
					i++;
					ew = Double.parseDouble(args[i]);
				} else if (args[i].equals("-eh")) {
					i++;
					eh = Double.parseDouble(args[i]);
				} else if (args[i].equals("-sa")) {
					i++;
					sa = Integer.parseInt(args[i]);
				} else if (args[i].equals("-ea")) {
					i++;
					ea = Integer.parseInt(args[i]);
				} else if (args[i].equals("-l")) {
					i++;
					layer = Integer.parseInt(args[i]);
				} else if (args[i].equals("-e")) {
					i++;
					state = TrackAnimation.EndState.valueOf(args[i]);
				} else if (!args[i].startsWith("-")) {
					framePath = args[i];
				}
			}

			if (framePath == null) {
				Util.logError("Frame image file path can not be null.", null);
				return;
			}

			TrackAnimation anime = new TrackAnimation(new DrawableHelper(framePath), frameCount);

			// Start and end positions are mapped to the screen, while scale factors and alpha pass
			// through unchanged. The defaults give a still, full-size, opaque track on layer 8.
			anime.setLocationTrack(Util.getLeftOnScreen(sx), Util.getTopOnScreen(sy), Util.getLeftOnScreen(ex), Util.getTopOnScreen(ey));
			anime.setPercentageTrack(sw, sh, ew, eh);
			anime.setAlphaTrack(sa, ea);

			anime.setLayerIndex(layer);

			if (state != null) {
				anime.setEndState(state);
			}

			anime.setName(id);
			cacheResourceMap.put(id, anime);
		} else if (readyType.equals("select")) { // DESCRIPTION ready <id> select -p <pic path> -h <height>  -w <width> -c <color>
			// The select bean is a settings holder rather than a Component or Control, so only
			// select -b can use it; show, hide and destroy report its type as unknown.
			SelectBoxBean sbb = new SelectBoxBean();
			for (int i = 2; i < args.length; i++) {
				if (args[i].equals("-p")) {
					i++;
					sbb.setBgPic(args[i]);
				} else if (args[i].equals("-w")) {
					i++;
					sbb.setWidth(Integer.parseInt(args[i]));
				} else if (args[i].equals("-h")) {
					i++;
					sbb.setHeight(Integer.parseInt(args[i]));
				} else if (args[i].equals("-c")) {
					i++;
					sbb.setColor(new BigInteger(args[i], 16).intValue());
				}
			}
			cacheResourceMap.put(id, sbb);
		} else {
			Util.logError("The resource type [" + readyType + "] is unknown", null);
		}

		Util.logInfo("Resource [" + readyType + "] with ID [" + id + "] already cached.");
	}

	// DESCRIPTION below "hide <id>"
	private void HideLine(String id) {
		Object cachedResource = cacheResourceMap.get(id);

		if (cachedResource == null) {
			Util.logError("Resource with ID [" + id + "] not found.", null);
			return;
		}

		boolean result = false;

		// Component is tested before Control. The resource stays cached, so a later show line can
		// bring it back.
		if (cachedResource instanceof Component) {
			result = this.removeComponent((Component) cachedResource);
		} else if (cachedResource instanceof Control) {
			result = this.removeControl((Control) cachedResource);
		} else {
			Util.logError("the resource type with ID [" + id + "] is unknown", null);
			return;
		}

		if (result) {
			Util.logInfo("Resource with ID [" + id + "] being hided.");
		} else {
			Util.logError("The resource with ID [" + id + "] fail be hidden.", null);
		}
	}

	// DESCRIPTION below "show picture 1"
	private void ShowLine(String id) {
		Object cachedResource = cacheResourceMap.get(id);

		if (cachedResource == null) {
			Util.logError("The resource with id [" + id + "] not ready yet.", null);
			return;
		}

		if (cachedResource instanceof Component) {
			this.addComponent((Component) cachedResource);

			// Showing a TalkBox also makes it the box that later talk lines without -b use.
			if (cachedResource instanceof TalkBox) {
				talkBox = (TalkBox) cachedResource;
			}
		} else if (cachedResource instanceof Control) {
			this.addControl((Control) cachedResource);
		} else {
			Util.logError("the resource with id [" + id + "] s type is unknown", null);
			return;
		}

		Util.logInfo("The resource with id [" + id + "] be shown.");
	}

	// DESCRIPTION below "destroy picture 1"
	private void DestroyLine(String id) {
		Object cachedResource = cacheResourceMap.get(id);

		if (cachedResource == null) {
			Util.logError("The resource with id [" + id + "] not ready yet.", null);
			return;
		}

		if (cachedResource instanceof Component) {
			// The resource is taken off the scene before it is destroyed, and its id is then freed
			// for a new ready line.
			this.removeComponent((Component) cachedResource);
			((Component) cachedResource).destroy();
		} else if (cachedResource instanceof Control) {
			this.removeControl((Control) cachedResource);
			((Control) cachedResource).destroy();
		} else {
			Util.logError("the resource with id [" + id + "] s type is unknown", null);
			return;
		}

		// DESCRIPTION old resource destroyed, but if it was still be used by TalkBox... unchecked

		cacheResourceMap.remove(id);
		Util.logInfo("The resource with id [" + id + "] being destroyed.");
	}

	// DESCRIPTION Below "movie <movie file path>"
	private void MovieLine(String filePath) {
		// movie, sound and music leave isProcessing true, so the next line runs at once; pend
		// movie is the way to wait for a movie to end.
		Util.logInfo("Play movie [" + filePath + "]");
		Arena.playMovie(filePath);
	}

	// DESCRIPTION "sound <sound file path>"
	private void SoundLine(String filePath) {
		Util.logInfo("Play sound [" + filePath + "]");
		playSound(filePath);
	}

	// DESCRIPTION "music <music file path>"
	private void MusicLine(String filePath) {
		Arena.playMusic(filePath);
		Util.logInfo("Play music [" + filePath + "]");
	}

	// DESCRIPTION "execute [-p] <event name> [params]"
	private void EventLine(String[] args) {
		ArrayList<String> argsArray = new ArrayList<String>();

		// With -p, the event name is the second token and its parameters start at the third:
		// execute -p fade 3 4 calls fade with waiting true and params 3 and 4.
		boolean isWaiting = args[0].equals("-p");

		for (int i = (isWaiting ? 2 : 1); i < args.length; i++) {
			argsArray.add(args[i]);
		}

		String[] newArgs = new String[argsArray.size()];
		argsArray.toArray(newArgs);

		Util.logInfo("Execute event: " + args[isWaiting ? 1 : 0]);
		executeEvent(args[isWaiting ? 1 : 0], isWaiting, newArgs);
	}

	// DESCRIPTION "select -b <id> [title1]|[path] [title2]|[path]..."
	private void SelectLine(String[] args) {
		SelectBoxBean sbb = null;
		ArrayList<SelectBean> selections = new ArrayList<SelectBean>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-b")) {
				i++;
				sbb = (SelectBoxBean) cacheResourceMap.get(args[i]);
			} else {
				// Each option token is title|path, split on the literal bar: Yes|a.txt gives title
				// Yes and drama path a.txt.
				String[] selectInfo = args[i].split("\\|");
				SelectBean sb = new SelectBean();
				sb.setTitle(selectInfo[0]);
				sb.setDramaPath(selectInfo[1]);
				selections.add(sb);
			}
		}

		SelectBox sBox = null;
		// A background picture in the bean takes precedence; otherwise a plain box is built from
		// the bean's width, height and color.
		if (sbb.getBgPic() != null) {
			sBox = new SelectBox(sbb.getBgPic());
		} else {
			sBox = new SelectBox(sbb.getWidth(), sbb.getHeight(), sbb.getColor());
		}
		// The box gets this scene as its container before its choices are set and it is shown.
		sBox.setContainer(this);
		sBox.setSelections(selections.toArray(new SelectBean[0]));
		sBox.show();
	}

	// DESCRIPTION goto <drama path> or goto <drama path> -l <line number> or goto -l <line number> <drama path>
	private void GotoLine(String[] args) {
		// loadDrama resets lineNo to -1, so the optional line index is applied after loading;
		// without one, the new drama starts at its first kept line.
		if (args[0].equals("-l")) {
			loadDrama(args[2]);
			setDramaLineIndex(Integer.parseInt(args[1]));

			Util.logInfo("Goto drama [" + args[2] + "]");
		} else {
			loadDrama(args[0]);
			// In the path-first form, -l must be the second token and the index the third.
			if (args.length > 2 && args[1].equals("-l")) {
				setDramaLineIndex(Integer.parseInt(args[2]));
			}

			Util.logInfo("Goto drama [" + args[0] + "]");
		}

		// directly go to next line
		processNextLine();
	}

	// DESCRIPTION wait for the user's touch, or "wait <frames>" for a number of frames at the max FPS
	private long waitingStartTime = 0;

	private void WaitLine(String[] args) {
		if (args.length == 1) {
			// wait user's touch or pressed key
			Util.logInfo("Waiting for user input.");

			// A touch that arrived while the chain ran counts as the awaited input, so the chain
			// continues at once and the stored touch is used up; otherwise the chain stops until
			// the next touch.
			isProcessing = touchHanging;

			// A bare wait also drops any begin mark.
			waitingStartTime = 0;
			touchHanging = false;
		} else if (args[1].equals("begin")) {
			// begin to mark waiting time
			Util.logInfo("Begin for the next wait.");
			// wait begin only records the time; the next timed wait subtracts the time already
			// spent since then.
			waitingStartTime = System.currentTimeMillis();
		} else {
			// wait for a few times
			Util.logInfo("Waiting for the time.");

			// The chain's next call returns at the isThreadWaiting check, so the thread that
			// handled the touch is free while the worker sleeps.
			isThreadWaiting = true;
			// The worker uses the begin mark as it was when it was started.
			final long startTime = waitingStartTime;

			new Thread() {
				public void run() {
					synchronized (this) {
						try {
							long sleepTime = 0;

							if (startTime > 0) {
								// Frames become milliseconds by integer division at the max FPS,
								// minus the time since the begin mark: wait 30 at 60 FPS is 500
								// ms, or 200 ms if wait begin ran 300 ms earlier.
								sleepTime = (Integer.parseInt(args[1]) * 1000) / Util.getMaxFPS() - System.currentTimeMillis() + startTime;
							} else {
								sleepTime = (Integer.parseInt(args[1]) * 1000) / Util.getMaxFPS();
							}

							// A remainder that is zero or negative still sleeps 1 ms.
							Thread.sleep(sleepTime < 1 ? 1 : sleepTime);
						} catch (Exception e) {
							// Any exception, an interrupt included, is logged as a format problem,
							// and the worker still resumes the drama below.
							Util.logError("Waiting time [" + args[1] + "] is not number format", null);
						}
					}

					// The flag must be cleared before calling processNextLine, or that call
					// returns at the isThreadWaiting check and the drama stalls. This call runs on
					// the worker thread, not the thread that handled the touch. Both happen under
					// the scene's lock, once the line that started this thread has been handled,
					// so that thread's chain stops at the flag and only this one goes on.
					synchronized (DramaScene.this) {
						isThreadWaiting = false;
						Util.logInfo("Waiting done and process the next drama line.");
						processNextLine();
					}
				};
			}.start();

			// The begin mark applies to one timed wait only.
			waitingStartTime = 0;
		}
	}

	// DESCRIPTION "pend movie", "pend frame <id>" or "pend track <id>"
	private void PendLine(String[] args) {
		// Set before the worker starts, so the chain that ran this line stops at the flag check.
		isThreadWaiting = true;

		new Thread() {
			public void run() {
				if (args[0].equals("movie")) {
					Util.logInfo("Waiting for the movie complete.");
					// Each pend form polls every 100 ms until its condition ends; an unrecognized
					// pend subject falls through and resumes at once.
					while (Arena.isMoviePlaying()) {
						synchronized (this) {
							try {
								Thread.sleep(100);
							} catch (Exception e) {
							}
						}
					}
				} else if (args[0].equals("frame")) {
					if (args.length == 1) {
						Util.logError("Pending frame with unknown ID", null);
					} else {
						FrameAnimation fa = (FrameAnimation) cacheResourceMap.get(args[1]);
						// A LOOP animation never stops playing, so waiting on it would never
						// return; it is skipped with an error instead, as is a missing one.
						if (fa == null) {
							Util.logError("Frame [" + args[1] + "] not ready yet.", null);
						} else if (fa.getEndState() != FrameAnimation.EndState.LOOP) {
							Util.logInfo("Waiting for the frame [" + args[1] + "] complete.");
							while (fa.isPlaying()) {
								synchronized (this) {
									try {
										Thread.sleep(100);
									} catch (Exception e) {
									}
								}
							}
						} else {
							Util.logError("Frame [" + args[1] + "] is loop and would no end.", null);
						}
					}
				} else if (args[0].equals("track")) {
					if (args.length == 1) {
						Util.logError("Pending track with unknown ID", null);
					} else {
						TrackAnimation ta = (TrackAnimation) cacheResourceMap.get(args[1]);
						if (ta == null) {
							Util.logError("Track [" + args[1] + "] not ready yet.", null);
						} else if (ta.getEndState() != TrackAnimation.EndState.LOOP) {
							Util.logInfo("Waiting for the track [" + args[1] + "] complete.");
							while (ta.isPlaying()) {
								synchronized (this) {
									try {
										Thread.sleep(100);
									} catch (Exception e) {
									}
								}
							}
						} else {
							Util.logError("Track [" + args[1] + "] is loop and would no end.", null);
						}
					}
				}

				// Cleared before resuming, under the scene's lock, for the same reasons as in the
				// timed wait; processNextLine then runs on this worker thread.
				synchronized (DramaScene.this) {
					isThreadWaiting = false;
					Util.logInfo("Pending done and process the next drama line.");
					processNextLine();
				}
			}
		}.start();
	}

	// DESCRIPTION helper methods
	public void cacheResource(String id, Object res) {
		// Stores a resource without the duplicate-id check that ready performs, replacing any
		// entry with the same id.
		cacheResourceMap.put(id, res);
	}

	public HashMap<String, Object> getAllCachedResources() {
		// Returns the scene's own map rather than a copy, so changes made by the caller affect
		// later show, hide and destroy lines.
		return this.cacheResourceMap;
	}

	@Override
	public void destroy() {
		// The base scene is torn down first; then every cached Component or Control is destroyed,
		// including ones never shown. Other entries, such as select beans, are only logged, and
		// the map is left filled.
		super.destroy();

		for (Object cachedResource : cacheResourceMap.values()) {
			if (cachedResource instanceof Component) {
				((Component) cachedResource).destroy();
			} else if (cachedResource instanceof Control) {
				((Control) cachedResource).destroy();
			} else {
				Util.logError("Cached resource [" + cachedResource + "] is unknown type", null);
				continue;
			}
		}
	}
}
