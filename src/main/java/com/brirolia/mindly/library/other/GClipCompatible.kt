/*
 * Marks a type that exposes a GClipper through clipper.
 */
package com.brirolia.mindly.library.other

import com.brirolia.mindly.library.generated.GClipper

interface GClipCompatible {
    val clipper: GClipper
}
