/*
 * Shows document summaries as a scrollable grid of tiles or a single-column list, creating item
 * views only for positions near the visible area and pooling them once they scroll away. Touches
 * go through a gesture detector: onScroll moves scrollOffset with rubber-band clamping, while a
 * release or fling calls settleScroll, whose animation feeds offsets back through onScroll2 into
 * layoutRows. When a drag begins, docking mode shrinks the ideas, adds a dock slot after the last
 * idea and scores drop targets in nearestDropDistance for the DragOperationController. Positions
 * count the header row first unless readOnly, then each idea, then the dock slot in docking mode.
 * Taps, buttons and deletions are forwarded to a weakly held Host.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import app.animation.BouncingScrollAnimation;
import app.animation.DecelerationCurve;
import app.animation.DeleteAreaView;
import app.animation.DockAreaView;
import app.animation.IdeaGestureListener;
import app.animation.ReboundCurve;
import app.animation.SpringCurve;
import app.animation.ViewAnimation;
import app.common.BooleanCallback;
import app.common.ConverterListener;
import app.common.EventBus;
import app.common.Logger2;
import app.model.Idea;
import app.persistence.DocumentSummary;
import app.persistence.PersistenceController;
import app.view.compat.ViewCompatHelpers;
import app.text.Strings;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.base.DragOperationController;
import com.brirolia.mindly.base.IdeaListViewItem;
import com.brirolia.mindly.base.IdeaView;
import com.brirolia.mindly.base.SmallDockView;
import com.brirolia.mindly.highlights.CustomButton;
import com.brirolia.mindly.persistence.PersistenceState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class IdeaListView extends CompositeView implements GestureDetector.OnGestureListener, BouncingScrollAnimation.BouncingScrollListener, IdeaView.IdeaViewDelegate, DragOperationController.Host, IdeaListHeaderItem.AdderListener, ButtonPressListener {
	/**
	 * Counts item views built with new across all instances; reusing a pooled item does not
	 * increase it.
	 */
	public static int createdItemCount;
	/**
	 * Pixels scrolled from the top of the content; it can go below zero or past maxScrollOffset
	 * while rubber-banding, by at most half a row.
	 */
	public float scrollOffset;
	/**
	 * All three start at 1 in the constructor so the divisions in layoutRows and maxScrollOffset
	 * never divide by zero before updateLayoutMetrics runs.
	 */
	public int columnCount;
	public int columnWidth;
	public int rowHeight;
	public GestureDetectorCompat gestureDetector;

	/**
	 * Live items keyed by the fileUrl of their summary; an item is either here, in recycledItems,
	 * or detached.
	 */
	public HashMap<String, IdeaListViewItem> itemsByKey;
	public ArrayList<DocumentSummary> ideas;
	public ArrayList<IdeaListViewItem> recycledItems;

	public IdeaListHeaderItem backRow;
	public SmallDockView dockView;

	/**
	 * Float.MIN_VALUE means nothing is pending. Otherwise onMeasure reads it as a position count
	 * and turns it into pixels, e.g. 12 with 3 columns and 200px rows gives 800.
	 */
	public float pendingOffset = Float.MIN_VALUE;

	public WeakReference<Host> host;
	public DockAreaView topBar;

	public final float flingVelocity = Settings2.dpToPxScaled(3200);
	public final float minFlingDistance = Settings2.dpToPxScaled(30);
	public CustomButton menuButton;
	public CustomButton.IconButton settingsButton;
	public CustomButton searchButton;
	public DeleteAreaView bottomBar;
	public CustomButton importButton;
	/**
	 * When set, there is no header position, no buttons are created and buttonPressed ignores
	 * presses.
	 */
	public boolean readOnly;

	public boolean dockingMode;
	/**
	 * Press height in view coordinates, set by beginDrag before toggleDockingMode uses it.
	 */
	public float touchY;

	/**
	 * Integer.MIN_VALUE means none for both; a highlightedIndex of -2 marks the standalone
	 * dockView.
	 */
	public int highlightedIndex;  // Position whose small dock is highlighted while dragging
	public int selectedIndex;     // Position whose idea view gets scaled while dragging

	public boolean scrolling;
	public boolean scrollingDown;
	/**
	 * onScroll takes the offset as dragStartOffset plus dragTotal, so each move is computed from
	 * the gesture start rather than added step by step.
	 */
	public float dragStartOffset;
	public float dragTotal;

	public DragOperationController dragController;
	/**
	 * Score of bestView in nearestDropDistance, in (0,1], or -1 before any candidate is found;
	 * layoutRows also uses it to size the selected idea.
	 */
	public float bestScore;
	public CompositeView bestView;

	public ArrayList<DocumentSummary> selectedItems = new ArrayList<>();

	/**
	 * Search results are about to be replaced: back to the top of the list, and the items of the
	 * old results are pooled (the new results are other summary objects, even for the same files).
	 */
	public void reset() {
		scrollOffset = 0;
		for (IdeaListViewItem v : itemsByKey.values()) {
			// Only attached items are detached, but every item goes to the pool.
			if (v.getParent() != null) v.removeFromSuperview();
			recycledItems.add(v);
		}
		// With the map empty, the next layoutRows fetches fresh items from the pool for the new
		// results.
		itemsByKey.clear();
	}

	/** Mode 1: the replaced items are complete and are laid out. */
	public void setMode(int mode) {
		// Preload 1 keeps one extra position on each side of the visible area.
		if (mode == 1) layoutRows(1);
	}

	public IdeaListView(Host iHost, boolean readOnly) {
		super(Settings2.context);

		Settings2.dpToPxScaled(60);

		host = new WeakReference(iHost);
		this.readOnly = readOnly;
		setChildrenDrawingOrderEnabled(true);
		// Float.MIN_VALUE marks no gesture yet; onDown replaces it.
		dragStartOffset = Float.MIN_VALUE;
		setBackground(Settings2.getBackgroundDrawable());

		// Placeholder metrics until the first width change in onMeasure calls updateLayoutMetrics.
		columnCount=columnWidth=rowHeight=1;

		gestureDetector = new GestureDetectorCompat(getContext(), this);
		gestureDetector.setIsLongpressEnabled(false);

		ideas = new ArrayList<>();
		itemsByKey = new HashMap<String,IdeaListViewItem>();
		recycledItems = new ArrayList<>();

		if (!readOnly) {
			backRow = new IdeaListHeaderItem(this);
			addView(backRow);
			measureChild(backRow, 0, 0);
		}

		// Items are later inserted below dockView, so the dock slot draws over them; topBar and
		// bottomBar are added after it.
		dockView = new SmallDockView();
		addView(dockView);
		dockView.setBackgroundColor(0xFFFF0000);
		measureChild(dockView, 0, 0);

		topBar = new DockAreaView(getContext());
		addView(topBar);
		bottomBar = new DeleteAreaView(getContext());
		addView(bottomBar);

		if (!readOnly) {
			// Tablets get settings, import and search buttons on the left edge; other devices get
			// one menu button.
			if (Settings2.isTablet()) {
				// Choose different icons based on the sync status
				settingsButton = CustomButton.createButton(SvgIcon.OPEN_SETTINGS_ICON, SvgIcon.OPEN_SETTINGS_ICON_ACTIVE);
				settingsButton.setDelegate(this);

				if (settingsButton!=null) {
					PersistenceController pc= PersistenceController.getInstance();
					PersistenceState.SyncState status = pc.getStatus();

					// No status gives plain icons, a credentials error or offline gives problem
					// icons, SYNC gives sync icons and any other state gives the OK icons.
					if (status==null)
						settingsButton.setIcons(SvgIcon.OPEN_SETTINGS_ICON.getDrawable(), SvgIcon.OPEN_SETTINGS_ICON_ACTIVE.getDrawable());
					else if (status==PersistenceState.SyncState.CREDENTIALS_ERROR || status==PersistenceState.SyncState.OFFLINE)
						settingsButton.setIcons(SvgIcon.SETTINGS_CLOUD_PROBLEM_ICON.getDrawable(),SvgIcon.SETTINGS_CLOUD_PROBLEM_ICON_ACTIVE.getDrawable());
					else if (status==PersistenceState.SyncState.SYNC)
						settingsButton.setIcons(SvgIcon.SETTINGS_CLOUD_SYNC_ICON.getDrawable(),SvgIcon.SETTINGS_CLOUD_SYNC_ICON_ACTIVE.getDrawable());
					else
						settingsButton.setIcons(SvgIcon.SETTINGS_CLOUD_OK_ICON.getDrawable(),SvgIcon.SETTINGS_CLOUD_OK_ICON_ACTIVE.getDrawable());
				}

				addView(settingsButton);

				importButton = CustomButton.createButton(SvgIcon.IMPORT_ICON, SvgIcon.IMPORT_ICON_ACTIVE);
				importButton.setDelegate(this);

				addView(importButton);

				searchButton = CustomButton.createButton(SvgIcon.OPEN_SEARCH_ICON, SvgIcon.OPEN_SEARCH_ICON_ACTIVE);

				// Visibility follows the trial flag; onMeasure checks it again on every measure.
				searchButton.setHidden(!Settings2.isTrialActive());
				searchButton.setDelegate(this);

				addView(searchButton);
			} else {
				menuButton = CustomButton.createButton(SvgIcon.OPEN_MENU_ICON, SvgIcon.OPEN_MENU_ICON_ACTIVE);
				menuButton.setDelegate(this);

				addView(menuButton);
			}
		}

		// Created last with this view as its host.
		dragController= new DragOperationController(this);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Drops this view's EventBus subscription so the bus stops delivering to a detached view.
		EventBus.getInstance().unregister(this);
	}

	/**
	 * Actions the list cannot do itself; every forwarding method reaches it through host.get().
	 */
	public interface Host {
		public Activity getActivity();
		public boolean isAttached();
		public void openSettings();
		public void openIdea(String fileUrl, boolean openedByLongPress);
		public void openMenu();
		public void openImport();
		public void onRefresh();
		public void openSearch();
		public void deleteIdea(String localKey, String identifier, BooleanCallback callback);
		public void acceptIdea(String source_url, Idea idea, BooleanCallback callback);

		public void onNote(String localKey, ConverterListener callback);
	}

	@Override
	public boolean handleTouchEvent(MotionEvent e) {
		// onDown, onScroll and onFling return true, so only events the detector leaves unhandled
		// reach the switch, such as an ACTION_UP that ends a drag without a fling.
		if (gestureDetector.onTouchEvent(e))
			return true;

			switch (e.getAction()) {
				case MotionEvent.ACTION_UP:
					if (scrolling) {
						scrolling = false;
						// Zero velocity means settleScroll only bounces back into range or stays
						// put.
						settleScroll(0);
					}
				break;
				default:
			}

        return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Logger2.buffer.add("IdeaListView", "onDown");
		// Pins the gesture's starting offset; the following onScroll calls add dragTotal to it.
		dragStartOffset = scrollOffset;
		dragTotal = 0;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Logger2.buffer.add("IdeaListView", "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Logger2.buffer.add("IdeaListView", "onSingleTapUp");
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		super.markGestureDetected();

		scrolling = true;

		// GestureDetector distances are previous minus current position, so a finger moving up
		// gives positive distanceY and a larger offset. Example: start 100, moves of 10 and 15
		// give 125 before clamping.
		scrollingDown = distanceY > 0;
		dragTotal += distanceY;
		scrollOffset = dragStartOffset + dragTotal;
		// Clamping is applied to the freshly computed offset, so the 0.3 damping does not compound
		// between moves.
		clampScrollOffset();
		layoutRows(0);
		return true;
	}

	/**
	 * Overshoot is damped to 30% and then capped at half a row past each end. Example with
	 * rowHeight 200 and max 1000: -100 becomes -30; 1200 becomes 1140, then is capped at 1100.
	 */
	public void clampScrollOffset() {
		float maxOffset = maxScrollOffset();
		if (scrollOffset < 0) {
			scrollOffset = scrollOffset * 0.30f;            // Bounce coefficient
		}
		else if (scrollOffset > maxOffset) {
			scrollOffset = scrollOffset - (scrollOffset - maxOffset) * 0.30f;            // Bounce coefficient
		}
		scrollOffset = Math.min(maxOffset + rowHeight*0.5f, Math.max(-rowHeight*0.5f, scrollOffset));         // Keep scrolling within half a row beyond the limits
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Logger2.buffer.add("IdeaListView", "onLongPress");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flips the sign so that v is positive when the content should move to larger offsets,
		// e.g. velocityY -2000 gives v 2000.
		float v = Math.abs(velocityY);

		if (!(velocityY<0))
			v=-v; // Reverse sign

		// Cancel flings in the opposite direction
		if (scrollingDown && v<0 || !scrollingDown && v>0)
			v=0;

		// settleScroll runs here, so handleTouchEvent does not call it again for the same
		// ACTION_UP.
		settleScroll(v);

		return true;
	}

    @SuppressLint("DrawAllocation")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 1000 is used only when the parent gives no size for that axis.
		int w=1000;

		if (View.MeasureSpec.getMode(widthMeasureSpec)!=View.MeasureSpec.UNSPECIFIED)
			w = View.MeasureSpec.getSize(widthMeasureSpec);

		int h=1000;

		if (View.MeasureSpec.getMode(heightMeasureSpec)!=View.MeasureSpec.UNSPECIFIED)
			h = View.MeasureSpec.getSize(heightMeasureSpec);

		int oldWidth=getMeasuredWidth();
		int oldHeight=getMeasuredHeight();

		setMeasuredDimension(w, h);

		// Column count and item sizes depend on width only, so they are recomputed only when width
		// changes.
		if (oldWidth != w) {
			updateLayoutMetrics();
		}

		if (pendingOffset != Float.MIN_VALUE) {
			// Position count to pixels: divide by columns to get rows, then multiply by rowHeight,
			// and clamp into 0..maxScrollOffset.
			scrollOffset = (pendingOffset / columnCount) * rowHeight;
			scrollOffset = Math.min(maxScrollOffset(), Math.max(0, scrollOffset));
			pendingOffset = Float.MIN_VALUE;
		}

		int n = getChildCount();
		for (int i=0; i<n; i++) {
			measureChild(getChildAt(i), -w, 0);
		}

		// A size change reveals or hides rows, so rows are rebuilt with one position of preload,
		// but only once both sizes exceed 1.
		if (View.MeasureSpec.getSize(widthMeasureSpec)>1 && View.MeasureSpec.getSize(heightMeasureSpec)>1 && (oldHeight!=h || oldWidth!=w)) {
			Logger2.buffer.add("IdeaListView", "IdeaListView changed its size ... so posting an update request");
			layoutRows(1);
		}

		int buttonSize = Settings2.getHeaderHeight();

		// topBar sits at the top-right and bottomBar at the bottom-right; the phone menu button
		// shares bottomBar's spot, which is why setDragging hides one while showing the other.
		setChildCenter(topBar, w - buttonSize, buttonSize);
		setChildCenter(bottomBar, w - buttonSize, h - buttonSize);

		if (!readOnly) {
			if (menuButton != null)
				setChildCenter(menuButton, w - buttonSize, h - buttonSize);
			else {
				// On tablets the buttons stack upward from the bottom-left corner, one nav-bar
				// height apart.
				int vSpacing = Settings2.getNavBarHeight();
				setChildCenter(settingsButton, buttonSize, h - buttonSize);
				setChildCenter(importButton, buttonSize, h - buttonSize - vSpacing);
				searchButton.setHidden(!Settings2.isTrialActive());
				if (!searchButton.isHidden())
					setChildCenter(searchButton, buttonSize, h - buttonSize - vSpacing * 2);
			}
	    }
    }

	// Creates the visible rows, positions them and recycles the ones that scrolled out of range.
	// preload is the number of extra positions kept on each side of the visible area.
	public void layoutRows(int preload) {
		// Positions of the first visible row and of the row after the last visible one. Example:
		// offset 450, row 200, 3 columns, height 1000 gives (int)2.25*3=6 and (int)8.25*3=24.
		int startOffset = (int)((scrollOffset)/rowHeight)*columnCount;                  // This is the index of the first row to show
		int endOffset = (int)((scrollOffset + rowHeight + getMeasuredHeight()) / rowHeight) * columnCount;                // This is the row just below the last one shown

		startOffset -= preload;
		endOffset += preload;

		startOffset = Math.max(0, startOffset);
		// The last valid position is the idea count plus the header and dock slots, minus one;
		// with 20 ideas, a header and no docking that is 20.
		endOffset = Math.min(((ideas.size()) + (readOnly ? 0 : 1) + (dockingMode ? 1 : 0)) - 1, endOffset);

		// First pass only makes sure every idea position in range has an item; the header position
		// is skipped because resolveRow would return -1.
		for ( int r = Math.max(readOnly ? 0 : 1, startOffset); r<=endOffset; r++ ) {
			int index=resolveRow(r);

			if (index>=0) {
				DocumentSummary ds = ideas.get(index);
				IdeaListViewItem v = itemsByKey.get(ds.fileUrl);
				if (v==null) {      // Then we need to add the row!
					v = acquireItem(index);
					itemsByKey.put(v.key, v);
				}
			}
		}

		// Centers the columns. Example: width 1000 and three 300px columns give 200, so centers
		// fall at 200, 500 and 800.
		int marginX = (getMeasuredWidth() - (columnCount-1)*columnWidth)/2;
		int marginY = rowHeight/2 +Settings2.dpToPxScaled(7);

		for (int r=startOffset; r<=endOffset; r++ ) {
			int index=resolveRow(r);

			if (index==-1) {
				if (backRow!=null) {
					if (backRow.isHidden())
						backRow.setHidden(false);

					// The header is drawn at the top of the content whatever r is, so it scrolls
					// out with the first row.
					setChildCenter(backRow, marginX, -(int)scrollOffset+marginY);
					backRow.setDockingMode(dockingMode);
				}
			}
			else if (index==-2) { // Add the new folder option
				if (dockView.isHidden())
					dockView.setHidden(false);

				// Integer division of r by columnCount gives the row in which the dock slot falls.
				float offsetY = (r/columnCount)*rowHeight-scrollOffset+marginY;

				int offsetX;

				if (isGridLayout()) {
					// Offset is matching a tile
					offsetX = columnIndex(r)*columnWidth + marginX;

					if (columnIndex(r)>0) {
						// Move left by half a tile
						offsetX -= columnWidth/2;
					}

				}
				else {
					// Offset is matching a list item
					offsetY -= (float)(rowHeight/2); // Set it half a row above
					offsetX = IdeaListItemView.getItemHeight();
				}

				setChildCenter(dockView, offsetX, (int)offsetY);
				dockView.setHighlighted(highlightedIndex==index);
			}
			else  {
				final DocumentSummary ds = ideas.get(index);

				IdeaListViewItem v = itemsByKey.get(ds.fileUrl);

				if (v==null) {
					Logger2.logWarning("IdeaListView", "This should never happen - call to addMissingRows takes care that rows are present");
					v = acquireItem(index);
					itemsByKey.put(v.key, v);
				}

				v.setHidden(false);
				v.setDockingMode(dockingMode);

				if (dockingMode) {
					v.getDockView().setHighlighted(highlightedIndex==index);
				}

				if (selectedIndex ==index) {
					float scale = 1;

					if (dockingMode) {
						// Scale grows with bestScore, e.g. a score of 0.5 gives 0.75.
						final float range = 0.1f; // Values from 0.7 to 0.8

						scale = 0.7f + range * bestScore;
					}

					v.getIdeaView().setScale(scale);
				}
				else
					v.getIdeaView().setScale(dockingMode ? 0.7f : 1.0f);

				v.getIdeaView().setShadowMode(isDragTarget(v.key, v.getIdeaView().ideaId));

				// For r=7 with 3 columns the item goes to row 2, column 1.
				int offsetY = (int)((r/ columnCount)*rowHeight - scrollOffset + marginY);
				int offsetX = columnIndex(r)*columnWidth + marginX;

				setChildCenter(v, offsetX, offsetY);
			}
		}

		// Once preloading starts past position 0 the header is out of range, and the second pass
		// never reached it.
		if (backRow!=null && startOffset>0)     // The back row is only shown at the top
			backRow.setHidden(true);
		if (!dockingMode)
			dockView.setHidden(true);

		// Recycle any remaining rows
		ArrayList<IdeaListViewItem> rows = new ArrayList<>(itemsByKey.values());

		// Items more than one position outside the range, or whose summary is no longer in ideas,
		// go back to the pool; those exactly one position outside are only hidden. indexOf makes
		// this a linear search per item.
		for (IdeaListViewItem v : rows) {
			int r = ideas.indexOf(v.getIdeaProxy());

			r = r < 0 ? -1 :
                    !readOnly ? r+1 : r;

			if (r<0 || r< startOffset-1 || r>endOffset+1) {
				itemsByKey.remove(v.key);
                if( v.getParent()!= null ){
                    v.removeFromSuperview();
                }

                recycledItems.add(v);
            }
            else if (r<startOffset || r>endOffset) {
				v.setHidden(true); // Shift out of sight
            }
        }

		// Children were only given new centers, so a layout pass must follow.
		requestLayout();
    }

	public int resolveRow(int r) {
		// Turns a position into an ideas index: -1 is the header, -2 is past the last idea (the
		// dock slot). Example with a header: 0 gives -1, 1 gives 0, and ideas.size()+1 gives -2.
		r = !readOnly ? r - 1 : r;

		if (r < 0)
			return -1;
		else if (r >= ideas.size())
			return -2;    // Will show the new folder bar according to dockingMode
		else
			return r;
	}

	public IdeaListViewItem acquireItem(int index) {        // When creating a new item, it is NOT added to itemsByKey ... do this in the caller
		final DocumentSummary ds = ideas.get(index);

		IdeaListViewItem v;

		if (!recycledItems.isEmpty()) {
			// Takes the oldest pooled item; only new items get the delegate and hardware layer
			// below, and pooled ones keep theirs.
			v = recycledItems.remove(0);
		}
		else {
			createdItemCount++;
			v = isGridLayout() ? new IdeaTileView() : new IdeaListItemView();
			v.getIdeaView().setDelegate(this);
			v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		v.setHidden(false);
		v.setEnabled(true);

		// Inserted below dockView so the dock slot stays drawn over the items.
		insertViewBelowViewInLayout(v, dockView);

		v.setIdeaProxy(ds);
		v.setKey(ds.fileUrl);
		v.getIdeaView().setShadowMode(isDragTarget(ds.fileUrl,ds.identifier));
		v.setDockingMode(dockingMode);
		v.measureChild(v, -getMeasuredWidth(), 0);

		return v;
	}

	// Column of a position: row % columnCount
	public int columnIndex(int row) {
		// Equals row % columnCount for non-negative rows.
		return row-(row/columnCount)*columnCount;
	}

	// Animates the scroll offset to rest after a touch release or fling with velocity v
	public final void settleScroll(float v) {
		float h = maxScrollOffset();

		BouncingScrollAnimation sA = new BouncingScrollAnimation(this, 0.6f, 0.0f, minFlingDistance, flingVelocity);

		ViewAnimation anim;

		// sA.easeInOut(v) added to the offset gives the projected rest point; the boundary to head
		// for is the one on its side of the midpoint. Example: max 1000, offset 300, projected
		// travel 100 gives 400 < 500, so dest is 0.
		boolean upwards = (sA.easeInOut(v) + scrollOffset < (h+0)*0.5f);

        float dest = upwards ? 0 : h;

        // Scrolled out of the boundary we are heading to?
        boolean outOfRange = (upwards ? scrollOffset < 0 : scrollOffset > h );
		float toDest = sA.easeInOut(v) + scrollOffset;

        // In range there are two cases: a plain fling, or, when isBetween says the path reaches
        // dest, a deceleration into it followed by a rebound.
        if (!outOfRange) {
			if (sA.isBetween(dest, scrollOffset, toDest)) {
				// The movement would reach the boundary: decelerate into it and rebound
				float limitV=100;

				float speed = Math.abs(v);
				float distance = dest - scrollOffset;
				float sign = sA.sign(distance);
				float startV = sA.clampVelocity(Math.abs(speed)) * sign;
				float deceleration = sA.computeDrag(startV);
				float timeToStop = sA.solveStopTime(distance, deceleration, startV);
				// Speed left on arrival at the boundary after decelerating for timeToStop.
				float finV = timeToStop * deceleration + startV;

				// Arrivals faster than 100 get an extra phase of length logV moving partV before
				// the rebound; slower ones skip it with both set to zero.
				boolean mustLimitV = Math.abs(finV) > limitV;

				float logV,partV;

				if (mustLimitV) {
					logV = (float) Strings.expScale(2, 50, Math.log(Math.abs(finV / limitV)));
					double negV = -finV;
					partV = (float) (Strings.expScale(2, 50, Math.pow(2, -50f * logV) * negV) - Math.pow(2, 0) * negV / (Math.log(2) * 50));
				}
				else {
					logV=0;
					partV=0;
				}

				float timeRebound = sA.solveStopTime(Math.abs(partV), 2000, Math.abs(limitV));

				// Total duration is the sum of the approach, limiting and rebound phases.
				anim = new DecelerationCurve(sA, timeToStop + logV + timeRebound, timeToStop, logV, timeRebound, partV, startV, deceleration, mustLimitV, finV, sign, scrollOffset);
			}
			else {
				anim = sA.fling(scrollOffset, v);
			}
        }
        else if (sA.isBetween(dest, scrollOffset, toDest)) {
			anim = sA.fling(scrollOffset, v);       // Already out of bounds and coming back, just continue
        }
        else if (Math.abs(toDest - dest) < Math.abs(scrollOffset - dest)) {
			// Out of range and getting closer to dest without passing it: a spring eases the rest
			// of the way in, with its speed capped at 100.
			float clampedV = sA.clampVelocity(Math.abs(v));
			float limitV = Math.min(Math.abs(clampedV), 100);

			boolean mustLimitV = Math.abs(clampedV) > limitV && sA.sign(clampedV) != sA.sign(dest - scrollOffset);

			float logVL,partVL;

			if (mustLimitV) {
				logVL = (float) Strings.expScale(2, 50, Math.log(Math.abs(clampedV / limitV)));
				double negV = -clampedV;
				partVL = (float) (Strings.expScale(2, 50, Math.pow(2, -50f * logVL) * negV) - Math.pow(2, 0) * negV / (Math.log(2) * 50));
			}
			else {
				logVL=0;
				partVL=0;
			}

			// Distance left to dest once the limiting phase has moved partVL.
			float remaining = dest - (scrollOffset + partVL);
			float timeRebound = sA.solveStopTime(Math.abs(remaining), 2000, limitV);

			anim = new SpringCurve(sA, logVL + timeRebound, logVL, timeRebound, partVL, mustLimitV, clampedV, remaining, limitV, scrollOffset);
        }
        else {
			// Out of bounds and moving away: push back towards the boundary
			float limitV=100;

			float speed = Math.abs(v);
			float distance = dest - scrollOffset;
			// Sign is reversed so startV points away from dest: the curve first carries on
			// outward, then returns.
			float sign = -sA.sign(distance);
			float startV = sA.clampVelocity(Math.abs(speed)) * sign;

			boolean mustLimitV= Math.abs(startV) > limitV;

			float logV,partV;

			if (mustLimitV) {
				logV = (float) Strings.expScale(2, 50, Math.log(Math.abs(startV / limitV)));
				double negV = -startV;
				partV = (float) (Strings.expScale(2, 50, Math.pow(2, -50f * logV) * negV) - Math.pow(2, 0) * negV / (Math.log(2) * 50));
			}
			else {
				partV=0;
				logV=0;
			}

			// The return has to cover both the distance to dest and the outward travel partV.
			float timeIn2t = sA.solveStopTime(Math.abs(distance) + Math.abs(partV), 2000, Math.abs(limitV));

			anim = new ReboundCurve(sA, logV + timeIn2t, mustLimitV, logV, startV, timeIn2t, sign, scrollOffset);
		}

		// This view is the BouncingScrollListener, so each frame comes back through onScroll2 and
		// the end through onScrollEnd.
		anim.start(this);
    }

    /**
     * Scores 1 at the same center, falling linearly to 0 at the edge of a box of half-size maxD,
     * and 0 outside it. Example: maxD (60,150) and dx=dy=30 give 1-max(0.5,0.2)=0.5.
     */
    public float proximityScore(Point pNew, Point pSubview, Point maxD) {
		float dx = Math.abs(pNew.x - pSubview.x);
		float dy = Math.abs(pNew.y - pSubview.y);

		if (dx>maxD.x || dy>maxD.y)
			return 0;

		return 1 - Math.max(dx/maxD.x, dy/maxD.y);
	}

	public void toggleDockingMode() {
		// Content height under the press; subtracting touchY afterwards keeps the pressed point
		// where it was.
		float rawOffset=scrollOffset + touchY;
		float columns = columnCount;
		float rows = rowHeight;

		dockingMode = !dockingMode;
		scrollOffset = rawOffset * columns / rows / columns * rows - touchY;

		clampScrollOffset();
		// Targets found before the switch refer to the old layout and are cleared.
		highlightedIndex = Integer.MIN_VALUE;
		selectedIndex = Integer.MIN_VALUE;
		bestView=null;

		if (menuButton!=null)
			menuButton.setHidden(dockingMode);

		// Re-measures at the current exact size so children and metrics are current before
		// layoutRows, since docking adds a position to maxScrollOffset.
		measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
		layoutRows(0);       // Force immediate resolution with the brand new dimensions
	}

	// Finds the drop target closest to the point (dock area, idea views and their small docks),
	// stores it as bestView and returns its distance to the point.
	public float nearestDropDistance(Point p) {
        highlightedIndex = Integer.MIN_VALUE;
        selectedIndex = Integer.MIN_VALUE;
        bestView=null;
        bestScore=-1; // Anything will be better

        // Boxes are half a column tall; idea views get 0.4 of that width and dock views 0.6.
        // Example: columnWidth 300 gives (60,150) and (90,150).
        int w=columnWidth/2;

        Point maxD = new Point((int)(w*0.4f), w);
        Point maxDh = new Point((int)(w*0.6f), w);

        // Stays Float.MAX_VALUE, with bestView null, when no candidate scores above zero.
        float bestDistance = Float.MAX_VALUE;

        if(dockView.isHidden()== false){
            Point pSD= getChildScreenCenterLocation(dockView);
            float score= proximityScore(p, pSD, maxDh);
            // The standalone dock is checked first, then each item's idea view and its small dock;
            // a strictly higher score is needed to win, so ties keep the earlier one, and item
            // order follows HashMap iteration.
            if (score>0 && score>bestScore) {
                bestScore = score;
                highlightedIndex = -2;
                selectedIndex = Integer.MIN_VALUE;
                bestView=dockView;
                bestDistance = ViewCompatHelpers.distance(p,pSD);
            }
        }

        for (IdeaListViewItem item : itemsByKey.values()) {
            Point p2= item.getChildScreenCenterLocation(item.getIdeaView());

            float score= proximityScore(p, p2, maxD);
            if (score>0 && score>bestScore) {
				bestScore = score;
				highlightedIndex = Integer.MIN_VALUE;
				// Stored as an ideas index, the same numbering layoutRows compares against.
				selectedIndex = ideas.indexOf(item.getIdeaProxy());
				bestView=item.getIdeaView();
                bestDistance = ViewCompatHelpers.distance(p,p2);
            }

			// Check the small dock of this item
            SmallDockView dockView=item.getDockView();
            p2= item.getChildScreenCenterLocation(dockView);

            score= proximityScore(p, p2, maxDh);
            if (score>0 && score>bestScore) {
                bestScore = score;
				highlightedIndex = ideas.indexOf(item.getIdeaProxy());
				selectedIndex = Integer.MIN_VALUE;
                bestView=dockView;
                bestDistance = ViewCompatHelpers.distance(p,p2);
            }
        }

        layoutRows(0);          // Needed for rows to move to their intermediate positions

        return bestDistance;
    }

	@Override
	public float distanceTo(Point p) {
		// Outside docking mode the list is never the nearest drop target.
		return !dockingMode ? Float.MAX_VALUE : nearestDropDistance(p);
	}

	@Override
	public Point findDropTargetAt(Point touchPoint) {
		// Returns the bestView left by the last nearestDropDistance call; the touch point is not
		// consulted.
		return bestView.screenCenterLocation();
	}

	@Override
	public Point findReturnLocation(String localUrl, String identifier, CompositeView host){
        Point returnPoint = null;
        CompositeView targetView = null;

        IdeaListViewItem dd = itemsByKey.get(localUrl);
		// A point is returned only when the item for that url is live and its summary matches the
		// identifier; otherwise null.
		if (dd!= null && dd.getIdeaProxy().matchesIdentifier(localUrl,identifier)) {
			targetView = dd.getIdeaView();
		}

		if(targetView !=null)
			returnPoint = targetView.centerLocationInView(host);

		return returnPoint;
	}

	@Override
	public void beginDrag(Point mediatorLocation, boolean animated) {
		// Only the first call of a drag switches modes; later calls change nothing.
		if (!dockingMode) {
			// Work out where the user pressed on the mediator view
			touchY = screenCoordinateToView(mediatorLocation).y;
			toggleDockingMode();

			nearestDropDistance(mediatorLocation);
		}
	}

	@Override
	public void refreshViews() {
		// Outside docking mode this just re-lays out; in docking mode it leaves it, which lays out
		// as well.
		if (!dockingMode)
			layoutRows(0);
		else
			toggleDockingMode();
	}

	@Override
	public DockAreaView getDockArea(){
		return topBar;
	}

	@Override
	public void onSingleTap(IdeaView view) {
		Logger2.buffer.add("IdeaListView", ">>handleTapOnIdeaView");
		view.startTapAnimation();
		// The idea view's groupId is passed as the fileUrl to open; a double tap sends the same
		// with openedByLongPress true.
		host.get().openIdea(view.groupId, false);
	}

	@Override
	public void onDoubleTap(IdeaView view) {
		Logger2.buffer.add("IdeaListView", ">>handleDoubleTapOnIdeaView");
		host.get().openIdea(view.groupId, true);
	}

	@Override
	public void deleteIdea(String localUrl, String identifier, BooleanCallback callback){
		host.get().deleteIdea(localUrl,identifier,callback);
	}

	@Override
	public void acceptIdea(String source_url, Idea idea, BooleanCallback callback){
		host.get().acceptIdea(source_url,idea,callback);
	}

	@Override
	public void onAdderTapped() {
		// The header's adder triggers a refresh rather than creating anything here.
		host.get().onRefresh();
	}

	@Override
	public DeleteAreaView getSolarSystem(){
		return bottomBar;
	}

	@Override
	public IdeaGestureListener createDragSession(IdeaView idv) {
		// Every idea view shares the one controller, so a single drag runs at a time.
		return dragController;
	}

	@Override
	public void setDragActive(boolean active) {
		topBar.setHidden(!active);
	}

	@Override
	public void setDragging(boolean isDragging){
		bottomBar.setHidden(!isDragging);
		// Hidden while dragging because bottomBar takes the same bottom-right spot.
		if (menuButton!=null)
			menuButton.setHidden(isDragging);
	}

	@Override
	public void onScrollEnd(BouncingScrollAnimation scrollAnimation) {
        // A settled list preloads one extra position each side; animation frames in onScroll2 use
        // none.
        layoutRows(1);
    }

    @Override
    public void onScroll2(BouncingScrollAnimation scrollAnimation, float newOffset) {
        scrollOffset = newOffset;
        layoutRows(0);
	}

	@Override
	public void buttonPressed(CustomButton button) {
		if (readOnly)
			return;

		// Buttons never created stay null, so comparing by identity against the pressed button
		// cannot match them.
		if (button == menuButton) {
			host.get().openMenu();
		}
		else if(button == settingsButton) {
			host.get().openSettings();
		}
		else if(button == importButton){
			host.get().openImport();
		}
		else if(button == searchButton){
			host.get().openSearch();
		}
	}

	@Override
	public void loadIdea(String url, ConverterListener callback) {
		host.get().onNote(url, callback);
	}

	@Override
	public FragmentManager getFragmentManager() {
		return host.get().getActivity().getFragmentManager();
	}

	@Override
	public boolean isActive() {
		// A cleared weak reference counts as inactive instead of failing.
		if (host==null || host.get()==null) {
			return false;
		}

		return host.get().isAttached();
	}

	// Determines whether a target item should be shown with a shadow
	public boolean isDragTarget(String key, String identifier) {
		DragOperationController controller = dragController;
		String itemId;
		if (controller.dockedIdea() != null)
			itemId = controller.dockedIdea().identifier;
		else
			itemId = null;

		String curDockedUid=DragOperationController.DragControllerState.getInstance().dockedUrl;

		// Shadowed only when both the docked idea's identifier and the globally docked url match;
		// a null on either side gives false.
		return itemId != null && curDockedUid != null && itemId.equals(identifier) && curDockedUid.equals(key);
	}

	public final boolean isGridLayout() {
		return Settings2.isTablet() || Settings2.isLandscape();
	}

	public float maxScrollOffset() {
		// The idea count plus header and dock slots is divided by columns as integers before
		// adding 1.25 rows. Example: 21 positions, 3 columns, row 200, height 1000 give
		// (7+1.25)*200-1000 = 650.
		return Math.max(0, ((ideas.size() + (readOnly ? 0 : 1) + (dockingMode ? 1 : 0)) /columnCount + 1.25f) *rowHeight - getMeasuredHeight());
	}

	// Tiles in grid layout, a single column of list items otherwise.
	public final void updateLayoutMetrics() {
		if (isGridLayout()) {
			columnWidth = IdeaTileView.getItemWidth();
			// A margin of 100dp is taken off before dividing, with at least one column. Example:
			// if that margin were 200px, a width of 1100 with 300px tiles would give 3 columns.
			columnCount = Math.max(1, (getMeasuredWidth() - Settings2.dpToPxScaled(100)) /columnWidth);
			rowHeight = IdeaTileView.getItemHeight();
		}
		else {
			columnCount = 1;
			columnWidth = (getMeasuredWidth()-Settings2.getHeaderHeight()*4);
			// The list row height takes IdeaListItemView.getItemWidth().
			rowHeight = IdeaListItemView.getItemWidth();
		}
	}
}
