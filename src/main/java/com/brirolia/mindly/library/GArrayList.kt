/*
 * Wraps a list and exposes indexed access, size and iteration; the no-argument constructor starts
 * with an empty list.
 */
package com.brirolia.mindly.library

class GArrayList<T>(@JvmField val items: List<T>) : Iterable<T> {
    companion object {}

    constructor() : this(arrayListOf())

    fun get(index: Int) = items[index]

    override fun iterator(): Iterator<T> {
        return items.iterator()
    }

    fun size(): Int {
        return items.size
    }
}
