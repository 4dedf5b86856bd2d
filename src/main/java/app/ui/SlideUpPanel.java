/*
 * Shows a content view that is pinned to the bottom edge inside a white container painted with a
 * blur drawable, with an optional header at the top. While a listener is set, the panel consumes
 * every touch. A press between the header and the content starts a SlideUpAnimation, which lowers
 * scale to zero so the content slides down, then notifies the listener. onMeasure turns scale into
 * the container's vertical position on each layout pass.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import com.brirolia.mindly.base.CompositeView;

import app.animation.ViewAnimation;

public class SlideUpPanel extends CompositeView
{
	public CompositeView contentView;
    public BlurDrawable shadowRenderer;

    public PanelContent contentContainer;
	public BlurDrawable.ViewProvider source;
    public SlideUpListener listener;
    /**
     * Fraction of the content height shown above the bottom edge; 1 is fully shown and 0 is fully
     * below it.
     */
    public float scale;
    /**
     * Guards against starting a second close animation while one runs.
     */
    public boolean animating;
    public CompositeView headerView;

	public SlideUpPanel(BlurDrawable.ViewProvider source,
                        CompositeView contentView, CompositeView headerView) {
        super(Settings2.context);
		// source must be set before PanelContent is built, because its constructor creates the
		// blur drawable from it.
		this.source = source;

        this.headerView = headerView;
        if (this.headerView != null) {
            addView(this.headerView);
        }
        this.contentView = contentView;
        this.scale = 1;

        contentContainer = new PanelContent(getContext());
        contentContainer.addView(contentView);
        addView(contentContainer);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        if (listener != null) {
            Point p = screenCoordinateToView(new Point((int) event.getRawX(),
                    (int) event.getRawY()));
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Only a press in the gap above the content and below the header (or anywhere
                // above the content when there is no header) starts closing.
                if (p.y < getChildTop(contentContainer) &&
                        (headerView == null || p.y > getChildBottom(headerView))) {
                    if (!animating) {
                        animating = true;
                        ViewAnimation animation = new SlideUpAnimation(SlideUpPanel.this);
                        animation.duration = 0.15f;
                        animation.start(this);
                    }
                }
            }
            // Consume every event while a listener is set
            return true;
        } else
            return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = 1000;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        }
        int heightSize = 1000;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        }
        // Content is measured before its position is set, because the position depends on its
        // measured height.
        measureChild(contentContainer, widthSize, -heightSize);
        // Example: a 1000 px panel with 400 px content is placed at y 600 at scale 1, 800 at scale
        // 0.5 and 1000 at scale 0.
        setChildPosition(contentContainer, 0, (int) (heightSize -
                scale * contentContainer.getMeasuredHeight()));
        if (headerView != null)
            measureChild(headerView, widthSize, -heightSize);
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Setting a listener makes the panel consume touches and enables tap-to-close;
     * SlideUpAnimation clears it after closing.
     */
    public void setDelegate(SlideUpListener l) {
        this.listener = l;
    }

    public interface SlideUpListener {
        void onPanelClosed(SlideUpPanel panel);
    }

    public class PanelContent extends CompositeView {
        public PanelContent(Context context) {
            super(context);
            // Creates the blur drawable on the enclosing panel, not on this container.
            shadowRenderer = new BlurDrawable(context, source);
            // Needed so the view system calls onDraw for this container.
            setWillNotDraw(false);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(0xffffffff);

            CompositeView source = SlideUpPanel.this.source.getView();
            if (source != null) {
                canvas.save();
                // Shifts the blur by the source's top in its parent minus this container's top,
                // e.g. 200 - 600 = -400.
                canvas.translate(0,
                        source.superView().getChildTop(source)
                        - SlideUpPanel.this.getChildTop(this));
                shadowRenderer.draw(canvas);
                canvas.restore();
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = 1000;
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                widthSize = MeasureSpec.getSize(widthMeasureSpec);
            }
            measureChild(contentView, -widthSize, 0);
            // Container height follows the content view's measured height, which the panel's
            // positioning formula relies on.
            setMeasuredDimension(widthSize, contentView.getMeasuredHeight());
        }
    }
}
