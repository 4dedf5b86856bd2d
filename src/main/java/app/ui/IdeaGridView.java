/*
 * Lays out icon-and-label buttons in a two-column grid of fixed-height rows and reports taps to a
 * weakly held GridCallback. addCell builds or replaces a cell by id and keeps cells in layout
 * order, onMeasure walks that list placing cells left to right, and getRequiredHeight supplies the
 * total height; setDelegate must be called before any cell is pressed.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.base.LetterSpacingTextView;
import com.brirolia.mindly.highlights.CustomButton;
import com.brirolia.mindly.util.CustomFont;

import app.animation.SwitchableBackgroundView;
import app.common.ColorPalette;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class IdeaGridView extends CompositeView {

	/**
	 * Held weakly, so the delegate must be kept alive elsewhere; a pressed cell dereferences it
	 * without a null check.
	 */
	public WeakReference<GridCallback> delegateRef;
	public ArrayList<GridCell> cells = new ArrayList<>();

    public IdeaGridView() {
        super(Settings2.context);
    }

    public interface GridCallback {
		void onCellPressed(IdeaGridView grid, int cellId);
	}

    public static class GridCell extends CustomButton {
        public LetterSpacingTextView labelView;
        public SwitchableBackgroundView iconView;
        /**
         * 1 for a half-width cell, 2 for one that fills a row; onMeasure adds it up to decide when
         * to wrap.
         */
        public int columnSpan;

        public GridCell(ButtonPressListener listener, String label, Drawable imageNormal, Drawable imageHighlighted, int columnSpan) {
            super(listener);
            this.columnSpan = columnSpan;
            iconView = new SwitchableBackgroundView(imageNormal, imageHighlighted);
            addView(iconView);
            labelView = new LetterSpacingTextView(getContext());
            labelView.setTypeface(CustomFont.AVENIR_MEDIUM.b);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.dpToPxScaled(12));
            labelView.setCustomLetterSpacing(1.3f);
            labelView.setText(label);
            labelView.setGravity(Gravity.LEFT);
            labelView.setTextIsSelectable(false);
            labelView.setFocusable(false);
            labelView.setTextColor(ColorPalette.GRAY_46.color);
            addView(labelView);
        }

        @Override
        public void onStateChanged(State oldState, State newState) {
            // Any state other than UP, such as a press, shows the highlighted icon.
            iconView.setHighlighted(newState != State.UP);
        }

        @Override
        public void onMeasure(int parentWidthSpec, int parentHeightSpec) {
            int w = (MeasureSpec.getMode(parentWidthSpec) != MeasureSpec.UNSPECIFIED) ? MeasureSpec.getSize(parentWidthSpec) : 1000;
            int h = (MeasureSpec.getMode(parentHeightSpec) != MeasureSpec.UNSPECIFIED) ? MeasureSpec.getSize(parentHeightSpec) : Settings2.dpToPxScaled(75);
            // The label starts 80 dp from the left, past the icon centred at 49 dp, so it gets the
            // leftover width; unspecified specs fall back to 1000 px wide and 75 dp high.
            int textWidth = w - Settings2.dpToPxScaled(80);
            measureChild(iconView, -w, -h);
            measureChild(labelView,
                    -textWidth,
                    -h);
            setMiddleLeftPosition(labelView, Settings2.dpToPxScaled(80), h / 2);
            setChildCenter(iconView, Settings2.dpToPxScaled(49), h / 2);
            setMeasuredDimension(w, h);
        }

    }

	public void addCell(final int cellId, String label, SvgIcon imageNormal, SvgIcon imageSelected) {
        ButtonPressListener listener = new ButtonPressListener() {
            @Override
            public void buttonPressed(CustomButton button) {
                delegateRef.get().onCellPressed(IdeaGridView.this, cellId);
            }
        };
        // Only id 7 spans both columns.
        int columnSpan = (cellId == 7) ? 2 : 1;
        GridCell cellView = new GridCell(listener, label, imageNormal.getDrawable(), imageSelected.getDrawable(), columnSpan);
        // The id is boxed as the view tag, so a second addCell with the same id finds the earlier
        // cell here and swaps it out at its old position in both the view tree and cells, instead
        // of appending.
        CompositeView viewForTag = (CompositeView) findViewWithTag(cellId);
        if (viewForTag != null) {
            insertViewAboveView(cellView, viewForTag);
            // Inserting at the old index pushes the old cell one slot right, so removing it by
            // reference leaves the new one where it was.
            cells.add(cells.indexOf(viewForTag), cellView);
            cells.remove(viewForTag);
            removeView(viewForTag);
        } else {
            addView(cellView);
            cells.add(cellView);
        }
        cellView.setTag(cellId);
	}

    public int getRequiredHeight() {
        // Counts cells, not spans, at two per row rounding up: 5 cells give 1 + 4/2 = 3 rows; an
        // empty list still gives 1 row because -1/2 truncates to 0.
        int totalRows = 1 + (cells.size() - 1) / 2;
        return totalRows * Settings2.dpToPxScaled(75);
    }

    @Override
    public void onMeasure(int parentWidthSpec, int parentHeightSpec) {
        int w = (MeasureSpec.getMode(parentWidthSpec) != MeasureSpec.UNSPECIFIED) ? MeasureSpec.getSize(parentWidthSpec) : 1000;
        int totalHeight = getRequiredHeight();
        int h = Settings2.dpToPxScaled(75);
        int rows = 0;
        int columns = 0;
        int totalCells = cells.size();
        for (int i = 0; i < totalCells; i++) {
            GridCell cell = cells.get(i);
            measureChild(cell, w / 2, h);
            setChildPosition(cell, columns * (w / 2), rows * h);
            // A span-1 cell leaves columns at 1 and the next shares the row; a span-2 cell at
            // column 0 reaches 2, so the next cell starts a new row at x 0.
            columns += cell.columnSpan;
            if (columns > 1) {
                rows++;
                columns = 0;
            }
        }
        setMeasuredDimension(w, totalHeight);
    }

    public void setDelegate(GridCallback delegate) {
        this.delegateRef = new WeakReference<>(delegate);
    }
}
