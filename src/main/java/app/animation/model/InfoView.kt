/*
 * Builds the document info panel as a fixed list of views: two labelled date columns side by side,
 * then an "Elements" title over a full-width slider driven by the idea's item count. getViews
 * first computes every rectangle into a DocumentInfoLayout, centring the content block vertically
 * within size. It then creates each label or slider on its own child of the bound context, sets
 * its bounds from that layout and appends it. Each call rebuilds all views from def and size, and
 * nothing is kept between calls.
 */
package app.animation.model

import app.idea.list.AppResources
import app.observe.ReadOnlyList
import app.ui.model.event.ContextBinder
import app.ui.model.event.GColor
import app.ui.model.event.GContext
import app.ui.model.event.Rect2
import app.ui.model.event.Size
import app.ui.model.event.ViewListProvider
import app.view.compat.ViewCompatHelpers
import com.brirolia.mindly.crossplatform.generated.LabelDef
import com.brirolia.mindly.crossplatform.generated.SliderDef
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GPoint
import com.brirolia.mindly.library.generated.GView

class InfoView(
    binder: ContextBinder,
    private val def: DocumentInfoViewDef,
    override val size: Size
) : ViewListProvider {
    /**
     * Bound once from the binder; context returns it, and every child view is created beneath it.
     */
    private val node = ViewCompatHelpers.bindContext(binder)

    override val context: GContext
        get() = node


    override fun getViews(): GArrayList<GView>
        {
            // With EDGE_PAD and COLUMN_GAP both 0, halfWidth is exactly half the width, so the
            // second column starts at the midpoint and each column is half as wide; for example,
            // width 200 gives halfWidth 100.
            val availableWidth = size.width - EDGE_PAD
            val halfWidth = availableWidth * 0.5 + EDGE_PAD
            // This is the height left after the 69-point content block; below a view height of 69
            // it turns negative and so does top, which pushes the block above the view's origin.
            val availableHeight = size.height - TOTAL_HEIGHT

            // Content is centred vertically
            val top = availableHeight * 0.5
            // Worked example for height 109: availableHeight is 40 and top is 20, the value row
            // starts at 32, the slider title at 57 and the slider at 69, ending at 89 with 20
            // points spare below.
            val elementsTitleY = top + TITLE_HEIGHT + TITLE_GAP
            val sliderTitleY = VALUE_HEIGHT + elementsTitleY + ROW_GAP
            val sliderRightX = halfWidth

            // One title size serves both date columns and the slider title, so all three titles
            // share the column width.
            val firstTitleWidth = halfWidth - COLUMN_GAP
            val firstTitleSize = Size(firstTitleWidth, TITLE_HEIGHT)
            val firstContentSize = Size(firstTitleWidth, VALUE_HEIGHT)
            // Only the slider spans the full width; the date values stay within their column.
            val fullWidthSize = Size(size.width - EDGE_PAD, VALUE_HEIGHT)
            // Layout
            val layout = DocumentInfoLayout(
                size,
                firstTitleRect = Rect2.fromOriginAndSize(GPoint(0.0, top), firstTitleSize),
                firstValueRect =
                Rect2.fromOriginAndSize(
                    GPoint(0.0, elementsTitleY),
                    firstContentSize
                ),
                secondTitleRect =
                Rect2.fromOriginAndSize(
                    GPoint(sliderRightX, top),
                    firstTitleSize
                ),
                secondValueRect =
                Rect2.fromOriginAndSize(
                    GPoint(sliderRightX, elementsTitleY),
                    firstContentSize
                ),
                sliderTitleRect =
                Rect2.fromOriginAndSize(
                    GPoint(0.0, sliderTitleY),
                    firstTitleSize
                ),
                sliderValueRect =
                Rect2.fromOriginAndSize(
                    GPoint(0.0, sliderTitleY + TITLE_HEIGHT + TITLE_GAP),
                    fullWidthSize
                )
            )

            val def = this.def
            val idea = def.idea

            // Titles are drawn in black and both date values in this gray.
            val black = GColor(0.0, 0.0, 0.0, 1.0)
            val gray = GColor(0.6, 0.6157, 0.6157, 1.0)

            val views = ReadOnlyList<GView>()

            // Each view gets its own named child of the bound context and has its bounds set
            // before it is appended, so the list runs title then value for each column, followed
            // by the elements title and the slider.
            val title1 = ViewCompatHelpers.toGView(
                LabelView(
                    node.child("dateModifiedTitle"),
                    LabelDef.create(
                        text = AppResources.getString("Label.LastModified", "Last Modified"),
                        font = "Avenir-Heavy",
                        fontSize = 7.0,
                        color = black
                    )
                )
            )
            title1.bounds = layout.firstTitleRect
            views.items += title1
            // When the mapped date is null, the label falls back to empty text.
            val text1 = ViewCompatHelpers.letIfNotNull(input = idea.dateModified, mapper = DateTextMapper.INSTANCE) ?: ""
            val title1b = ViewCompatHelpers.toGView(
                LabelView(
                    node.child("dateModifiedValue"),
                    LabelDef.create(
                        text = text1,
                        font = "Avenir-Book",
                        fontSize = 12.0,
                        color = gray
                    )
                )
            )
            title1b.bounds = layout.firstValueRect
            views.items += title1b

            val title2 = ViewCompatHelpers.toGView(
                LabelView(
                    node.child("dateCreatedTitle"),
                    LabelDef.create(
                        text = AppResources.getString("Label.DateCreated", "Date Created"),
                        font = "Avenir-Heavy",
                        fontSize = 7.0,
                        color = black
                    )
                )
            )
            title2.bounds = layout.secondTitleRect
            views.items += title2
            // The created date goes through DateLabelMapper while the modified date uses
            // DateTextMapper, so the two values can be formatted differently.
            val text2 = ViewCompatHelpers.letIfNotNull(idea.dateCreated, DateLabelMapper.INSTANCE) ?: ""
            val title2b = ViewCompatHelpers.toGView(
                LabelView(
                    node.child("dateCreatedValue"),
                    LabelDef.create(
                        text = text2,
                        font = "Avenir-Book",
                        fontSize = 12.0,
                        color = gray
                    )
                )
            )
            title2b.bounds = layout.secondValueRect
            views.items += title2b

            val elementsTitle = ViewCompatHelpers.toGView(
                LabelView(
                    node.child("sliderTitle"),
                    LabelDef.create(
                        text = AppResources.getString("Label.Elements", "Elements"),
                        font = "Avenir-Heavy",
                        fontSize = 7.0,
                        color = black
                    )
                )
            )
            elementsTitle.bounds = layout.sliderTitleRect
            views.items += elementsTitle
            // The slider position comes from the item count passed through
            // ProgressCurve.visualProgress rather than from the raw count.
            val sliderProgress = idea.itemCount.let { ProgressCurve.visualProgress(it) }
            val slider = ViewCompatHelpers.toGView(
                SliderComponent(
                    node.child("slider"),
                    SliderDef(sliderProgress)
                )
            )
            slider.bounds = layout.sliderValueRect
            views.items += slider

            // Copy
            return views.copy()
        }
    companion object {
        private const val EDGE_PAD = 0.0
        private const val COLUMN_GAP = 0.0
        // Sum of all row heights and gaps
        private const val TOTAL_HEIGHT = 69.0
        /**
         * TOTAL_HEIGHT equals 10+2+20+5+10+2+20, which is both title and value rows plus ROW_GAP;
         * changing any of these without updating it breaks the vertical centring.
         */
        private const val TITLE_HEIGHT = 10.0
        private const val VALUE_HEIGHT = 20.0
        private const val TITLE_GAP = 2.0
        private const val ROW_GAP = 5.0
    }
}
