package app.idea.list

/**
 * A section of the idea list, with its identifier and title.
 * */
class ProxySection(var identifier: String, var title: String?) {

	/**
	 * Only the identifier is printed; the title is left out.
	 */
	override fun toString(): String {
		return "{identifier=[" + identifier + "]}"
	}

	companion object {
		val TYPE_NAME = "ProxySection"
	}
}
