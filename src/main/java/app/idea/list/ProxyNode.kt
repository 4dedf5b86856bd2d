/*
 * Pairs a section with the document summaries grouped under it.
 */
package app.idea.list

import app.persistence.DocumentSummary

data class ProxyNode(@JvmField var section: ProxySection, @JvmField var proxies: ArrayList<DocumentSummary> )
