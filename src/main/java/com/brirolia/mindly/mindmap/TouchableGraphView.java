/*
 * Adds touch navigation to a GraphCanvasView. A single TouchListener hands every event to a scale
 * detector and a gesture detector, then handles one-finger drags itself. Pinch, double-tap, fling
 * and link taps all change the zoom scale and data-space center through setZoomAndCenter. The
 * animated cases run as Runnables that repost themselves with postOnAnimation until they finish.
 * The shared state field records the active interaction: drags run only in NONE, DRAG or FLING,
 * and a new touch-down or fling first stops any running fling scroller.
 */
package com.brirolia.mindly.mindmap;

import app.animation.ValueHolder;
import app.common.Logger2;
import app.layout.GraphCanvasView;
import app.layout.NodeFinder;
import app.layout.NodeHitTester;
import app.layout.NodeTree;
import app.layout.TreeNode;
import app.view.compat.ViewCompatHelpers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.OverScroller;

public class TouchableGraphView extends GraphCanvasView {
	public static final int UNUSED_FLAG = 0;

	/**
	 * A pinch or either animation keeps the state outside NONE, DRAG and FLING, which blocks
	 * manual panning until the state is set back to NONE.
	 */
	public enum State {
		NONE,
		DRAG,
		ZOOM,
		FLING,
		ANIMATE_ZOOM,
		ANIMATE_MOVE
	}

	public ScaleGestureDetector scaleDetector;
	public GestureDetector gestureDetector;
	
	public State state;
	/**
	 * Latest fling, kept so a later fling or touch-down can stop its scroller. Its scrollHolder is
	 * set to null once the scroller has finished, and the stop checks test for that.
	 */
	public FlingRunnable flingAnimation;

	/**
	 * Animates from the current scale to targetScale over 500 ms around a fixed screen focus
	 * point, easing in and out.
	 */
	public class ZoomRunnable implements Runnable {
		public float targetScale;
		public long startTime;
		public float startScale;
		public float focusX;
		public float focusY;
		public AccelerateDecelerateInterpolator interpolator;

		public ZoomRunnable(float targetScale, float focusX, float focusY) {
			interpolator = new AccelerateDecelerateInterpolator();
			setStateOf(TouchableGraphView.this, State.ANIMATE_ZOOM);
			this.startTime = System.currentTimeMillis();
			this.startScale = getZoomScale();
			this.targetScale = targetScale;
			this.focusX = focusX;
			this.focusY = focusY;
		}

		@Override
		public void run() {
			// Elapsed time as a fraction of 500 ms, capped at 1. For example, 250 ms gives t =
			// 0.5, which the accelerate-decelerate curve maps to 0.5 at its midpoint.
			float t = (float) (System.currentTimeMillis() - startTime) / 500.0f;
			t = Math.min(1.0f, t);

            float interpolatedRatio = interpolator.getInterpolation(t);
		    double ns = ViewCompatHelpers.lerpClamped(startScale, targetScale, interpolatedRatio);

			zoomAround(ns, focusX, focusY);
			// The curve reaches exactly 1 only once t is capped, so the runnable reposts every
			// frame until then and afterwards clears ANIMATE_ZOOM.
			if(interpolatedRatio < 1f)
			    postOnAnimation(this);
			else
				setStateOf(TouchableGraphView.this, State.NONE);
		}
	}

	public class MoveRunnable implements Runnable {
		public long startTime;
		public float startX;
		public float startY;
		public float endX;
		public float endY;
		public AccelerateDecelerateInterpolator interpolator;

		public MoveRunnable(float endX, float endY) {
			interpolator = new AccelerateDecelerateInterpolator();
			setStateOf(TouchableGraphView.this, State.ANIMATE_MOVE);
			this.startTime = System.currentTimeMillis();
			// The start point is read when the runnable is constructed, not when it first runs.
			this.startX = getXDataCenter();
			this.startY = getYDataCenter();
			this.endX = endX;
			this.endY = endY;
		}

		@Override
		public void run() {
			float t = (float) (System.currentTimeMillis() - startTime) / 500.0f;
			t = Math.min(1f, t);

			float interpolatedRatio = interpolator.getInterpolation(t);
			float newx = ViewCompatHelpers.lerpClamped(startX, endX, interpolatedRatio);
			float newy = ViewCompatHelpers.lerpClamped(startY, endY, interpolatedRatio);
			// Only the center moves. The current scale is reread each frame and kept.
			setZoomAndCenter(getZoomScale(), newx, newy);
			if(interpolatedRatio < 1f)
			    postOnAnimation(this);
			else
				setStateOf(TouchableGraphView.this, State.NONE);
		}
	}

	/**
	 * Runs the fling on an OverScroller in scaled lengths, then on each frame maps the scroller
	 * position back to data units and recenters the view there.
	 */
	public class FlingRunnable implements Runnable {

		public ScrollHolder scrollHolder;
		public float startX;
		public float startY;
		
		public FlingRunnable(int velocityX, int velocityY) {
			setStateOf(TouchableGraphView.this, State.FLING);
			scrollHolder = new ScrollHolder(getContext());
			float scale = getZoomScale();

			float dataWidth = renderer.getDataWidth();
			// The scroll bounds span the scaled data extent from 0 to the data width. min and max
			// reorder them so the bounds stay ordered even when the scaled width is negative.
			int minX = (int) scaleLength(0f);
			int maxX = (int) scaleLength(renderer.getDataWidth());
			int minXReal = Math.min(minX, maxX);
			int maxXReal = Math.max(minX, maxX);
			float dataHeight = renderer.getDataHeight();
			int minY = (int) scaleLength(0f);
			int maxY = (int) scaleLength(renderer.getDataHeight());
			int minYReal = Math.min(minY, maxY);
			int maxYReal = Math.max(minY, maxY);

			startX = getXDataCenter();
			startY = getYDataCenter();

			int startOffsetX = (int) scaleLength(startX);
			int startOffsetY = (int) scaleLength(startY);

			// The velocities are negated because finger motion to the right moves the center left,
			// matching the drag code, which subtracts the finger's travel.
			scrollHolder.scroller.fling(startOffsetX, startOffsetY, -velocityX, -velocityY, minXReal, maxXReal, minYReal, maxYReal);
		}

		@Override
		public void run() {
			// Clearing scrollHolder tells onFling and ACTION_DOWN that there is nothing left to
			// stop, and the runnable is not reposted.
			if (scrollHolder.scroller.isFinished()) {
				scrollHolder = null;
				return;
			} else {
				scrollHolder.scroller.computeScrollOffset();
			}
			
			// While the scroller reports motion, its current offset is unscaled back to data
			// coordinates and the runnable reposts itself.
			if (scrollHolder.scroller.computeScrollOffset()) {
				float x = unscaleLength(scrollHolder.scroller.getCurrX());
				float y = unscaleLength(scrollHolder.scroller.getCurrY());
				setZoomAndCenter(getZoomScale(), x, y);
				postOnAnimation(this);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public class ScrollHolder {
		public OverScroller scroller;
		
		public ScrollHolder(Context context) {
			scroller = new OverScroller(context);
		}
	}

	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Only acts in NONE. It then animates back to scale 1 around the tapped point.
			if (state != State.NONE) {
				return false;
			}

			ZoomRunnable zr = new ZoomRunnable(1f, e.getX(), e.getY());
			postOnAnimation(zr);

			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Force-finishing the old scroller makes its runnable see isFinished on its next frame
			// and stop, so the two flings do not both drive the center.
			if (flingAnimation != null && flingAnimation.scrollHolder != null) {
				setStateOf(TouchableGraphView.this, State.NONE);
				flingAnimation.scrollHolder.scroller.forceFinished(true);
			}

			flingAnimation = new FlingRunnable((int) velocityX, (int) velocityY);
			postOnAnimation(flingAnimation);

			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			performLongClick();
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// look up the node under the tap position
			ValueHolder<TreeNode> hitHolder = new ValueHolder<>();
			// Hit-testing walks the renderer's tree using the tap's screen coordinates, and the
			// visitor leaves any matching node in hitHolder.
			NodeTree renderedTree = renderer.tree;
			renderedTree.root.accept(new NodeHitTester(renderer, (int) e.getX(), (int) e.getY(), hitHolder), 0);
			TreeNode tappedNode = hitHolder.value;

			if(tappedNode != null)
			{
				Logger2.LogWriter.write("TouchableGraphView", "--onSingleTapConfirmed(in GestureListener): found node with idea " + tappedNode.idea);
				if(tappedNode.idea.isLink())
				{
					// need to navigate to the target of this link.
					String targetId = tappedNode.idea.linkTarget;
					ValueHolder<TreeNode> targetHolder = new ValueHolder<>();
					// The link target is looked up by id in tree, which is searched separately
					// from renderer.tree.
					tree.root.accept(new NodeFinder(tree, targetId, targetHolder), 0);
					TreeNode targetNode = targetHolder.value;
					// A target outside the shown subtree cannot be scrolled to, so the link
					// itself is opened.
					if (targetNode == null) {
						delegate.get().onNodeTapped(tappedNode);
						return performClick();
					}
					
					float x2 = renderer.getScreenX(targetNode);
					// Undoes the renderer transform: offset from the view middle, divided by the
					// scale, plus the current center. For example, x2 = 700 in a 1000-wide view at
					// scale 2 with centerX 300 gives (700 - 500) / 2 + 300 = 400.
					float xdata2 = ((x2 - renderer.viewWidth / 2) / renderer.scale) + renderer.centerX;
					float y2 = renderer.getScreenY(targetNode);
					float ydata2 = ((y2 - renderer.viewHeight / 2) / renderer.scale) + renderer.centerY;
					
					TouchableGraphView.MoveRunnable mr = new TouchableGraphView.MoveRunnable(xdata2, ydata2);					
					postOnAnimation(mr);
				} else {
					delegate.get().onNodeTapped(tappedNode);
				}
			} else {
				Logger2.LogWriter.write("TouchableGraphView", "--onSingleTapConfirmed(in GestureListener): NO node at X=" + (int) e.getX() + " Y=" + (int) e.getY());				
			}
			
			// performClick runs for both hits and misses, after any delegate call or move
			// animation has been started.
			return performClick();
		}
	}

	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Scale factors compound per event. At scale 2, a factor of 1.1 asks for 2.2, which
			// zoomAround then floors at the preferred minimum.
			double ns = getZoomScale() * (double) detector.getScaleFactor();

			zoomAround(ns, detector.getFocusX(), detector.getFocusY());

			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// ZOOM takes the drag branch out of TouchListener for the length of the pinch.
			setStateOf(TouchableGraphView.this, State.ZOOM);
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			super.onScaleEnd(detector);
			setStateOf(TouchableGraphView.this, State.NONE);
		}
	}

	public class TouchListener implements OnTouchListener {
		public PointF downPoint = new PointF();
		public PointF downCenter = new PointF();

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			// Both detectors see every event before the state check, so pinches and taps are
			// recognized in any state.
			scaleDetector.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
			PointF curr = new PointF(event.getX(), event.getY());

			if (state == State.NONE || state == State.DRAG || state == State.FLING) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						downPoint.set(curr);
						downCenter.x = getXDataCenter();
						downCenter.y = getYDataCenter();
						// Touching down stops a running fling, so the finger takes over from the
						// scroller.
						if (flingAnimation != null && flingAnimation.scrollHolder != null) {
							setStateOf(TouchableGraphView.this, State.NONE);
							flingAnimation.scrollHolder.scroller.forceFinished(true);
						}
						setStateOf(TouchableGraphView.this, State.DRAG);
						break;
					}

					case MotionEvent.ACTION_UP: {
						setStateOf(TouchableGraphView.this, State.NONE);
						break;
					}

					case MotionEvent.ACTION_POINTER_UP: {
						// Ends the drag. Panning resumes only after a new ACTION_DOWN resets
						// downPoint and downCenter.
						setStateOf(TouchableGraphView.this, State.NONE);
						break;
					}

					case MotionEvent.ACTION_MOVE: {
						if (state == State.DRAG) {
							// Drag positions are absolute from the touch-down point. The new
							// center is the center at touch-down minus the finger's travel,
							// converted to data units by unscaleLength.
							float distanceX = curr.x - downPoint.x;
							float distanceY = curr.y - downPoint.y;
							float x = downCenter.x - unscaleLength(distanceX);
							float y = downCenter.y - unscaleLength(distanceY);

							float minX = 0f;
							float maxX = 0f;
							float minY = 0f;
							float maxY = 0f;

							// determine drag limits
							{
								float scale = getZoomScale();
								float dataWidth = renderer.getDataWidth();
								// Limits run from 0 to the data width and height, ordered so that
								// a negative extent still gives min <= max. The center is then
								// clamped into them.
								minX = 0f > dataWidth ? dataWidth : 0f;
								maxX = 0f > dataWidth ? 0f : dataWidth;
								float dataHeight = renderer.getDataHeight();
								minY = 0f > dataHeight ? dataHeight : 0f;
								maxY = 0f > dataHeight ? 0f : dataHeight;
							}
							x = Math.min(maxX, Math.max(minX, x));
							y = Math.min(maxY, Math.max(minY, y));
	
							setZoomAndCenter(getZoomScale(), x, y);
						}

						break;
					}

					default:
						break;
				}
			}

			return true;
		}
	}

	/**
	 * Keeps the data point under the focus fixed. It reads that point, rescales with the same
	 * center, reads the point again, then shifts the center by the difference. The scale is
	 * floored at getPreferredMinScale, with no upper bound here.
	 */
	public final void zoomAround(double ns, float focusX, float focusY) {
		ns = Math.max(getPreferredMinScale(), ns);
		
		float pointBeforeX = screenToDataX((int)focusX); 
		float pointBeforeY = screenToDataY((int)focusY);

		setZoomAndCenter((float)ns, getXDataCenter(), getYDataCenter());

		float pointAfterX = screenToDataX((int)focusX); 
		float pointAfterY = screenToDataY((int)focusY);

	    float xShift =  (pointAfterX - pointBeforeX);
	    float yShift =  (pointAfterY - pointBeforeY);
	    
		setZoomAndCenter(getZoomScale(),
			getXDataCenter() - xShift, getYDataCenter() - yShift);
	}

	@SuppressLint("ClickableViewAccessibility")
	public TouchableGraphView(NodeTree rootNode) {
		super(rootNode);

		Context context = getContext();
		final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		this.scaleDetector = scaleDetector;
		GestureDetector gestureDetector = new GestureDetector(context, new GestureListener());
		this.gestureDetector = gestureDetector;

		// The state is set before the touch listener is attached, so the first event sees NONE.
		setState(State.NONE);

		super.setOnTouchListener(new TouchListener());
	}

	/**
	 * Static route through which the inner runnables and listeners change the shared state.
	 */
	public static void setStateOf(TouchableGraphView graph, State state) {
		graph.setState(state);
	}

	private void setState(State state) {
		this.state = state;
	}
}
