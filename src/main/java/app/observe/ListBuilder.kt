/*
 * build copies items with toList, so later additions leave a list already built unchanged.
 */
package app.observe

import com.brirolia.mindly.library.GArrayList

/** Collects items in order, then hands them on as a GArrayList. */
class ListBuilder<T> {
    val items: MutableList<T> = mutableListOf()

    fun build(): GArrayList<T> = GArrayList(items.toList())
}
