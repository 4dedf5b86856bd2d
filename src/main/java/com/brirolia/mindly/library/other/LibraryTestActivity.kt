/*
 * Hosts a test screen: the activity initializes app globals, registers a native image button
 * component type and places a fragment whose view is a LibraryTestView. The fragment logs its
 * lifecycle to Logger2's buffer and finishes the activity when the close bar asks to close.
 */
package com.brirolia.mindly.library.other

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.animation.CloseBar
import app.common.Logger2
import app.ui.Settings2 as AppGlobals
import app.observe.ComponentRegistry
import app.view.animation.LibraryTestView
import com.brirolia.mindly.crossplatform.components.ImageButtonNative

class LibraryTestActivity : Activity() {

    /**
     * The type is registered only when its name is not already in the registry, so creating the
     * activity again does not register it twice.
     */
    init {if (ComponentRegistry.instance.componentTypes["ImageButtonNative"] == null) ComponentRegistry.instance.register("ImageButtonNative", ImageButtonNative::class)}

    class LibraryTestFragment : Fragment(), CloseBar.CloseBarDelegate {

        internal var hostView: LibraryTestView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            Logger2.buffer.add(TAG, ">>onCreate - LibraryTestFragment")
            super.onCreate(savedInstanceState)
        }

        override fun onPause() {
            Logger2.buffer.add(TAG, ">>onPause - LibraryTestFragment")
            super.onPause()

            AppGlobals.markStartTime()
        }

        override fun onResume() {
            Logger2.buffer.add(TAG, ">>onResume - LibraryTestFragment")
            super.onResume()
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            Logger2.buffer.add(TAG, ">>onCreateView for LibraryTestFragment")
            // A new host view is built on each onCreateView and kept in hostView.
            hostView = LibraryTestView(activity)
            return hostView
        }

        override fun onCloseRequested() {
            Logger2.buffer.add(TAG, ">>pleaseCloseTheView - now calling finish()")
            activity.finish()
        }

        companion object {

            private val TAG = "LibraryTestFragment"
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Logger2.buffer.add(TAG, ">>onAttachedToWindow")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Globals are initialized with the application context before super.onCreate, so they are
        // ready before any fragment is restored.
        AppGlobals.initialize(applicationContext)

        super.onCreate(savedInstanceState)

        // replace() on the content container puts a fresh LibraryTestFragment in place on every
        // onCreate.
        fragmentManager.beginTransaction().replace(android.R.id.content, LibraryTestFragment()).commit()
    }

    companion object {
        private val TAG = "LibraryTestActivity"
    }
}
