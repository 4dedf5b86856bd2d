/*
 * Offers a list of drag-and-drop choices and runs the one the user picks. Callers assign the
 * Runnable fields before the dialog is created. Only the actions that are set appear in the list,
 * each under a localized label. A click is mapped back to its action by comparing label text, and
 * canceling runs cancelCallback. The file also holds UpgradeLimitReason, whose constants render as
 * localized limit messages.
 */
package app.animation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

import app.common.Logger2;
import app.ui.Settings2;

public class DragDropDialog extends DialogFragment {

    /**
     * A null action hides its choice. These are plain fields and are not written to any Bundle, so
     * a recreated fragment sees all of them as null.
     */
    public Runnable moveHereAction;
    public Runnable moveInsideAction;

    public Runnable copyHereAction;
    public Runnable copyInsideAction;

    public Runnable createLinkAction;

    public Runnable cancelCallback;

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Logger2.buffer.write("SolarSystemViewFragment", "Dialog was canceled");
        if (cancelCallback != null) {
            cancelCallback.run();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger2.buffer.write("AcceptDragDialog", ">>onCreateDialog");
        // This empty array only gives toArray its element type, so toArray allocates a new array
        // of the right size.
        final String[] labels = {};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        ArrayList<String> options = new ArrayList<>();
        // The list order is fixed as copy here, copy inside, create link, move here, move inside.
        // For example, with only copyHereAction and moveInsideAction set, the items are "Copy
        // here" and "Move inside".
        if (copyHereAction != null) { options.add(Settings2.localize("Choice.CopyHere", "Copy here")); }
        if (copyInsideAction != null) { options.add(Settings2.localize("Choice.CopyInside", "Copy inside")); }
        if (createLinkAction != null) { options.add(Settings2.localize("Choice.CreateLink", "Create link")); }

        if (moveHereAction != null) { options.add(Settings2.localize("Choice.MoveHere", "Move here")); }
        if (moveInsideAction != null) { options.add(Settings2.localize("Choice.MoveInside", "Move inside")); }

        // With no actions set, the fragment dismisses itself and returns a bare Dialog, so nothing
        // can be chosen.
        if (options.size() < 1) {
            Logger2.buffer.write("AcceptDragDialog", "--onCreateDialog: did not get any actions (this must be a recreation attempt).");
            dismiss();
            return new Dialog(this.getActivity());
        }
        final String[] labels2 = options.toArray(labels);
        builder.setItems(labels2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                Logger2.buffer.write("AcceptDragDialog", "--onCreateDialog(onClick): Selected item " + which + " in dialog");
                // Labels are matched by text rather than by index because positions shift with the
                // set of actions. In the example above, which=1 gives "Move inside" and runs
                // moveInsideAction. The match ignores case, and the first branch that matches
                // wins.
                if (labels2[which].equalsIgnoreCase(Settings2.localize("Choice.CopyHere", "Copy here"))) {
                    copyHereAction.run();
                }
                else if (labels2[which].equalsIgnoreCase(Settings2.localize("Choice.MoveHere", "Move here"))) {
                    moveHereAction.run();
                }
                else if (labels2[which].equalsIgnoreCase(Settings2.localize("Choice.CopyInside", "Copy inside"))) {
                    copyInsideAction.run();
                }
                else if (labels2[which].equalsIgnoreCase(Settings2.localize("Choice.MoveInside", "Move inside"))) {
                    moveInsideAction.run();
                }
                else if (labels2[which].equalsIgnoreCase(Settings2.localize("Choice.CreateLink", "Create link"))) {
                    createLinkAction.run();
                }
                else {
                    Logger2.buffer.write("SolarSystemViewFragment", "ERROR: This should not happen!");
                }
            }
        });

        Dialog dialog = builder.create();
        // A touch outside cancels the dialog, which reaches onCancel and so runs cancelCallback if
        // it is set.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Each constant's toString returns its localized reason text, so printing or concatenating a
     * constant yields the user-facing message.
     */
    public enum UpgradeLimitReason {
        TOO_MANY_DOCUMENTS {
            @Override
            public String toString() {
                String reason = Settings2.localize("UpgradeDialogTooManyTopLevelElements:ReasonText", "You have reached the limit of max. 3 elements in free version");
                return reason;
            }
        },

        TOO_MANY_SUB_ELEMENTS {
            @Override
            public String toString() {
                String reason = Settings2.localize("UpgradeDialogTooManySubElements:ReasonText", "You have exceeded the limit of max. 100 sub-elements per top-level element in free version");
                return reason;
            }
        },
        ;
    }
}
