/*
 * Lays children out at absolute pixel offsets that each child carries in its CompositeLayoutParams
 * (left, top), measuring every child with an "at most" bound of this view's own size and placing
 * it at those offsets. Coordinate helpers convert between this view, its parent and the screen,
 * and the anchor setters (center, corners, edges) turn a point into left/top using the child's
 * measured size, so children must be measured before they are positioned. Touch handling lets a
 * view claim a gesture with markGestureDetected; the claim climbs the chain of CompositeView
 * ancestors, each of which cancels its own handling. Activation cascades from a view to its
 * CompositeView and Activatable children, and is applied to children as they are added or removed.
 */
package com.brirolia.mindly.base;

import app.animation.Activatable;
import app.common.Logger2;
import app.ui.Settings2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

public class CompositeView extends ViewGroup implements Activatable {
	private static String TAG = "CompositeView";
	/**
	 * Value computed by handleTouchEvent in dispatchTouchEvent and later returned by onTouchEvent;
	 * forced to false once a descendant has claimed the gesture.
	 */
	private boolean mHandleTouchEventResult = false;
	/**
	 * Set when some descendant claims the current gesture, cleared on each ACTION_DOWN.
	 */
	private boolean mChildGestureDetected = false;
	/**
	 * Set by markGestureDetected; onInterceptTouchEvent returns it, so once true the rest of the
	 * gesture is taken away from children.
	 */
	private boolean mOwnGestureDetected = false;
	/**
	 * Whether activate() has run without a later deactivate(); children added while true are
	 * activated at once.
	 */
	private boolean mActivated = false;
	
    /**
     * Every child must carry these params, since the accessors and onLayout cast to this type;
     * left and top are offsets in this view's coordinates.
     */
    public static class CompositeLayoutParams extends ViewGroup.LayoutParams {
        public CompositeLayoutParams(LayoutParams source) {
			super(source);
		}

		public int left;
        public int top;
    }
    
    public CompositeView(Context context) {
        super(context);
    }

    public CompositeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompositeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ========= Activatable methods ==========
    @Override public void onActivate() { }
    @Override public void onDeactivate() { }

    // ========= Helper methods ===========
    // Negative directive means "at most", zero means unspecified, positive means exactly
    @SuppressWarnings("SuspiciousNameCombination")
	public static int directiveToSpec(int directive) {
    	// Examples: -200 gives AT_MOST 200, 150 gives EXACTLY 150, 0 gives UNSPECIFIED with size
    	// 0.
    	int spec = MeasureSpec.EXACTLY;
    	if (directive < 0) { spec = MeasureSpec.AT_MOST; directive = -directive; }
    	if (directive == 0) return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    	else return MeasureSpec.makeMeasureSpec(directive, spec);
    }
    
    // ========= Accessors ===========

    public Point viewCoordinateToScreen(Point pt) {
        // Adds this view's screen origin to a local point; a view whose origin is at (100,50) maps
        // (10,20) to (110,70).
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new Point(pt.x+location[0], pt.y+location[1]);
    }

    public Point viewCoordinateToScreen(int x, int y) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new Point(x+location[0], y+location[1]);
    }
    
    public Point centerLocationInView(CompositeView destinationView) {
        // Goes through screen space, so this view and destinationView need not share a parent.
        return destinationView.screenCoordinateToView(screenCenterLocation());
    }

    /**
     * Inverse of viewCoordinateToScreen: subtracts this view's screen origin.
     */
    public Point screenCoordinateToView(Point pt) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new Point(pt.x-location[0], pt.y-location[1]);
    }
    
    public Point pointInCenter() {
        // Center in this view's own coordinates, unlike getOwnCenter, which is in the parent's
        // coordinates.
        return new Point(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
    }
    
	public Point getOwnCenter() {
		// Reads this view's own params, so it throws ClassCastException unless the view sits in a
		// CompositeView.
		CompositeLayoutParams lp = (CompositeLayoutParams)getLayoutParams();
		return new Point(lp.left+getMeasuredWidth()/2,lp.top+getMeasuredHeight()/2);
	}
    
    public int getOwnXCenter() {
		CompositeLayoutParams lp = (CompositeLayoutParams)getLayoutParams();
		return lp.left+getMeasuredWidth()/2;
	}

    public int getOwnCenterY() {
		CompositeLayoutParams lp = (CompositeLayoutParams)getLayoutParams();
		return lp.top+getMeasuredHeight()/2;
	}
    
    public int getOwnYCenter() {
		CompositeLayoutParams lp = (CompositeLayoutParams)getLayoutParams();
		return lp.top+getMeasuredHeight()/2;
	}
    
	public void setOwnXCenter(int x) {
		CompositeLayoutParams lp = (CompositeLayoutParams)getLayoutParams();
		// Only updates the params, using the current measured width (width 80 and x 200 give left
		// 160); the view moves at the parent's next layout pass.
		lp.left = x-getMeasuredWidth()/2;
	}

	public void setOwnYCenter(int y) {
		CompositeLayoutParams lp = (CompositeLayoutParams)getLayoutParams();
		lp.top = y-getMeasuredHeight()/2;
	}
	
    // ========= Child Bounds Methods ===========
	public int getChildBottom(View child) {
		// Child bounds come from params plus measured size, so they reflect positions set by the
		// setters even before onLayout has run.
		CompositeLayoutParams lp = (CompositeLayoutParams)child.getLayoutParams();
		return lp.top+child.getMeasuredHeight();
	}
	
	public int getChildCenterX(View child) {
		CompositeLayoutParams lp = (CompositeLayoutParams)child.getLayoutParams();
		return lp.left+child.getMeasuredWidth()/2;
	}
	
	public int getChildCenterY(View child) {
		CompositeLayoutParams lp = (CompositeLayoutParams)child.getLayoutParams();
		return lp.top+child.getMeasuredHeight()/2;
	}
	
	/**
	 * Fills the caller's Rect instead of allocating one, with right and bottom exclusive in the
	 * usual Rect way.
	 */
	public void getChildDisplayRect(View child,Rect r) {
		CompositeLayoutParams lp = (CompositeLayoutParams)child.getLayoutParams();
		r.left = lp.left;
		r.top = lp.top;
		r.right = lp.left+child.getMeasuredWidth();
		r.bottom = lp.top+child.getMeasuredHeight();
	}
	
	public int getChildLeft(View child) {
		CompositeLayoutParams lp = (CompositeLayoutParams)child.getLayoutParams();
		return lp.left;
	}
	
	public int getChildRight(View child) {
		CompositeLayoutParams lp = (CompositeLayoutParams)child.getLayoutParams();
		return lp.left+child.getMeasuredWidth();
	}
	
	/**
	 * Child offsets within this view plus this view's screen origin plus half the child's measured
	 * size.
	 */
	public Point getChildScreenCenterLocation(View child) {
        int[] location = new int[2];
        getLocationOnScreen(location);
		CompositeLayoutParams lp = (CompositeLayoutParams)child.getLayoutParams();
		int x = lp.left + location[0] + child.getMeasuredWidth()/2;
		int y = lp.top + location[1] + child.getMeasuredHeight()/2;
		return new Point(x,y);
	}
	
	public int getChildTop(View child) {
		CompositeLayoutParams lp = (CompositeLayoutParams)child.getLayoutParams();
		return lp.top;
	}
	
	/**
	 * Both INVISIBLE and GONE count as hidden.
	 */
	public boolean isHidden() { return getVisibility() != View.VISIBLE; }
	
	public boolean isChildHidden(View v) { return v.getVisibility() != View.VISIBLE; }

	// ========= Measure Methods =============
    
    @Override
    public void measureChild(View v, int w, int h) {
    	// Unlike ViewGroup.measureChild, w and h here are directives in the form directiveToSpec
    	// takes, not MeasureSpecs.
    	v.measure(directiveToSpec(w), directiveToSpec(h));
    }

	@Override
	public void addView(View v) {
	    // Any earlier params are replaced; since checkLayoutParams rejects the default ones, the
	    // ViewGroup add path turns them into CompositeLayoutParams through generateLayoutParams,
	    // so the child starts at offset (0,0).
	    v.setLayoutParams(generateDefaultLayoutParams());
	    super.addView(v);
	    // Activation happens after the view is attached, and only if this view is already active.
	    activateChild(v);
	}
	
    @Override
    public void addView(View v, int i) {
        v.setLayoutParams(generateDefaultLayoutParams());
        super.addView(v, i);
        activateChild(v);
    }
    
    /**
     * Same as addView(View, int), but without requesting a layout, so it can be used while a
     * layout pass is running.
     */
    public void addViewInLayout(View v, int i) {
        v.setLayoutParams(generateDefaultLayoutParams());
        super.addViewInLayout(v, i, v.getLayoutParams());
        activateChild(v);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// 1000 is used for any dimension whose spec is UNSPECIFIED.
    	int w = 1000, h = 1000;
    	
		if (MeasureSpec.getMode(widthMeasureSpec)!=MeasureSpec.UNSPECIFIED)
    		w = MeasureSpec.getSize(widthMeasureSpec);

		if (MeasureSpec.getMode(heightMeasureSpec)!=MeasureSpec.UNSPECIFIED)
    		h = MeasureSpec.getSize(heightMeasureSpec);

		// Give all children an "at most" size
		int count = getChildCount();
		for (int i=0; i<count; i++) {
		    View child = getChildAt(i);
		    // Negative directives mean AT_MOST, so for a 720x1280 spec each child, including GONE
		    // ones, is measured with at most 720x1280.
		    measureChild(child,-w,-h);
	    }	
		
        // This view takes the whole given size whatever its children measured.
        setMeasuredDimension(w, h);
	}

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        for (int i = 0; i<count; i++) {
        	View child = getChildAt(i);
    		CompositeLayoutParams lp = (CompositeLayoutParams)child.getLayoutParams();
            // The arguments are ignored; positions come only from each child's params and measured
            // size.
            child.layout(lp.left,lp.top,lp.left+child.getMeasuredWidth(),lp.top+child.getMeasuredHeight());
        }
    }
    
    
    // ======== Layout Functions =============
    
    public void setBottomLeftPosition(View v, int x, int y) {
    	// Each anchor setter reads measured size and only writes params; for example, height 40
    	// and y 300 put the top at 260 here.
    	CompositeLayoutParams lp = (CompositeLayoutParams)v.getLayoutParams();
    	lp.left = x;
    	lp.top = y-v.getMeasuredHeight();
    }
    
    public void setBottomRightPosition(View v, int x, int y) {
    	CompositeLayoutParams lp = (CompositeLayoutParams)v.getLayoutParams();
    	lp.left = x-v.getMeasuredWidth();
    	lp.top = y-v.getMeasuredHeight();
    }
    
    /**
     * pt is in screen coordinates and is converted by subtracting the parent's screen origin; with
     * the parent at (0,100), a 50x50 view and pt (200,300), left becomes 175 and top becomes 175.
     */
    public void setCenterLocation(Point pt) {
    	int[] location = new int[2];
    	ViewParent parent = getParent();
    	if (parent instanceof CompositeView) {
    		CompositeView parentCV = (CompositeView)parent;
            parentCV.getLocationOnScreen(location);
    		CompositeLayoutParams lp = (CompositeLayoutParams)getLayoutParams();
			lp.left = pt.x-getMeasuredWidth()/2-location[0];
			lp.top = pt.y-getMeasuredHeight()/2-location[1];
			// Unlike the child setters, this one asks the parent for a layout pass so the move
			// shows up.
			parentCV.requestLayout();
    	}
    	else {
    		// Here nothing is moved; only a warning is logged.
    		Logger2.logWarning(TAG,"WARNING: Settings center location only supported if view is child of CompositeView");
    	}
    	
    }
    
    public void setChildCenter(View v, int x, int y) {
    	CompositeLayoutParams lp = (CompositeLayoutParams)v.getLayoutParams();
		lp.left = x-v.getMeasuredWidth()/2;
		lp.top = y-v.getMeasuredHeight()/2;
    }
    
    public void setChildCenter(View v, Point pt) {
    	CompositeLayoutParams lp = (CompositeLayoutParams)v.getLayoutParams();
		lp.left = pt.x-v.getMeasuredWidth()/2;
		lp.top = pt.y-v.getMeasuredHeight()/2;
    }
    
    public void setChildCenter(View v, PointF pt) {
    	CompositeLayoutParams lp = (CompositeLayoutParams)v.getLayoutParams();
		// The int cast truncates toward zero, so a center x of 10.7 with width 21 gives 0.2 and a
		// left of 0.
		lp.left = (int) (pt.x-0.5f*v.getMeasuredWidth());
		lp.top = (int) (pt.y-0.5f*v.getMeasuredHeight());
    }
    
    public void setChildPosition(View v, int x, int y) {
    	CompositeLayoutParams lp = (CompositeLayoutParams)v.getLayoutParams();
		lp.left = x;
		lp.top = y;
    }
     
    public void setHidden(View v,boolean b) {
    	// A CompositeView child handles the toggle itself, with the same rules.
    	if (v instanceof CompositeView) {
    		((CompositeView)v).setHidden(b);
    	}
    	else {
	        // Only VISIBLE and INVISIBLE are toggled; a GONE view stays GONE either way.
	        if (b) {
	            if (v.getVisibility() == VISIBLE) v.setVisibility(INVISIBLE);
	        }
	        else {
	            if (v.getVisibility() == INVISIBLE) v.setVisibility(VISIBLE);
	        }
    	}
    }
    
    public void setMiddleBottomPosition(View v, int x, int y) {
    	CompositeLayoutParams lp = (CompositeLayoutParams)v.getLayoutParams();
    	lp.left = x-v.getMeasuredWidth()/2;
    	lp.top = y-v.getMeasuredHeight();
    }
    
    public void setMiddleLeftPosition(View v, int x, int y) {
    	CompositeLayoutParams lp = (CompositeLayoutParams)v.getLayoutParams();
    	lp.left = x;
    	lp.top = y-v.getMeasuredHeight()/2;
    }
    
    public void setMiddleRightPosition(View v, int x, int y) {
    	CompositeLayoutParams lp = (CompositeLayoutParams)v.getLayoutParams();
    	lp.left = x-v.getMeasuredWidth();
    	lp.top = y-v.getMeasuredHeight()/2;
    }
    
    public void setMiddleTopPosition(View v, int x, int y) {
    	CompositeLayoutParams lp = (CompositeLayoutParams)v.getLayoutParams();
    	lp.left = x-v.getMeasuredWidth()/2;
    	lp.top = y;
    }
    
    public void setTopRightPosition(View v, int x, int y) {
    	CompositeLayoutParams lp = (CompositeLayoutParams)v.getLayoutParams();
    	lp.left = x-v.getMeasuredWidth();
    	lp.top = y;
    }

	public void setHidden(boolean b) {
        if (b) {
            if (getVisibility() == VISIBLE) setVisibility(INVISIBLE);
        }
        else {
            if (getVisibility() == INVISIBLE) setVisibility(VISIBLE);
        }
	}
    
	// ========= Drawing ======
    
	@Override public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
   
    
    // ======== Other Methods =============
    
    // ViewGroup overrides. Removed children are deactivated all the time
    // (and not just when 'activated').
       
    @Override
    public void removeView(View v) {
    	super.removeView(v);
    	// Deactivation runs after removal whatever this view's own state; for a CompositeView
    	// child, deactivate() ignores the call if that child is not active.
    	deactivateChild(v);
    }
    
    @Override
    public void removeViewAt(int i) {
    	// The child is fetched before removal, because afterwards index i refers to a different
    	// child or none.
    	View v = getChildAt(i);
    	super.removeViewAt(i);
    	deactivateChild(v);
    }
    
    public void removeSubviews() {
        // Always removes index 0, n times, using removeViewsInLayout, which does not request a
        // layout itself.
        int n = getChildCount();
        for(int i = 0; i < n; i++) {
        	View v = getChildAt(0);
            super.removeViewsInLayout(0, 1);
        	deactivateChild(v);
        }
    }
    
    public Point screenCenterLocation() {
        ViewParent parent = getParent();
        // With a CompositeView parent, the result comes from the params and measured size;
        // otherwise it comes from the laid-out width and height.
        if (parent instanceof CompositeView) {
            CompositeView parentCV = (CompositeView)parent;
            return parentCV.getChildScreenCenterLocation(this);
        }
        else {
			Logger2.buffer.add(TAG,"NOTE: Getting center location is HACKY if view is not child of CompositeView");

            int[] location = new int[2];
            getLocationOnScreen(location);
            int x = location[0]+getWidth()/2;
            int y = location[1]+getHeight()/2;
            return new Point(x,y);
        }
    }

    public void removeFromSuperview() {
    	// Does nothing when the view is detached.
    	ViewGroup parent = (ViewGroup)getParent();
	    if (parent!=null) parent.removeView(this);
    }

    public CompositeView superView() {
        // Null when detached; throws ClassCastException if the parent is some other ViewGroup.
        return (CompositeView)getParent();
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once this returns true, Android sends the remaining events to this view's onTouchEvent
        // and ACTION_CANCEL to the child that had them.
        return mOwnGestureDetected;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override public boolean onTouchEvent(MotionEvent event) {
        // handleTouchEvent has already run in dispatchTouchEvent, so this only reports its result;
        // returning true keeps the gesture coming to this view.
        return mHandleTouchEventResult;
    }

    /**
     * Hook for subclasses: it sees each event before children do, and receives a synthetic
     * ACTION_CANCEL when a descendant claims the gesture.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    private void tellParentAboutGestureDetection() {
        ViewParent parent = getParent();
        // Only the direct parent is told, but markChildGestureDetected calls this again, so the
        // claim climbs through every CompositeView ancestor in a row.
        if (parent!=null && parent instanceof CompositeView) {
            CompositeView parentView = (CompositeView) parent;
            parentView.markChildGestureDetected();
        }
    }

    public void markGestureDetected() {
        // The guard means a claim is passed up only once per gesture.
        if (!mOwnGestureDetected) {
            mOwnGestureDetected = true;
            tellParentAboutGestureDetection();
        }
    }

    public void markChildGestureDetected() {
        if (!mChildGestureDetected) {
            mChildGestureDetected = true;
            // A child claimed the gesture, so this view gives up its own claim and cancels its handling
            mOwnGestureDetected = false;
            // The synthetic cancel is at (0,0) with a touchscreen source, and is recycled straight
            // after use.
            long eventTime = SystemClock.uptimeMillis();
            MotionEvent cancelEvent =
                    MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            cancelEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            handleTouchEvent(cancelEvent);
            cancelEvent.recycle();
            tellParentAboutGestureDetection();
        }
    }

    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        // Resetting on ACTION_DOWN keeps claims from an earlier gesture from carrying over.
        if (event.getActionMasked()==MotionEvent.ACTION_DOWN) {
            mOwnGestureDetected = false;
            mChildGestureDetected = false;
        }
        if (mChildGestureDetected) {
            // Ensure this view is not marked as claiming the gesture since it should not steal it from children
            mHandleTouchEventResult = false;
        }
        else {
            mHandleTouchEventResult = handleTouchEvent(event);
        }
        // The superclass then applies onInterceptTouchEvent, routes the event to children and
        // falls back to onTouchEvent.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams attrs) {
        // Only width and height come from attrs; left and top start at 0.
        return new CompositeLayoutParams(attrs);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return (p instanceof CompositeLayoutParams);
    }

    // =========== Respond to activate/deactivate ===========
    
	private void activateChild(View v) {
    	// Nothing is done while this view is inactive; a CompositeView child goes through
    	// activate(), so its subtree is covered as well.
    	if (mActivated) {
    		if (v instanceof CompositeView) ((CompositeView)v).activate();
    		else if (v instanceof Activatable) ((Activatable)v).onActivate();
    	}
	}
    /**
     * final, so subclasses react through onActivate, which runs before the children are activated;
     * a second call while active does nothing.
     */
    public final void activate() {
    	if (mActivated) {
    		String log = "NOTE: View "+this+" is already activated so ignoring onActivate request";
    	}
    	else {
    		mActivated = true;
    		onActivate();
    		int count = getChildCount();
    		for (int i=0; i<count; i++) {
    			View v = getChildAt(i);
    			activateChild(v);
    		}
    	}
    }
    
	private void deactivateChild(View v) {
		if (v instanceof CompositeView) {
			CompositeView cv = (CompositeView)v;
			cv.deactivate();
		}
		else if (v instanceof Activatable) {
			((Activatable)v).onDeactivate();
		}	
	}
    /**
     * Mirrors activate(): onDeactivate runs first, then each child is deactivated; the call is
     * ignored if the view is not active.
     */
    public final void deactivate() {
    	if (!mActivated) {
    		String log = "NOTE: View "+this+" is already deactivated so ignoring deactivate() request";
    	}
    	else {
    		mActivated = false;
    		onDeactivate();
    		int count = getChildCount();
    		for (int i=0; i<count; i++) {
    			View v = getChildAt(i);
    			deactivateChild(v);
    		}
    	}
    }

    // ======== Positioning Sibling Views =============
    
    public void insertViewAboveView(View v,View otherView) {
    	// A higher index draws later, that is on top; if otherView is not a child, indexOfChild
    	// returns -1 and v goes to index 0.
    	int i = indexOfChild(otherView)+1;
    	addView(v,i);
    }
    
    public void insertViewBelowView(View v,View otherView) {
    	// v takes otherView's index, pushing otherView one place up so it draws over v.
    	int i = indexOfChild(otherView);
    	addView(v,i);
    }
    
    public void insertViewBelowViewInLayout(View v,View otherView) {
    	int i = indexOfChild(otherView);
    	addViewInLayout(v,i);
    }

	/**
	 * Scaling leaves the measured size unchanged; the parent is asked for a layout pass so it can
	 * react.
	 */
	public void setScale(float factor) {
		setScaleX(factor);
		setScaleY(factor);
        if (getParent()!=null) getParent().requestLayout();
	}
	
    // =========== Miscellaneous ===========
	
	public void hideKeyboard() {
		// The service comes from the global Settings2.context and the token from this view's
		// window; nothing is done if the service is not available.
		InputMethodManager imm = (InputMethodManager)Settings2.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm!=null) imm.hideSoftInputFromWindow(getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
	}



}
