/*
 * Edits the title and note text of a ThemeSelection through two EditText fields: a single-line
 * title above a multi-line note. activateTab must run first. It stores the selection in tabData,
 * fills both fields, and may arm pendingFocus, which the next onDraw turns into a posted focus
 * request that also shows the soft keyboard. TitleWatcher and NoteWatcher copy every edit straight
 * back into tabData, so there is no explicit save step. deactivateTab drops focus and hides the
 * keyboard, and Ctrl+Enter in the title asks the host to close.
 */
package app.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brirolia.mindly.huawei.R;

import app.common.ColorPalette;
import app.common.Logger2;
import app.common.ThreadQueue;
import app.ui.Settings2;

//
//  *   This tab view contains two "EditText" controls - one for the note title
//  *   and one for the note "body". The field content is synced with the ThemeSelection.
//
public class TextTabSheet extends TabSheet implements View.OnKeyListener {

    private static final String TAG = "TextTabSheet";

    /**
     * Receives the close request from Ctrl+Enter in the title field.
     */
    public IdeaEditorTabBarView.IdeaEditorTabBarDelegate host;
    public EditText titleField;
    public EditText noteField;
    /**
     * Set by activateTab; the watchers write into it, so the fields must not be edited before
     * activation.
     */
    public ThemeSelection tabData;
    /**
     * Set by activateTab for a newly created item with an empty title, and cleared by the next
     * onDraw.
     */
    public boolean pendingFocus;


    //==========================================================
    //
    //  Construction
    //
    //==========================================================

    public TextTabSheet(IdeaEditorTabBarView.IdeaEditorTabBarDelegate host) {

        this.host = host;
        this.setWillNotDraw(false);

        Logger2.buffer.write(TAG,">>TextTabSheet created");

        // The eight values give the x and y radius of each of the four corners, and both field
        // borders use them.
        float[] borderRadii = new float[] { 2,2,2,2,2,2,2,2 };

        int widthScaled = Settings2.dpToPxScaled(12);

        LayoutInflater inflater = (LayoutInflater)
                Settings2.context.getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        titleField = (EditText) inflater.inflate(R.layout.edittext, null);
        titleField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        titleField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);   // If we omit this, strange full screen keyboard happens...
        titleField.setMaxLines(1);
        titleField.setSingleLine();

        titleField.setCursorVisible(true);
        titleField.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(12));
        titleField.setBackgroundColor(Color.WHITE);
        titleField.setTextColor(Color.BLACK);
        titleField.setOnKeyListener(this);

        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(borderRadii, null, null));

        // Tablets get a thin gray outline on the white sheet; phones get a white-filled shape on
        // the gray sheet.
        if (Settings2.isTablet()) {
            shape.getPaint().setColor(Color.GRAY);
            shape.getPaint().setStyle(Paint.Style.STROKE);
            shape.getPaint().setStrokeWidth(Settings2.dpToPxScaled(1));
        }
        else {
            shape.getPaint().setColor(Color.WHITE);
        }

        titleField.setHint(Settings2.localize("TitleEditField:Placeholder", "Title"));

        titleField.setPadding(widthScaled, 0, widthScaled, 0);
        titleField.addTextChangedListener(new TitleWatcher());
        titleField.setBackground(shape);

        this.addView(titleField);

        //
        //  Set up the note area...
        //

        noteField = (EditText) inflater.inflate(R.layout.edittext, null);
        noteField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        noteField.setGravity(Gravity.TOP);
        noteField.setBackgroundColor(Color.WHITE);
        noteField.setPadding(widthScaled, Settings2.dpToPxScaled(10), widthScaled, Settings2.dpToPxScaled(10));
        noteField.setTextColor(Color.BLACK);
        noteField.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(12));

        shape = new ShapeDrawable(new RoundRectShape(borderRadii, null, null));

        noteField.setHint(Settings2.localize("DialogTitle.Note", "Note"));

        if (Settings2.isTablet()) {
            shape.getPaint().setColor(Color.GRAY);
            shape.getPaint().setStyle(Paint.Style.STROKE);
            shape.getPaint().setStrokeWidth(Settings2.dpToPxScaled(1));
        }
        else {
            shape.getPaint().setColor(Color.WHITE);
        }


        noteField.setBackground(shape);
        noteField.addTextChangedListener(new NoteWatcher());

        this.addView(noteField);

        if (Settings2.isTablet()) {
            setBackgroundColor(Color.WHITE);
        }
        else
            setBackgroundColor(ColorPalette.GRAY_86.color);       // Background - gray
    }

    @Override
    public void activateTab(ThemeSelection mAnimate, boolean createRequested, Bundle savedState) {

        Logger2.buffer.write(TAG,">>activateTab in TextTabSheet");

        // tabData is assigned before the fields are filled because setText fires the watchers,
        // which copy the shown text back into it. A null title or note therefore becomes an empty
        // string in the selection.
        tabData = mAnimate;

        // Selection has been put in place, lets refresh the UI...
        titleField.requestFocusFromTouch();

        titleField.setText(tabData.titleText != null ? tabData.titleText : "");

        // The cursor goes to the end of the title so that typing continues after the existing
        // text.
        titleField.setSelection(titleField.getText().length());
        noteField.setText(tabData.noteText != null ? tabData.noteText : "");

        // Focus is forced again only for a new item whose title is still empty, and that retry is
        // deferred to the next onDraw.
        pendingFocus = createRequested && ( ( tabData.titleText != null ? tabData.titleText : "" ).isEmpty());
    }


    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {

        // Ctrl+Enter closes on key down only, but both down and up are consumed so neither reaches
        // the field.
        if (keyEvent.hasModifiers(KeyEvent.META_CTRL_ON) && i == KeyEvent.KEYCODE_ENTER) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                host.onCloseRequested();
            return true;
        }

        // Any other key is passed to this view's onKeyUp, whatever its action.
        return super.onKeyUp(i,keyEvent);

    }

    @Override
    public void deactivateTab() {

        Logger2.buffer.write(TAG,">>deactivateTab in TextTabSheet");
        Logger2.buffer.write(TAG, "--deactivate: mData.selectedTitleText='" + tabData.titleText + "'");
        Logger2.buffer.write(TAG, "--deactivate: mData.selectedNoteText='" + tabData.noteText + "'");

        InputMethodManager imm = (InputMethodManager)
                Settings2.context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Focus is cleared from whichever field holds it, so neither keeps the cursor once the tab
        // is hidden.
        if (titleField.hasFocus())
            titleField.clearFocus();

        if (noteField.hasFocus())
            noteField.clearFocus();

        // With HIDE_NOT_ALWAYS, a keyboard that was shown with SHOW_FORCED stays up.
        imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public Bundle saveState()
    {
        return null;                                 // We don't have any persistable state
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (pendingFocus) {

            // The flag is cleared before posting so that later draws don't queue further focus
            // requests.
            pendingFocus = false;

            // Posting runs the request after this draw has finished instead of changing focus
            // mid-draw.
            ThreadQueue.postToMain(new Runnable() {
                @Override
                public void run() {
                    Logger2.buffer.write(TAG, "--activateTab: Our second attempt to get focus");
                    if (titleField.requestFocus()) {

                        Logger2.buffer.write(TAG, "--activateTab: Got focus - lets see if soft keyboard now comes up.");

                        InputMethodManager imm = (InputMethodManager) Settings2.context.getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (Settings2.isPhoneLandscape() && !Settings2.hasHardwareKeyboard) {
                            imm.showSoftInput(titleField, InputMethodManager.SHOW_IMPLICIT);
                        }
                        else
                            imm.showSoftInput(titleField, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }

        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = 1000;
        int h = 1000;

        // Mode 0 (UNSPECIFIED) falls back to 1000 px on each axis.
        if (MeasureSpec.getMode(widthMeasureSpec) != 0) {
            w = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (MeasureSpec.getMode(heightMeasureSpec) != 0) {
            h = MeasureSpec.getSize(heightMeasureSpec);
        }

        int offset = Settings2.dpToPxScaled(7);
        int y = Settings2.dpToPxScaled(11);

        // The title is inset 7 dp from each side, starts 11 dp down and is 26 dp tall; the note
        // starts 8 dp under it and stops 8 dp above the bottom. Taking those dp values as pixels
        // on a 500 px tall sheet, if the title's bottom is 37 the note starts at 45 and gets 500 -
        // 45 - 8 = 447.
        measureChild(titleField, w - 2 * offset, Settings2.dpToPxScaled(26));
        setChildPosition(titleField, offset, y);

        y = getChildBottom(titleField) + Settings2.dpToPxScaled(8);

        measureChild(noteField, w - 2 * offset, h - y - Settings2.dpToPxScaled(8));
        setChildPosition(noteField, offset, y);

        setMeasuredDimension(w, h);
    }



    /**
     * Writes the whole title back to tabData after every change, including changes caused by
     * setText.
     */
    public class TitleWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {
            Logger2.buffer.write(TAG, ">>afterTextChanged in TextTabSheet");
            tabData.titleText = titleField.getText().toString();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Does the same as TitleWatcher, for the note text.
     */
    public class NoteWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {
            Logger2.buffer.write(TAG,">>afterTextChanged in TextTabSheet");
            tabData.noteText = noteField.getText().toString();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
