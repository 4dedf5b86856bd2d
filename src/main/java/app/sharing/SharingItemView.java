/*
 * Builds one selectable row of a sharing list: a select toggle, an icon, a title, a subtitle and
 * optional option rows, each option being a checkbox with a label. The item is the press delegate
 * of its select toggle and of every option checkbox, so all presses arrive in buttonPressed. From
 * there they are forwarded to a weakly held SharingItemListener, and option visibility is
 * recomputed. measureHeight predicts the row height for a given width, counting options only while
 * the item is selected. onMeasure places the children using the same dp offsets.
 */
package app.sharing;

import app.common.ColorPalette;
import app.common.Logger2;
import app.ui.Settings2;
import app.ui.ButtonPressListener;
import app.ui.SvgIcon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.highlights.CustomButton;
import com.brirolia.mindly.util.CustomFont;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class SharingItemView extends CompositeView implements ButtonPressListener {
	public TextView titleView;
	public TextView subtitleView;
	public ImageView iconView;
	public LockToggleView selectButton;
	/**
	 * Insertion order is the vertical order used by both onMeasure and measureHeight.
	 */
	public ArrayList<app.sharing.SharingItemView.SharingOptionView> options; 
	
	/**
	 * Held weakly so the item does not keep its listener alive. buttonPressed calls get() without
	 * a check, so setDelegate must have run and the listener must still be reachable before any
	 * press arrives.
	 */
	public WeakReference<app.sharing.SharingItemView.SharingItemListener> delegate;
	
	public SharingItemView(SvgIcon icon, String title, String subtitle) {
		super(Settings2.context);
		this.setBackground(Settings2.getBackgroundDrawable());
		options = new ArrayList<>();
		
		LockToggleView sb = new LockToggleView();
		sb.setDelegate(this);
		addView(sb);
		this.selectButton = sb;
		
		TextView t = new TextView(getContext());
		t.setText(title);
		t.setTypeface(CustomFont.AVENIR_LIGHT.typeface);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.dpToPxScaled(20));
		t.setGravity( Gravity.LEFT );
		t.setTextIsSelectable(false);
		t.setFocusable(false);
		t.setTextColor(Color.BLACK);
		this.addView(t);
		this.titleView = t;
		
		ImageView iv = new ImageView(getContext());
		iv.setImageDrawable(icon.getDrawable());
		addView(iv);
		iconView = iv;
		
		TextView st = new TextView(getContext());
		st.setText(subtitle);
		st.setTypeface(CustomFont.AVENIR_LIGHT.typeface);
		st.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.dpToPxScaled(Settings2.isTablet() ? 12 : 10));
		st.setLineSpacing(Settings2.dpToPxScaled(Settings2.isTablet() ? 16 : 14), 0);
		st.setGravity( Gravity.LEFT );
		st.setTextIsSelectable(false);
		st.setFocusable(false);
		st.setTextColor(Color.BLACK);
		this.addView(st);
		this.subtitleView = st;
		
		invalidate();
	}
	
	public void addOption(Object tag, String text, boolean b) {
		// The option's checkbox reports to this item too, so option presses go through
		// buttonPressed but skip its select branch.
		app.sharing.SharingItemView.SharingOptionView option = new app.sharing.SharingItemView.SharingOptionView(this, text, b);
		option.setTag(tag);
		addView(option); 
		options.add(option);
		// Hides the new option straight away unless the item is already selected and unlocked.
		updateOptionVisibility();
		requestLayout();
	}
	
	/**
	 * Sums the fixed dp gaps, the subtitle's measured height and 32 dp per option. For example, at
	 * a scale of 1 with a 28 px subtitle and no options: 14+14+12+28+12 = 80, raised to the 85
	 * minimum. With the item selected and two options: 80+12+64 = 156.
	 */
	public int measureHeight(int w) {
		int h = 0;
		h += Settings2.dpToPxScaled(14);
		h += Settings2.dpToPxScaled(14);
		h += Settings2.dpToPxScaled(12);
		int hsp = textWidth( w );
		int msw = MeasureSpec.makeMeasureSpec( hsp, MeasureSpec.AT_MOST );
		int msh = MeasureSpec.makeMeasureSpec( 0, MeasureSpec.UNSPECIFIED );
		subtitleView.measure( msw, msh );

		h += subtitleView.getMeasuredHeight();
		
		// options only take space while the item is selected
		if ( selectButton.isDown() && !options.isEmpty() ) {
			h += Settings2.dpToPxScaled(12);
			for ( SharingOptionView sov : options )
				h += Settings2.dpToPxScaled(32);
		}
		h += Settings2.dpToPxScaled( 12 );
		h = Math.max(Settings2.dpToPxScaled(85), h);
		return h;
	}
	/**
	 * Example at a scale of 1: w = 400 is over 320, so 400-92-80 = 228. w = 300 gives 300-92-65 =
	 * 143.
	 */
	public int textWidth(int w) {
		// leaves room for the icon column on the left and the select button on the right
		return w - Settings2.dpToPxScaled(92) - Settings2.dpToPxScaled(w > Settings2.dpToPxScaled(320) ? 80 : 65);
	}
	
	public final void updateOptionVisibility() {
		if ( !options.isEmpty() ) {
			// Options are hidden when the item is not selected or when its select toggle is
			// locked.
			boolean b = !selectButton.isDown() || selectButton.locked;
			
			for (SharingOptionView sov : options)
				setHidden(sov, b);
		}
	}
	
	public boolean isItemSelected() {
		return selectButton.isDown();
	}
	
	public boolean hasOptionSelected(Object tag) {
		// The tag is looked up through findViewWithTag and cast, so tags given to addOption must
		// not be reused by any other descendant. An unknown tag yields false.
		SharingOptionView sov = (SharingOptionView) findViewWithTag(tag);
		if ( sov == null )
			return false;
		return sov.checkBox.isDown();
	}
	
	/**
	 * One option row: a 32 dp checkbox column on the left, with the label starting at 34 dp.
	 */
	public static class SharingOptionView extends CompositeView {
		public LockToggleView checkBox;
		public TextView labelView;
		
		public SharingOptionView(ButtonPressListener delegate, String label, boolean checked) {
			super(Settings2.context);
			
			checkBox = new LockToggleView();
			checkBox.setDelegate(delegate);
			checkBox.setToggled(checked);
			addView(checkBox);
			
			TextView t = new TextView(getContext());
			t.setText(label);
			t.setTypeface(CustomFont.AVENIR_LIGHT.typeface);
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.dpToPxScaled(Settings2.isTablet() ? 12 : 10));
			t.setGravity( Gravity.LEFT );
			t.setTextIsSelectable(false);
			t.setFocusable(false);
			t.setTextColor(Color.BLACK);
			this.addView(t);
			labelView = t;
		}

		@Override
		public void onMeasure(int width, int height) {
			// Unspecified specs fall back to 1000 px wide and 32 dp tall, the row pitch the parent
			// uses.
			if ( MeasureSpec.getMode( width ) != MeasureSpec.UNSPECIFIED )
				width = MeasureSpec.getSize(width);
			else
				width = 1000;
			if ( MeasureSpec.getMode( height ) != MeasureSpec.UNSPECIFIED )
				height = MeasureSpec.getSize(height);
			else
				height = Settings2.dpToPxScaled(32);
			
			final int paddingSpaceX = Settings2.dpToPxScaled( 34 );
			final int paddingSpaceY = Settings2.dpToPxScaled( 10 );
			
			int mWidth = width;
			
			measureChild(checkBox, -Settings2.dpToPxScaled( 32 ), -Settings2.dpToPxScaled( 32 ));
			measureChild(labelView, -(mWidth - paddingSpaceX), -height);
			
			setChildPosition(labelView, paddingSpaceX, paddingSpaceY);
			setChildCenter( checkBox, Settings2.dpToPxScaled( 16 ), Settings2.dpToPxScaled( 16 ));
			
			setMeasuredDimension(width, height);
		}
	}
	
	@Override
	public void buttonPressed(CustomButton button) {
		Logger2.buffer.write("SharingItemView", ">>buttonPressed: " + button);
		// onTapped fires for every press, including option checkboxes. Visibility is then re-read
		// from the select toggle's current state.
		delegate.get().onTapped(this);
		updateOptionVisibility();
		if ( selectButton == button ) {
			// A locked select toggle reports onUnselected instead of onSelected.
			if ( selectButton.locked )
				delegate.get().onUnselected();
			else
				delegate.get().onSelected(this);
		}
	}
	
	/**
	 * Created lazily on first draw and reused afterwards.
	 */
	public Paint strokePaint;
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw( canvas );
		
		// Fills white, then draws a 1 dp gray separator along the bottom edge.
		canvas.drawColor( Color.WHITE );
		
		if ( strokePaint == null ) {
			strokePaint = new Paint();
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor( ColorPalette.GRAY_93.color );
			strokePaint.setStrokeWidth( Settings2.dpToPxScaled( 1 ));
		}
		
		canvas.drawLine( 0, getMeasuredHeight(),
				getMeasuredWidth(), getMeasuredHeight(), strokePaint );
	}

	/**
	 * Returns the spec height (1000 px when unspecified) instead of computing it; measureHeight
	 * gives the value that matches this layout.
	 */
	@Override
	public void onMeasure(int width, int height) {
		if ( MeasureSpec.getMode( width ) != MeasureSpec.UNSPECIFIED )
			width = MeasureSpec.getSize(width);
		else
			width = 1000;
		if ( MeasureSpec.getMode( height ) != MeasureSpec.UNSPECIFIED )
			height = MeasureSpec.getSize(height);
		else
			height = 1000;

		int mediaCenterX = Settings2.dpToPxScaled( 92 );
		
		final int paddingSpaceX = mediaCenterX;
		int paddingSpaceY = Settings2.dpToPxScaled( 14 );
		
		measureChild( this.titleView, -textWidth(width), -height );
		measureChild( subtitleView, -textWidth(width), -height );
		
		setChildPosition( this.titleView, paddingSpaceX - Settings2.dpToPxScaled( 1 ), paddingSpaceY );
		// The subtitle's top lands at 14+14+12 = 40 dp, the same fixed part that measureHeight
		// adds.
		paddingSpaceY += + Settings2.dpToPxScaled( 14 ) + Settings2.dpToPxScaled(12);
		setChildPosition( subtitleView, paddingSpaceX, paddingSpaceY );

		int top = getChildBottom( subtitleView );
		// Options get positions even while hidden, 12 dp below the subtitle and then 32 dp apart,
		// shifted 9 dp left of the text column.
		if ( !options.isEmpty() ) {
			top += Settings2.dpToPxScaled( 12 );
			for ( SharingOptionView sov : options ) {
				measureChild( sov, -textWidth(width), 0 );
				setChildPosition( sov, paddingSpaceX - Settings2.dpToPxScaled( 9 ), top );
				top += Settings2.dpToPxScaled( 32 );
			}
		}
		top += Settings2.dpToPxScaled( 12 );
		measureChild( this.selectButton, -Settings2.dpToPxScaled( 42 ), -Settings2.dpToPxScaled( 42 ));
		measureChild(this.iconView, -width, -height);
		// The select toggle is centered 32 dp from the right edge and 40 dp down. The icon is
		// centered in the 92 dp left column at 46 dp across and 42 dp down.
		setChildCenter( this.selectButton, width - Settings2.dpToPxScaled( 32 ), Settings2.dpToPxScaled( 40 ));
		setChildCenter( this.iconView, mediaCenterX / 2, Settings2.dpToPxScaled( 42 ));
		
		setMeasuredDimension( width, height );
	}
	
	public void setDelegate( SharingItemListener delegate ) {
		this.delegate = new WeakReference<SharingItemListener>( delegate );
	}
	
	public interface SharingItemListener {
		void onUnselected();
		void onSelected(SharingItemView view);
		void onTapped(SharingItemView view);
	}
	
	public void setLocked(boolean b) {
		// Locking also clears the toggle, so isItemSelected becomes false. Unlocking leaves the
		// toggle state unchanged.
		this.selectButton.setLocked(b);
		if ( b )
			this.selectButton.setToggled(false);
	}
}
