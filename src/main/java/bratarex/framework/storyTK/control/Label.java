package bratarex.framework.storyTK.control;

import java.util.ArrayList;

import bratarex.framework.storyTK.basic.DrawableHelper;
import bratarex.framework.storyTK.basic.StoreMgr;
import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.tmpl.Control;

/**
 * Show a label.
 */

public class Label extends Control {
    private String text = null;
    private ArrayList<String> lineText = new ArrayList<>();
    private boolean multipleLine = false;
    private int textColor = 0;
    private int textSize = Util.getGlobalFontSize();

    /**
     * Construct a label with some input text.
     *
     * @param text
     */
    public Label(String text) {
        this.text = text == null ? "" : text.trim();
        textColor = Util.getInverseColorValue(Util.getBackgroundColor());
        width = Util.calStringPixLength(this.text);
        height = textSize;
    }

    /**
     * Construct a label with "".
     */
    public Label() {
        text = "";
        textColor = Util.getInverseColorValue(Util.getBackgroundColor());
        width = 1;
        height = textSize;
    }

    /**
     * Restore a label from the store context.
     *
     * @param id       Store id in the format of "LABEL.XXXX", the "XXXX" is a self-increasing number.
     * @param storeMgr Store context which hold all saved context.
     */
    public Label(long id, StoreMgr storeMgr) {
        super(id, storeMgr);
        text = storeMgr.getValue("LABEL." + ID + ".TEXT");
        multipleLine = Boolean.parseBoolean(storeMgr.getValue("LABEL." + ID + ".MULTIPLELINE"));
        // The textSize is not stored, so a restored label uses the current global font size.
        textColor = Integer.parseInt(storeMgr.getValue("LABEL." + ID + ".TEXTCOLOR"));
        refreshText();
    }

    /**
     * Refresh the text, cuts the text which will be shown after being drawn on the screen.
     * It will also support the new line feed by read out the "/n" identify.
     */
    private void refreshText() {
        // Multi-line mode fills lineText and leaves text untouched. Single-line mode shortens text
        // itself, so the cut-off characters are lost for good.
        StringBuffer tmpStr = new StringBuffer("");
        if (multipleLine) {
            lineText.clear();
            int minWidth = Util.calStringPixLength("abc");
            // The width is widened to at least the width of "abc" so that every line can hold at
            // least one character and the wrapping loop always moves forward.
            if (width < minWidth) width = minWidth;
            for (int i = 0; i < text.length(); i++) {
                tmpStr.append(text.charAt(i));
                if (Util.calStringPixLength(tmpStr.toString()) > width) {
                    tmpStr.delete(tmpStr.length() - 1, tmpStr.length());
                    lineText.add(tmpStr.toString());
                    tmpStr.delete(0, tmpStr.length());
                    // The overflowing character is moved to the next line, and i-- makes the loop
                    // read it again.
                    i--;
                } else if (text.charAt(i) == '/' && i < text.length() - 1 && text.charAt(i + 1) == 'n') {
                    tmpStr.delete(tmpStr.length() - 1, tmpStr.length());
                    lineText.add(tmpStr.toString());
                    tmpStr.delete(0, tmpStr.length());
                    i++;
                }
                // Wrapping stops once one more line would not fit in the height. The partial line
                // in progress is still added after the loop.
                if ((lineText.size() + 1) * textSize > height) break;
            }
            lineText.add(tmpStr.toString());
        } else {
            for (int i = 0; i < text.length(); i++) {
                tmpStr.append(text.charAt(i));
                // At least one character is always kept, even if it is wider than the label.
                if (Util.calStringPixLength(tmpStr.toString()) > width && tmpStr.length() > 1) {
                    tmpStr.delete(tmpStr.length() - 1, tmpStr.length());
                    break;
                }
            }
            text = tmpStr.toString();
        }
    }

    /**
     * Set the text color of the label.
     *
     * @param color
     */
    public void setTextColor(int color) {
        textColor = color;
    }

    /**
     * Return the text color of the label.
     *
     * @return Text color.
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Set a new text for the label.
     *
     * @param text A string of shown text for the label.
     */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        refreshText();
    }

    /**
     * Return the label text.
     *
     * @return Displayed text.
     */
    public String getText() {
        return text;
    }

    /**
     * Set whether multipleLine will be used by the label,
     * which is "false" by default.
     *
     * @param multipleLine If "true", it works, otherwise doesn't work.
     */
    public void setMultipleLine(boolean multipleLine) {
        this.multipleLine = multipleLine;
        refreshText();
    }

    /**
     * Set the width and height of the label.
     *
     * @param width  A customized width of the label.
     * @param height A customized height of the label.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        refreshText();
    }

    /**
     * Draw the label on a frame.
     *
     * @param draw Drawable image object.
     */
    @Override
    public void onDraw(DrawableHelper draw) {
        if (!visible) return;
        int tAlpha = draw.getDrawAlpha();
        if (tAlpha != alpha) draw.setDrawAlpha(alpha);
        int tColor = draw.getForeColor();
        if (tColor != textColor) draw.setForeColor(textColor);
        if (multipleLine) {
            for (int i = 0, lineTop = 0; i < lineText.size(); i++, lineTop += textSize) {
                draw.drawString(lineText.get(i), relaX + location_X, relaY + location_Y + lineTop);
            }
        } else {
            draw.drawString(text, relaX + location_X, relaY + location_Y);
        }
        if (tAlpha != alpha) draw.setDrawAlpha(tAlpha);
        if (tColor != textColor) draw.setForeColor(tColor);
    }

    /**
     * Do nothing, just for implements the super class.
     */
    @Override
    public void destroy() {
    }

    /**
     * Save all label context.
     *
     * @param storeMgr Store context.
     */
    @Override
    public void storeValue(StoreMgr storeMgr) {
        super.storeValue(storeMgr);
        storeMgr.setValue("LABEL." + ID + ".TEXT", text);
        storeMgr.setValue("LABEL." + ID + ".MULTIPLELINE", multipleLine);
        storeMgr.setValue("LABEL." + ID + ".TEXTCOLOR", textColor);
    }
}
