package app.idea.list

import app.persistence.DocumentBundle
import app.persistence.DocumentSummary

/**
 * Groups document proxies into nodes by their section.
 */
class ProxyNodeStore {
	var proxyNodes: ArrayList<ProxyNode> = ArrayList()

	fun addProxy(proxy: DocumentSummary) {
		// Nodes are matched by section identifier. A proxy with a null section identifier is
		// grouped under the empty identifier.
		val proxyNode: ProxyNode? = proxyNodes.firstOrNull { it.section.identifier == (proxy.sectionPath ?: "") }
		if (proxyNode != null) {
			proxyNode.proxies.add(proxy)
		} else {
			// A section created here has an empty title.
			var proxySection: ProxySection = ProxySection(proxy.sectionPath ?: "", "")
			var proxies = ArrayList<DocumentSummary>()
			proxies.add(proxy)

			proxyNodes.add(ProxyNode(proxySection, proxies))
		}
	}

	//Visit each node; stop and return true once the visitor accepts one.
	fun visitNodes(visitor: NodeFilter) : Boolean {
		for (proxyNode in proxyNodes)
			if (visitor.accept(proxyNode))
				return true
		return false
	}

	//Visit each proxy together with its node; stop and return true once the visitor returns true.
	fun visitProxies(visitor: NodeVisitor): Boolean {
		for (proxyNode in proxyNodes)
			for (proxy in proxyNode.proxies)
				if (visitor.visit(proxy, proxyNode))
					return true
		return false
	}

	/** Get all the layouts, collected from all our lists.*/
	fun collectData(): DocumentBundle {
		val nodeCollector = NodeCollector()
		visitNodes(nodeCollector)
		val gnodes = nodeCollector.collectedNodes
		val layouts = nodeCollector.collectedLayouts
		return DocumentBundle(layouts, gnodes)
	}

	/**
	 * Rebuilds the nodes in the order of sections. Existing nodes keep their proxies and take the
	 * new section object. Nodes whose section is not listed are dropped along with their proxies.
	 */
	fun setSections(sections: ArrayList<ProxySection>) {
		val newNodes = ArrayList<ProxyNode>()
		for (section in sections) {
			val existingNode = proxyNodes.firstOrNull() {it.section.identifier == section.identifier }
			if (existingNode != null) {
				existingNode.section = section
				newNodes.add(existingNode)
			} else {
				val proxies = ArrayList<DocumentSummary>()
				newNodes.add(ProxyNode(section, proxies))
			}
		}

		proxyNodes = newNodes
	}



	companion object {

	}
}
