/*
 * Draws an idea preview: one large circle with the chosen color, text and icon at the view's
 * center. When a theme is set, it also draws a ring of six small circles showing the theme's
 * colors at indices 0 to 5. The setters store into public fields and invalidate, and onDraw reads
 * those fields. The same two drawables are reused, with their properties reassigned before each
 * draw.
 */
package app.editor;

import app.animation.ToolbarSize;
import app.model.ColorTheme;
import app.model.IconImage;
import app.model.ThemeColor;
import app.ui.Settings2;
import app.ui.PlanetDrawable;

import android.graphics.Canvas;

import com.brirolia.mindly.base.CompositeView;

public class IdeaColorWheelView extends CompositeView {
	public IdeaColorWheelView() {
		super(Settings2.context);
		setWillNotDraw(false);

		largePreview = new PlanetDrawable(ToolbarSize.EDIT_PREVIEW);
		smallPreview = new PlanetDrawable(ToolbarSize.MINI);
	}

	public int getMinHeight() {
		// The large diameter plus six small radii; for example, radii of 40 and 10 give 80 + 60 =
		// 140.
		return largePreview.radius * 2 + smallPreview.radius * 6;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until setColor has supplied a color.
		if(color==null)
			return;

		int width = getWidth();
		int height = getHeight();
		int centerX = width/2;
		int centerY = height/2;

		// Large circle
		{
			// The canvas state is saved and restored so this translation does not shift the small
			// circles drawn afterwards.
			int saved = canvas.save();
			largePreview.idea = color;
			largePreview.text = text;
			largePreview.style = iconImage;
			canvas.translate(centerX - largePreview.size/2, centerY - largePreview.size/2);
			largePreview.draw(canvas);
			canvas.restoreToCount(saved);
		}

		// Small circles
		if(theme != null) {
			// Each small circle's center sits the large radius plus three small radii from the
			// view center, e.g. 40 + 3*10 = 70.
			int offset = largePreview.radius + 3*smallPreview.radius;
			int halfSmallWidth = smallPreview.size/2;
			int halfSmallHeight = smallPreview.size/2;
			for(int i = 0; i < 6; i++) {
				smallPreview.idea = theme.getColorAt(i);
				int saved = canvas.save();
				// Angles step by 60 degrees starting at -60: i=0 gives -60, i=1 gives 0 (straight
				// right) and i=3 gives 120; since y grows downward, -60 lies up and to the right.
				double a = 2.0 * Math.PI * i / 6.0 - Math.PI/2.0 + Math.PI/6.0;
				double ox = Math.cos(a) * offset;
				double oy = Math.sin(a) * offset;
				ox = Math.round(ox);
				oy = Math.round(oy);
				canvas.translate((int)(centerX + ox - halfSmallWidth), (int)(centerY + oy - halfSmallHeight));
				smallPreview.draw(canvas);
				canvas.restoreToCount(saved);
			}
		}

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 1000;
		if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
			width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 1000;
		if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
			height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);
	}

	public void setColor(ThemeColor color) {
		this.color = color;
		invalidate();
	}

	public void setIconImage(IconImage iconImage) {
		this.iconImage = iconImage;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setTheme(ColorTheme theme) {
		// Redraw and relayout happen only when a different theme instance is passed, compared by
		// identity.
		if(this.theme != theme) {
			this.theme = theme;
			invalidate();
			requestLayout();
		}
	}

	public ThemeColor color;
	public String text;
	public IconImage iconImage;
	public ColorTheme theme;
	public PlanetDrawable largePreview;
	public PlanetDrawable smallPreview;
}
