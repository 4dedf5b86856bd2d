/*
 * Builds the views for a section header: an editable title field, a hamburger icon and a one-pixel
 * divider, each placed using a precomputed SectionHeaderLayout. The secondary constructor binds a
 * ContextBinder and derives the layout from a width, so callers supply only a width, a definition
 * and optional callbacks. getViews builds new views on each call and gives each one its own named
 * child context. When cbk is null, the title gets neither change callbacks nor a tap handler.
 */
package app.animation.model

import app.idea.list.AppResources
import app.ui.model.event.ContextBinder
import app.ui.model.event.FrameAction
import app.ui.model.event.GColor
import app.ui.model.event.GContext
import app.ui.model.event.Size
import app.ui.model.event.ViewListProvider
import app.view.compat.bindContext
import app.view.compat.toGView
import com.brirolia.mindly.crossplatform.generated.RectDef
import com.brirolia.mindly.crossplatform.generated.TextFieldCbk
import com.brirolia.mindly.crossplatform.generated.TextFieldDef
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.generated.GestureDetectorGV
import com.brirolia.mindly.library.generated.WrapperGV

class SectionHeader(
    val node: GContext,
    val def: SectionHeaderViewDef,
    val layout: SectionHeaderLayout,
    val cbk: SectionHeaderCallbacks?,
) : ViewListProvider {

    constructor(
        node: ContextBinder,
        def: SectionHeaderViewDef,
        width: Double,
        cbk: SectionHeaderCallbacks? = null
    ) : this(bindContext(node), def, SectionHeaderLayout.forWidth(width), cbk)

    override val context: GContext get() = node
    /**
     * The size is fixed once from the layout, so a header keeps the width it was built for.
     */
    override val size: Size = layout.size

    override fun getViews(): GArrayList<GView>
        {
            val textColor = GColor(0.1568627450980392, 0.1568627450980392, 0.1568627450980392, 1.0)
            val dividerColour = GColor(0.7686274509803922, 0.7764705882352941, 0.7803921568627451, 1.0)
            val views = mutableListOf<GView>()

            // The editing-began and editing-ended callbacks are each paired with the title
            // rectangle through FrameAction, and the whole value stays null when no callbacks were
            // given.
            val changedCbk: TextFieldCbk? = cbk?.let { callbacks ->
                TextFieldCbk(
                    callbacks.onSectionTitleChanged,
                    FrameAction(
                        callbacks.onEditingBegan,
                        layout.titleRect
                    ),
                    FrameAction(
                        callbacks.onEditingEnded,
                        layout.titleRect
                    )
                )
            }

            // Handles taps on the title and is null when cbk is null.
            val onTitleTap = cbk?.let { DropPointHandler(it) }

            //section title
            val titleDef = TextFieldDef(
                def.title,
                "Avenir-Book",
                12.0,
                textColor,
                def.editability,
                AppResources.localize("Section:TitlePlaceholder", "Section")
            )

            // The text field is sized to the title rectangle and wrapped so the gesture detector
            // can route taps to onTitleTap.
            val titleView = toGView(
                GestureDetectorGV(
                    WrapperGV(
                        NativeTextField(
                            node.child("sectionTitle"),
                            titleDef,
                            layout.titleRect.size,
                            changedCbk,
                        )
                    ),
                    onTitleTap
                )
            )
            // Each view's offset is set to the centre of its layout rectangle, not to its origin.
            titleView.offset = layout.titleRect.center
            views.add(titleView)

            //action icon (hamburger)
            val hamburgerImage = AppResources.getImage("hamburger")
            val actionIcon = toGView(
                ImageNodeView(
                    node.child("hamburger"),
                    hamburgerImage
                )
            )
            actionIcon.offset = layout.iconRect.center
            views.add(actionIcon)

            val divider = toGView(
                RectComponent(
                    node.child("divider"),
                    RectDef.create(dividerColour),
                    layout.dividerRect.size
                )
            )
            divider.offset = layout.dividerRect.center
            views.add(divider)

            // The list holds the title, the icon and the divider, in that order.
            return GArrayList(views)
        }
}
