/*
 * Groups three optional text-field callbacks, each of which may be null.
 */
package com.brirolia.mindly.crossplatform.generated

data class TextFieldCbk(val onTextChanged: ((String) -> Unit)?, val onEditingBegan: (() -> Unit)?,
    val onEditingEnded: (() -> Unit)?) {

}
