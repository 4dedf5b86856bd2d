package app.observe

/** A pair of values zipped together. */
data class ZipPair<A, B>(
        @JvmField val first: A,
        @JvmField val second: B)
