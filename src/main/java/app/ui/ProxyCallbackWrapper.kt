/*
 * Adapts a localization result for a converter listener by passing on the document's idea, or null
 * when no document arrived.
 */
package app.ui

import app.common.ConverterListener
import app.common.LocalizationListener
import app.persistence.IdeaDocument

class ProxyCallbackWrapper(c: ConverterListener) : LocalizationListener {
    private val callback = c
    override fun onLocalization(doc: IdeaDocument?) {
        if (doc != null) {
            callback.onConverted(doc.idea)
        } else {
            callback.onConverted(null)
        }
    }

}
