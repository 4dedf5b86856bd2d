/*
 * Composite view base whose touch handler swallows all input; subclasses must only implement
 * requestPermission, reporting the outcome through the callback.
 */
package app.animation;

import android.content.Context;
import android.view.MotionEvent;

import com.brirolia.mindly.base.CompositeView;

import app.common.BooleanCallback;

/**
 * Base view that consumes every touch event it receives.
 */
public abstract class TouchConsumingView extends CompositeView {
    public abstract void requestPermission(BooleanCallback result);

    public TouchConsumingView(Context context) {
        super(context);
    }


    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        return true;
    }
}
