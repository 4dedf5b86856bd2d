/*
 * Shows a piece of text in an alert dialog with a single dismiss button, with web URLs in the text
 * turned into clickable links. The text travels in the fragment arguments, so it survives the
 * dialog being recreated.
 */
package app.animation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import app.ui.Settings2;

public class TextDialogFragment extends DialogFragment
{
    /**
     * The text is put into the arguments rather than a field, so onCreateDialog can read it again
     * after recreation.
     */
    public static void showText(FragmentManager fragmentManager, String text)
    {
        DialogFragment fragment = new TextDialogFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.setArguments(args);
        fragment.show(fragmentManager, "dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        String text = getArguments().getString("text");
        TextView textView = new TextView(getActivity());
        SpannableString spannableString = new SpannableString(text);
        // Only web URLs become links; email addresses and phone numbers stay plain text.
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        textView.setText(spannableString);
        textView.setPadding(20, 20, 20, 20);
        textView.setMovementMethod(LinkMovementMethod.getInstance()); // make the links clickable

        return new AlertDialog.Builder(getActivity()) // use the Builder class for convenient dialog construction
                .setView(textView)
                .setPositiveButton(Settings2.localize("Choice.Dismiss", "Dismiss"), null)
                .create();
    }
}
