package app.observe

data class KeyPath(val lastKey: String, val parent: KeyPath?) {
    companion object KeyPathCompanion {
        fun create(lastKey: String, parent: KeyPath? = null): KeyPath {
            val keyPath = KeyPath(lastKey, parent)
            return keyPath
        }
    }

    /**
     * Writes root first, dot-separated: create("c", create("b", create("a"))) gives "a.b.c".
     * Recursion depth equals path length.
     */
    fun appendTo(builder: StringBuilder) {
        if (parent != null) {
            parent.appendTo(builder)
            builder.append(".")
        }
        builder.append(lastKey)
    }

    /** The last key: the name its parent's GContext.child looks the child's state up under. */
    val id get() = lastKey

    override fun toString(): String {
        val builder = StringBuilder()
        appendTo(builder)
        return builder.toString()
    }
}
