/*
 * Renders the children of a GViewNode into a fixed-size composite view, keeping one
 * GComponentHolder per child ID. After node and layout are set, update() clips the node, reads the
 * layout's views and sorts each ID into mounted (visible and attached), unmounted (cached
 * off-screen) or removed. The three key sets are scratch state that is cleared on every pass.
 * Visible children are rendered through the shared clipper, which is reset for each child, and the
 * attach order is rebuilt whenever the visible list changes. onMeasure only sizes whatever the
 * last update() left mounted.
 */
package com.brirolia.mindly.library.other

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.ui.model.event.Dispatcher
import app.ui.model.event.NoopCompanion
import app.ui.model.event.ViewListProvider
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.library.generated.GClipper
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.generated.GViewNode
import app.view.compat.ViewCompatHelpers

class GRenderView(context: Context) : CompositeView(context), GClipCompatible {
    var node: GViewNode? = null
    var layout: ViewListProvider? = null
    /**
     * Holders attached to this view for children inside the clip, keyed by spec ID; the linked map
     * keeps insertion order.
     */
    var mounted: MutableMap<String, GComponentHolder> = linkedMapOf()
    /**
     * Detached holders kept by ID so that a child re-entering the clip is re-rendered and
     * re-mounted rather than built anew; an entry is dropped only when its ID leaves the layout.
     */
    var unmounted: MutableMap<String, GComponentHolder> = linkedMapOf()
    var removalCandidates: HashSet<String> = hashSetOf()
    var unmountCandidates: HashSet<String> = hashSetOf()
    var newKeySet: HashSet<String> = hashSetOf()
    override var clipper: GClipper = GClipper()

    /**
     * IDs of the children that intersect the clip, in layout order; after update() it is also the
     * order of the children attached to this view.
     */
    var visibles: ArrayList<String> = arrayListOf()

    init {
        clipChildren = false
        clipToPadding = false
        background = null
    }
    

    override fun onMeasure(wSpec: Int, hSpec: Int) {
        // Only AT_MOST is rejected, so EXACTLY and UNSPECIFIED pass and their spec size is used as
        // is, e.g. EXACTLY 1080 gives a width of 1080.
        if (MeasureSpec.getMode(wSpec) == MeasureSpec.AT_MOST) throw Exception("GRenderView size not specified")
        val w = MeasureSpec.getSize(wSpec)

        if (MeasureSpec.getMode(hSpec) == MeasureSpec.AT_MOST) throw Exception("GRenderView size not specified")
        val h = MeasureSpec.getSize(hSpec)

        // Children are measured and laid out here from their holders, so only views mounted by the
        // last update() get a size.
        mounted.forEach {(key, holder) -> holder.loadedView?.let { ViewCompatHelpers.measureAndLayoutChild(this, it, holder) } }

        setMeasuredDimension(w, h)
    }

    fun update() {
        // Both node and layout are required; if either is null the pass does nothing and the
        // current children stay as they are.
        val node = this.node ?: return
        val layout = this.layout ?: return
        val store = ViewCompatHelpers.getStore(NoopCompanion, layout.context)

        // Visibility clip: the node's own size as a rect, intersected with node.clip; children
        // whose bounds do not intersect it are not rendered.
        val clip = node.view.bounds.size.toRect().intersect(node.clip)

        this.clipper.setClip(node.clip, node.view.bounds)
        alpha = node.view.scale.toFloat()
        val t = TAG

        Dispatcher.shared.startTimer(t, "update-layout.subviews")
        val views = layout.views
        Dispatcher.shared.stopTimer(t, "update-layout.subviews")

        var oldViews = arrayListOf<String>()
        // Snapshot of the previous visible order, compared at the end to decide whether children
        // must be re-attached.
        oldViews.addAll(visibles)

        // update hashsets and dictionaries

        removalCandidates.clear()
        unmountCandidates.clear()
        newKeySet.clear()

        visibles.clear() // these are the view IDs

        // Every known ID starts out presumed gone and every mounted one presumed off-screen; the
        // loop strikes out each ID it meets.
        removalCandidates.addAll(mounted.keys)
        removalCandidates.addAll(unmounted.keys)
        unmountCandidates.addAll(mounted.keys)

        views.forEach {view ->
            val key = view.spec.id!!
            // ensure each cview has a store
            val viewStore = ViewCompatHelpers.getStore(NoopCompanion, view.layout.context)
            // Every child's store is registered under its ID in the parent store, whether or not
            // the child is visible.
            store.putChild(key, viewStore)

            newKeySet.add(key)
            removalCandidates.remove(key)

            if (clip.intersects(view.bounds)) {
                visibles.add(key)
                unmountCandidates.remove(key)

                // setChildRect changes shared clipper state, so the childRect and scaledClip read
                // below hold for this child only until the next call.
                clipper.setChildRect(view.bounds, null)

                // copy the view with offset, frame and scale adjusted to the clipper
                val g = GView(view.layout)
                g.offset = view.offset.translatedBy(clipper.translation)
                g.bounds = clipper.childRect
                g.scale = view.scale

                val clipRect = clipper.scaledClip

                // if precached
                var h = mounted.get(key)
                // An already mounted holder is only re-rendered; a cached one is rendered,
                // attached and moved back to mounted; an unknown ID gets a new holder that is
                // mounted before its first render.
                if (h != null) {
                    h.render(g, node, viewStore, clipRect)
                } else {
                    h = unmounted.get(key)
                    if (h != null) {
                        h.render(g, node, viewStore, clipRect)
                        h.mount(this)
                        unmounted.remove(key)
                        mounted.set(key, h)
                    } else {
                        h = GComponentHolder()
                        h.mount(this)
                        mounted.set(key, h)
                        h.render(g, node, viewStore, clipRect)
                    }
                }

            }

        }

        // any removal candidates left, are gone and must be removed
        removalCandidates.forEach{key ->
            mounted[key]?.unmount()
            mounted.remove(key)
            unmounted.remove(key)
            store.removeChild(key)
        }

        // Duplicate IDs collapse in the set, so a set smaller than the view count means IDs
        // repeat, e.g. views a, b, a give a set of 2 against a count of 3.
        if (newKeySet.size != views.count()) {
            ViewCompatHelpers.failWithMessage("Detected duplicate IDs")
        }

        // IDs still mounted but outside the clip are detached and cached in unmounted rather than
        // discarded.
        unmountCandidates.forEach{key ->
            val holder = mounted.get(key)

            holder?.let {
                it.unmount()
                mounted.remove(key)
                unmounted.set(key, it)
            }
        }

        // true when the children need no re-attaching in a new order
        fun setsOfVisibles(old: ArrayList<String>, new: ArrayList<String>):Boolean {
            // An empty previous list counts as unchanged, so the first pass keeps the order in
            // which holders were mounted, which follows the visible list.
            if (old.isEmpty()) return true
            if (old.size != new.size) return false

            new.forEachIndexed { index, s ->
                if (s != old[index]) return false
            }

            return true
        }

        // The existing View objects are detached and re-attached with their own layout params,
        // which reorders them in place instead of removing and adding them.
        if (!setsOfVisibles(oldViews, visibles)) {
            val childElements = arrayListOf<View>()
            val childLayoutEls = arrayListOf<ViewGroup.LayoutParams>()

            visibles.forEach { key ->
                val holder = mounted.get(key)!!
                val childEl = holder.loadedView!!
                childElements.add(childEl)

                val childLayoutEl = childEl.getLayoutParams()
                childLayoutEls.add(childLayoutEl)
            }

            // The attached children must be exactly the visible ones, or the detach-and-attach
            // below would drop views.
            if (childCount != visibles.size) ViewCompatHelpers.failWithMessage("We must detach and attach same views")

            detachAllViewsFromParent()

            // Index i places each child at the position of its ID in visibles.
            for(i in 0..(visibles.size - 1)) {
                attachViewToParent(childElements[i], i, childLayoutEls[i])
            }
        }
    }

    companion object {
        val TAG = "GRenderView"
    }
}
