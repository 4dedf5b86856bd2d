/*
 * Draws a horizontal progress bar as two rounded bars: a gray full-width track and a green fill
 * whose width follows the progress fraction. RoundedBarDrawable wraps a ShapeDrawable with a
 * corner radius of half the bar height and pulls the shape in by a small inset on every side.
 * onDraw sets the bounds of both drawables each frame before drawing them, track first so the fill
 * paints over it. setProgress clamps the value and only triggers a redraw when it changes visibly.
 */
package com.brirolia.mindly.base;

import app.common.ColorPalette;
import app.ui.Settings2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;

public class SliderView extends View {
	public RoundedBarDrawable trackDrawable;
	public RoundedBarDrawable fillDrawable;
	public Rect bounds = new Rect();
	public float progress;

	public static class RoundedBarDrawable extends Drawable {
		public ShapeDrawable shape;
		public int inset;

		public RoundedBarDrawable(int cornerRadius, int color) {
			int strokeWidth = Settings2.dpToPxScaled(1);
			// The inset is half the 1 dp stroke width, rounded up: a stroke of 3 px gives an inset
			// of 2 px.
			this.inset = (strokeWidth + 1) / 2;
			this.shape = new ShapeDrawable(new RoundRectShape(new float[] {
					cornerRadius, cornerRadius, cornerRadius, cornerRadius,
					cornerRadius, cornerRadius, cornerRadius, cornerRadius,
			}, null, null));
			this.shape.getPaint().setStyle(Paint.Style.FILL);
			this.shape.getPaint().setColor(color);
			this.shape.getPaint().setStrokeWidth((float)strokeWidth);
		}
		@Override
		public void setColorFilter(ColorFilter cf) {
			this.shape.setColorFilter(cf);
		}
		@Override
		public void setBounds(int left, int top, int right, int bottom) {
			super.setBounds(left, top, right, bottom);
		}
		@Override
		public void setBounds(Rect bounds) {
			// Only this Rect overload moves the inner shape, pulling it in by the inset on each
			// side; onDraw always calls this overload.
			super.setBounds(bounds);
			this.shape.setBounds(
					this.getBounds().left + this.inset, 
					this.getBounds().top + this.inset, 
					this.getBounds().right - this.inset, 
					this.getBounds().bottom - this.inset);
		}
		@Override
		public void setAlpha(int alpha) {
			shape.setAlpha(alpha);
		}
		@Override
		public int getOpacity() {
			return shape.getOpacity();
		}
		@Override
		public int getIntrinsicWidth() {
			// Each size query adds the inset on both sides back onto the inner shape's size,
			// matching what setBounds removes.
			return this.inset * 2 + this.shape.getIntrinsicWidth();
		}
		@Override
		public int getIntrinsicHeight() {
			return this.inset * 2 + this.shape.getIntrinsicHeight();
		}
		@Override
		public int getMinimumWidth() {
			return this.inset * 2 + this.shape.getMinimumWidth();
		}
		@Override
		public int getMinimumHeight() {
			return this.inset * 2 + this.shape.getMinimumHeight();
		}
		@Override
		public void draw(Canvas canvas) {
			shape.draw(canvas);
		}
	}

	public SliderView() {
		super(Settings2.context);
		// Lets onDraw run for this plain View.
		this.setWillNotDraw(false);
		int height = getBarHeight();
		this.trackDrawable = new RoundedBarDrawable(height / 2, ColorPalette.GRAY_86.color);
		this.fillDrawable = new RoundedBarDrawable(height / 2, ColorPalette.BRIGHT_GREEN.color);
		this.bounds = new Rect();
		this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}
	public static int getBarHeight() {
		return Settings2.dpToPxScaled(5);
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = this.getWidth();
		int height = getBarHeight();
		this.bounds.set(0, 0, width, height);
		this.trackDrawable.setBounds(this.bounds);
		this.trackDrawable.draw(canvas);

		// The fill is never narrower than the bar height, so at zero progress it still shows a
		// rounded cap; with width 200 and progress 0.25 the fill is 50 px wide, but progress 0.01
		// gives 2 px, which is raised to the height.
		this.bounds.set(0, 0, Math.max(height, (int)(this.progress * width)), height);
		this.fillDrawable.setBounds(this.bounds);
		this.fillDrawable.draw(canvas);
	}

	public void setProgress(float progress) {
		// Values below 0 become 0 and values above 1 become 1.
		progress = Math.min(Math.max(0, progress), 1);
		// Progress is compared in thousandths: 0.5001 and 0.5004 both give 500, so the second call
		// neither stores the new value nor redraws.
		if ((int)(this.progress * 1000) != (int)(progress * 1000)) {
			this.progress = progress;
			this.invalidate();
		}
	}
	@Override
	public boolean isOpaque() {
		return false;
	}
}
