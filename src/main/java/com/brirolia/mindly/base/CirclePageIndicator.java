/*
 * Draws one circle per adapter page in a horizontal row centred in the view, filling the circle at
 * currentPage with fillPaint and the others with pagePaint. setViewPager has to come first,
 * because it makes the indicator the pager's page listener and getPageCount reaches the adapter
 * through it. That count is read again at every measure and draw, and it is zero while no pager or
 * adapter is set.
 */
package com.brirolia.mindly.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of its ViewPager, the current page's dot filled. The pager's page
 * events are passed on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * Dot radius in pixels, used for both dot size and spacing, so setRadius remeasures as well as
     * redraws.
     */
    private float radius = 3;

    public CirclePageIndicator(Context context) {
        super(context);
        pagePaint.setColor(0xFFC6CCD8);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Seeded from the pager because onPageSelected reports only later selections;
        // requestLayout follows since the new adapter's page count sets the width.
        currentPage = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getPageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Only selection redraws, so the filled dot jumps when the page is selected rather than
        // following the swipe.
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /** Dot centres are three radii apart. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // For 4 pages at radius 3 the dots need 3 gaps of 9 plus one diameter of 6, which is 33
        // pixels, and with no pages they need 0. resolveSize then lets an exact or tighter parent
        // size win.
        int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(count == 0 ? 0 : (count - 1) * 3 * radius + 2 * radius);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        float rowWidth = count == 0 ? 0 : (count - 1) * 3 * radius + 2 * radius;
        // left is the first dot's centre: the row is centred in the padded width and then moved in
        // by one radius. In a 53-pixel view without padding, the 33-pixel row starts at 10, so the
        // centres fall at 13, 22, 31 and 40.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // A currentPage outside 0 to count-1 fills no dot.
            canvas.drawCircle(left + i * 3 * radius, centerY, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }
}
