/*
 * Shows a copy-paste area that holds a private drag copy of a dropped idea view, scaled to fit its
 * icon. Each time a view is docked, a new long-tap drag detector replaces the old one. On a long
 * tap it makes a further copy, adds it to the docked view's parent at the dock's screen centre and
 * hands it to the IdeaGestureListener, then passes on moves, cancel and release.
 */
package app.animation;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.common.Logger2;
import app.ui.Settings2;
import app.ui.SvgIcon;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.base.IdeaView;

import java.lang.ref.WeakReference;

public class DockAreaView extends CompositeView
{
    public static final int DEFAULT_FLAG = 0;

    public WeakReference<IdeaGestureListener> dragDelegate;

    public ImageView dockIcon;
    public IdeaView dockedView;

    public LongTapDragDetector gestureDetector;

    public DockAreaView(Context context)
    {
        super(context);

        dockIcon = new ImageView(getContext());
        dockIcon.setImageDrawable(SvgIcon.COPY_PASTE_AREA.getDrawable());
        addView(dockIcon);
    }

    /**
     * The view is measured without constraints, and the scale makes its height 1.15 times the icon
     * height; for example, icon 80 and view 160 give 0.575.
     */
    public float computeScale(IdeaView ideaView)
    {
        ideaView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        float preferredSize = ideaView.getMeasuredHeight();
        if (preferredSize<0)
        {
            Logger2.logError("DockAreaView", "This should not happen - view measurement failed");
            preferredSize = 80;
        }
        return dockIcon.getMeasuredHeight()*1.15f/preferredSize;
    }

    public void takeIdeaViewInside(IdeaView newIdeaView)
    {
        Logger2.Companion.log("DockAreaView", ">>takeIdeaViewInside: "+newIdeaView+" currently mIdeaView="+(dockedView !=null));

        if (dockedView !=null)
            dockedView.removeFromSuperview();

        // The dock keeps a copy rather than the view it was given, so the original can go on being
        // used elsewhere; passing null just empties the dock.
        dockedView = newIdeaView==null ? null : newIdeaView.createDragCopy();

        // The old detector's delegate is cleared so that a gesture still running on it no longer
        // reaches this dock.
        if (gestureDetector !=null)
            gestureDetector.delegate = null;
        gestureDetector = null;

        if (dockedView !=null)
        {
            addView(dockedView);
            dockedView.setScale(computeScale(dockedView));

            // The detector is built with 10 dp (scaled) as its only argument.
            gestureDetector = new LongTapDragDetector(Settings2.dpToPxScaled(10));
            gestureDetector.delegate = new LongTapDragDetector.LongTapDelegate()
            {
                @Override
                public CompositeView findTarget()
                {
                    // Runs when the long tap is recognised; it returns the view to drag, or null
                    // to refuse the drag. It needs setDragDelegate to have been called first.
                    markGestureDetected();

                    if (!dragDelegate.get().canStartDrag())
                        return null;

                    final Point pointInMainView = screenCenterLocation();

                    // A fresh copy is dragged, so the docked copy stays in the dock and can be
                    // pasted again.
                    IdeaView ideaViewToDrag = dockedView.createDragCopy();

                    // The copy is measured to exactly the docked size and given the same scale, so
                    // it appears in place of the docked view.
                    ideaViewToDrag.measure(MeasureSpec.makeMeasureSpec(dockedView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dockedView.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    dockedView.superView().addView(ideaViewToDrag);
                    ideaViewToDrag.setScale(dockedView.getScaleX());
                    ideaViewToDrag.setCenterLocation(pointInMainView);

                    dragDelegate.get().onDropOnto(ideaViewToDrag, pointInMainView);
                    return ideaViewToDrag;
                }

                @Override
                public void onDragCancel(Point position)
                {
                    Logger2.Companion.log("DockAreaView", ">>dragGestureCancel");
                    if (dragDelegate !=null)
                        dragDelegate.get().onDragEnd(position);
                }

                @Override
                public void onDragMove(Point position)
                {
                    if (dragDelegate !=null)
                        dragDelegate.get().onDragMove(position);
                }

                @Override
                public void onDragRelease(Point position)
                {
                    Logger2.Companion.log("DockAreaView", ">>dragGestureDone");
                    // A release ends with onDragEndedInDock, whereas a cancel goes to onDragEnd.
                    if (dragDelegate !=null)
                        dragDelegate.get().onDragEndedInDock(position);
                }
            };
            requestLayout();
        }
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event)
    {
        Logger2.Companion.log("DockAreaView", ">>handleTouchEvent for DockAreaView");
        // With nothing docked there is no detector, and touches are not consumed.
        return gestureDetector ==null ? false : gestureDetector.handleTouchEvent(event);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 1000 : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? 1000 : MeasureSpec.getSize(heightMeasureSpec);

        for (int i=0; i<getChildCount(); i++)
            measureChild(getChildAt(i), -width, 0);

        int minDimension = 2*Settings2.getHeaderHeight();
        // The width works out to minDimension, and the height to minDimension plus icon height
        // minus icon width; with a square icon and a header height of 48 this gives 96 by 96.
        int measureWidth = dockIcon.getMeasuredWidth()+minDimension-dockIcon.getMeasuredWidth();
        int measureHeight = dockIcon.getMeasuredHeight()+minDimension-dockIcon.getMeasuredWidth();

        setMeasuredDimension(measureWidth, measureHeight);
        setChildCenter(dockIcon, pointInCenter());

        if (dockedView !=null)
        {
            // The docked copy is rescaled on every measure so it keeps up with the icon's current
            // size.
            dockedView.setScale(computeScale(dockedView));
            setChildCenter(dockedView, pointInCenter());
        }
    }

    public void setDragDelegate(IdeaGestureListener dragDelegate)
    {
        this.dragDelegate = new WeakReference<>(dragDelegate);
    }
}
