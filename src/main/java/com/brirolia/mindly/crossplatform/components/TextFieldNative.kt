/*
 * Wraps an Android EditText in a composite view that is driven by a cross-platform view node.
 * adapt takes the definition and callback from the node's NativeTextField layout and passes them
 * to update. update compares the new definition with the previous one, applies the placeholder,
 * size, font and color only when they change, syncs the text whenever it differs from the field,
 * and drives focus from the editability state. loadView must run before the first update, because
 * update dereferences the EditText that loadView creates. Edits flow back through onTextChanged,
 * and focus changes fire onEditingBegan or onEditingEnded, hiding the keyboard when editing ends.
 */
package com.brirolia.mindly.crossplatform.components

import app.ui.Settings2 as Globals
import app.idea.list.DebugLog.DEBUG_ENABLED
import app.idea.list.DebugLog.log
import app.animation.model.EditState
import app.animation.model.NativeTextField
import app.view.compat.toUIColor

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.View.OnKeyListener
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.crossplatform.generated.TextFieldCbk
import com.brirolia.mindly.crossplatform.generated.TextFieldDef
import com.brirolia.mindly.huawei.R
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.generated.GViewNode
import com.brirolia.mindly.util.CustomFont

class TextFieldNative(context: Context): CompositeView(context), GNativeComponent {

    companion object {
        private const val TAG = "TextFieldNative"
    }

    /**
     * Last applied definition. It becomes oldDef on the next update, and handleFocusChange ignores
     * focus events while it is null.
     */
    private var def: TextFieldDef? = null
    private var cbk: TextFieldCbk? = null
    private var editText: EditText? = null
    private var node: GViewNode? = null
    /**
     * Copy of the field's contents, refreshed after every text change.
     */
    private var text: String? = null

    /**
     * Set only from focus callbacks; update reads it to decide whether to drop focus or request
     * it.
     */
    private var isCurrentlyEditing = false
    /**
     * True only while update is requesting focus, so an update that re-enters in that window does
     * not request focus again.
     */
    private var becomingFirstResponder = false

    /**
     * Nodes whose layout is not a NativeTextField with a definition are skipped. oldDef is
     * captured before def is overwritten, so on the first adapt it is null and update applies
     * every attribute.
     */
    override fun adapt(newNode: GViewNode) {
        val oldDef = this.def
        val newGView = newNode.view

        val textField = newGView?.layout as? NativeTextField
        textField?.definition?.let { newDef ->
            newGView?.let {
                node = newNode
                def = newDef
                // A null callback silences every text and editing event.
                cbk = (newGView?.layout as? NativeTextField)?.callback
                update(newGView, newDef, oldDef)
            }
        }

    }

    override fun componentDidMount() {
    }

    override fun componentWillUnmount() {
    }

    /**
     * Must be called before adapt, since update uses the EditText created here; it returns this
     * container, not the EditText.
     */
    override fun loadView(): View {
        val layoutInflater =
            Globals.context().applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val inflatedView = layoutInflater.inflate(R.layout.edittext, null)

        val et = inflatedView as EditText
        editText = et

        // Single-line text with sentence capitals, a Done key and no fullscreen editor.
        et.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        et.imeOptions = EditorInfo.IME_ACTION_DONE or EditorInfo.IME_FLAG_NO_FULLSCREEN
        et.maxLines = 1
        et.setSingleLine()
        et.isCursorVisible = true
        // Starts at 12 pt converted to pixels, until a definition supplies fontSize.
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, Globals.ptToPx(12f).toFloat())
        et.setBackgroundColor(Color.TRANSPARENT)
        et.setTextColor(Color.BLACK)


        et.setOnKeyListener(NoOpKeyListener)
        et.setOnEditorActionListener(ImeDoneListener)

        et.setPadding(0, 0, 0, 0)
        et.addTextChangedListener(TextChangeWatcher())

        addView(et)

        // Every focus change is routed to handleFocusChange, which tracks editing state and fires
        // the callbacks.
        et?.onFocusChangeListener = object: OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                handleFocusChange(et, hasFocus)
            }

        }

        if (DEBUG_ENABLED) {
            log(TAG, "Textfield LOADED VIEW")
        }

        return this
    }

    /**
     * Returns false, so every key event continues to default handling.
     */
    object NoOpKeyListener: OnKeyListener {
        override fun onKey(p0: View?, p1: Int, p2: KeyEvent?): Boolean {
            return false
        }
    }

    inner class TextChangeWatcher: TextWatcher {
        override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

        }

        /**
         * Also fires when update calls setText, so the callback sees programmatic changes as well
         * as typing.
         */
        override fun afterTextChanged(p0: Editable?) {
            editText!!.let {
                text = it.text.toString()
                cbk?.onTextChanged?.invoke(it.text.toString())
            }
        }
    }

    // Drops focus when the keyboard's "done" action is pressed; the event is not consumed.
    object ImeDoneListener: TextView.OnEditorActionListener {
        override fun onEditorAction(et: TextView?, imeAction: Int, p2: KeyEvent?): Boolean {
            var didProcess = false

            // Clearing focus leads to handleFocusChange(false), which ends editing and hides the
            // keyboard if the field was being edited.
            when (imeAction) {
                EditorInfo.IME_ACTION_DONE -> {
                    et?.let {
                        it.clearFocus()
                    }
                }
            }

            return didProcess
        }
    }

    override fun observe(action: Action) {
        super<GNativeComponent>.observe(action)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Unspecified dimensions fall back to 1000 px.
        var widthSize = 1000
        var heightSize = 1000

        // AT_MOST and EXACTLY both take the given size as it is; for example, an unspecified width
        // with an exact 48 px height measures 1000 x 48.
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec)
        }

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        if (heightMode != MeasureSpec.UNSPECIFIED) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec)
        }

        editText?.let {
            measureChild(it, widthSize, heightSize)
        }

        setMeasuredDimension(widthSize, heightSize)
    }

    /**
     * Each styling attribute is applied only when it differs from oldDef; a null oldDef applies
     * them all.
     */
    fun update(gView: GView, def: TextFieldDef, oldDef: TextFieldDef?) {
        val et = editText

        et!!.let {
            if (def.placeholder != oldDef?.placeholder) {
                if (DEBUG_ENABLED) {
                    log(TAG, "Changing - placeholder")
                }
                it.hint = def.placeholder
            }

            // Compared with the live contents rather than oldDef, so any difference, including
            // typing not yet reflected in def.text, is replaced by def.text; equal text is left
            // untouched.
            if (it.text.toString() != def.text) {
                if (DEBUG_ENABLED) {
                    log(TAG, "Changing - text")
                }
                it.setText(def.text)
            }

            if (def.fontSize != oldDef?.fontSize) {
                if (DEBUG_ENABLED) {
                    log(TAG, "Changing - fontSize")
                }
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, Globals.ptToPx(def.fontSize.toFloat()).toFloat())
            }

            if (def.font != oldDef?.font) {
                if (DEBUG_ENABLED) {
                    log(TAG, "Changing - font")
                }
                // Fonts are named by asset name; an unknown one makes the lookup throw, and the typeface falls back to null,
                // the default.
                val tf = try {
                    CustomFont.values().first { font -> font.a == def.font }.typeface
                } catch (e: Exception) {
                    null
                }

                it.typeface = tf
            }

            if (def.color != oldDef?.color) {
                if (DEBUG_ENABLED) {
                    log(TAG, "Changing - color")
                }
                it.setTextColor(def.color.toUIColor())
            }

            // When focused, disabled makes the field unfocusable; when unfocused, editing requests
            // focus and the keyboard. enabled changes neither.
            var editability = def.editability
            if (isCurrentlyEditing && editability == EditState.disabled) {
                if (DEBUG_ENABLED) {
                    log(TAG, "Changing - setFocusable(false)")
                }
                // Making a focused view unfocusable makes it lose focus; handleFocusChange then
                // sees disabled and fires no callback.
                it.isFocusable = false
            }
            if (!isCurrentlyEditing && editability == EditState.editing && !becomingFirstResponder) {
                becomingFirstResponder = true
                if (DEBUG_ENABLED) {
                    log(TAG, "Changing - requestFocus")
                }
                // Focusability is restored because an earlier disabled pass may have turned it
                // off.
                it.isFocusable = true
                var didReceiveFocus = it.requestFocus()
                if (didReceiveFocus) {
                    if (DEBUG_ENABLED) {
                        log(TAG, "Got focus - lets see if soft keyboard now comes up.")
                    }

                    val imm = Globals.context().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                    if (Globals.isPhoneLandscape() && !Globals.hasHardwareKeyboard) {
                        imm.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
                    } else {
                        imm.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
                    }

                }
                // Reset whether or not focus was granted.
                becomingFirstResponder = false
            }
        }
    }

    /**
     * The new focus state is recorded before any callback runs, so code triggered by those
     * callbacks sees the current state.
     */
    private fun handleFocusChange(et: EditText, hasFocus: Boolean) {
        val def = def
        def?.let {
            val wasEditing = this.isCurrentlyEditing
            if (DEBUG_ENABLED) {
                log(TAG, "Textfield onFocusChange $hasFocus wasEditing $wasEditing editability ${def.editability}")
            }

            this.isCurrentlyEditing = hasFocus

            if (!hasFocus) {
                // Losing focus while disabled does nothing. Otherwise editing ends only if the
                // field was focused before.
                if (def.editability == EditState.disabled) {
                    // do nothing
                } else if (wasEditing) {
                    if (DEBUG_ENABLED) {
                        log(TAG, "Textfield will be END editing (editability ${def.editability})")
                    }
                    cbk?.onEditingEnded?.invoke()

                    if (DEBUG_ENABLED) {
                        log(TAG, "Textfield will CLOSE keyboard NOW")
                    }

                    hideKeyboard(et)
                }
            } else {
                // Only enabled fires onEditingBegan; focus gained because the definition says
                // editing fires no callback.
                if (def.editability == EditState.enabled) {
                    if (DEBUG_ENABLED) {
                        log(TAG, "Textfield will START editing")
                    }
                    cbk?.onEditingBegan?.invoke()
                }
            }
        }
    }

    private fun hideKeyboard(editText: EditText) {
        // Hidden through the field's window token, which requires the field to be attached to a
        // window.
        val imm = Globals.context().applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

}
