/*
 * Draws one category's icons in a seven-column grid and turns a confirmed single tap into a
 * selection. The cell geometry scales with the measured width: each cell is width*44/320 px, and
 * the cell centres start 33 dp from the top. onDraw, handleTapOnCoord and onMeasure each recompute
 * that geometry the same way, so they must be changed together. A tap marks the icon under it,
 * redraws the grid and reports the icon to the weakly held delegate, whereas setSelectedIcon marks
 * an icon without reporting it. A null icon list counts as zero icons, rows and columns.
 */
package app.editor;

import app.common.ColorPalette;
import app.common.Logger2;
import app.model.IconImage;
import app.ui.Settings2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brirolia.mindly.base.CompositeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Grid of the icons of one category; tapping an icon selects it.
 */
public class IconSelectorView extends CompositeView {

    public interface IconSelectorDelegate {

        void onIconSelected(IconImage icon);
    }


    public static final int NONE_INDEX = 0;

    public IconImage selectedIcon;

    public WeakReference<IconSelectorDelegate> delegate;

    public Paint paint;

    public ArrayList<IconImage> icons;


    public IconSelectorView() {
        super(Settings2.context);

        // Needed so this view group's onDraw is called at all, because the grid is painted there
        // rather than by child views.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.FILL);

        setBackgroundColor(ColorPalette.GRAY_93.color);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // This callback fires only once a double tap has been ruled out, so a selection
                // lands after that short delay.
                var tapX = event.getX();
                var tapY = event.getY();
                Logger2.instance.logError("IconSelectorView", "--onSingleTapConfirmed: single tap at x=" + tapX + ", y=" + tapY);

                markGestureDetected();

                handleTapOnCoord((int) tapX, (int) tapY);

                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector receive the rest of the
                // gesture and report the tap.
                return true;
            }
        });
    }


    public IconImage getSelectedIcon() {
        return selectedIcon;
    }

    public final int iconCount() {
        if (icons == null) return 0;

        return icons.size();
    }

    public final int columnCount() {
        if (icons == null) return 0;

        return 7;
    }

    public final int rowCount() {
        if (icons == null) return 0;

        // Integer division: 10 icons give 11/7 + 1 = 2 rows, and 20 icons give 21/7 + 1 = 4.
        var iconCount = iconCount()+1;
        return ((iconCount / columnCount()) + 1);
    }

    public final int indexOf(int row, int col) {
        // Row-major order, so row 1, column 2 gives index 9.
        return row * columnCount() + col;
    }

    private void handleTapOnCoord(int x, int y) {
        Logger2.instance.logError("IconSelectorView", ">>handleTapOnCoord: single tap at x=" + x + ", y=" + y);

        // locate cell in icon grid
        var width = getMeasuredWidth();
        var scaledSize = width * 44 / 320; // cell size relative to a 320px reference width
        // leftEdge is the x of the first cell centre, chosen so the seven centres sit centred
        // across the view; for a width of 320, scaledSize = 44 and leftEdge = (320 - 6*44)/2 = 28.
        var leftEdge = (width - ((columnCount() - 1) * scaledSize)) / 2;
        var topEdge = Settings2.dpToPxScaled(33);

        // top left anchor point: (left, top)
        var col = (x - (leftEdge - scaledSize/2)) / scaledSize;
        // Subtracting half a cell moves from a cell's centre to its edge, so a tap at x = 60 on a
        // 320 px view gives (60 - 6)/44 = 1, column 1, whose centre is at 72.
        var row = (y - (topEdge - scaledSize/2)) / scaledSize;

        // coord might be outside the defined rows
        row = Math.max(0, Math.min(rowCount()-1, row));
        // Taps beyond the grid clamp to the nearest edge row or column, so they select an edge
        // cell instead of being ignored.
        col = Math.max(0, Math.min(columnCount()-1, col));
        Logger2.instance.logError("IconSelectorView", "--handleTapOnCoord: resulting row="+row+", col="+col);

        var idx = indexOf(row, col);

        // Clamping can still land on an empty cell in the last row, so only an index below
        // iconCount selects; the delegate must be set by then.
        if (idx < iconCount()) {
            var ic = icons.get(indexOf(row, col));
            setSelectedIcon(ic);
            delegate.get().onIconSelected(selectedIcon);
        }
    }

    /**
     * Created in the constructor, and handleTouchEvent forwards every event to it.
     */
    public GestureDetector gestureDetector;

    @Override
    public boolean handleTouchEvent(MotionEvent ev) {
        // let gesture detector decide
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        if (iconCount() > 0) {

            // measure cell size
            var width = getMeasuredWidth();
            var scaledSize = width * 44 / 320;
            var leftEdge = (width - ((columnCount() - 1) * scaledSize)) / 2;
            var topEdge = Settings2.dpToPxScaled(33);

            var r = rowCount();
            for (var irow = 0; irow < r; irow++) {
                for (var icol = 0; icol < columnCount(); icol++) {
                    var idx = indexOf(irow, icol);

                    if (idx < iconCount()) {

                        var ic = icons.get(idx);

                        // (ix, iy) is the cell centre, and both the bitmap and any highlight are
                        // centred on it.
                        var ix = leftEdge + (scaledSize * icol);
                        var iy = topEdge + (scaledSize * irow);
                        var imgWidth = ic.getDefaultBitmap().getWidth();

                        // Selection is matched by symbol rather than by identity, so an IconImage
                        // obtained from another lookup with the same symbol still shows as
                        // selected.
                        if (selectedIcon != null && selectedIcon.symbol.equals(ic.symbol)) {

                            paint.setColor(Color.WHITE);
                            paint.setStyle(Paint.Style.FILL);

                            // The white square is 2 dp wider than the bitmap, leaving a 1 dp
                            // border on each side, and it is drawn before the bitmap.
                            var borderLeft = ix - (imgWidth + Settings2.dpToPxScaled(2)) / 2;
                            var borderTop = iy - (imgWidth + Settings2.dpToPxScaled(2)) / 2;
                            var borderRight = ix + (imgWidth + Settings2.dpToPxScaled(2)) / 2;
                            var borderBottom = iy + (imgWidth + Settings2.dpToPxScaled(2)) / 2;
                            c.drawRect(borderLeft, borderTop, borderRight, borderBottom, paint);
                        }

                        // draw icon over (!) white rect
                        c.drawBitmap(ic.getDefaultBitmap(), ix - imgWidth / 2, iy - imgWidth / 2, paint);
                    }
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        var viewWidth = 1000;
        var widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        }

        var viewHeight = 1000;
        var heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.UNSPECIFIED) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        var top = Settings2.dpToPxScaled(33);
        var scaledSize = viewWidth * 44 / 320;

        // The height spec is overridden: the height is 33 dp plus one cell per row, so a width of
        // 320 with 2 rows gives 33 dp + 88 px, which the enclosing ScrollView can scroll.
        viewHeight = top + scaledSize * rowCount();

        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setDelegate(IconSelectorDelegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    public void setIcons(ArrayList<IconImage> icons) {
        Logger2.instance.logError("IconSelectorView", ">>setIcons: " + icons);

        // The list is kept by reference, not copied; invalidate only schedules a redraw, so a
        // changed row count needs a layout pass before the view's height follows.
        this.icons = icons;
        invalidate();
    }

    public void setSelectedIcon(IconImage icon) {
        selectedIcon = icon;
        invalidate();
    }
}
