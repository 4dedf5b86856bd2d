/*
 * Small square tap target showing a plus icon in ADDER state or a dock icon in DOCK state, using a
 * highlighted dock icon when focused. Touch events go to a gesture detector that reports single
 * taps to a weakly held delegate. setState and setFocus redraw the icon through updateBackground
 * only when their value changes.
 */
package com.brirolia.mindly.base;

import app.model.Idea;
import app.common.Logger2;
import app.ui.SvgIcon;
import app.ui.Settings2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class IdeaAdderView extends CompositeView {
    public View iconView;
    public enum IdeaAdderState {
        ADDER("ADDER"),
        DOCK("DOCK");

        public String s;
        IdeaAdderState(String s) {
            this.s = s;
        }

        @Override
        public String toString() {
            return s;
        }

    }
    public Idea ideaAdderHelper;
    /**
     * Starts null, so the constructor's updateBackground sets no icon until setState is called.
     */
    public IdeaAdderState state;

    public interface IdeaAdderListener {

        void onAdderTapped(IdeaAdderView v);
    }

    /**
     * 32dp on phones and 44dp on tablets, used for both width and height in onMeasure.
     */
    public final int size = Settings2.dpToPxScaled(Settings2.isTablet() ? 44 :32);

    public Drawable adderDrawable;
    public Drawable dockDrawable;
    public Drawable activeDockDrawable;
    public WeakReference<IdeaAdderListener> delegate;
    public boolean focused;

    public GestureDetector gestureDetector;

    public void setState(IdeaAdderState state)
    {
        if (this.state != state)
        {
            this.state = state;
            updateBackground();
        }
    }

    public void setFocus(boolean focus)
    {
        if (this.focused != focus)
        {
            this.focused = focus;
            updateBackground();
        }
    }

    public final void updateBackground()
    {
        if (this.state == IdeaAdderState.ADDER)
        {
            iconView.setBackground(adderDrawable);
        }
        else
        if (this.state == IdeaAdderState.DOCK)
        {
            iconView.setBackground(this.focused ? activeDockDrawable : dockDrawable);
        }
    }

    public IdeaAdderView(Context context) {
        super(context);
        adderDrawable = SvgIcon.PLUS_ICON.getDrawable();
        dockDrawable = SvgIcon.SMALL_DOCK.getDrawable();
        activeDockDrawable = SvgIcon.SMALL_DOCK_ACTIVE.getDrawable();

        iconView = new View(getContext());
        addView(iconView);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            // Returning true from onDown keeps the detector receiving the gesture, so it can
            // report the tap.
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Logger2.buffer.logError("IdeaAdderView", "Got single tap");
                // Taps are dropped when no delegate is set or it has been collected.
                if (delegate != null && delegate.get() != null) {
                    IdeaAdderView.this.markGestureDetected();
                    delegate.get().onAdderTapped(IdeaAdderView.this);
                }
                return true;
            }
        });

        updateBackground();
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = size;
        int h = size;
        // The icon is sized from the plus drawable in both states, so the dock icons take that
        // same size.
        measureChild(iconView, adderDrawable.getIntrinsicWidth(), adderDrawable.getIntrinsicHeight());
        setChildCenter(iconView, w / 2, h / 2);

        setMeasuredDimension(w, h);
    }

    public void setDelegate(IdeaAdderListener delegate) {
        this.delegate = new WeakReference<>(delegate);
    }
}
