/*
 * Holds the choices of a modal choice; the list can be replaced.
 */
package com.brirolia.mindly.crossplatform.generated

import app.animation.model.Choice
import com.brirolia.mindly.library.GArrayList

data class ModalChoiceDef (
    var choices: GArrayList<Choice>
)
