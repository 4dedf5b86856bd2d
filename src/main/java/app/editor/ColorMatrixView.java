/*
 * Draws a ColorGrid as rows of filled circles and marks the selected ThemeColor with an outer
 * ring. Touch events pass through handleTouchEvent into a GestureDetector, and a confirmed single
 * tap becomes a row and column. That cell becomes the selection and is reported to a weakly held
 * Delegate. colorGrid must be set before the view draws or takes a tap, and setDelegate must be
 * called before the first tap.
 */
package app.editor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brirolia.mindly.base.CompositeView;

import app.common.Logger2;
import app.model.ColorGrid;
import app.model.ThemeColor;
import app.ui.Settings2;

import java.lang.ref.WeakReference;

public class ColorMatrixView extends CompositeView{

    private static final String LOG_SOURCE_NAME = "ColorMatrixView";

    public static final int DEFAULT_INDEX = 0;

    /**
     * Held weakly so the view does not keep its listener alive; get() returns null once the
     * listener has been collected.
     */
    public WeakReference<Delegate> delegate;
    public ColorGrid colorGrid;
    public ThemeColor selectedColor;
    public GestureDetector gestureDetector;
	public Paint paint;

	public ColorMatrixView() {
		super(Settings2.context);

		// Clears the will-not-draw flag so that onDraw below is called for this view.
		setWillNotDraw(false);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){

			@Override
			public boolean onDown(MotionEvent p) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent p) {
				float x = p.getX();
				float y = p.getY();
				Logger2.buffer.logLine(LOG_SOURCE_NAME, "--onSingleTapConfirmed: single tap at x=" + x + ", y=" + y);
				markGestureDetected();
				handleTapOnCoord((int)x, (int)y);
				return true;
			}
		});
	}

	/**
	 * Cell size is the measured size divided by the grid size, using integer division. For
	 * example, width 600 with 6 columns gives itemW 100, so x=350 lands in col 3. The clamps keep
	 * edge taps in range, so x=605 gives col 6, which becomes col 5. itemW and itemH must be
	 * nonzero, so the view must be at least columns pixels wide and rows pixels high.
	 */
	void handleTapOnCoord(int x, int y) {
		Logger2.buffer.logLine(LOG_SOURCE_NAME, ">>handleTapOnCoord: single tap at x=" + x + ", y=" + y);
		int itemW = this.getMeasuredWidth()/colorGrid.columns;
		int itemH = this.getMeasuredHeight()/colorGrid.rows;
		int col = x/itemW;
		int row = y/itemH;
		row = Math.max(0, Math.min(colorGrid.rows-1, row));
		col = Math.max(0, Math.min(colorGrid.columns-1, col));
		Logger2.buffer.logLine(LOG_SOURCE_NAME, "--handleTapOnCoord: resulting row=" + row + ", col=" + col + " based on itewW=" + itemW + ", itemH=" + itemH);
		setSelectedColor(colorGrid.cellAt(row, col));
		delegate.get().onColorSelected(this.selectedColor);
	}

    public ColorGrid getColorGrid() {
        return this.colorGrid;
    }

    public ThemeColor getSelectedColor() {
        return this.selectedColor;
    }

    // Height needed by the grid's rows
    public int getMinHeight() {
        // With radius r, each row takes 3r plus one extra r. For example, r=25 px and 4 rows give
        // 25 + 300 = 325. Without a grid the result is just r.
        int radius = Settings2.dpToPxScaled(12.5f);
        return colorGrid != null ? radius + colorGrid.rows * 3 * radius : radius;
    }

	@Override
	public boolean handleTouchEvent(MotionEvent p) {
		// Passes on the detector's result, which is true for down events because onDown returns
		// true.
		final boolean retVal = gestureDetector.onTouchEvent(p);
		return retVal;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // Despite their names, leftPadding holds the total horizontal padding and topPadding the
        // total vertical padding.
        int leftPadding = getPaddingLeft() + getPaddingRight();
        int topPadding = getPaddingTop() + getPaddingBottom();
		int radius = Settings2.dpToPxScaled(12.5f);
		// Column centers are spread so the outer circles touch the padding. For example, width
		// 600, no padding, r=25 and 6 columns give (600-50)/5 = 110, so the centers sit at 25,
		// 135, ..., 575.
		float xSpacing = ((getMeasuredWidth() - leftPadding)-(2*radius))/(colorGrid.columns-1.0f);
		// With height 325, 4 rows and r=25, ySpacing is (325+50)/5 = 75 and yOffset is 50, so the
		// row centers sit at 50, 125, 200 and 275.
		float ySpacing = ((getMeasuredHeight() - topPadding)+(2*radius))/(colorGrid.rows+1.0f);
        int xOffset = (int)(radius + getPaddingLeft());
        int yOffset = (int)(ySpacing - radius + getPaddingTop());
		for(int i = 0; i < colorGrid.rows; ++i){
			for(int j = 0; j < colorGrid.columns; ++j){
				ThemeColor color = colorGrid.cellAt(i, j);
				int x = xOffset+(int)((j*xSpacing));
				int y = yOffset+(int)((i*ySpacing));

				// Cells match the selection by name, not by identity. Each later circle paints
				// over the earlier one: a colored circle 3dp wider, then a white one 1dp wider,
				// then the cell itself. This leaves a white gap inside a colored ring.
				if(selectedColor != null && selectedColor.name.equals(color.name)){
					paint.setColor(color.color);
					canvas.drawCircle(x, y, radius + Settings2.dpToPxScaled(3), paint);

					paint.setColor(0xffffffff);
					canvas.drawCircle(x, y, radius + Settings2.dpToPxScaled(1), paint);
				}

				paint.setColor(color.color);
				canvas.drawCircle(x, y, radius, paint);
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the offered size for any mode except UNSPECIFIED and does not consult
		// getMinHeight.
		int w = 1000;	// arbitrary default
		if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED){
			w = MeasureSpec.getSize(widthMeasureSpec);
		}

		int h = 1000;	// arbitrary default
		if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED){
			h = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(w, h);
	}

    /**
     * Keeps the current selection; it is highlighted only if a cell in the new grid has the same
     * name.
     */
    public void setColorGrid(ColorGrid colorGrid) {
        this.colorGrid = colorGrid;
        invalidate();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = new WeakReference<Delegate>(delegate);
    }

    /**
     * Null is allowed and leaves no circle highlighted.
     */
    public void setSelectedColor(ThemeColor selectedColor) {
        this.selectedColor = selectedColor;
        invalidate();
    }

    // ------------------------------------------------------------------------

    public interface Delegate{
        void onColorSelected(ThemeColor selectedColor);
    }
}
