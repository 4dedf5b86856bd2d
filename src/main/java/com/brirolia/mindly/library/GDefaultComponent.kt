/*
 * Meets the component contract with empty bodies, so every call, in any order, has no effect.
 */
package com.brirolia.mindly.library

import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.GViewNode

class GDefaultComponent : GComponent {
    override fun adapt(node: GViewNode) {
    }

    override fun componentDidMount() {
    }

    override fun componentWillUnmount() {
    }

    override fun observe(action: Action) {
    }
}
