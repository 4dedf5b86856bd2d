/*
 * Component backed by the Android View returned from loadView; actions are ignored by default,
 * while adapt and the mount hooks stay abstract.
 */
package com.brirolia.mindly.library

import android.view.View
import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.GViewNode

interface GNativeComponent : GComponent {

    override fun observe(action: Action) {}

    override fun adapt(node: GViewNode)

    override fun componentDidMount()
    override fun componentWillUnmount()

    fun loadView(): View
}
