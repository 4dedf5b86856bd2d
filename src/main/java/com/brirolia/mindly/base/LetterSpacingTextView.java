/*
 * Fakes letter spacing by inserting a non-breaking space between each pair of characters and
 * scaling each space horizontally with a ScaleXSpan. setText stores the caller's text, which
 * getText returns unchanged, and applySpacing rebuilds the displayed spanned string whenever the
 * text or the spacing changes.
 */
package com.brirolia.mindly.base;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.widget.TextView;

public class LetterSpacingTextView extends TextView {

    /** Extra spacing, applied as a horizontal scale of the non-breaking spaces between letters */
    public float customLetterSpacing = 0.0f;

    /**
     * The unspaced text as last set; never null, since setText stores null as an empty string.
     */
    public CharSequence text = "";

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public void setCustomLetterSpacing(float letterSpacing) {
        this.customLetterSpacing = letterSpacing;
        this.applySpacing();
    }

    public float getCustomLetterSpacing() {
        return this.customLetterSpacing;
    }

    @Override
    public CharSequence getText() {
        return this.text;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text == null ? "" : text;
        this.applySpacing();
    }

    /**
     * For "abc" the built string is a, space, b, space, c, length 5, with the spaces at odd
     * indexes 1 and 3, which the span loop steps over. The scale is (spacing + 1) / 10: spacing 0
     * gives 0.1 and spacing 9 gives 1.0, the normal space width.
     */
    public final void applySpacing() {
        StringBuilder s = new StringBuilder();
        for (int a = 0; a < this.text.length(); a++) {
            s.append(this.text.charAt(a));
            if (a + 1 < this.text.length()) {
                s.append("\u00A0"); // This is a non-breaking space character.
            }
        }
        SpannableString finalText = new SpannableString(s.toString());
        if (s.toString().length() > 1) {
            for (int a = 1; a < s.toString().length(); a += 2) {
                final float scaleX = (this.customLetterSpacing + 1.0f) / 10.0f;
                finalText.setSpan(new ScaleXSpan(scaleX), a, a + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        super.setText(finalText, BufferType.SPANNABLE);
    }
}
