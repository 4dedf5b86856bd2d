/*
 * Hosts a component tree inside an Android view group. onMeasure calls the layout factory with the
 * exact size in dp and renders the resulting node through the component holder. It then measures
 * the loaded child at its frame size and centers it at its offset. An observer on the renderer's
 * sizes turns a stop event into a layout request and an animate event into animation frames up to
 * the event's end time. The depth counters make a stop that arrives during a frame or a layout get
 * counted and turned into a later layout.
 */
package app.observe

import android.annotation.SuppressLint
import android.content.Context
import app.idea.list.DebugLog
import app.ui.model.event.Animation
import app.ui.model.event.ContextBinder
import app.ui.model.event.Dispatcher
import app.ui.model.event.NodeSource
import app.ui.model.event.RemoveObserverHandle
import app.ui.model.event.NoopCompanion
import app.ui.model.event.Size
import app.ui.model.event.StateSource
import app.ui.model.event.StoreContextBinder
import app.ui.Settings2.pxToDp
import app.view.animation.FrameAnimator
import app.view.animation.FrameListener
import app.view.animation.ViewRegistry
import app.view.compat.currentTimeSeconds
import app.view.compat.getStore
import app.view.compat.toGView
import app.view.compat.toNativePoint
import app.view.compat.toPoint
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.library.generated.DisposeBag
import com.brirolia.mindly.library.other.GComponentHolder
import kotlin.math.max

/**
 * A ViewGroup renders component hierarchies inside itself
 */
class RenderViewGroup(context: Context) :
    CompositeView(context), FrameListener {

    /**
     * Turns the root context and a dp size into the node tree; while this is null, onMeasure only
     * accepts the exact size and renders nothing.
     */
    var layoutFactory: ((ContextBinder, Size) -> NodeSource)? = null
    var layout: NodeSource? = null
    /**
     * Only onFrame sets this to 1. A stop event during that frame raises it above 1, and onFrame
     * reads that afterwards to lay out again.
     */
    private var renderDepth = 0 // re-entrancy count
    /**
     * Stays 1 around requestLayout in the stop handler, so a stop observed while it is 1 only
     * raises the count instead of requesting another layout.
     */
    private var layoutDepth = 0 // don't measure while rendering or laying out
    var lastMeasureSpec: Size? = null

    val disposeBag = DisposeBag()
    private val componentHolder = GComponentHolder()
    /**
     * Starts true so that the first measure with a factory always renders; a stop event or a frame
     * that was busy sets it again.
     */
    var needsLayout = true
    val frameCallback = FrameAnimator()
    val renderer: StateSource = AppObservables()

    /**
     * The root context under an empty key; onMeasure replaces its store with the store from the
     * context of each newly built element.
     */
    val rootContext = StoreContextBinder(KeyPath.create(""), null)

    companion object ViewGroupCompanion {
        val TAG = "GViewGroup"
    }

    init {

        this.clipChildren = false
        this.clipToPadding = false

        componentHolder.mount(this)

        val tmp = mutableListOf<Pair<Any, Any>>()
        MeasuredObjectKey("view-factory")

        setLayerType(LAYER_TYPE_HARDWARE, null)
        frameCallback.listener = this

        val disposable = renderer.sizes.observe {
            when (it) {
                is Animation.Stop -> {
                    if (renderDepth > 0) {
                        renderDepth++
                    } else if (layoutDepth > 0) {
                        // waiting for layout to complete
                        layoutDepth++
                    } else {
                        // trigger requestLayout
                        layoutDepth = 1
                        needsLayout = true
                        requestLayout()
                        layoutDepth = 0
                    }
                }

                is Animation.animate -> {

                    val endTime = it.endTime
                    val now = currentTimeSeconds()

                    // An end time that has already passed gets at most one immediate frame, and
                    // none if a frame task is pending. A later end time only stretches mStopTime:
                    // with mStopTime at 5.0 and endTime at 3.0 it stays 5.0. A second FrameTask is
                    // never posted while one is pending.
                    if ((endTime - now) < 0) {
                        // already over: send a single frame unless one is pending
                        if (frameCallback.frameTask == null) {
                            frameCallback.listener?.onFrame(now)
                        }
                    } else {
                        frameCallback.mStopTime = max(frameCallback.mStopTime, endTime)
                        frameCallback.mView = this
                        if (frameCallback.frameTask == null) {
                            val task = frameCallback.FrameTask()
                            frameCallback.frameTask = task
                            this.postOnAnimation(task)
                        }
                    }
                }
            }
        } as RemoveObserverHandle

        disposeBag.disposables.add(disposable)

    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Dispatcher.instance.startTimer(TAG, "onMeasure")

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)

        // Only EXACTLY specs are accepted in either dimension; AT_MOST or UNSPECIFIED throw, so
        // the parent must give a fixed size.
        if (widthMode != MeasureSpec.EXACTLY) {
            throw IllegalArgumentException("Exact sizing only supported")
        }

        val width = MeasureSpec.getSize(widthMeasureSpec)

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        if (heightMode != MeasureSpec.EXACTLY) {
            throw IllegalArgumentException("Exact sizing only supported")
        }

        val height = MeasureSpec.getSize(heightMeasureSpec)

        val viewFactory = this.layoutFactory

        if (viewFactory == null) {
            Dispatcher.instance.stopTimer(TAG, "onMeasure")
            setMeasuredDimension(width, height)
            return
        }

        val dpWidth = pxToDp(width)
        val dpHeight = pxToDp(height)
        val nextSize = Size(dpWidth, dpHeight)
        val mSize = lastMeasureSpec

        // A repeat measure at the same dp size with no layout pending keeps the current children
        // instead of calling the factory again.
        if (!needsLayout && mSize != null && mSize == nextSize) {
            // if size has not changed then default behaviour is appropriate
            this.measureChildren(widthMeasureSpec, heightMeasureSpec)
            setMeasuredDimension(width, height)
            Dispatcher.instance.stopTimer(TAG, "onMeasure")
            return
        }

        // Cleared before the factory runs, so a stop event that arrives during the render sets it
        // again and is not lost.
        needsLayout = false

        lastMeasureSpec = nextSize

        Dispatcher.instance.startTimer(TAG, "onMeasure-useViewFactory")
        val element = viewFactory(rootContext, nextSize)
        Dispatcher.instance.stopTimer(TAG, "onMeasure-useViewFactory")

        val store = NoopCompanion.getStore(element.context)
        rootContext.store = store
        layout = element

        (renderer.extra as ViewRegistry).views.clear()

        val gView = toGView(element)
        gView.offset = element.size.center
        Dispatcher.instance.startTimer(TAG, "onMeasure-holder.take")
        componentHolder.renderWithContext(gView, null, store, renderer, nextSize.toRect())
        Dispatcher.instance.stopTimer(TAG, "onMeasure-holder.take")

        Dispatcher.instance.startTimer(TAG, "onMeasure-measureChild")
        val child = componentHolder.loadedView

        if (child != null) {
            val viewNode = componentHolder.viewNode!!
            val viewObj = viewNode.view
            val frame = viewObj.frame
            val size = frame.toPoint()
            measureChild(child, size.x, size.y)

            val offset = viewObj.offset.toNativePoint()
            setChildCenter(child, offset)
        }
        Dispatcher.instance.stopTimer(TAG, "onMeasure-measureChild")

        setMeasuredDimension(width, height)

        Dispatcher.instance.stopTimer(TAG, "onMeasure")

    }

    override fun onFrame(moment: Double) {
        renderDepth = 1

        renderer.scale.notifyObservers(moment)

        // A value above 1 means a stop event arrived while the scale observers ran; the depth is
        // reset before the relayout.
        val now = (renderDepth > 1)
        renderDepth = 0

        if (now) {
            // a render arrived during the frame: lay out again
            if (DebugLog.DEBUG_ENABLED) DebugLog.log("onAnimationFrame: renderReceivedWhileAnimationFrameInProgress")
            needsLayout = true
            this.requestLayout()
        }
    }
}
