package app.idea.list

import android.app.Application
import android.view.View
import app.animation.model.IdeaListGridModeAnimation
import app.animation.model.IdeaListGridModeChanged
import app.animation.model.IdeaListAddIdea
import app.animation.model.IdeaListItem
import app.animation.model.IdeaListSection
import app.animation.model.IdeaListViewScroll
import app.animation.model.ListViewMode
import app.animation.model.SectionBeingEdited
import app.animation.model.SectionDrag
import app.animation.model.SectionDragStarted
import app.animation.model.SectionDragUpdated
import app.animation.model.SectionEditingStarted
import app.animation.model.SectionState
import app.animation.model.SingleIdea
import app.animation.model.StorageLocation
import app.animation.model.TimingPeriod
import app.observe.ComponentRegistry
import app.observe.RenderViewGroup
import app.ui.Settings2
import app.ui.model.event.Rect2
import com.brirolia.mindly.crossplatform.components.IdeaViewNative
import com.brirolia.mindly.crossplatform.components.ImageNative
import com.brirolia.mindly.crossplatform.components.LabelNative
import com.brirolia.mindly.crossplatform.components.ResponsiveImageNative
import com.brirolia.mindly.crossplatform.components.SmallDockNative
import com.brirolia.mindly.crossplatform.components.CircleNative
import com.brirolia.mindly.crossplatform.components.SliderNative
import com.brirolia.mindly.crossplatform.components.DocViewNative
import com.brirolia.mindly.crossplatform.components.RectNative
import com.brirolia.mindly.crossplatform.generated.IdeaListComponent
import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState
import com.brirolia.mindly.crossplatform.generated.IdeaListViewInput
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import app.observe.Registries
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The home list as the fragment builds it: a RenderViewGroup whose factory makes the
 * IdeaListController, with actions dispatched the way the list's views and gestures send them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IdeaListControllerTest {

    @After
    fun resetRegistry() = Registries.reset()
    private lateinit var group: RenderViewGroup
    private var documentLimitShown = false

    private fun idea(id: String) = SingleIdea(id, id, "Doc $id", null, null, 0, null, null, false, null, false)

    private fun controller() = group.layout as IdeaListController

    private fun state() = controller().ideaList.componentNode.store.state as IdeaListComponentState

    private fun layout() {
        val spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)
        group.measure(spec, spec)
        group.layout(0, 0, 400, 400)
    }

    @Before
    fun renderList() {
        val app = RuntimeEnvironment.getApplication()
        Settings2.initialize(app)
        val registry = ComponentRegistry.instance
        if (registry.componentTypes["IdeaListComponent"] == null) {
            registry.register("IdeaListComponent", IdeaListComponent::class, IdeaListComponentState::class)
            registry.register("ResponsiveImageNative", ResponsiveImageNative::class)
            registry.register("DocViewNative", DocViewNative::class)
            registry.register("IdeaViewNative", IdeaViewNative::class)
            registry.register("ImageNative", ImageNative::class)
            registry.register("RectNative", RectNative::class)
            registry.register("SmallDockNative", SmallDockNative::class)
            registry.register("LabelNative", LabelNative::class)
            registry.register("SliderNative", SliderNative::class)
            registry.register("CircleNative", CircleNative::class)
        }
        // One section: the first one has no header in list mode, so no text field is needed.
        val sections = GArrayList(listOf(
            IdeaListSection(GArrayList(listOf(IdeaListItem(idea("a"), false), IdeaListItem(idea("b"), false), IdeaListItem(idea("c"), false))), "s1", "Later")))
        val input = IdeaListViewInput(StorageLocation.temp, sections, ListViewMode.listOrGrid, { documentLimitShown = true }, {}, {})
        val def = NewHomeViewDef(input, {}, {}, {}, {}, {}, {}, {})
        group = RenderViewGroup(app)
        group.layoutFactory = { node, size -> IdeaListController(node, def, size) }
        layout()
    }

    @Test
    fun gridSwitchTurnsTheListIntoAGrid() {
        controller().dispatch(IdeaListGridModeChanged(true, TimingPeriod(0.2)))
        assertEquals(1.0, state().actualGridModeProgress, 0.0)
        assertTrue(state().animation is IdeaListGridModeAnimation)
    }

    @Test
    fun scrollMovesTheList() {
        controller().dispatch(IdeaListViewScroll(120.0))
        assertEquals(120.0, state().scrollPosition, 0.0)
    }

    @Test
    fun renamingASectionStartsItsEditing() {
        controller().dispatch(SectionEditingStarted("s1", Rect2.create(0.0, 300.0, 100.0, 40.0)))
        val edited = state().impediment as SectionBeingEdited
        assertEquals("s1", edited.sectionIdentifier)
        assertEquals("Later", edited.sectionTitle)
    }

    @Test
    fun sectionDragFollowsTheFingerAndOpensTheLongClickGate() {
        val gate = SelectionCheckAction(controller())
        assertFalse(gate.hasDraggedSection())
        controller().dispatch(SectionDragStarted("s1", GPoint(100.0, 300.0), GPoint(5.0, 6.0), TimingPeriod(1.0)))
        assertTrue(gate.hasDraggedSection())
        controller().dispatch(SectionDragUpdated(GPoint(100.0, 80.0), TimingPeriod(1.0)))
        val drag = state().impediment as SectionDrag
        assertEquals(SectionState.progressing, drag.phase)
        assertEquals(GPoint(5.0, 6.0), drag.anchorDelta)
        assertEquals(GPoint(100.0, 80.0), drag.touchPoint)
    }

    @Test
    fun theFreeVersionAddsNoFourthDocument() {
        controller().dispatch(IdeaListAddIdea("s1"))
        assertTrue(documentLimitShown)
        assertNull(state().impediment)
    }
}
