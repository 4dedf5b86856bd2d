/*
 * Fills the snapshot from an Idea or from JSON, and toJson writes the same keys that fromJson
 * reads. ColorTabSheet edits selectedColor, themeType and didRecolor in place. onIdeaChanged then
 * copies every field back and, when didRecolor is set, recolors the idea's direct children. equals
 * compares all six fields, and clone copies their references.
 */
package app.editor;

import app.animation.IdeaChangeListener;
import app.model.ColorTheme;
import app.model.ColorVariation;
import app.model.Idea;
import app.model.IconImage;
import app.model.ThemeColor;
import app.common.Logger2;
import app.text.Strings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * This is an editable snapshot of an idea's title, note, color, theme type and icon, written back
 * with onIdeaChanged.
 */
public class ThemeSelection implements Cloneable, IdeaChangeListener {

    public String titleText;
    public String noteText;
    public ThemeColor selectedColor;
    public ColorVariation themeType;
    public IconImage iconImage;
    /**
     * When false, onIdeaChanged leaves the children as they are.
     */
    public boolean didRecolor;

    public ThemeSelection() {
    }

    /**
     * Null title or note becomes "", so selections built from an idea never hold null text.
     */
    public ThemeSelection(Idea idea) {
        this.titleText = idea.getTitle();
        if(this.titleText == null)
            this.titleText = "";

        this.noteText = idea.getNote();
        if(this.noteText == null)
            this.noteText = "";

        this.selectedColor = idea.getColor();
        this.themeType = idea.getColorVariation();
        this.iconImage = idea.getIconImage();
        // Starts unset whatever the idea's own variation is; only an explicit choice in the editor
        // turns it on.
        this.didRecolor = false;
    }

    /**
     * Title and note default to "" and didRecolor to false. getString and getInt throw
     * JSONException when "selectedColor" or "selectedColorThemeType" is missing. The icon is read
     * only when its key is present, otherwise it is null.
     */
    public static ThemeSelection fromJson(JSONObject object) throws JSONException {
        ThemeSelection selection = new ThemeSelection();
        selection.titleText = object.optString("selectedTitleText", "");
        selection.noteText = object.optString("selectedNoteText", "");
        selection.selectedColor = ColorTheme.getColor(object.getString("selectedColor"));
        selection.themeType = ColorVariation.fromValue(object.getInt("selectedColorThemeType"));
        selection.didRecolor = object.optBoolean("didRecolor");
        IconImage iconImage = null;
        if(object.has("selectedIconImage")){
            JSONObject imgObj = object.getJSONObject("selectedIconImage");
            iconImage = new IconImage(imgObj.getString("name"), imgObj.getString("category"), imgObj.getString("symbol") );
        }
        selection.iconImage = iconImage;
        return selection;
    }

    @Override
    public void onIdeaChanged(Idea idea) {
        idea.text = this.titleText;
        idea.note = this.noteText;
        idea.color = this.selectedColor;
        idea.iconImage = this.iconImage;
        idea.colorVariation = this.themeType;
        if (this.didRecolor) {
            if (this.themeType == ColorVariation.SameColor) {
                // All children take the idea's color
                for (Idea descendant : idea.children) {
                    descendant.color = idea.getColor();

                    if(descendant.isRecolored() == false)
                        descendant.colorVariation = ColorVariation.SameColor;
                }
            }
            else if (this.themeType == ColorVariation.VaryingColors) {
                // Recolor children
                for (int i = 0; i < idea.children.size(); ++i) {
                    Idea child = idea.children.get(i);
                    String childParent = (child.getColor() != null) ? child.getColor().theme.name : null;
                    ColorTheme ct = idea.getColor().theme;
                    child.color = ct.getColorAt(i % ct.getColorCount());

                    if(child.isRecolored() == false)
                        child.colorVariation = ColorVariation.VaryingColors;
                }
            }
        }
    }

    @Override
    public ThemeSelection clone() {
        ThemeSelection copy = new ThemeSelection();
        copy.titleText = this.titleText;
        copy.iconImage = this.iconImage;
        copy.selectedColor = this.selectedColor;
        copy.themeType = this.themeType;
        copy.noteText = this.noteText;
        copy.didRecolor = this.didRecolor;
        return copy;
    }

    public JSONObject toJson() {
        JSONObject retVal = new JSONObject();
        try{
            retVal.put("selectedTitleText", this.titleText);
            retVal.put("selectedNoteText", this.noteText);
            retVal.put("selectedColor", this.selectedColor != null ? this.selectedColor.name : null);
            // The theme type is stored as its int value, which fromJson turns back through
            // ColorVariation.fromValue.
            retVal.put("selectedColorThemeType", this.themeType != null ? Integer.valueOf(this.themeType.value) : null);
            retVal.put("didRecolor", this.didRecolor);

            JSONObject imgObj = null;
            if(this.iconImage != null){
                imgObj = new JSONObject();
                imgObj.put("name", this.iconImage.emojiName);
                imgObj.put("category", this.iconImage.category);
                imgObj.put("symbol", this.iconImage.symbol);
            }
            // org.json drops a key put with a null value, so a missing icon is written as no key,
            // which fromJson reads back as null.
            retVal.put("selectedIconImage", imgObj);

        }
        catch(JSONException e){
            Logger2.logException("Data", "LOGIC ERROR: Failed to serialize data > should never happen", e);
            // Rethrown unchecked so callers do not have to handle JSONException.
            throw new RuntimeException("LOGIC ERROR: Failed to serialize data > should never happen", e);
        }
        return retVal;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ThemeSelection)) {
            return false;
        }
        ThemeSelection o = (ThemeSelection) other;
        return Objects.equals(titleText, o.titleText) && Objects.equals(noteText, o.noteText)
                && Objects.equals(selectedColor, o.selectedColor) && themeType == o.themeType
                && Objects.equals(iconImage, o.iconImage) && didRecolor == o.didRecolor;
    }

    @Override
    public int hashCode(){
        // Uses only the title, which stays consistent with equals since equal selections have
        // equal titles; titleText must be non-null here.
        return this.titleText.hashCode();
    }

    @Override
    public String toString() {
        return Strings.startMessage("{title=").append(this.titleText).append(", color=").append(this.selectedColor).append(", didRecolor=").append(this.didRecolor).append("}").toString();
    }
}
