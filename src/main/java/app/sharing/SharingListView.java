/*
 * Shows a vertical list of tappable rows, each a ButtonView tagged with a caller-supplied key. A
 * press reports only that key to a weakly held SharingListListener.
 */
package app.sharing;

import app.animation.ButtonView;
import app.common.ColorPalette;
import app.ui.Settings2;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.util.CustomFont;

import java.lang.ref.WeakReference;

public class SharingListView extends CompositeView implements ButtonView.ButtonListener {
	public WeakReference<SharingListListener> delegate;
	/**
	 * Row pitch of 57 dp. Each button is measured 1 px shorter, leaving the gap.
	 */
	public int rowHeight;
	
	public SharingListView() {
		super(Settings2.context);
		rowHeight = Settings2.dpToPxScaled(57);
		setBackgroundColor(ColorPalette.WHITE.color);
	}
	
	public interface SharingListListener {
		void onRowChosen(Object tag);
	}
	
	public void setDelegate(SharingListListener delegate) {
		this.delegate = new WeakReference<SharingListListener>(delegate);
	}
	
	public void addRow(Object tag,
			String label) {
		// Duplicate tags are ignored, so a second addRow with the same tag keeps the first label.
		final boolean found = null != findViewWithTag(tag);
		if ( !found ) {
			final float fs = 12f;
			app.animation.ButtonView btn = new ButtonView(label, CustomFont.AVENIR_HEAVY.typeface, Settings2.dpToPxScaled(fs), 
					ColorPalette.GRAY_46.color, ColorPalette.GRAY_46.color, ColorPalette.GRAY_93.color, ColorPalette.GRAY_86.color);
			btn.setDelegate(this);
			btn.setTag(tag);
			addView(btn);
		}
	}

	@Override
	public void onButtonPressed(ButtonView button) {
		// setDelegate must have run and the listener must still be reachable, since get() is
		// dereferenced directly.
		delegate.get().onRowChosen(button.getTag());
	}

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
		
		// stack visible rows top to bottom, leaving a 1px gap between them
		int top = 0;
		for ( int i = 0; i < getChildCount(); i++ ) {
			ButtonView btn = (ButtonView) getChildAt(i);
			// Hidden rows take no space, so the rows below move up to close the gap.
			if ( btn.isHidden() )
				continue;
			this.measureChild(btn, width, rowHeight - 1);
			setChildPosition(btn, 0, top);
			top += rowHeight;
		}
		setMeasuredDimension(width, height);
	}

}
