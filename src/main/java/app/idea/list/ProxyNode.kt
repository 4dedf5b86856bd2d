package app.idea.list

import app.persistence.DocumentSummary

/**
 * Both fields are var; setSections in ProxyNodeStore replaces section in place.
 */
data class ProxyNode(var section: ProxySection, var proxies: ArrayList<DocumentSummary> )
