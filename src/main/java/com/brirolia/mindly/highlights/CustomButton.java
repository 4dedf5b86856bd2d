/*
 * A touch-driven button whose behaviour depends on its ButtonType, with IconButton as a variant
 * that swaps between two icons. handleTouchEvent moves the state among UP, DOWN, PRESS_DOWN and
 * PRESS_UP. Each move calls onStateChanged, which subclasses override to change their look, then
 * requestLayout. Completed presses reach the ButtonPressListener through notifyDelegate, and some
 * steps post ButtonToggleTask or ButtonReleaseTask to the main thread after 170 ms.
 */
package com.brirolia.mindly.highlights;

import app.common.ThreadQueue;
import app.ui.SvgIcon;
import app.ui.ButtonPressListener;
import app.ui.ButtonReleaseTask;
import app.ui.ButtonToggleTask;
import app.ui.Settings2;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brirolia.mindly.base.CompositeView;

public class CustomButton extends CompositeView {
	public static class IconButton extends CustomButton {
		public ImageView normalView;
		public ImageView toggledView;
		public Drawable normalIcon;
		public int minSize;

		public IconButton(Drawable normal, Drawable toggled, int size) {
			super(null);
			// A size of zero or less falls back to 46 dp; createButton always passes 0.
			this.minSize = (size > 0) ? size : Settings2.dpToPxScaled(46);
			this.setIcons(normal, toggled);
		}
		public void setIcons(Drawable normal, Drawable toggled) {
			if (this.normalView != null) {
				this.removeView(this.normalView);
			}
			if (this.toggledView != null) {
				this.removeView(this.toggledView);
			}
			this.normalIcon = normal;
			// Padding centers the normal icon in a square of minSize: with minSize 46 and a 24 px
			// icon the padding is 11 on each side. An icon larger than minSize gets 0 padding.
			int padX = Math.max(0, (this.minSize - this.normalIcon.getIntrinsicWidth()) / 2);
			int padY = Math.max(0, (this.minSize - this.normalIcon.getIntrinsicHeight()) / 2);
			this.setPadding(padX, padY, padX, padY);

			this.normalView = new ImageView(this.getContext());
			this.normalView.setImageDrawable(normal);
			this.addView(this.normalView);
			this.toggledView = new ImageView(this.getContext());
			this.toggledView.setImageDrawable(toggled);
			this.addView(this.toggledView);
			// After this call normalView is set visible and toggledView is passed to setHidden
			// with true.
			this.setHidden(this.toggledView, true);
		}

		@Override
		public void onMeasure(int contentMeasuredWidth, int contentMeasuredHeight) {
			int paddingWidth = this.getPaddingLeft() + this.getPaddingRight();
			int paddingHeight = this.getPaddingTop() + this.getPaddingBottom();

			int exactWidth;
			if (View.MeasureSpec.getMode(contentMeasuredWidth) == View.MeasureSpec.EXACTLY) {
				exactWidth = View.MeasureSpec.getSize(contentMeasuredWidth);
			}
			else {
				exactWidth = this.normalIcon.getIntrinsicWidth() + paddingWidth;
			}
			int exactHeight;
			if (View.MeasureSpec.getMode(contentMeasuredHeight) == View.MeasureSpec.EXACTLY) {
				exactHeight = View.MeasureSpec.getSize(contentMeasuredHeight);
			}
			else {
				exactHeight = this.normalIcon.getIntrinsicHeight() + paddingHeight;
			}

			// Both icons get the same content area at the same padding origin, so they are
			// stacked.
			this.measureChild(this.normalView, exactWidth - paddingWidth, exactHeight - paddingHeight);
			this.setChildPosition(this.normalView, this.getPaddingLeft(), this.getPaddingTop());
			this.measureChild(this.toggledView, exactWidth - paddingWidth, exactHeight - paddingHeight);
			this.setChildPosition(this.toggledView, this.getPaddingLeft(), this.getPaddingTop());

			this.setMeasuredDimension(exactWidth, exactHeight);
		}
		@Override
		public void onStateChanged(State oldState, State newState) {
			// normalView is passed true in every state but UP, and toggledView in UP only.
			this.setHidden(this.normalView, newState != State.UP);
			this.setHidden(this.toggledView, newState == State.UP);
		}
	}

	public static enum State {
		UP,
		DOWN,
		PRESS_DOWN,
		PRESS_UP,
	}
	public static enum ButtonType {
		NORMAL,
		FAST_TOGGLE,
		SLOW_TOGGLE,
	}
	public State state;
	public ButtonType buttonType;
	public int clickCount;
	public ButtonPressListener delegate;

	public CustomButton(ButtonPressListener delegate) {
		super(Settings2.context);
		this.state = State.UP;
		this.buttonType = ButtonType.NORMAL;
		this.setDelegate(delegate);
	}
	public static CustomButton.IconButton createButton(SvgIcon up, SvgIcon down) {
		return new CustomButton.IconButton(up.getDrawable(), down.getDrawable(), 0);
	}
	public boolean isDown() {
		return this.state == State.DOWN;
	}
	/**
	 * Event coordinates are relative to the view, so they are shifted by the hit rect's origin.
	 * With a hit rect of (100, 50, 200, 100), a touch at (30, 10) is tested as (130, 60), which is
	 * inside.
	 */
	public final boolean isTouchInside(MotionEvent event) {
		Rect touchBounds = new Rect();
		this.getHitRect(touchBounds);
		if (touchBounds.contains(touchBounds.left + (int)event.getX(), touchBounds.top + (int)event.getY())) {
			return true;
		}
		return false;
	}
	public final void notifyDelegate() {
		// Disabled buttons and buttons without a delegate report nothing.
		if (this.delegate != null && this.isEnabled()) {
			this.delegate.buttonPressed(this);
		}
	}
	public void setToggled(boolean toggled) {
		// Only toggle types react, and no delegate is notified; a NORMAL button ignores this call.
		if (this.buttonType == ButtonType.FAST_TOGGLE || this.buttonType == ButtonType.SLOW_TOGGLE) {
			State newState = (toggled ? State.DOWN : State.UP);
			State oldState = this.state;
			this.state = newState;
			this.onStateChanged(oldState, newState);
			this.requestLayout();
		}
	}
	public State getState()
	{
		return this.state;
	}
	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		// A fast toggle flips between UP and DOWN on ACTION_DOWN and notifies at once. Every other
		// action is consumed without change.
		if (this.buttonType == ButtonType.FAST_TOGGLE) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				State old = this.state;
				State next = (old == State.UP ? State.DOWN : State.UP);
				this.state = next;
				this.onStateChanged(old, next);
				this.requestLayout();
				this.notifyDelegate();
			}
			return true;
		}
		else if (this.buttonType == ButtonType.SLOW_TOGGLE) {
			int taskDelayMillis = 170;
			long elapsedMillis = SystemClock.elapsedRealtime();
			// From a resting state, ACTION_DOWN enters the matching pressed state and posts a
			// ButtonToggleTask after 170 ms with the new clickCount as its id.
			if ((this.state == State.DOWN || this.state == State.UP) && event.getAction() == MotionEvent.ACTION_DOWN) {
				State old = this.state;
				State next = (old == State.UP ? State.PRESS_DOWN : State.PRESS_UP);
				this.state = next;
				this.onStateChanged(old, next);
				this.requestLayout();
				int clickId = ++this.clickCount;
				ButtonToggleTask task = new ButtonToggleTask(this, clickId);
				ThreadQueue.postToMainDelayed(taskDelayMillis, task);
			}
			else if ((this.state == State.PRESS_DOWN || this.state == State.PRESS_UP) && event.getAction() == MotionEvent.ACTION_UP) {
				// Release and cancel raise clickCount, so it no longer equals the id given to the
				// posted task.
				this.clickCount++;
				// Releasing inside completes the toggle and notifies (PRESS_DOWN to DOWN, PRESS_UP
				// to UP). Releasing outside returns to the state held before the press.
				if (this.isTouchInside(event)) {
					State old = this.state;
					State next = (old == State.PRESS_UP ? State.UP : State.DOWN);
					this.state = next;
					this.onStateChanged(old, next);
					this.requestLayout();
					this.notifyDelegate();
				}
				else {
					State old = this.state;
					State next = (old == State.PRESS_UP ? State.DOWN : State.UP);
					this.state = next;
					this.onStateChanged(old, next);
					this.requestLayout();
				}
			}
			else if ((this.state == State.PRESS_DOWN || this.state == State.PRESS_UP) && event.getAction() == MotionEvent.ACTION_CANCEL) {
				this.clickCount++;
				State old = this.state;
				State next = (old == State.PRESS_UP ? State.DOWN : State.UP);
				this.state = next;
				this.onStateChanged(old, next);
				this.requestLayout();
			}
			return true;
		}

		int taskDelayMillis = 170;
		long elapsedMillis = SystemClock.elapsedRealtime();

		int eventType = event.getAction();
		// NORMAL type: ACTION_DOWN from UP starts a press.
		if (this.state == State.UP && event.getAction() == MotionEvent.ACTION_DOWN) {
			State old = this.state;
			State next = State.PRESS_DOWN;
			this.state = next;
			this.onStateChanged(old, next);
			this.requestLayout();
		}
		else if (this.state == State.PRESS_DOWN) {
			boolean touchInside = this.isTouchInside(event);
			// Releasing inside shows DOWN, notifies, and posts a ButtonReleaseTask after 170 ms.
			// Releasing outside, or any other event outside the bounds, drops back to UP without
			// notifying.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (touchInside) {
					State old = this.state;
					State next = State.DOWN;
					this.state = next;
					this.onStateChanged(old, next);
					this.requestLayout();
					this.notifyDelegate();
					ButtonReleaseTask task = new ButtonReleaseTask(this);
					ThreadQueue.postToMainDelayed(taskDelayMillis, task);
				}
				else {
					State old = this.state;
					State next = State.UP;
					this.state = next;
					this.onStateChanged(old, next);
					this.requestLayout();
				}
			}
			else if (!touchInside) {
				State old = this.state;
				State next = State.UP;
				this.state = next;
				this.onStateChanged(old, next);
				this.requestLayout();
			}
		}
		// This check runs after the branches above, so a new ACTION_DOWN while the button is still
		// DOWN, before the release task has run, starts another press.
		if (this.state == State.DOWN && event.getAction() == MotionEvent.ACTION_DOWN) {
			State old = this.state;
			State next = State.PRESS_DOWN;
			this.state = next;
			this.onStateChanged(old, next);
			this.requestLayout();
		}
		// Every path returns true, so the button consumes every touch event it receives.
		return true;
	}
	public void setButtonType(ButtonType buttonType) {
		this.buttonType = buttonType;
		// Switching to NORMAL forces a toggled or pressed button back to UP.
		if (buttonType == ButtonType.NORMAL && this.state != State.UP) {
			State old = this.state;
			State next = State.UP;
			this.state = next;
			this.onStateChanged(old, next);
			this.requestLayout();
		}
	}
	public void setDelegate(ButtonPressListener delegate) {
		this.delegate = delegate;
	}
	/**
	 * Hook run after every state change; it does nothing here, and IconButton overrides it to swap
	 * icon visibility.
	 */
	public void onStateChanged(State oldState, State newState) {
	}
}
