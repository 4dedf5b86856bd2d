/*
 * Hosts the home screen that lists the user's idea documents in named sections. It handles drag
 * and drop between documents, the editor overlay, the main slide-up menu and the upgrade banner.
 * reloadView turns the persistence controller's summaries into ordered sections and installs a
 * layout factory that builds an IdeaListController on each layout. Pan, scroll and drag events
 * from that controller come back through the handle* methods. focusObjectAt records the drop
 * target that acceptDraggedIdea later reads, so the two must run in that order. onResume rebuilds
 * the list view and registers listeners, and onPause unregisters them and stores editor, action
 * and scroll state in app-wide globals.
 */
package app.ui

import app.ui.Settings2 as AppGlobals
import app.animation.model.IdeaListAddNewSection
import app.animation.model.AdderAddress
import app.animation.model.FocusObject
import app.animation.model.PointMath
import app.animation.model.IdeaAddress
import app.ui.IdeaListHost
import app.animation.model.IdeaListItem
import app.animation.model.ProxyIdea
import app.animation.model.IdeaListSection
import app.ideas.core.list.model.IdeaListViewGestureController
import app.animation.model.ListViewMode
import app.animation.model.PositionedDock
import app.animation.model.ScrollMetrics
import app.animation.model.IdeaListViewScroll
import app.animation.model.SingleIdea
import app.animation.model.SingleSection
import app.animation.model.StorageLocation
import app.idea.list.DebugLog
import app.idea.list.DragEndEvent
import app.idea.list.DragStartEvent
import app.idea.list.DragUpdateEvent
import app.idea.list.NewHomeViewDef
import app.idea.list.IdeaListController
import app.animation.DragDropDialog
import app.animation.ToolbarSize
import app.animation.TextDialogFragment
import app.editor.ThemeSelection
import app.editor.IdeaEditorView
import app.events.ActionDispatcher
import app.events.KeyValue
import app.events.StartupTracker
import app.events.StatusChangedEvent
import app.model.ContentType
import app.model.Idea
import app.persistence.SaveIdeaCallback
import app.ideas.core.persistence.CopyIntoDocumentCallback
import app.persistence.CreateDocumentCallback
import app.persistence.DocumentSummary
import app.persistence.IdeaDocument
import app.persistence.PersistenceController
import app.persistence.DocumentBundle
import app.purchase.PurchaseBannerView
import app.observe.SafeMap
import app.ui.model.event.PanEvent
import app.ui.model.event.Rect2
import app.ui.model.event.Dispatcher
import app.ui.model.event.ScrollEvent
import app.ui.model.event.Size
import app.common.BooleanCallback
import app.common.EventBus
import app.common.ConverterListener
import app.common.LocalizationListener
import app.common.Logger2
import app.common.ThreadQueue
import app.view.compat.ViewCompatHelpers.bundlesEqual
import shared.common.extensions.ideaAt
import shared.common.extensions.withSectionIndices

import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.base.IdeaView
import com.brirolia.mindly.crossplatform.generated.IdeaListViewInput
import com.brirolia.mindly.highlights.MainActivity
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GPoint
import app.ui.model.event.StoreTree
import com.brirolia.mindly.purchase.PremiumHMSActivity

import java.util.ArrayList

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar

/**
 * Fragment that is also the delegate for the list view, editor, banner, menu and persistence
 * callbacks, so all of them call back into this single instance.
 */
class NewIdeaListViewFragment : Fragment(), IdeaListView2.Delegate, PurchaseBannerView.BannerListener, PersistenceController.Listener, SharedPreferences.OnSharedPreferenceChangeListener, IdeaEditorView.IdeaEditorViewDelegate, MainMenuController.MainMenuHost, app.ui.IdeaListHost {

    interface IdeaListHost { }

    /**
     * Bundle describing the edit in progress (ideaIdentifier, fileURL, action). An editor result
     * is applied only when its luggage equals this bundle, and it is cleared once a match arrives.
     */
    private var ideaEditingAction: Bundle? = null

    var mIdeaEditorView: IdeaEditorView? = null
    /**
     * Indeterminate spinner that exists only between startWaiting and stopWaiting; a null value
     * means no wait is in progress.
     */
    private var waitingBar: ProgressBar? = null

    var mFragmentView: FragmentView? = null

    /**
     * Last result of focusObjectAt, in view coordinates. acceptDraggedIdea reads it as the drop
     * destination, so a stale or null value changes which dialog actions are offered.
     */
    private var focusedObject: FocusObject? = null
    var ideaListView: IdeaListView2? = null

    var mExampleView: CompositeView? = null

    var mSlideUpMenuPresenter: SlideUpPanel? = null
    var placeholderView: PurchaseBannerView? = null

    /**
     * Turns pan and scroll deltas into list scrolling; it calls back into this fragment as its
     * host.
     */
    private val gestureController: IdeaListViewGestureController = IdeaListViewGestureController()

    /**
     * Flat copy of the document summaries behind the current list, replaced on every reloadView.
     * URL lookups and drop-target indices are resolved against it, so it must match what is on
     * screen.
     */
    var mIdeaProxies: ArrayList<DocumentSummary>

    init {
        Logger2.logError(TAG, ">>NewIdeaListViewFragment(onConstructor)")
        mIdeaProxies = ArrayList<DocumentSummary>()
        // Wires the gesture controller back to this fragment before any event can arrive.
        gestureController.host = this
    }

    /**
     * Nothing is written here; editor, action and scroll state are saved to the app-wide state
     * bundle in onPause and read back in onResume.
     */
    override fun onSaveInstanceState(state: Bundle) {
        super.onSaveInstanceState(state)
        Logger2.logError(TAG, ">>onSaveInstanceState for NewIdeaListViewFragment (doing nothing)")
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        Logger2.logError(TAG, ">>onActivityCreated for NewIdeaListViewFragment: savedInstanceState == null ? " + (bundle == null))
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        Logger2.logError(TAG, ">>onAttach")
    }

    override fun onDetach() {
        super.onDetach()
        Logger2.logError(TAG, ">>onDetach")
    }

    /**
     * Root view of the fragment. It stacks the banner above the list and lays the optional
     * spinner, example view, slide-up menu and editor over them. It reads the fragment's activity,
     * so it can only be built while the fragment is attached, as in onCreateView.
     */
    inner class FragmentView : CompositeView(AppGlobals.context) {
        init {
            this.setFocusableInTouchMode(true)
            this.setFocusable(true)
            // A new root view starts without a spinner; startWaiting inserts one later above the
            // list.
            waitingBar = null

            val activity: Activity = this@NewIdeaListViewFragment.activity
            // onResume replaces this first list view with a fresh one, so this instance only
            // covers the span until the fragment resumes.
            ideaListView = IdeaListView2(activity, this@NewIdeaListViewFragment, false)
            addView(ideaListView)

            placeholderView = PurchaseBannerView(this@NewIdeaListViewFragment)
            addView(placeholderView)
            // The banner starts hidden; onResume decides whether to show it based on the trial
            // state.
            setHidden(placeholderView, true)
            val trialState = AppGlobals.trialState
        }

        /**
         * Lays out children by hand. The banner is measured first because, when visible, its
         * height is taken from the list's height and used as the list's top offset.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Falls back to 1000 px in either direction when the parent gives no bound
            // (UNSPECIFIED).
            var width: Int = if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) View.MeasureSpec.getSize(widthMeasureSpec) else 1000
            var height: Int = if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) View.MeasureSpec.getSize(heightMeasureSpec) else 1000
            measureChild(placeholderView, width, height)
            setChildPosition(placeholderView, 0, 0)
            // With the banner hidden the list fills the view. Otherwise, for a 1600 px height and
            // a 120 px banner, the list gets 1480 px starting at y 120.
            if (placeholderView!!.isHidden()) {
                measureChild(ideaListView, width, height)
                setChildPosition(ideaListView, 0, 0)
            } else {
                measureChild(ideaListView, width, height - placeholderView!!.measuredHeight)
                setChildPosition(ideaListView, 0, placeholderView!!.measuredHeight)
            }
            if (waitingBar != null) {
                measureChild(waitingBar, -width, -height)
                setChildCenter(waitingBar, width / 2, height / 2)
            }

            // The example view, slide-up menu and editor are measured at the full size and lie
            // over the list and banner.
            if (mExampleView != null) {
                measureChild(mExampleView, width, height)
            }

            if (mSlideUpMenuPresenter != null) {
                measureChild(mSlideUpMenuPresenter, width, height)
            }
            // The editor is positioned at the origin and covers the whole fragment.
            if (mIdeaEditorView != null) {
                if (AppGlobals.isTablet()) {
                    mIdeaEditorView!!.luggage.getString("fileURL")
                }
                measureChild(mIdeaEditorView, width, height)
                setChildPosition(mIdeaEditorView, 0, 0)
            }
            setMeasuredDimension(width, height)
        }
    }

    /**
     * Opens a document from its URL, either straight into the editor or in the activity's document
     * view. The URL must match an entry in mIdeaProxies, because a missing summary makes proxy!!
     * throw before any fetch starts.
     */
    fun onDrillDownTo(fileURL: String, showEditor: Boolean) {
        Logger2.logError(TAG, ">>onDrillDownTo: $fileURL,$showEditor)")
        val proxy: DocumentSummary? = findProxyByUrl(fileURL)
        val controller: PersistenceController = PersistenceController.getInstance()
        controller.fetchDocument(proxy!!.fileUrl, object : LocalizationListener {
            override fun onLocalization(doc: IdeaDocument?) {
                if (doc != null) {
                    // The callback works on the fetched document's own URL and idea, not on the
                    // summary that was looked up.
                    if (showEditor) {
                        startEditingDirectly(doc.fileUrl, doc.idea)
                    } else {
                        (activity as MainActivity).showSolarSystem(doc, doc.idea.identifier, false)
                    }
                } else {
                    AppGlobals.showToast(
                            AppGlobals.localize("DocumentOpeningFailureDialog:Title", "Could not open document"))
                }
            }
        })
    }

    /**
     * Offers sync at most once. The suggestion only appears when new sync is off, it has never
     * been shown before, and the complete summary list is already loaded.
     */
    fun possiblyShowDropboxSuggestion() {
        val trialState: Int = AppGlobals.trialState
        val newDropboxSync: Boolean = AppGlobals.getPrefs().getBoolean("new_dropbox_sync", false)
        val dropboxSuggested: Boolean = AppGlobals.getPrefs().getBoolean("dropbox_suggested", false)
        if (!newDropboxSync && !dropboxSuggested) {
            val controller: PersistenceController = PersistenceController.getInstance()
            val list: ArrayList<DocumentSummary>? = controller.getCompleteProxyList()
            if (list != null) {
                val elementCount: Int = PersistenceController.countElements(list)
                val size: Int = list.size
                Logger2.logError(TAG, "--possiblyShowDropboxSuggestion: elemCount $elementCount entries")
                Logger2.logError(TAG, "--possiblyShowDropboxSuggestion: docCount $size proxies")
                // Either limit is enough: 8 documents with 250 elements qualifies, and so do 12
                // documents with 50 elements.
                if (size > 10 || elementCount > 200) {
                    // The flag is committed synchronously before the suggestion is posted, so any
                    // later call, including one from onResume or onCompleteChanged, skips the
                    // check.
                    AppGlobals.getPrefs().edit().putBoolean("dropbox_suggested", true).commit()
                    ThreadQueue.postToMainDelayed(200, SuggestionRunnable(1, this))
                }
            }
        }
    }

    /**
     * Rebuilds the whole list from the persistence controller. It refreshes mIdeaProxies, groups
     * summaries into sections in display order, builds the list input and callbacks, and installs
     * a layout factory on the rendered view before forcing a new layout. Every persistence and
     * preference callback below funnels into this method.
     */
    fun reloadView() {
        Logger2.logError(TAG, ">>reloadView()")
        // Throws if the list view does not exist yet, so a call is only valid after the root view
        // has been built.
        ideaListView!!
        mIdeaProxies.clear()
        val controller: PersistenceController = PersistenceController.getInstance()
        // Until the complete list is available there is no data, and the list is shown with zero
        // sections.
        val proxyData: DocumentBundle? = if (controller.mHasCompleteProxyList) {
            controller.mIndex.collectData()
        } else {
            Logger2.logError("PersistenceController", "--getCompleteProxyData: We DO NOT have full list ready => returning null")
            null
        }
        var proxySections: GArrayList<IdeaListSection> = GArrayList()
        val activity: Activity = this.activity
        // The window pans instead of resizing when the soft keyboard opens over the list.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        if (proxyData != null) {
            // Replaced, not merged, so summaries removed from storage also disappear from URL
            // lookups.
            mIdeaProxies = ArrayList<DocumentSummary>(proxyData.proxies)

            // A missing title becomes an empty string and a missing sectionPath maps to the
            // unnamed section "".
            val proxyItems = proxyData.proxies.map { proxy ->
                val idea = SingleIdea(proxy.fileUrl, proxy.identifier, proxy.title ?: "", proxy.dateCreated,
                        proxy.dateModified, proxy.nodeCount, proxy.summary, proxy.thumbnail, proxy.hasPreview,
                        proxy.settings, proxy.isLocked)
                ProxyIdea(idea, proxy.sectionPath ?: "")
            }
            val proxyListItems: GArrayList<ProxyIdea> = GArrayList(proxyItems)
            val proxySections1 = GArrayList(proxyData.files)

            // Sections in display order, starting with the unnamed one
            val identifiers: ArrayList<String> = ArrayList<String>()
            val identifierMap: SafeMap<String, SingleSection> = SafeMap()
            // The unnamed section is always first, even when no idea belongs to it.
            val defaultSection = SingleSection("", "", GArrayList())
            identifierMap.map.put("", defaultSection)
            identifiers.add("")
            // Declared sections are appended in file order. Empty or null identifiers are skipped,
            // and for a duplicate identifier only its first occurrence is kept.
            for (sp in proxySections1) {
                if (DebugLog.DEBUG_ENABLED) DebugLog.log("proxySection", sp.identifier)
                val identifier: String? = sp.identifier
                if (identifier != null && identifier != "" && !identifierMap.map.containsKey(identifier)) {
                    val section = SingleSection(identifier, sp.title ?: "", GArrayList())
                    identifierMap.map.put(identifier, section)
                    identifiers.add(identifier)
                }
            }

            // Each idea is appended to its section in summary order. Example: declared sections A
            // and B with ideas in "", "B" and "C" give the order "", A, B, C, where A stays empty
            // and C is created on the fly with an empty title.
            for (idp in proxyListItems) {
                val sectionIdentifier: String = idp.sectionIdentifier
                val idea: SingleIdea = idp.idea

                // An idea naming an undeclared section adds that section after the declared ones,
                // in the order those ideas are first seen.
                if (!identifierMap.map.containsKey(sectionIdentifier)) {
                    identifiers.add(sectionIdentifier)
                }
                var section: SingleSection? = identifierMap.lookup(sectionIdentifier)
                if (section == null) {
                    section = SingleSection(sectionIdentifier, "", GArrayList<SingleIdea>())
                }
                // The section's idea list is rebuilt with the new idea at the end and stored back
                // in the map, so every later lookup sees the longer list.
                val sectionIdeas: ArrayList<SingleIdea> = ArrayList<SingleIdea>()
                sectionIdeas.addAll(section.ideas.items)
                sectionIdeas.add(idea)
                section.ideas = GArrayList<SingleIdea>(sectionIdeas)
                identifierMap.map.put(sectionIdentifier, section)
            }
            // Sections come out in the order recorded in identifiers. Each identifier was put in
            // the map when it was added, so the lookup cannot miss.
            val sortedSections1: ArrayList<SingleSection> = ArrayList<SingleSection>()
            val identifierIterator = GArrayList(identifiers).iterator()
            while (identifierIterator.hasNext()) {
                val identifier: String = identifierIterator.next()
                sortedSections1.add(identifierMap.lookup(identifier)!!)
            }

            val sortedSections: GArrayList<SingleSection> = GArrayList(sortedSections1)
            val proxySections2 = sortedSections.items.map { section ->
                val pl: GArrayList<IdeaListItem> = GArrayList(section.ideas.items.map { IdeaListItem(it, false) })
                IdeaListSection(pl, section.identifier, section.text)
            }
            proxySections = GArrayList<IdeaListSection>(proxySections2)
        }
        // Having more than one section, counting the unnamed one, turns on the "Add section" menu
        // entry. Nothing here ever turns it off again.
        if (proxySections.count() > 1) {
            AppGlobals.getPrefs().edit().putBoolean("section_addition_allowed", true).commit()
        }
        // Tablets are limited to the grid layout; other devices may switch between list and grid.
        val maximumMode = if (AppGlobals.isTablet()) ListViewMode.grid else ListViewMode.listOrGrid
        // The numbers passed to the function objects select their behaviour inside those classes;
        // all of them receive this fragment.
        val input1 = IdeaListViewInput(StorageLocation.temp, proxySections,
                maximumMode, DocumentLimitFunction(1, this),
                DocumentLimitFunction(0, this), LinkOpenFunction(2, this))
        val def1 = NewHomeViewDef(input1,
                LinkOpenFunction(0, this), LinkOpenFunction(1, this), { event ->
            handlePan(event)
        }, { event ->
            handleDragStart(event)
        }, { event ->
            handleDragUpdate(event)
        }, { event ->
            handleDragEnd(event)
        }, { event ->
            handleScroll(event)
        })
        // Last menu visibility applied to the open-menu button
        var menuHidden = false
        val refView = ideaListView!!.rendered
        // The factory runs on each layout and builds a fresh controller from def1. menuHidden is
        // captured per reloadView call, so the open-menu button is only updated when the hole
        // visibility differs from the value last applied by this factory. It starts as false, so
        // the first layout with a visible hole hides the button.
        refView.layoutFactory = { node, size ->
            Dispatcher.instance.startTimer(TAG, "HomeViewGV-create")
            val listController = IdeaListController(node, def1, size)
            Dispatcher.instance.stopTimer(TAG, "HomeViewGV-create")
            val hidesMenu = listController.ideaList.layoutResult.holeVisible
            if (hidesMenu != menuHidden) {
                menuHidden = hidesMenu
                val listView = ideaListView!!
                val view = listView.mOpenMenuButton
                if (view != null) listView.setHidden(view, menuHidden)
            }
            listController
        }
        // Marks the view dirty so the next layout pass calls the new factory instead of reusing
        // the old controller.
        refView.needsLayout = true
        refView.requestLayout()
    }

    /**
     * Forwards a vertical pan to the gesture controller. Both values are negated, so dragging
     * content down by 50 becomes a change of -50.
     */
    private fun handlePan(e: PanEvent) {
        if (DebugLog.DEBUG_ENABLED) DebugLog.log(TAG, "handlePan " + e)

        // Only the vertical component is used; horizontal pan movement is ignored.
        val x: Double = -e.translation.y
        val vx: Double = -e.velocity.y
        // The controller moves the offset and plans the fling animation
        gestureController.pan(x, vx, e.state)
    }

    /**
     * Builds a stand-alone idea view that mirrors the dragged idea's text, colors, image, counts
     * and dates. It sizes the view to the source frame and hands it to the drag controller at the
     * frame's center.
     */
    private fun handleDragStart(event: DragStartEvent) {
        val view = fragmentView2()
        if (DebugLog.DEBUG_ENABLED) DebugLog.log(TAG, "handleDragStart " + event)
        val idea: SingleIdea = event.idea
        val address = IdeaView(ToolbarSize.DRAG)
        address.groupId = idea.docIdentifier
        address.ideaId = idea.identifier
        address.text = idea.text
        address.iconSet = idea.iconImage
        address.highlighted = idea.hasWebLink
        address.hasIcon = idea.hasNote
        address.baseColor = idea.color
        address.image = idea.image
        address.isPinned = false
        // Child presence is derived from the item count: 0 items gives false and 3 gives true with
        // childCount 3.
        address.hasChildren = idea.itemCount > 0
        address.childCount = idea.itemCount
        address.startDate = idea.dateCreated
        address.endDate = idea.dateModified
        address.applyState()
        // The drag view is measured exactly to the drag frame, converted from dp, before it is
        // added and dragged.
        val width = AppGlobals.dpToPx(event.fromRect.width).toInt()
        val height = AppGlobals.dpToPx(event.fromRect.height).toInt()
        val widthSpec: Int = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val heightSpec: Int = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        address.measure(widthSpec, heightSpec)
        view.addView(address)
        val point = event.fromRect.center
        // Drag points are converted to screen coordinates before reaching the drag controller.
        view.mDragOperationController.onDropOnto(address, view.ideaToScreenPoint(point))
    }

    /**
     * Moves the drag view to the new point after converting it from list coordinates to screen
     * coordinates.
     */
    private fun handleDragUpdate(event: DragUpdateEvent) {
        val view = fragmentView2()
        view.mDragOperationController.onDragMove(view.ideaToScreenPoint(event.atPoint))
    }

    /**
     * A canceled drag goes through the plain drag end. A drag that was not canceled is treated as
     * a drop into the dock. Both receive the final point in screen coordinates.
     */
    private fun handleDragEnd(event: DragEndEvent) {
        val view: IdeaListView2 = fragmentView2()
        if (event.canceled) {
            view.mDragOperationController.onDragEnd(view.ideaToScreenPoint(event.atPoint))
        } else {
            view.mDragOperationController.onDragEndedInDock(view.ideaToScreenPoint(event.atPoint))
        }
    }

    /**
     * Passes the vertical scroll delta to the gesture controller unchanged, unlike handlePan,
     * which negates it.
     */
    private fun handleScroll(event: ScrollEvent) {
        if (DebugLog.DEBUG_ENABLED) DebugLog.log(TAG, "handleScroll " + event)
        val scrollDelta: Double = event.translation.y
        gestureController.scrollBy(scrollDelta)
    }

    /**
     * Throws if no list view exists; the drag handlers rely on it to reach the drag controller.
     */
    private fun fragmentView2(): IdeaListView2 = ideaListView!!

    /**
     * Copies a dragged idea into a new document placed in the adder's section before the adder's
     * index. The spinner starts first, and the caller's callback is wrapped in ChainedCallback
     * before being handed to the save callback.
     */
    fun copyIdeaBeforeInsertionPoint(fileURL: String?, idea: Idea, insertionPoint: AdderAddress, onCompletion: BooleanCallback) {
        Logger2.logError(TAG, "CASE: We are inserting the copied idea BEFORE idea document - at " + insertionPoint)
        val persistenceController = PersistenceController.getInstance()
        startWaiting()
        val section = insertionPoint.section
        val beforeIndex = insertionPoint.beforeIdeaIndex
        val completion = ChainedCallback(this, onCompletion)
        Logger2.logError("PersistenceController", "CASE: We are copying an idea document - before insertionIndex $beforeIndex at section $section")
        // A deep copy is saved, so the new document does not share the idea object held by its
        // source.
        val copy = idea.deepCopy()
        Logger2.logError("PersistenceController", "About to call createDocument()")
        persistenceController.documentBundle.createDocument(copy, SaveIdeaCallback(persistenceController, section, beforeIndex, completion, copy))
    }

    /**
     * Applies an editor result posted on the event bus. The result must match the pending
     * ideaEditingAction. Without a pending action it is ignored, and a mismatch is logged while
     * the pending action is kept.
     */
    fun handleIdeaEditorResult(event: ActionDispatcher) {
        val action = ideaEditingAction
        if (action == null) {
            Logger2.warn(TAG, "IdeaListViewFragment is not waiting for IdeaEditingResultEvent. Ignoring.")
        } else {
            // Bundles are compared by content, so a result carrying the same ideaIdentifier,
            // fileURL and action keys matches.
            if (!bundlesEqual(event.luggage, action)) {
                Logger2.error(TAG, "ERROR: We found mismatching mIdeaEditorAction: [" + ideaEditingAction!!.toString() + "], luggage=[" + event.luggage + "]")
            } else {
                // The action is cleared before the fetch, so a second copy of the same result is
                // ignored.
                ideaEditingAction = null
                if (event.success && event.luggage.getString("action") == "edit") {
                    val proxy = findProxyByUrl(event.luggage.getString("fileURL"))
                    if (proxy != null) {
                        val persistenceController = PersistenceController.getInstance()
                        persistenceController.fetchDocument(proxy.fileUrl, IdeaUpdateHandler(this, event, persistenceController, proxy))
                    }
                }
            }
        }
    }

    /**
     * Starts editing an idea and records the matching action bundle first, so the result can be
     * checked in handleIdeaEditorResult or onEditFinished.
     */
    fun startEditingDirectly(fileURL: String, idea: Idea) {
        Logger2.logError(TAG, ">>startEditingDirectly: " + fileURL + ", idea=" + idea)
        val ideaIdentifier = idea.identifier
        ideaEditingAction = Bundle()
        ideaEditingAction!!.putString("ideaIdentifier", ideaIdentifier)
        ideaEditingAction!!.putString("fileURL", fileURL)
        ideaEditingAction!!.putString("action", "edit")
        val type = idea.type
        // URL and image ideas are edited by the activity. Every other type gets an in-fragment
        // editor that replaces any editor already open, so at most one is attached.
        if (type != ContentType.URL && type != ContentType.IMAGE) {
            if (mIdeaEditorView != null) {
                mIdeaEditorView!!.removeFromSuperview()
                mIdeaEditorView = null
            }
            mIdeaEditorView = IdeaEditorView(ideaEditingAction, idea)
            mIdeaEditorView!!.setDelegate(this)
            mFragmentView!!.addView(mIdeaEditorView)
        } else {
            (getMainActivity() as MainActivity).showLuggage(ideaEditingAction!!, idea)
        }
    }

    /**
     * Records an analytics event for the document or element limit, then opens the upgrade screen
     * through onResult with the reason's string form. Any other reason skips the event but still
     * opens the screen.
     */
    fun showLimitError(b1: DragDropDialog.UpgradeLimitReason) {
        if (b1 == DragDropDialog.UpgradeLimitReason.TOO_MANY_DOCUMENTS) {
            val tracker = AppGlobals.prefsHelper
            val parameters = tracker.baseParameters()
            tracker.instance.onEvent("doc_limit_reached", tracker.toBundle(parameters))
            tracker.afterEvent()
        }
        if (b1 == DragDropDialog.UpgradeLimitReason.TOO_MANY_SUB_ELEMENTS) {
            val tracker = AppGlobals.prefsHelper
            val parameters = tracker.baseParameters()
            tracker.instance.onEvent("elem_limit_reached", tracker.toBundle(parameters))
            tracker.afterEvent()
        }
        onResult(b1.toString())
    }

    /**
     * Idempotent: a second call while a spinner exists adds nothing. The spinner goes directly
     * above the list, so the banner and overlays stay on top of it.
     */
    fun startWaiting() {
        Logger2.logError(TAG, ">>startWaiting")
        ideaListView!!

        if (waitingBar == null) {
            waitingBar = ProgressBar(AppGlobals.context)
            waitingBar!!.setIndeterminate(true)
            mFragmentView!!.insertViewAboveView(waitingBar, ideaListView)
        }
    }

    /**
     * Idempotent: removes and forgets the spinner if one exists, so the next startWaiting creates
     * a fresh one.
     */
    fun stopWaiting() {
        Logger2.logError(TAG, ">>stopWaiting")
        ideaListView!!
        if (waitingBar != null) {
            mFragmentView!!.removeView(waitingBar)
            waitingBar = null
        }
    }

    /**
     * The menu is removed after the activity is asked to show settings, so it is gone when the
     * user comes back.
     */
    override fun pleaseOpenSettings() {
        (getMainActivity() as MainActivity).showSettings()
        removeSlideUpMenu()
    }

    /**
     * Deletion is passed to the persistence controller, and its success flag goes to the caller
     * unchanged.
     */
    override fun pleaseDeleteIdea(fileURL: String, ideaIdentifier: String, onCompletion: BooleanCallback) {
        Logger2.logError(TAG, "We are asked to delete idea" + ideaIdentifier + " within URL=" + fileURL)
        PersistenceController.getInstance().deleteIdea(fileURL, ideaIdentifier, object : BooleanCallback {
            override fun onResult(b: Boolean) {
                onCompletion.onResult(b)
            }
        })
    }

    /**
     * Every path of acceptDraggedIdea that offers a choice ends here, with only the actions set so
     * far appearing in the dialog.
     */
    private fun finishAccept(dialog: DragDropDialog) {
        val fragmentManager = getFragmentManager()
        Logger2.logError(TAG, "About to show AcceptDragDialog)")
        dialog.show(fragmentManager, "AcceptDragDialog")
    }

    /**
     * Decides what dropping a dragged idea may do, based on the recorded focus. An adder target
     * offers copy or move before a position, and an idea target offers copy or move inside that
     * document, subject to the free limits. Link ideas and drops onto the origin cancel at once,
     * and a missing focus shows the dialog with no actions.
     */
    override fun acceptDraggedIdea(proxy: String?, idea: Idea, doCancel: BooleanCallback) {
        Logger2.logError(TAG, ">>acceptDraggedIdea")
        // True when the idea is its document's root; the move path uses this when counting
        // documents.
        val topLevel: Boolean = idea == idea.root()
        val dialog = DragDropDialog()
        dialog.cancelCallback = CompletionRunnable(doCancel)
        // Links cannot cross documents: the drop is refused with false after a message is shown.
        if (idea.isLink()) {
            Logger2.logError(TAG, "CASE: Idea is a link. We need to show error.")
            AppGlobals.prefsHelper.logProblem("link_move_restriction")
            TextDialogFragment.showText(getFragmentManager(), AppGlobals.localize("LinksCannotBeMovedBetweenDocuments:Message", "Sorry - links cannot be moved/copied between documents"))
            doCancel.onResult(false)
            return
        }
        val focus: FocusObject? = focusedObject
        if (focus != null) {
            Logger2.logError(TAG, "Current object at focus is: " + focus)
            // The focus address may be an adder or an idea; each check below uses a safe cast, so
            // an address of any other type matches neither.
            val adder: AdderAddress? = focus.address as? AdderAddress
            if (adder != null) {
                Logger2.logError(TAG, "CASE: Drag destination is ADDER")
                // A null proxy means the idea comes from no document, so the adjacency check and
                // the move action are skipped.
                if (proxy != null) {
                    // Is the dragged idea already right next to this adder?
                    var nextToOrigin = false
                    val guid = idea.identifier
                    for (summary in withSectionIndices(mIdeaProxies)) {
                        // An adder directly before or after the dragged idea counts as its origin.
                        // For an idea at index 3 in the same section, adders before index 3
                        // (offset 0) and before index 4 (offset 1) both match.
                        val offset = adder.beforeIdeaIndex - summary.indexInSection
                        val adjacent = offset == 0 || offset == 1
                        if (adder.section == summary.proxy.sectionPath && adjacent && summary.proxy.matchesIdentifier(proxy, guid)) {
                            nextToOrigin = true
                            break
                        }
                    }
                    // Away from the origin both copy and move are offered, and the dialog is shown
                    // right away without reaching the idea-target checks.
                    if (!nextToOrigin) {
                        Logger2.logError(TAG, "CASE: Drag destination is idea adder (standard case)")
                        dialog.copyHereAction = DocumentLimitRunnable(1, this, doCancel, proxy, idea, adder)
                        dialog.moveHereAction = Runnable {
                            // Counts documents for the limit check. With 10 summaries, a root idea
                            // checks 10 and a nested idea checks 9; the move is refused with false
                            // when the count is not below the small limit.
                            val count: Int = mIdeaProxies.size - (if (!topLevel) 1 else 0)
                            if (!AppGlobals.isBelowSmallLimit(count)) {
                                Logger2.error(TAG, "Document limit reached")
                                showLimitError(DragDropDialog.UpgradeLimitReason.TOO_MANY_DOCUMENTS)
                                doCancel.onResult(false)
                            } else {
                                Logger2.logError(TAG, "CASE: We are moving an idea BEFORE idea document - at index " + adder)
                                val persistenceController: PersistenceController = PersistenceController.getInstance()
                                startWaiting()
                                val section: String = adder.section
                                val beforeIndex: Int = adder.beforeIdeaIndex
                                moveIdeaBeforeOtherDocument(persistenceController, proxy, section, beforeIndex,
                                        CompletionForwarder(this@NewIdeaListViewFragment, doCancel), idea)
                            }
                        }
                        return finishAccept(dialog)
                    }
                }
                // Reached for a null proxy or a drop next to the origin, where only copying to the
                // adder is offered.
                Logger2.logError(TAG, "CASE: Drag destination is idea adder with original view as sibling OR we have a clipboard image")
                dialog.copyHereAction = DocumentLimitRunnable(0, this, doCancel, proxy, idea, adder)
            }
            // Finds the flat position of the target idea by matching its in-section index and
            // section path. j stays null when no summary matches, and then no inside actions are
            // offered.
            val ideaAddress: IdeaAddress? = focus.address as? IdeaAddress
            var j: Int? = null
            if (ideaAddress != null) {
                for ((index, summary) in withSectionIndices(mIdeaProxies).withIndex()) {
                    if (summary.indexInSection == ideaAddress.index && summary.proxy.sectionPath == ideaAddress.section) {
                        j = index
                        break
                    }
                }
            }
            if (ideaAddress != null && j != null) {
                Logger2.logError(TAG, "CASE: Drag destination is IDEA")
                val focusIndex: Int = j
                val target: DocumentSummary = mIdeaProxies[focusIndex]
                // Dropping onto its own document is a no-op and is reported as true, not as a
                // failure.
                if (target.matchesIdentifier(proxy, idea.identifier)) {
                    Logger2.logError(TAG, "CASE: Drag destination is its origin (shadow view)")
                    doCancel.onResult(true)
                    return
                }
                // This is the combined element count after the drop. Without an active trial, more
                // than 100 is refused; for example, 60 in the target plus 41 dragged gives 101,
                // which is blocked.
                val i: Int = target.nodeCount + idea.elementCount()
                if (!AppGlobals.isTrialActive()) {
                    val trialState = AppGlobals.trialState
                    if (i > 100) {
                        val msg = "Exceeded free version limit. Idea has total elements = " + i
                        Logger2.logError(TAG, msg)
                        showLimitError(DragDropDialog.UpgradeLimitReason.TOO_MANY_SUB_ELEMENTS)
                        doCancel.onResult(false)
                        return
                    }
                }
                // Without a source document only copying inside is possible; with one, both copy
                // and move inside are offered. i and focusIndex go along to the runnables.
                if (proxy == null) {
                    Logger2.logError(TAG, "CASE: We are dragging something idea that does not belong to any place (such as freshly taken image)")
                    dialog.copyInsideAction = ElementLimitRunnable(0, i, this, doCancel, proxy, idea, focusIndex)
                } else {
                    Logger2.logError(TAG, "CASE: Normal case - copying / moving idea inside other)")
                    dialog.copyInsideAction = ElementLimitRunnable(1, i, this, doCancel, proxy, idea, focusIndex)
                    dialog.moveInsideAction = ElementLimitRunnable(2, i, this, doCancel, proxy, idea, focusIndex)
                }
            }
        }
        // The dialog is also shown when the focus was null or matched nothing, with only the
        // cancel callback set.
        return finishAccept(dialog)
    }

    override fun canAcceptDrag(): Boolean {
        return true
    }

    /**
     * Opens the activity's new-idea flow with no initial content.
     */
    fun pleaseAddDocument() {
        MainActivity.openNewIdea(getMainActivity() as MainActivity, null)
    }

    /**
     * Loads the full document for a URL from the current list. A URL that is not listed completes
     * at once with null, without a fetch.
     */
    override fun loadIdea(ideaURL: String, onCompletition: ConverterListener) {
        Logger2.logError(TAG, ">>loadIdea")
        val proxy1: DocumentSummary? = findProxyByUrl(ideaURL)
        val trialState = AppGlobals.trialState
        if (proxy1 != null) {
            PersistenceController.getInstance().fetchDocument(proxy1.fileUrl, ProxyCallbackWrapper(onCompletition))
        } else {
            onCompletition.onConverted(null)
        }
    }

    /**
     * Lets the user pick a file of any type; the result returns to the activity under request code
     * 4242.
     */
    override fun pleaseOpenImport() {
        val activity: MainActivity = getMainActivity() as MainActivity

        AppGlobals.prefsHelper.logAction("open_import")
        val i = Intent(Intent.ACTION_OPEN_DOCUMENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.setType("*/*")

        activity.startActivityForResult(i, 4242)
    }

    /**
     * Builds and shows the main slide-up menu. Any existing menu is removed first, so only one is
     * attached. The entries depend on the section flag set in reloadView, and the search field on
     * an active trial.
     */
    override fun pleaseOpenMainMenu() {
        removeSlideUpMenu()
        AppGlobals.prefsHelper.logScreen("MainMenu")
        val controller = MainMenuController(this)
        val viewProvider: BlurDrawable.ViewProvider = object : BlurDrawable.ViewProvider {
            override fun getView(): CompositeView? {
                return ideaListView
            }
        }
        controller.menu = IdeaGridView()
        controller.menu.setDelegate(controller)
        if (AppGlobals.isSectionAdditionAllowed()) controller.menu.addCell(7, AppGlobals.localizeUpperWrapped("Choice.AddSection", "Add section"), SvgIcon.ADD_SECTION_ICON, SvgIcon.ADD_SECTION_ICON_ACTIVE)

        controller.menu.addCell(6, AppGlobals.localizeUpperWrapped("Choice.Import", "Import"), SvgIcon.IMPORT_ICON, SvgIcon.IMPORT_ICON_ACTIVE)

        controller.menu.addCell(1, AppGlobals.localizeUpperWrapped("Choice.Settings", "Settings"), SvgIcon.OPEN_SETTINGS_ICON, SvgIcon.OPEN_SETTINGS_ICON_ACTIVE)
        controller.updateSettingsIcon()
        EventBus.getInstance().register(controller, StatusChangedEvent::class.java, SettingsCallback(controller))
        // The search field only exists during an active trial; otherwise the panel is built with
        // null.
        val searchField: SearchField? = if (AppGlobals.isTrialActive()) SearchField(ButtonPressListener2(controller)) else null
        val slideUpMenu = SlideUpPanel(viewProvider, controller.menu, searchField)
        slideUpMenu.setDelegate(controller)

        // Stored so removeSlideUpMenu and onResume can detach it later.
        mSlideUpMenuPresenter = slideUpMenu
        mFragmentView!!.addView(mSlideUpMenuPresenter)
    }

    /**
     * Adds a section by dispatching to the live list controller, then closes the menu. When no
     * controller is rendered, only the menu closes.
     */
    override fun pleaseAddSection() {
        val action = IdeaListAddNewSection(1)
        val controller: IdeaListController? = currentListController()
        if (controller != null) {
            controller.dispatch(action)
        }
        removeSlideUpMenu()
    }

    override fun onSignOut() = pleaseAddSection()

    override fun onHelp() = pleaseOpenImport()

    override fun onSettings() = pleaseOpenSettings()

    /**
     * The search (menu field or tablet button) opens the search screen over all documents.
     */
    override fun onDismiss() {
        removeSlideUpMenu()
        (activity as MainActivity).showSearch(null)
    }

    /**
     * Closing the menu only detaches the panel; the controller registered on the event bus is not
     * unregistered here.
     */
    override fun onMenuClosed() {
        Logger2.logError(TAG, ">>pleaseCloseMainMenu")
        removeSlideUpMenu()
    }

    /**
     * Any change to a single summary rebuilds the whole list instead of patching one item.
     */
    override fun onProxyUpdated(proxy: DocumentSummary) {
        Logger2.logError(TAG, ">>documentUpdated (in NewIdeaListViewFragment): proxy=" + proxy)
        reloadView()
    }

    /**
     * Opens the upgrade screen with the given message and locks the activity to portrait first.
     */
    override fun onResult(message: String?) {
        Logger2.logError(TAG, ">>pleaseStartPremiumActivity")
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        val trialState = AppGlobals.trialState
        startActivity(PremiumHMSActivity.createIntent(message))
    }

    /**
     * Scrolls by dispatching an action to the live controller; it does nothing when none is
     * rendered.
     */
    override fun pleaseScrollTo(scrollPosition: Double) {
        val action = IdeaListViewScroll(scrollPosition)
        val controller: IdeaListController? = currentListController()
        if (controller != null) {
            controller.dispatch(action)
        }
    }

    /**
     * Called when storage is about to be rebuilt. The toast appears only if documents were listed
     * before. Clearing the list and showing the spinner keep the view from acting on stale
     * summaries until onCompleteChanged reloads it.
     */
    override fun onCleared() {
        Logger2.logError(TAG, ">>batchUpdateStarting: Batch update of persistent storage is starting!")
        if (mIdeaProxies.size > 0) AppGlobals.showToast(AppGlobals.localize("DocumentListUpdateDialog:Message", "Document list have been updated"))
        mIdeaProxies.clear()
        startWaiting()
        reloadView()
    }

    /**
     * The saved index changes the order or sections, so the list is rebuilt.
     */
    override fun onIndexSaved() {
        Logger2.logError(TAG, ">>indexDocumentUpdated (in NewIdeaListViewFragment)")
        reloadView()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
    }

    /**
     * The root view is created fresh and kept in mFragmentView, which every later !! access relies
     * on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        Logger2.logError(TAG, ">>onCreateView for NewIdeaListViewFragment")
        val view = FragmentView()
        this.mFragmentView = view
        return view
    }

    /**
     * Reverses the registrations made in onResume and saves state for the next resume. It stores a
     * paused flag, the editor and action bundles in a per-TAG state bundle, and the list's store
     * tree in a global.
     */
    override fun onPause() {
        Logger2.logError(TAG, ">>onPause for NewIdeaListViewFragment")
        super.onPause()
        AppGlobals.markStartTime()
        // Listeners are removed so that no reload or event reaches the fragment while it is
        // paused.
        AppGlobals.getPrefs().unregisterOnSharedPreferenceChangeListener(this@NewIdeaListViewFragment)
        PersistenceController.getInstance().removeListener(this@NewIdeaListViewFragment)
        EventBus.getInstance().unregister(this@NewIdeaListViewFragment)

        mFragmentView!!.deactivate()
        // The bundle is emptied first, so a key left over from an earlier pause cannot come back.
        val bundle: Bundle = AppGlobals.putEmptyStateBundle(TAG)
        bundle.putBoolean("hasBeenPaused", true)
        if (mIdeaEditorView != null) {
            bundle.putBundle("mIdeaEditorView", mIdeaEditorView!!.saveState())
        }
        if (ideaEditingAction != null) {
            bundle.putBundle("mIdeaEditingAction", ideaEditingAction)
        }
        // The tree stays null when there is no list, no rendered view or no store, which also
        // clears any earlier saved tree.
        var tree: StoreTree? = null
        val listView = ideaListView
        if (listView != null) {
            val view = listView.rendered
            if (view != null) {
                val snapshot = view.rootContext.store
                if (snapshot != null) {
                    tree = StoreTree(snapshot)
                }
            }
        }
        AppGlobals.documentStore = tree
        Logger2.logError(TAG, "--onPause for NewIdeaListViewFragment: resulting state = " + bundle)
    }

    /**
     * Rebuilds the view state on every resume. It replaces the list view, restores editor and
     * action, picks the spinner state, reloads, applies the saved store, refreshes the banner, and
     * registers for events, preferences and persistence. These mirror the removals in onPause.
     */
    override fun onResume() {
        super.onResume()

        Logger2.logError(TAG, ">>onResume for NewIdeaListViewFragment")
        AppGlobals.prefsHelper.logScreen("IdeaList")
        // Holds what onPause saved; on a first start it has none of those keys.
        val b1 = AppGlobals.getStateBundle(TAG)
        this@NewIdeaListViewFragment.removeSlideUpMenu()

        // A new list view is created on every resume and placed below the banner, so the banner
        // still draws on top.
        if (ideaListView != null) ideaListView!!.removeFromSuperview()
        val activity: Activity = this@NewIdeaListViewFragment.activity
        ideaListView = IdeaListView2(activity, this@NewIdeaListViewFragment, false)
        mFragmentView!!.insertViewBelowView(ideaListView, placeholderView)

        // Restored even when absent, so a missing key resets the pending action to null.
        this@NewIdeaListViewFragment.ideaEditingAction = b1.getBundle("mIdeaEditingAction")
        // A saved editor replaces any editor still attached, keeping at most one.
        if (b1.containsKey("mIdeaEditorView")) {
            if (this@NewIdeaListViewFragment.mIdeaEditorView != null) {
                this@NewIdeaListViewFragment.mIdeaEditorView!!.removeFromSuperview()
                this@NewIdeaListViewFragment.mIdeaEditorView = null
            }
            mIdeaEditorView = IdeaEditorView(b1.getBundle("mIdeaEditorView"))
            mIdeaEditorView!!.setDelegate(this@NewIdeaListViewFragment)
            this@NewIdeaListViewFragment.mFragmentView!!.addView(this@NewIdeaListViewFragment.mIdeaEditorView)
        }

        val controller: PersistenceController = PersistenceController.getInstance()
        // With the complete list already loaded the spinner goes away; otherwise it stays until
        // onCompleteChanged reports the batch load.
        if (controller.getCompleteProxyList() != null) {
            stopWaiting()
            possiblyShowDropboxSuggestion()
        } else {
            startWaiting()
        }

        // The reload installs the layout factory before the saved store is applied below, so the
        // next layout uses both.
        reloadView()

        // Restore the scroll state saved in onPause
        val restorable = AppGlobals.documentStore
        // The saved store replaces the new view's store, so the scroll position from before the
        // pause comes back on the forced layout.
        if (restorable != null) {
            val listView = ideaListView
            if (listView != null) {
                val renderedView = listView.rendered
                if (renderedView != null) {
                    val tree: StoreTree = restorable as StoreTree
                    renderedView.rootContext.store = tree.toStore()
                    renderedView.needsLayout = true
                    renderedView.requestLayout()
                }
            }
        }

        // A visible banner is swapped for a freshly built one at the same child index.
        if (!placeholderView!!.isHidden()) {
            val i = mFragmentView!!.indexOfChild(placeholderView)
            if (i > -1) {
                val button = PurchaseBannerView(this)
                mFragmentView!!.addView(button, i)
                placeholderView!!.removeFromSuperview()
                placeholderView = button
            }
        }
        // On a first start without a trial, a hidden banner is shown again after 5 s. On a
        // return, the banner is hidden exactly when a trial is active.
        if (!b1.containsKey("hasBeenPaused")) {
            if (placeholderView!!.isHidden() && !AppGlobals.isTrialActive()) {
                ThreadQueue.postToMainDelayed(5000, UpdateRunnable(0, this))
            }
        } else {
            if (placeholderView!!.isHidden() != AppGlobals.isTrialActive()) {
                placeholderView!!.setHidden(AppGlobals.isTrialActive())
                mFragmentView!!.requestLayout()
            }
        }

        // The number given to each handler selects which event type it processes.
        EventBus.getInstance().register(this@NewIdeaListViewFragment, ActionDispatcher::class.java, IdeaEventHandler(0, this@NewIdeaListViewFragment))
        EventBus.getInstance().register(this@NewIdeaListViewFragment, StatusChangedEvent::class.java, IdeaEventHandler(1, this@NewIdeaListViewFragment))
        EventBus.getInstance().register(this@NewIdeaListViewFragment, StartupTracker::class.java, IdeaEventHandler(2, this@NewIdeaListViewFragment))
        EventBus.getInstance().register(this@NewIdeaListViewFragment, KeyValue::class.java, IdeaEventHandler(3, this@NewIdeaListViewFragment))
        AppGlobals.getPrefs().registerOnSharedPreferenceChangeListener(this)
        PersistenceController.getInstance().addListener(this@NewIdeaListViewFragment)

        mFragmentView!!.activate()

        // Both updates are posted rather than run, so they execute after onResume has returned.
        ThreadQueue.postToMain(UpdateRunnable(1, this@NewIdeaListViewFragment))
        ThreadQueue.postToMain(UpdateRunnable(2, this@NewIdeaListViewFragment))
    }

    /**
     * Safe to call with no menu open; many actions call it to close the menu.
     */
    fun removeSlideUpMenu() {
        if (mSlideUpMenuPresenter != null) {
            mFragmentView!!.removeView(mSlideUpMenuPresenter)
            mSlideUpMenuPresenter = null
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        Logger2.logError(TAG, ">>onSharedPreferenceChanged")
        // Only the language and tablet-layout keys change the list's appearance; they are compared
        // ignoring case, and a null key matches neither.
        if (key.equals("prefer_always_english", true) || key.equals("use_tablet_layout", true)) this@NewIdeaListViewFragment.reloadView()
    }

    /**
     * The live controller is whatever the rendered view last got from its layout factory; it is
     * null before the first layout or when the layout is of another type.
     */
    override fun currentListController(): IdeaListController? {
        val controller: Any? = ideaListView!!.rendered.layout
        return controller as? IdeaListController
    }

    /**
     * Hit-tests a view point against the list. It returns the nearest idea or, while adders are
     * shown, the nearest section adder, as long as that is closer than the section padding. The
     * result is also stored in focusedObject for acceptDraggedIdea.
     */
    override fun focusObjectAt(point: GPoint): FocusObject? {
        val listController: IdeaListController? = currentListController()
        if (listController != null) {
            val ideaList = listController.ideaList
            // Scrolling moves content up, so adding the offset turns a view y of 80 with offset
            // 200 into content y 280.
            val contentPoint: GPoint = point.offsetY(ideaList.listState.scrollOffset)
            // Idea fileURLs paired with their place in the sections
            val sections = ideaList.listState.sections
            // Maps each idea's document identifier to its section and index, in display order; the
            // hit idea's address is looked up here.
            val array: ArrayList<Pair<String, IdeaAddress>> = ArrayList<Pair<String, IdeaAddress>>()
            val sectionCount = sections.items.size
            for (i1 in 0 until sectionCount) {
                val section = sections.items[i1]
                val indexedIdeas = section.items
                val sectionPairs = ArrayList<Pair<String, IdeaAddress>>()
                val limit = indexedIdeas.items.size
                for (i2 in 0 until limit) {
                    val fileURL = indexedIdeas.items[i2].idea.docIdentifier
                    sectionPairs.add(Pair(fileURL, IdeaAddress(section.identifier, i2)))
                }
                val sectionList = GArrayList(sectionPairs)
                array.addAll(GArrayList(sectionList.items).items)
            }
            val array2 = GArrayList(array)
            val result = ideaList.ideaAt(contentPoint)
            var nearestDistance: Double = Double.MAX_VALUE
            var distance: Double = Double.MAX_VALUE
            var focus: FocusObject? = null
            // The hit distance is recorded even when the identifier lookup fails, so a closer
            // adder is still needed to replace a null focus.
            if (result != null) {
                val hitDistance = PointMath.distance(result.rect.center, contentPoint)
                if (hitDistance < Double.MAX_VALUE) {
                    distance = hitDistance
                    // The first pair with the same document identifier wins if several share it.
                    val entry = array2.items.firstOrNull { it.first == result.idea.docIdentifier }
                    focus = if (entry != null) FocusObject(entry.second, result.rect) else null
                }
            }
            // Nearest section adder, only while adders are shown
            val layoutHelper = ideaList.layoutResult
            var d: PositionedDock? = null
            // Adders are only candidates once the dock is more than halfway shown.
            if (ideaList.listState.dockProgress > 0.5) {
                val dockCount: Int = layoutHelper.dockCount
                var index: Int? = null
                var dockRect: Rect2? = null
                for (dockIndex in 0 until dockCount) {
                    val slot = layoutHelper.dockPath(dockIndex)
                    val origin: GPoint = layoutHelper.getSectionRect(slot.section).origin
                    val sec = layoutHelper.sectionMap.map[slot.section]!!
                    val sectionLayout = sec.layout
                    // Each adder position is converted to content coordinates by adding the
                    // section's content-frame origin and the section's own origin.
                    val dockPoint: GPoint = sectionLayout.content.currentDockPosition(slot.index).plus(sectionLayout.contentFrame.origin).plus(origin)
                    val candidateDistance = PointMath.distance(contentPoint, dockPoint)
                    if (candidateDistance < nearestDistance) {
                        index = dockIndex
                        // Only the closest adder is kept, with a 30 by 30 frame centered on its
                        // point.
                        dockRect = Size(30.0, 30.0).toRect().withCenter(dockPoint)
                        nearestDistance = candidateDistance
                    }
                }
                if (index != null && dockRect != null) {
                    d = PositionedDock(dockRect, index)
                }
            }
            // The adder replaces the idea only when strictly closer: an idea 40 away loses to an
            // adder 25 away, and a tie keeps the idea.
            if (d != null) {
                val dockDistance: Double = PointMath.distance(d.rect.center, contentPoint)
                if (dockDistance < distance) {
                    val slot = ideaList.layoutResult.dockPath(d.dockIndex)
                    val c = AdderAddress(slot.section.value, slot.index)
                    focus = FocusObject(c, d.rect)
                    distance = dockDistance
                }
            }
            val viewFocus: FocusObject?
            val current = focus
            // Nothing is focused beyond the section padding. The frame is shifted back to view
            // coordinates: a frame at content y 280 with offset 200 is returned at y 80.
            if (distance < ideaList.layoutResult.metrics.contentMetrics.padding && current != null) {
                val frame: Rect2 = current.frame
                val offsetY: Double = -ideaList.listState.scrollOffset
                val viewFrame: Rect2 = Rect2.create(frame.minX, frame.minY + offsetY, frame.width, frame.height)
                viewFocus = FocusObject(current.address, viewFrame)
            } else {
                viewFocus = null
            }
            focusedObject = viewFocus
            return viewFocus
        }
        return null
    }

    /**
     * Deletion rebuilds the whole list from storage.
     */
    override fun onDocumentDeleted(fileURL: String) {
        Logger2.logError(TAG, ">>documentDeleted (in NewIdeaListViewFragment): fileURL=" + fileURL)
        reloadView()
    }

    /**
     * Called when a batch storage update ends. On success the spinner goes away and the list
     * reloads before the sync suggestion is checked. On failure the error text is shown and the
     * spinner is left as it was.
     */
    override fun onCompleteChanged(success: Boolean, errorText: String?) {
        Logger2.logError(TAG, ">>batchUpdateDone: success=" + success + " possible error=" + errorText)
        if (success) {
            stopWaiting()
            reloadView()
            possiblyShowDropboxSuggestion()
        } else {
            AppGlobals.prefsHelper.logProblem("batch_update_failure")
            TextDialogFragment.showText(getFragmentManager(), errorText)
        }
        val trialState = AppGlobals.trialState
    }

    /**
     * Requires a rendered controller, because the !! throws before the first layout.
     */
    override fun scrollMetrics(): ScrollMetrics {
        val controller: IdeaListController = currentListController()!!
        val ideaList = controller.ideaList
        return ideaList.layoutResult.scrollInfo
    }

    /**
     * Copies an idea into the document at a flat index in mIdeaProxies. The target summary is
     * found again in the index by URL, and the document is fetched so the copy callback can insert
     * the idea. The spinner stops before the caller's callback runs.
     */
    fun copyIdeaInsideDocument(proxy: String?, ideaToCopy: Idea, index: Int, onCompletion: BooleanCallback) {
        Logger2.logError(TAG, "CASE: We are copying an idea INSIDE idea document - at index " + index)
        val persistenceController = PersistenceController.getInstance()
        // The index is read before any work starts, so an index outside the current list throws
        // here.
        val targetDocumentFileURL = mIdeaProxies[index].fileUrl
        startWaiting()
        val completion: BooleanCallback = object : BooleanCallback {
            override fun onResult(result: Boolean) {
                stopWaiting()
                onCompletion.onResult(result)
            }
        }
        Logger2.logError("PersistenceController", "CASE: We are copying an idea INSIDE idea document having identifier =  " + targetDocumentFileURL)
        // finder.found is used without a check once the visit returns, so the URL must be present
        // in the index.
        val finder = PersistenceController.ProxyFinder(targetDocumentFileURL)
        persistenceController.mIndex.visitProxies(finder)
        val documentSummary: DocumentSummary = finder.found
        persistenceController.fetchDocument(documentSummary.fileUrl, CopyIntoDocumentCallback(persistenceController, ideaToCopy, targetDocumentFileURL, proxy, documentSummary, completion))
    }

    /**
     * Moves an idea before position index in a section and always reports through done. A URL not
     * in the index fails with false. A root idea only moves its summary in the index and saves the
     * list. A nested idea is copied into a new document by CreateDocumentCallback, which receives
     * the source URL and the original idea.
     */
    private fun moveIdeaBeforeOtherDocument(persistenceController: PersistenceController, urlOrPath: String, section: String, index: Int, done: BooleanCallback, idea: Idea) {
        Logger2.logError("PersistenceController", "CASE: We are moving an idea document into index $index at section $section from ideaFileURL=$urlOrPath idea=${idea.identifier}")

        val finder = PersistenceController.ProxyFinder(urlOrPath)
        // The visit result signals whether the URL was found; finder.found and finder.node are
        // only used after success.
        if (!persistenceController.mIndex.visitProxies(finder)) {
            done.onResult(false)
        } else if (!idea.hasParent()) {
            Logger2.logError("PersistenceController", "CASE: We are moving a top level idea document - only swap of position needed")
            // The mover moves the found summary node to the target section and index, and the list
            // is saved only when it succeeds.
            val mover = PersistenceController.ProxyMover(finder.found, finder.node, section, index)
            if (persistenceController.mIndex.visitNodes(mover)) {
                persistenceController.saveIdeaProxyList()
                done.onResult(true)
            } else {
                done.onResult(false)
            }
        } else {
            // The deep copy, not the original, becomes the new document's content.
            val copy = idea.deepCopy()
            Logger2.logError("PersistenceController", "CASE: We are moving an idea which is not a document - our strategy is copy followed by remove")
            Logger2.logError("PersistenceController", "About to call createDocument()")
            persistenceController.documentBundle.createDocument(copy, CreateDocumentCallback(persistenceController, section, index, urlOrPath, idea, done, copy))
        }
    }

    /**
     * Closes the editor in every case. Only a save refetches the document so that
     * IdeaUpdateHandler can apply the result to it. The URL comes from the editor's luggage and is
     * skipped when it is no longer listed.
     */
    override fun onEditFinished(editor: IdeaEditorView, result: ThemeSelection, saved: Boolean) {
        // The stored editor is removed, not the editor parameter, and the !! throws if none is
        // stored.
        val view: IdeaEditorView = mIdeaEditorView!!
        view.removeFromSuperview()
        mIdeaEditorView = null
        if (saved) {
            val proxy: DocumentSummary? = findProxyByUrl(editor.luggage.getString("fileURL"))
            if (proxy != null) {
                val persistenceController: PersistenceController = PersistenceController.getInstance()
                persistenceController.fetchDocument(proxy.fileUrl, IdeaUpdateHandler(this, result, persistenceController, proxy))
            }
        }
    }

    override fun onProxyAdded(proxy: DocumentSummary) {
        Logger2.logError(TAG, ">>documentAppended (in NewIdeaListViewFragment): proxy=" + proxy)
        reloadView()
    }

    /**
     * Casts the hosting activity, so it throws when the fragment is detached or hosted elsewhere.
     */
    fun getMainActivity(): IdeaListHost {
        return activity as MainActivity
    }

    /**
     * Linear search of the current list; it returns the first summary whose URL equals the
     * argument, or null when none does.
     */
    fun findProxyByUrl(urlOrPath: String?): DocumentSummary? {
        for (m in mIdeaProxies) {
            if (m.fileUrl == urlOrPath) {
                return m
            }
        }
        return null
    }

    companion object {
        /**
         * Used as the log tag and as the key for this fragment's state bundle saved in onPause and
         * read in onResume.
         */
        @JvmField val TAG = "NewIdeaListViewFragment"

        fun newInstance() = NewIdeaListViewFragment()
    }
}

/**
 * The home list's runnables and functions name the fragment by its former name.
 */
typealias IdeaListViewFragment = NewIdeaListViewFragment
