/*
 * Component contract: receive actions, adapt to a view node, and react to mount and unmount.
 */
package com.brirolia.mindly.library

import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.GViewNode

interface GComponent {

    fun observe(action: Action)

    fun adapt(node: GViewNode)

    fun componentDidMount()
    fun componentWillUnmount()
}
