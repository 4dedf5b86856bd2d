/*
 * Starts LibraryTestActivity and collects every CustomButton in its window. It checks that there
 * are four and that the first one reacts to a press and release at one point.
 */
package com.brirolia.mindly.library.other

import android.app.Application
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.observe.Registries
import com.brirolia.mindly.highlights.CustomButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryTestActivityTest {
    @After
    fun resetRegistry() = Registries.reset()


    /**
     * Walks the view tree depth first. A CustomButton is taken as a leaf, so buttons nested inside
     * one are not counted.
     */
    private fun buttons(v: View): List<CustomButton> =
        if (v is CustomButton) listOf(v)
        else if (v is ViewGroup) (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) } else emptyList()

    @Test
    fun opensWithFourButtonsThatReactToATap() {
        val activity = Robolectric.buildActivity(LibraryTestActivity::class.java).setup().get()
        // Idling the main looper runs work posted during setup before the tree is walked.
        shadowOf(Looper.getMainLooper()).idle()
        val found = buttons(activity.window.decorView)
        assertEquals(4, found.size)

        val button = found[0]
        // The point 5, 5 is in the button's own coordinates, so the touch falls inside it.
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0)
        button.dispatchTouchEvent(down)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertTrue(button.isDown) // a release inside the button completes the tap
    }
}
