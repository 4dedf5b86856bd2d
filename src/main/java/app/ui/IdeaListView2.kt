/*
 * Hosts a rendered idea list with a dock area and a delete area laid over it for drag and drop.
 * Unless the view is read-only, it also holds buttons: four stacked buttons on tablets, or one
 * menu button otherwise. Button presses and most drag host calls go to a Delegate held through a
 * weak reference. Drag positions are turned from screen pixels into list points in dp and sent as
 * actions to the IdeaListController that serves as the rendered group's layout. A
 * DragOperationController built in init calls the Host overrides here, and onMeasure places every
 * child relative to the header height.
 */
package app.ui

import app.ui.Settings2 as AppGlobals
import android.app.FragmentManager
import android.content.Context
import android.graphics.Point
import android.view.View
import app.animation.DeleteAreaView
import app.animation.DockAreaView
import app.animation.model.DragOperationEnded
import app.animation.model.DragOperationStarted
import app.animation.model.DragOperationUpdated
import app.animation.model.FocusObject
import app.animation.model.IdeaKey
import app.animation.model.IdeaListItemPath
import app.animation.model.SaveResult
import app.animation.model.SectionKey
import app.animation.model.SectionLayout
import app.animation.model.TimingPeriod
import app.common.BooleanCallback
import app.common.ConverterListener
import app.idea.list.DebugLog
import app.idea.list.IdeaListController
import app.model.Idea
import app.observe.RenderViewGroup
import app.persistence.PersistenceController
import app.view.compat.ViewCompatHelpers
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.base.DragOperationController
import com.brirolia.mindly.crossplatform.generated.IdeaListGV
import com.brirolia.mindly.highlights.CustomButton
import com.brirolia.mindly.library.generated.Action
import com.brirolia.mindly.library.generated.GPoint
import com.brirolia.mindly.persistence.PersistenceState
import java.lang.ref.WeakReference

/**
 * Acts as the drag host and the button listener for its own buttons, so every button created in
 * init gets this view as its delegate.
 */
class IdeaListView2(context: Context, delegate: Delegate, readOnly: Boolean): CompositeView(context), ButtonPressListener, DragOperationController.Host {
    /**
     * Callbacks the view forwards to; the view holds it only weakly and never creates it.
     */
    interface Delegate {
        fun pleaseOpenMainMenu()
        fun pleaseOpenImport()
        fun onDismiss()
        fun pleaseOpenSettings()
        fun pleaseAddSection()
        fun loadIdea(ideaURL: String, onCompletition: ConverterListener)
        fun canAcceptDrag(): Boolean
        fun acceptDraggedIdea(fileURL: String?, idea: Idea, onCompletion: BooleanCallback)
        fun pleaseDeleteIdea(ideaURL: String, ideaIdentifier: String, onCompletition: BooleanCallback)
        fun getFragmentManager(): FragmentManager
        fun focusObjectAt(point: GPoint): FocusObject?
        fun currentListController(): IdeaListController?
    }

    /**
     * Fills the whole view; when its layout is an IdeaListController, that controller receives
     * every action sent through performAction.
     */
    val rendered = RenderViewGroup(context)
    val mDockAreaView = DockAreaView(context)
    val mDeleteAreaView = DeleteAreaView(context)

    var mReadOnly = readOnly
    /**
     * Because the reference is weak, the delegate may be gone: calls made with ?. then do nothing,
     * while calls made with !! throw NullPointerException.
     */
    var mDelegate: WeakReference<Delegate> = WeakReference(delegate)
    /**
     * In read-only mode all five button fields stay null. On tablets only the settings, import,
     * search and add-section buttons are set, and otherwise only the menu button is set.
     */
    var mSettingsButton: CustomButton.IconButton? = null
    var mImportButton: CustomButton? = null
    var mSearchButton: CustomButton? = null
    var mAddSectionButton: CustomButton? = null
    var mOpenMenuButton: CustomButton? = null
    /**
     * Assigned in init with this view as its Host, so from then on the controller drives the Host
     * overrides below.
     */
    val mDragOperationController: DragOperationController

    init {
        addView(rendered)

        if (!mReadOnly) {
            if (AppGlobals.isTablet()) {
                mSettingsButton = CustomButton.createButton(SvgIcon.OPEN_SETTINGS_ICON, SvgIcon.OPEN_SETTINGS_ICON_ACTIVE)
                mSettingsButton?.delegate = this
                updateSettingsIcon()
                addView(mSettingsButton)

                mImportButton = CustomButton.createButton(SvgIcon.IMPORT_ICON, SvgIcon.IMPORT_ICON_ACTIVE)
                mImportButton?.delegate = this
                addView(mImportButton)

                mSearchButton = CustomButton.createButton(SvgIcon.OPEN_SEARCH_ICON, SvgIcon.OPEN_SEARCH_ICON_ACTIVE)
                // Search is shown only while the trial is active; onMeasure checks this again on
                // every layout pass.
                mSearchButton?.isHidden = !AppGlobals.isTrialActive()
                mSearchButton?.delegate = this
                addView(mSearchButton)

                mAddSectionButton = CustomButton.createButton(SvgIcon.ADD_SECTION_ICON, SvgIcon.ADD_SECTION_ICON_ACTIVE)
                // Like search, this visibility is read again in onMeasure, so a later change to
                // the setting shows on the next layout.
                mAddSectionButton?.isHidden = !AppGlobals.isSectionAdditionAllowed()
                mAddSectionButton?.delegate = this
                addView(mAddSectionButton)
            } else {
                mOpenMenuButton = CustomButton.createButton(SvgIcon.OPEN_MENU_ICON, SvgIcon.OPEN_MENU_ICON_ACTIVE)
                mOpenMenuButton?.delegate = this
                addView(mOpenMenuButton)
            }
        }

        addView(mDockAreaView)
        addView(mDeleteAreaView)

        // Both overlays start hidden; setDragActive and setDragging reveal them during a drag.
        mDockAreaView.isHidden = true
        mDeleteAreaView.isHidden = true

        mDragOperationController = DragOperationController(this)

        background = AppGlobals.getBackgroundDrawable()
    }

    /**
     * Shows the sync state on the tablet settings button; the status-change event calls it again.
     */
    fun updateSettingsIcon() {
                // Does nothing when there is no settings button, which is the case on phones and
                // in read-only mode.
                mSettingsButton?.let { settingsButton ->
                    val persistenceController = PersistenceController.getInstance()
                    // The settings icon is picked here from the current sync status. A null
                    // status gets the plain icons, and any state not listed gets the cloud-OK
                    // icons.
                    when (persistenceController.getStatus()) {
                        null -> settingsButton.setIcons(
                                SvgIcon.OPEN_SETTINGS_ICON.getDrawable(),
                                SvgIcon.OPEN_SETTINGS_ICON_ACTIVE.getDrawable())
                        PersistenceState.SyncState.SYNC -> settingsButton.setIcons(
                                SvgIcon.SETTINGS_CLOUD_SYNC_ICON.getDrawable(),
                                SvgIcon.SETTINGS_CLOUD_SYNC_ICON_ACTIVE.getDrawable())
                        PersistenceState.SyncState.CREDENTIALS_ERROR, PersistenceState.SyncState.OFFLINE -> settingsButton.setIcons(
                                SvgIcon.SETTINGS_CLOUD_PROBLEM_ICON.getDrawable(),
                                SvgIcon.SETTINGS_CLOUD_PROBLEM_ICON_ACTIVE.getDrawable())
                        else -> settingsButton.setIcons(
                                SvgIcon.SETTINGS_CLOUD_OK_ICON.getDrawable(),
                                SvgIcon.SETTINGS_CLOUD_OK_ICON_ACTIVE.getDrawable())
                    }
                }
    }

    // INFO: Implementation for DragOperationController.Host
    override fun getSolarSystem(): DeleteAreaView =
        mDeleteAreaView

    /**
     * Besides measuring, this sends DragOperationUpdated with the current point to the list on
     * every call. It then returns the pixel distance to the centre of the drop target under the
     * point, or Float.MAX_VALUE when the location is null or there is no target.
     */
    override fun distanceTo(globalLocation: Point?): Float {
        if (globalLocation == null) {
            return Float.MAX_VALUE
        }
        val pointInIdeaList: GPoint = screenToIdeaPoint(globalLocation)
        performAction(DragOperationUpdated(pointInIdeaList, TimingPeriod(0.2)))
        val dropTarget = findDropTargetAt(globalLocation)
        return if (dropTarget != null) {
            ViewCompatHelpers.distance(dropTarget, globalLocation)
        } else {
            Float.MAX_VALUE
        }
    }

    /**
     * Converts the screen point to a dp list point and asks the delegate for the focus object
     * there. It returns that object's frame centre mapped back to screen coordinates, or null if
     * there is no object or no delegate.
     */
    override fun findDropTargetAt(point: Point): Point? {
        val point: GPoint = screenToIdeaPoint(point)
        val focus = mDelegate.get()?.focusObjectAt(point)
        if (focus != null) {
            return ideaToScreenPoint(focus.frame.center)
        }
        return null
    }

    /**
     * Shows the dock area while a drag is active.
     */
    override fun setDragActive(show: Boolean) {
        mDockAreaView.isHidden = !show
    }

    /**
     * Shows the delete area while an idea is being dragged.
     */
    override fun setDragging(show: Boolean) {
        mDeleteAreaView.isHidden = !show
    }

    /**
     * Throws if the delegate has been collected.
     */
    override fun deleteIdea(ideaURL: String, ideaIdentifier: String, onCompletition: BooleanCallback) {
        mDelegate.get()!!.pleaseDeleteIdea(ideaURL, ideaIdentifier, onCompletition)
    }

    /**
     * Needs the controller's draggedIdeaView to be set, because the idea id is force-unwrapped; a
     * null view throws here.
     */
    override fun beginDrag(globalLocation: Point?, fromDock: Boolean) {
        if (globalLocation == null) {
            return
        }
        val ideaView = mDragOperationController.draggedIdeaView
        val draggedIdea = IdeaKey(ideaView?.groupId, ideaView?.ideaId!!)
        val pointInIdeaList: GPoint = screenToIdeaPoint(globalLocation)
        performAction(DragOperationStarted(draggedIdea, pointInIdeaList, TimingPeriod(0.2)))
    }

    /**
     * Ends the drag in the list with an ok save result, using the same 0.2 timing period as the
     * start and update actions.
     */
    override fun refreshViews() {
        DebugLog.log("dragOperationEnded")
        performAction(DragOperationEnded(
                TimingPeriod(0.2),
                SaveResult.ok))
    }

    override fun acceptIdea(fileURL: String?, newIdea: Idea, onCompletion: BooleanCallback) {
        mDelegate.get()!!.acceptDraggedIdea(fileURL, newIdea, onCompletion)
    }

    /**
     * Drags are accepted only when the delegate allows them; throws if the delegate is gone.
     */
    override fun isActive(): Boolean {
        return mDelegate.get()!!.canAcceptDrag()
    }

    /**
     * Unlike the other forwarders, this one is dropped silently when the delegate is gone, so
     * onCompletition is never called.
     */
    override fun loadIdea(ideaURL: String, onCompletition: ConverterListener) {
        mDelegate.get()?.loadIdea(ideaURL, onCompletition)
    }

    override fun getFragmentManager(): FragmentManager? {
        return mDelegate.get()!!.getFragmentManager()
    }

    override fun getDockArea(): DockAreaView {
        return mDockAreaView
    }

    override fun onMeasure(parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        // Unconstrained axes fall back to 1000 px; otherwise the spec size is used as is, so an
        // exact 1080 by 1920 spec gives w=1080 and h=1920.
        val w = if (View.MeasureSpec.getMode(parentWidthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            1000
        } else {
            View.MeasureSpec.getSize(parentWidthMeasureSpec)
        }
        val h = if (View.MeasureSpec.getMode(parentHeightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            1000
        } else {
            View.MeasureSpec.getSize(parentHeightMeasureSpec)
        }

        DebugLog.log(TAG, "onMeasure $w $h )")

        measureChild(rendered, w, h)
        setChildPosition(rendered, 0, 0)

        measureChild(mDockAreaView, -w, -h)
        measureChild(mDeleteAreaView, -w, -h)
        // With w=1080, h=1920 and a header height of 56, the dock is centred at (1024, 56) and the
        // delete area at (1024, 1864).
        setChildCenter(mDockAreaView, w - AppGlobals.getHeaderHeight(), AppGlobals.getHeaderHeight())
        setChildCenter(mDeleteAreaView, w - AppGlobals.getHeaderHeight(), h - AppGlobals.getHeaderHeight())

        if (!mReadOnly) {
            val openMenuButton = mOpenMenuButton
            if (openMenuButton != null) {
                measureChild(openMenuButton, -w, -h)
                // The phone menu button shares the delete area's centre in the bottom-right
                // corner.
                setChildCenter(openMenuButton, w - AppGlobals.getHeaderHeight(), h - AppGlobals.getHeaderHeight())
            } else {
                // Tablet buttons are stacked upwards from the bottom-left corner
                var y = h - AppGlobals.getHeaderHeight()
                // Each shown button moves y up by one nav bar height. With h=1920, a header of 56
                // and a nav bar of 48, settings sits at 1864, import at 1816, add-section at 1768
                // and search at 1720. If add-section is hidden, search takes 1768 instead.
                val navBarHeight = AppGlobals.getNavBarHeight()
                // These force-unwraps hold because the menu button is null here only in the
                // non-read-only tablet branch, which creates all four buttons.
                mSettingsButton!!.let { settingsButton ->
                    measureChild(settingsButton, -w, -h)
                    setChildCenter(settingsButton, AppGlobals.getHeaderHeight(), y)
                    y -= navBarHeight
                }

                mImportButton!!.let { importButton ->
                    measureChild(importButton, -w, -h)
                    setChildCenter(importButton, AppGlobals.getHeaderHeight(), y)
                    y -= navBarHeight
                }

                mAddSectionButton!!.let { addSectionButton ->
                    measureChild(addSectionButton, -w, -h)
                    addSectionButton.isHidden = !AppGlobals.isSectionAdditionAllowed()
                    if (!addSectionButton.isHidden) {
                        setChildCenter(addSectionButton, AppGlobals.getHeaderHeight(), y)
                        y -= navBarHeight
                    }
                }

                mSearchButton!!.let { searchButton ->
                    measureChild(searchButton, -w, -h)
                    searchButton.isHidden = !AppGlobals.isTrialActive()
                    if (!searchButton.isHidden) {
                        setChildCenter(searchButton, AppGlobals.getHeaderHeight(), y)
                    }
                }
            }
        }

        setMeasuredDimension(w, h)
    }

    /**
     * Matches the pressed button against each field in turn; a null field never matches a real
     * button.
     */
    override fun buttonPressed(button: CustomButton) {
        if (mReadOnly) {
            return
        }

        if (button == mOpenMenuButton) {
            mDelegate.get()?.pleaseOpenMainMenu()
        } else if (button == mSettingsButton) {
            mDelegate.get()?.pleaseOpenSettings()
        } else if (button == mImportButton) {
            mDelegate.get()?.pleaseOpenImport()
        } else if (button == mAddSectionButton) {
            mDelegate.get()?.pleaseAddSection()
        } else if (button == mSearchButton) {
            // A press on the search button calls onDismiss on the delegate.
            mDelegate.get()?.onDismiss()
        }
    }

    /**
     * Activation and deactivation need no work in this view.
     */
    override fun onActivate() {

    }

    override fun onDeactivate() {

    }

    override fun isOpaque(): Boolean {
        return true
    }

    /**
     * When the rendered layout is not an IdeaListController, the action is dropped without notice.
     */
    fun performAction(action: Action) {
        val layouter: IdeaListController? = rendered.layout as? IdeaListController
        if (layouter != null) {
            layouter.dispatch(action)
        } else {
            return
        }
    }

    /**
     * Finds the first item, in section order, whose document identifier equals fileURL. It returns
     * that item's on-screen position in native coordinates, or null if no item matches. Throws if
     * the delegate or its current list controller is missing.
     */
    override fun findReturnLocation(fileURL: String, ideaIdentifier: String, inView: CompositeView): Point? {
        val controller: IdeaListController = mDelegate.get()!!.currentListController()!!
        val ideaList: IdeaListGV = controller.ideaList
        val layout = ideaList.layoutResult
        var itemPath: IdeaListItemPath? = null

        for (section in layout.sections.items) {
            for(idx in 0 until section.definition.content.items.size()) {
                // itemPath goes back to null on every item that does not match, so the break
                // checks below react only to the current item.
                itemPath = if (section.definition.content.items.get(idx).idea.docIdentifier == fileURL)
                    IdeaListItemPath(SectionKey(section.definition.identifier), idx)
                    else null

                if (itemPath != null) break
            }

            if (itemPath != null) break
        }
        var scrolledItemLocation: GPoint? = null
        if (itemPath != null) {
            val sectionFrame = layout.getSectionRect(itemPath.section)
            // Assumes the section map has an entry for every section found in the layout's section
            // list.
            val sectionLayout: SectionLayout = layout.sectionMap.map[itemPath.section]!!
            // The item position is relative to the section content, so the content frame origin
            // and then the section origin are added to get a layout position.
            scrolledItemLocation = sectionLayout.layout.content.elementPosition(itemPath.index).plus(sectionLayout.layout.contentFrame.origin).plus(sectionFrame.origin)
        }
        var layoutLocation: GPoint? = null
        if (scrolledItemLocation != null) {
            // Scrolling moves content up, so an item at layout y=500 with a scroll offset of 200
            // ends up at y=300.
            layoutLocation = scrolledItemLocation.offsetY(-ideaList.listState.scrollOffset)
        }
        if (layoutLocation == null) return null
        return ViewCompatHelpers.toNativePoint(layoutLocation)
    }

    /**
     * Maps a screen pixel point into this view's pixels, then converts each axis to dp for the
     * list model.
     */
    fun screenToIdeaPoint(pointInScreen: Point): GPoint {
        val pointInList = screenCoordinateToView(pointInScreen)
        return GPoint(
                AppGlobals.pxToDp(pointInList.x),
                AppGlobals.pxToDp(pointInList.y))
    }

    /**
     * Goes the other way from screenToIdeaPoint: a list point becomes a native point, which is
     * then mapped from view to screen coordinates.
     */
    fun ideaToScreenPoint(pointInIdeaList: GPoint): Point {
        return viewCoordinateToScreen(ViewCompatHelpers.toNativePoint(pointInIdeaList))
    }

    companion object {
        /**
         * Tag used by the onMeasure log line.
         */
        const val TAG = "NewIdeaListView"
    }
}
