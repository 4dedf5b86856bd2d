/*
 * Copies a collection's elements into an array, either a new one (a) or one the caller supplies
 * (b). Both size the array by the reported size but follow what the iterator actually yields. They
 * grow the array when the iterator yields more elements than the size and trim it when it yields
 * fewer.
 */
@file:JvmName("e_2")

package i.u.c

import java.util.Arrays

/**
 * Shared zero-length array that a() returns for empty input, so every such call gets the same
 * instance.
 */
@JvmField
val a: Array<Any?> = arrayOfNulls<Any>(0)

fun a(collection: Collection<*>): Array<Any?>  {
    val size = collection.size
    if (size == 0) return a

    var iterator = collection.iterator()
    if (!iterator.hasNext()) return a
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // the collection yielded more elements than its size reported, so grow the array
            var newSize = i * 3 + 1 ushr 1
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) {
                    throw OutOfMemoryError()
                }
                newSize = Int.MAX_VALUE - 2
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!iterator.hasNext()) {
            // Fewer elements than the reported size: a copy trimmed to the i elements written is
            // returned.
            return Arrays.copyOf(result, i)
        }
    }
}

fun b(collection: Collection<*>, ar:Array<Any?>):Array<Any?>  {
    val size = collection.size

    if (size == 0) {
        // With nothing to copy, the first slot is nulled to mark zero elements and the caller's
        // array itself is returned.
        if (ar.isNotEmpty()) ar[0] = null
    } else {
        var iterator = collection.iterator()
        if (!iterator.hasNext()) {
            if (ar.isNotEmpty()) ar[0] = null
        } else {

            var result: Array<Any?>
            if (size <= ar.size) {
                result = ar
            } else {
                // A caller array that is too small is not used; reflection creates a new array of
                // its component type at the reported size, so the result keeps the caller's
                // runtime element type.
                result = java.lang.reflect.Array.newInstance(ar.javaClass.componentType, size) as Array<Any?>
            }
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // the collection yielded more elements than its size reported, so grow the array
                    var newSize = i * 3 + 1 ushr 1
                    if (newSize <= i) {
                        if (i >= Int.MAX_VALUE - 2) {
                            throw OutOfMemoryError()
                        }
                        newSize = Int.MAX_VALUE - 2
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    if (result === ar) {
                        // mark the end of the elements in the caller's array
                        ar[i] = null
                        return ar
                    }
                    return Arrays.copyOf(result, i)
                }
            }
        }
    }
    return ar
}
