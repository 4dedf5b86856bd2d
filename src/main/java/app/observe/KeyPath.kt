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

    /** The whole path as text, unique among siblings' paths. */
    val id get() = toString()

    override fun toString(): String {
        val builder = StringBuilder()
        appendTo(builder)
        return builder.toString()
    }
}
