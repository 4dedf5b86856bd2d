package app.ui

import app.persistence.DocumentSummary

/**
 * Holds a document summary together with its index in the section.
 */
internal data class IdeaProxyMeta(val proxy: DocumentSummary, val indexInSection: Int)
