/*
 * Ends a drag once its drop animation stops, whether it ends or is canceled. Both paths find the
 * owning DragOperationController, refresh its dock area unless the drag came from DELEGATE, and
 * then call endDragOperation. The start callback only logs, and the repeat callback does nothing.
 */
package app.animation;

import android.animation.Animator;

import com.brirolia.mindly.base.DragOperationController;

import app.common.Logger2;

/**
 * Finishes the drag operation of the owning DragOperationController when the animation ends or is canceled.
 * Only DragOperationController's drop animation listener extends this class.
 */

public  abstract class DragAnimationListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
        Logger2.buffer.write("AnimatorEndListener", ">>onAnimationStart");
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Logger2.buffer.write("AnimatorEndListener", ">>onAnimationEnd");
        // The owner is reached by casting this to DropAnimationListener, so a subclass of any
        // other type would throw ClassCastException here.
        DragOperationController owner = ((DragOperationController.DropAnimationListener) this).owner;
        if (owner.dragSource != DragOperationController.DragSource.DELEGATE) {
            owner.updateDockAreaViewContents();
        }

        owner.endDragOperation();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Logger2.buffer.write("AnimatorEndListener", ">>onAnimationCancel");
        // This repeats the end path, so a canceled drop leaves the controller in the same state as
        // one that finished.
        DragOperationController owner = ((DragOperationController.DropAnimationListener) this).owner;
        if (owner.dragSource != DragOperationController.DragSource.DELEGATE) {
            owner.updateDockAreaViewContents();
        }
        owner.endDragOperation();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
