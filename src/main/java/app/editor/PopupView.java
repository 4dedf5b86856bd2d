/*
 * Positions and draws a popup box around one child view. On tablets, onMeasure caps the child to
 * the available size minus an arrowSize margin per side. updateWithConstraints then picks the side
 * of popupRect with the most room and computes the box's top-left (optimalX, optimalY) and the
 * arrow tip, which onDraw and handleTouchEvent both read. onDraw dims the whole view, draws the
 * arrow and clips to the rounded content box, and a press outside that box calls dismiss. Without
 * a popupRect the box is centred, and on phones the child simply fills the measured size.
 */
package app.editor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.brirolia.mindly.base.CompositeView;

import app.common.Logger2;
import app.ui.Settings2;

//
//  Popup container. On tablets it dims the background, points an arrow at the popup rect
//  and clips its content to a rounded rectangle.
//
public class PopupView extends CompositeView {

    private static final String TAG = "PopupView";

    public enum ArrowSide {LEFT, RIGHT, TOP, BOTTOM, FIXED}

    /**
     * Content size plus an arrowSize margin on every side; the arrow is drawn inside this margin.
     */
    public Point ourSize;
    public ArrowSide arrowSide;
    public int contentWidth;
    public int contentHeight;
    /**
     * Top-left of the ourSize box in this view's coordinates; the child is placed arrowSize
     * further in on both axes.
     */
    public int optimalX;
    public int optimalY;
    
    public Rect popupRect;                                              // Rect on screen that the popup points at.

    /**
     * Arrow tip relative to the box's top-left, so it lies on the box edge that faces popupRect.
     */
    public int arrowX;
    public int arrowY;
    public int arrowSize;

    /**
     * Shared by the dim layer, the arrow and the clip outline; onDraw sets the colour again on
     * each tablet draw.
     */
    public Path arrowPath;
    public Paint arrowPaint;
    /**
     * Raised by the constructor, by setPopupRect and by content size changes; while it is set,
     * onMeasure reruns updateWithConstraints.
     */
    public boolean needsLayout;

    public final int clamp(int val, int lower, int upper) {
        return Math.min(upper, Math.max(lower, val));
    }

    public final boolean fitsWithin(Point size, int width, int height) {
        return size.x <= width && size.y <= height;
    }

    /**
     * Places a span of length wT inside [a, b] so that point p sits at the same fraction of the
     * span as it does of the range, then clamps the span to stay inside. Example: a=0, b=1000,
     * p=250, wT=200 gives fraction 0.25 and raw 250-50=200, which stays 200 after clamping to [0,
     * 800].
     */
    public final int nicePlacement(int a, int b, int p, int wT) {
        Logger2.buffer.write(TAG, ">>nicePlacement: a=" + a + " b=" + b + " p=" + p + " wT=" + wT);
        float percentage = (p - a) / ((float) (b - a));
        float result = p - (wT * percentage);
        Logger2.buffer.write(TAG, "--nicePlacement: percentage=" + percentage + " raw result=" + result);
        return clamp((int) result, a, b - wT);
    }

    public PopupView() {
        super(Settings2.context);
        this.setWillNotDraw(false);

        arrowSize = Settings2.dpToPxScaled(12);
        needsLayout = true;

        arrowPath = new Path();
        arrowPaint = new Paint();
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setColor(Color.RED);
        arrowPaint.setAntiAlias(true);
    }


    public void setPopupRect(Rect rect) {

        // An equal rect returns before needsLayout is raised, so repeated calls with the same rect
        // don't force a new placement.
        if (popupRect != null && popupRect.equals(rect))
            return;

        // The rect is copied, so later changes to the caller's Rect don't move the popup.
        Logger2.buffer.write(TAG,">>setPopupRect: rect=" + rect);

        // Set up the popup rect...
        popupRect = new Rect(rect);
        needsLayout = true;
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {

        Logger2.buffer.write(TAG,">>handleTouchEvent for PopupView");

        // On tablets, a press outside the content box, inset by arrowSize from (optimalX, optimalY),
        // calls dismiss. Raw coordinates are screen-based, so the box corner is converted to screen
        // coordinates first.
        if (Settings2.isTablet()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                float touchX = event.getRawX();
                float touchY = event.getRawY();

                Point topLeft = viewCoordinateToScreen(optimalX + arrowSize, optimalY + arrowSize);

                Rect r = new Rect(topLeft.x, topLeft.y,
                        topLeft.x + contentWidth,
                        topLeft.y + contentHeight);

                if (!r.contains((int) touchX, (int) touchY)) {
                    dismiss();
                }
            }
        }
        return true;
    }

    @Override
    public void onDraw ( Canvas canvas )
    {
        super.onDraw(canvas);

        // On phones nothing beyond the base drawing happens: no dimming, arrow or clip.
        if (!Settings2.isTablet())
            return;


        // Fill the entire background with a translucent black...
        arrowPaint.setColor(Color.argb(50, 0, 0, 0));
        canvas.drawRect(0,0, getMeasuredWidth(), getMeasuredHeight(), arrowPaint);
        arrowPaint.setColor(Color.WHITE);

        // Arrow coordinates are box-relative, so the canvas is shifted to the box's top-left and
        // shifted back before the clip rect, which uses view coordinates.
        canvas.translate(optimalX, optimalY);
        int offset;
        int cornerRadius;

        offset = arrowSize;

        if ( arrowSide != ArrowSide.FIXED ) {
            // Draw an arrow...

            arrowPath.reset();
            // The tip sits at (arrowX, arrowY) and the two base corners lie offset toward the
            // content, so the base runs along the content edge. For LEFT the tip is at ourSize.x
            // and the base at contentWidth + arrowSize, which is the content's right edge.
            arrowPath.moveTo(arrowX, arrowY);

            if (arrowSide == ArrowSide.LEFT) {
                arrowPath.lineTo(arrowX - offset, arrowY - offset);
                arrowPath.lineTo(arrowX - offset, arrowY + offset);
            } else if (arrowSide == ArrowSide.RIGHT) {
                arrowPath.lineTo(arrowX + offset, arrowY - offset);
                arrowPath.lineTo(arrowX + offset, arrowY + offset);
            } else if (arrowSide == ArrowSide.TOP) {
                arrowPath.lineTo(arrowX - offset, arrowY - offset);
                arrowPath.lineTo(arrowX + offset, arrowY - offset);
            } else if (arrowSide == ArrowSide.BOTTOM) {
                arrowPath.lineTo(arrowX - offset, arrowY + offset);
                arrowPath.lineTo(arrowX + offset, arrowY + offset);
            }

            arrowPath.close();

            canvas.drawPath(arrowPath, arrowPaint);
        }
        canvas.translate(-optimalX, -optimalY);

        //
        // Clip the content to stay inside a rounded rectangle...
        //
        arrowPath.reset();

        RectF rect = new RectF(optimalX + offset,
                optimalY + offset,
                optimalX + contentWidth + offset,
                optimalY + contentHeight + offset);

        cornerRadius = Settings2.dpToPxScaled(10);

        float[] radii = { cornerRadius,cornerRadius,
                cornerRadius,cornerRadius,
                cornerRadius,cornerRadius,
                cornerRadius,cornerRadius };

        arrowPath.addRoundRect(rect, radii, Path.Direction.CW);

        // The clip is set last, so only drawing done on this canvas afterwards is confined to the
        // rounded content box; the dim layer and arrow are already drawn outside it.
        canvas.clipPath(arrowPath);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = 1000;
        int heightSize = 1000;

        // Mode 0 is MeasureSpec.UNSPECIFIED, and in that case 1000 px is used as the size.
        if (MeasureSpec.getMode(widthMeasureSpec) != 0) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (MeasureSpec.getMode(heightMeasureSpec) != 0) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        }

        if (Settings2.isTablet()) {
            // An arrowSize margin is reserved on each side, with at least 1 px left for the
            // content.
            int maxPopup  = Math.max(1,widthSize - (2 * arrowSize));
            int maxPopupH = Math.max(1,heightSize - (2 * arrowSize));

            CompositeView child = (CompositeView) getChildAt(0);
            measureChild(child, -maxPopup, -maxPopupH);

            int w = Math.min(maxPopup, child.getMeasuredWidth() );
            int h = Math.min(maxPopupH, child.getMeasuredHeight());

            // A change in content size also forces a new placement, since ourSize and the arrow
            // position depend on it.
            if (contentHeight != h || contentWidth != w) {
                needsLayout = true;
            }

            if (needsLayout) {

                updateWithConstraints(w, h, widthSize, heightSize);
            }

            setChildPosition(child, optimalX + arrowSize, optimalY + arrowSize);
        } else {
            CompositeView child = (CompositeView) getChildAt(0);
            measureChild(child, widthSize, heightSize);
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    void updateWithConstraints(int w, int h, int width, int height) {

        Logger2.buffer.write(TAG, ">>updateWithConstraints: w=" + width + " h=" + height + " popupRect=" + popupRect + " contentSize=" + new Point(w, h));

        contentWidth = w;
        contentHeight = h;

        ourSize = new Point(contentWidth + 2 * arrowSize, contentHeight + 2 * arrowSize);

        // Find the best place to put the popup...
        arrowSide = ArrowSide.FIXED;

        if (popupRect != null) {

            // Each side scores the free room beyond popupRect on that side, limited by the full
            // other dimension, and ourSize must also fit there; the strict > keeps the earlier of
            // LEFT, RIGHT, TOP, BOTTOM on ties. Example: a 1200x800 view, popupRect left 100, top
            // 200, right 300, bottom 260 and ourSize 424x324. LEFT scores 100 but fails to fit,
            // RIGHT scores 800 and fits, and TOP (200) and BOTTOM (540) don't beat 800, so RIGHT
            // wins.
            int bestSquare = 0;
            int square = Math.min(popupRect.left, height);

            if (square > bestSquare && fitsWithin(ourSize, square, height)) {
                arrowSide = ArrowSide.LEFT;
                bestSquare = square;
            }
            square = Math.min(width - popupRect.right, height);

            if (square > bestSquare && fitsWithin(ourSize, width - popupRect.right, height)) {
                arrowSide = ArrowSide.RIGHT;
                bestSquare = square;
            }
            square = Math.min(width, popupRect.top);

            if (square > bestSquare && fitsWithin(ourSize, width, popupRect.top)) {
                arrowSide = ArrowSide.TOP;
                bestSquare = square;
            }
            square = Math.min(width, height - popupRect.bottom);

            if (square > bestSquare && fitsWithin(ourSize, width, height - popupRect.bottom)) {
                arrowSide = ArrowSide.BOTTOM;
                bestSquare = square;
            }

            Logger2.buffer.write(TAG, "--updateWithConstraints: loc=" + arrowSide.name() + " square=" + bestSquare);
        }

        if (arrowSide == ArrowSide.LEFT) {
            optimalX = popupRect.left - ourSize.x;
            optimalY = nicePlacement(0, height, popupRect.centerY(), ourSize.y);

            arrowX = ourSize.x;
            arrowY = popupRect.centerY() - optimalY;
            arrowY = clamp(arrowY, arrowSize * 2, ourSize.y - arrowSize * 2);         // Stay within the radius
        }
        else if (arrowSide == ArrowSide.RIGHT) {
            // Continuing that example: optimalX = 300 and nicePlacement(0, 800, 230, 324) gives
            // 136. The tip then lands 230 - 136 = 94 px down the box, inside the clamp range [24,
            // 300] for an arrowSize of 12.
            optimalX = popupRect.right;
            optimalY = nicePlacement(0, height,popupRect.centerY(), ourSize.y);

            arrowX = 0;
            arrowY = popupRect.centerY() - optimalY;
            arrowY = clamp(arrowY, arrowSize * 2, ourSize.y - arrowSize * 2);
        }
        else if (arrowSide == ArrowSide.TOP) {
            optimalX = nicePlacement(0, width, popupRect.centerX(), ourSize.x);
            optimalY = popupRect.top - ourSize.y;

            arrowX = popupRect.centerX() - optimalX;
            // Keeping the tip two arrowSize from each end keeps the arrow base at least arrowSize
            // from either end of the box edge.
            arrowX = clamp(arrowX, arrowSize * 2, ourSize.x - arrowSize * 2);
            arrowY = ourSize.y;
        }
        else if (arrowSide == ArrowSide.BOTTOM) {
            optimalX = nicePlacement(0,width, popupRect.centerX(), ourSize.x);
            optimalY = popupRect.bottom;

            arrowX = popupRect.centerX() - optimalX;
            arrowX = clamp(arrowX, arrowSize * 2, ourSize.x - arrowSize * 2);
            arrowY = 0;
        }
        else {
            // Center...
            optimalX = (width - ourSize.x) / 2;
            optimalY = (height - ourSize.y) / 2;

            arrowX = 0;
            arrowY = 0;
        }

        Logger2.buffer.write(TAG,"<<updateWithConstraints: optimalX=" + optimalX + " +mOptimalY=" + optimalY + " ourSize=" + ourSize);

        invalidate();
    }

    public void dismiss() {

    }
}
