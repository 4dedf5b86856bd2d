/*
 * Shows the choices of a ModalChoiceDef as a tappable list dialog, where the def must be assigned
 * to the fragment before it is shown. Tapping a row runs that choice's action and then dismisses
 * the dialog. Cancelling, including a touch outside, runs the action of the first cancel-styled
 * choice. When the def is missing or has no choices, the fragment dismisses itself and returns a
 * bare Dialog.
 */
package com.brirolia.mindly.crossplatform.components

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import app.common.Logger2
import app.animation.model.ActionStyle
import com.brirolia.mindly.crossplatform.generated.ModalChoiceDef

class ModalChoiceDialog : DialogFragment() {
    /**
     * Plain field, not put in arguments or saved state, so a fragment the system recreates finds
     * it null in onCreateDialog.
     */
    var def: ModalChoiceDef? = null

    override fun onCancel(dialog: DialogInterface) {
        Logger2.logError( TAG, "Dialog was canceled")

        // Canceling runs the action of the first choice styled as cancel, if any
        val cancelChoice = def?.choices?.items?.firstOrNull() { it.choiceType == ActionStyle.cancel }

        // With no cancel-styled choice, cancelling only logs.
        cancelChoice?.action?.invoke()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val choiceDef = def
        if (choiceDef == null) {
            Logger2.logError( TAG,"--onCreateDialog: no dialog definition (a recreation attempt?).")
            dismiss()
            return Dialog(activity) // Need to return something
        }

        val builder = AlertDialog.Builder(activity)

        val list = mutableListOf<String>()
        choiceDef.choices.forEach { list += it.text }
        // A list with no rows would give nothing to pick, so it is handled like the missing def.
        if (list.size < 1) {
            Logger2.logError( TAG,"--onCreateDialog: did not get any actions (this must be a recreation attempt).")
            dismiss()
            return Dialog(activity) // Need to return something
        }
        builder.setItems(list.toTypedArray()) { di, which ->

            Logger2.logError( TAG,"Selected item $which in dialog")
            // which is the tapped row's index; this relies on choices iterating in the same order
            // as choices.items, so row 2 runs the third choice's action.
            choiceDef.choices.items[which].action.invoke()

            dismiss()
        }
        val dialog = builder.create()
        // An outside touch cancels, which goes through onCancel and its cancel-choice lookup.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    companion object {
        private val TAG = "ModalChoiceDialog"
    }


}
