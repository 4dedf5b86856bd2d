package app.observe

/** A pair of values zipped together. */
data class ZipPair<A, B>(
        val a: A,
        val b: B)
