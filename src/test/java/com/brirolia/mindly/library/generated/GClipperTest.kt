/*
 * Checks GClipper.clipForChild with a 100 by 100 clip and child. At scale 0.5 the expected clip is
 * 25, 25, 50, 50. A translation of 10 in x moves only the first value, to 35.
 */
package com.brirolia.mindly.library.generated

import app.ui.model.event.Rect2
import org.junit.Assert.assertEquals
import org.junit.Test

class GClipperTest {
    @Test
    fun scaledClipIsKeptWhenATranslationIsGiven() {
        val clip = Rect2(0.0, 0.0, 100.0, 100.0)
        val child = Rect2(0.0, 0.0, 100.0, 100.0)
        assertEquals(Rect2(25.0, 25.0, 50.0, 50.0), GClipper.clipForChild(clip, child, 0.5, GPoint(0.0, 0.0)))
        assertEquals(Rect2(35.0, 25.0, 50.0, 50.0), GClipper.clipForChild(clip, child, 0.5, GPoint(10.0, 0.0)))
    }
}
