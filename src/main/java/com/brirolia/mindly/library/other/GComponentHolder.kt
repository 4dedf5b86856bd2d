/*
 * Owns one native component for a rendered view node and keeps it in sync across renders, mounts
 * and unmounts. renderWithContext builds a GViewNode on each pass and adapts the current component
 * in place when the component key matches; otherwise it calls replaceComponent, which unmounts and
 * remounts into the same target. mount attaches the view and subscribes to store actions and
 * render-context ticks, and unmount undoes both.
 */
package com.brirolia.mindly.library.other

import android.view.View
import android.view.ViewGroup
import app.ui.model.event.Cancelable
import app.ui.model.event.Dispatcher
import app.ui.model.event.NoopCompanion
import app.ui.model.event.Rect2
import app.ui.model.event.RemoveObserverHandle
import app.ui.model.event.StateHolder
import app.ui.model.event.StateSource
import app.ui.model.event.TimeTick
import app.view.animation.ComponentFactory
import app.view.animation.ViewRegistry
import app.view.compat.getStore
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.library.GComponent
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.DisposeBag
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.generated.GViewNode
import kotlin.math.max

private const val TAG = "GComponentHolder"

class GComponentHolder {
    private var componentPath: String? = null
    private var renderContext: StateSource? = null
    private var observation: Cancelable? = null
    private val disposeBag = DisposeBag()

    var viewNode: GViewNode? = null
    private var nativeComponent: GNativeComponent? = null
    var loadedView: View? = null
    private var mountTarget: CompositeView? = null
    private var animationTime: Double? = null

    /**
     * Subscribes to renderContext.scale at most once, and only after a render context is known;
     * false cancels the subscription. Ticks reach the component only while animationTime is set,
     * and the first tick past it clears it. Example: requests for 300 and 500 leave animationTime
     * at 500, so ticks flow until one arrives with ms above 500.
     */
    private fun setObserving(desired: Boolean) {
        if (!desired) {
            observation?.cancel()
            observation = null
        } else if (renderContext != null && observation == null) {
            observation = renderContext!!.scale.observe { ms ->
                val component = nativeComponent
                val time = animationTime
                if (component != null && time != null) {
                    component.observe(TimeTick(ms))
                    if (ms > time) {
                        animationTime = null
                    }
                }
            }
        }
    }

    /**
     * Throws if already mounted. mountTarget is recorded even when no component exists yet, so a
     * later replaceComponent mounts into it. adapt runs before componentDidMount because
     * GRenderComponent throws there when its view has no node.
     */
    fun mount(into: CompositeView) {
        Dispatcher.instance.startTimer(TAG, "mount")
        if (mountTarget != null) {
            throw Exception("Already mounted, please unmount first")
        }
        mountTarget = into
        loadedView = null
        val node = viewNode
        val component = nativeComponent
        if (node != null && component != null) {
            loadedView = component.loadView().apply {
                into.addView(this)
            } // this = actual view
            Dispatcher.instance.startTimer(TAG, "mount-component.adapt")
            component.adapt(node)
            Dispatcher.instance.stopTimer(TAG, "mount-component.adapt")
            // Drops any earlier action subscription so the component receives each store action
            // only once.
            disposeBag.disposeAll()
            disposeBag.add(NoopCompanion.getStore(node.view.layout.context).actions.observe { action ->
                component.observe(action)
            } as RemoveObserverHandle)
            setObserving(true)
            component.componentDidMount()
        }
        Dispatcher.instance.stopTimer(TAG, "mount")
    }

    /**
     * The old component is unmounted first. The new one is mounted into the same target when there
     * was one, and mount also adapts it to newNode.
     */
    fun replaceComponent(newNode: GViewNode) {
        Dispatcher.instance.startTimer(TAG, "replaceComponent-1")
        val _mounted = mountTarget
        unmount()

        val layout = newNode.view.layout

        fun createRealComponentFromView(): GNativeComponent {
            Dispatcher.instance.startTimer(TAG, "createRealComponentFromView")
            var component = ComponentFactory(layout).invoke() as GComponent
            // A component without its own native view is hosted in a GRenderComponent, which
            // forwards lifecycle calls to it.
            val native = (component as? GNativeComponent) ?: run {
                // wrap in a GRenderComponent which is native
                GRenderComponent().apply {
                    userComponent = component
                }
            }

            Dispatcher.instance.stopTimer(TAG, "createRealComponentFromView")

            return native
        }

        this.nativeComponent = createRealComponentFromView()
        this.componentPath = layout.context.componentKey
        this.viewNode = newNode
        if (_mounted != null) {
            mount(_mounted)
        }
        Dispatcher.instance.stopTimer(TAG, "replaceComponent-1")
    }

    fun render(view: GView, parent: GViewNode, store: StateHolder, clip: Rect2) {
        renderWithContext(view, parent, store, parent.renderContext, clip)
    }

    fun renderWithContext(view: GView, parent: GViewNode?, store: StateHolder, renderContext: StateSource, clip: Rect2) {
        // The first render context seen is kept for the holder's lifetime. Later calls still give
        // the node their own context but do not resubscribe to ticks.
        if (this.renderContext == null) {
            this.renderContext = renderContext
            setObserving(true)
        }

        // derive node from view using parent, and attach the animate callback
        val node = GViewNode(
            view = view,
            clip = clip,
            parent = parent,
            store = store,
            renderContext = renderContext,
            requestAnimation = { ms ->
                animationTime = max(animationTime ?: 0.0, ms)
            }
        )

        // save node to registry under its spec
        val spec = node.view.spec
        (node.renderContext.extra as ViewRegistry).views[spec] = node.view

        // The component is reused only when its componentKey equals the new layout's key;
        // otherwise, or when nothing has been built yet, it is rebuilt. The node has already been
        // stored in the ViewRegistry under its spec, which requires renderContext.extra to be a
        // ViewRegistry.
        if (nativeComponent != null && viewNode != null) {
            if (componentPath == node.view.layout.context.componentKey) {
                Dispatcher.instance.startTimer(TAG, "take-component.adapt")
                nativeComponent!!.adapt(node)
                Dispatcher.instance.stopTimer(TAG, "take-component.adapt")
                viewNode = node
            } else {
                replaceComponent(node)
            }
        } else {
            replaceComponent(node)
        }
    }

    /**
     * Keeps nativeComponent and viewNode so mount can reattach the same component later; only the
     * view, the subscriptions and the mount target are released.
     */
    fun unmount() {
        if (mountTarget == null) return // not mounted
        nativeComponent?.componentWillUnmount()
        disposeBag.disposeAll()
        setObserving(false)
        if (loadedView != null) {
            (loadedView!!.parent as? ViewGroup)?.let { parent ->
                parent.removeView(loadedView)
            }
        }
        mountTarget = null
        loadedView = null
    }
}
