/*
 * Draws a circular planet node into a size×size box that is translated to the bounds and scaled by
 * scale. The disc is either a photo cropped to a circle or a solid theme colour. Over it come an
 * overlay texture, an optional dashed ring, link and style icons, centred text,
 * created/modified/element-count labels, a selection tint and a progress arc driven by level.
 * textPaint and bitmapPaint are shared by every step, so each step resets or reconfigures them
 * before use. The text pixel size is cached in textSize and refreshed by isCollapsed().
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import app.animation.LayoutDrawable;
import app.animation.ToolbarSize;
import app.common.ColorPalette;
import app.model.ThemeColor;
import app.view.compat.ViewCompatHelpers;

import com.brirolia.mindly.util.CustomFont;

public class PlanetDrawable2 extends LayoutDrawable
{
	private static final CustomFont FONT = CustomFont.HELVETICA;

	public Bitmap planetMask;

	public BitmapDrawable linkIcon;

	public Paint textPaint;
	public Paint bitmapPaint;
	public Paint highlightPaint;
	public Paint linkPaint;
	public Paint maskPaint;

	/**
	 * radius must be declared before size because size is computed from it during field
	 * initialisation; radius 100 gives size 250, a quarter-radius margin on each side of the
	 * circle.
	 */
	public int radius = ToolbarSize.HOME_TABLET.pxSize;
	public int size = radius * 5 / 2;
	public int textSize;
	public int labelColor;

	public PlanetDrawable2()
	{
		super();

		scale = 1.0f;

		// Load the icon bitmaps
		SvgIcon.SUB_PLANET_INDICATOR.getDrawable();
		linkIcon = SvgIcon.WEB_LINK_MASK.getDrawable();
		planetMask = SvgIcon.PLANET_MASK_HOME_TABLET.getBitmap2();

		// Set up the paints
		textPaint = new Paint();
		// resetPaint dereferences textPaint, so it has to run after the Paint is created.
		resetPaint();

		bitmapPaint = new Paint();
		bitmapPaint.setDither(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setAntiAlias(true);

		highlightPaint = new Paint();
		highlightPaint.setColor(Color.argb(150, 237, 237, 237));
		// SRC_ATOP paints only where the canvas already has coverage, so the translucent highlight
		// tints pixels already drawn rather than adding new ones.
		highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		highlightPaint.setAntiAlias(true);

		maskPaint = new Paint();
		maskPaint.setColor(0xFF424242);
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setFilterBitmap(true);
		maskPaint.setAntiAlias(true);

		linkPaint = new Paint();
		linkPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		linkPaint.setAntiAlias(true);

		// Determine which font size to use
		isCollapsed();
	}

	@Override
	public int getLevelSize()
	{
		return radius;
	}

	public Point getCenterPoint()
	{
		// Centre of the drawing box in scaled pixels; size 250 at scale 1 gives (125, 125).
		return new Point((int) (size * scale * 0.5f), (int) (size * scale * 0.5f));
	}

	public PointF getCenterPointF()
	{
		// The same centre as floats, shifted half a pixel up and left, e.g. (124.5, 124.5); the
		// filled disc and the progress arc use this one.
		return new PointF(size * scale * 0.5f - 0.5f, size * scale * 0.5f - 0.5f);
	}

	@Override
	public boolean isCollapsed()
	{
		// Returns whether the text size changed
		boolean collapsed = textSize != (textSize = Settings2.ptToPx(LayoutDrawable.getFontSize(ToolbarSize.HOME_TABLET)));
		// The assignment inside the comparison has already stored the new pixel size, so collapsed
		// is true when it differs from the old one; the constructor's first call fills textSize
		// starting from 0.
		return collapsed;
	}

	@Override
	public void draw(Canvas dst)
	{
		Point centerPoint = getCenterPoint();
		PointF centerPointF = getCenterPointF();
		final int radius = this.radius;

		// Everything below uses coordinates in the unscaled size×size box; the restore() at the
		// end undoes this translate and scale.
		dst.save();
		dst.translate(getBounds().left, getBounds().top);
		dst.scale(scale, scale);

		Bitmap background = this.bitmap;
		boolean hasBitmap = (background != null);

		if(hasBitmap)
		{
			/** Crop the bitmap to a centred square and clip it to the circle **/
			Bitmap output = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
			android.graphics.Canvas bitmapCanvas = new android.graphics.Canvas(output);

	        // Clearing the output to transparent leaves the disc drawn next as the only covered
	        // area.
	        bitmapCanvas.drawARGB(0, 0, 0, 0);

	        // maskPaint still holds SRC_IN from the previous draw, so its mode is cleared before
	        // the opaque disc is drawn.
	        maskPaint.setXfermode(null);
	        bitmapCanvas.drawCircle(radius, radius, radius, maskPaint);

	        // A 400×300 photo gives pixelSquare 300 and offsets (50, 0), so src is (50, 0, 350,
	        // 300): the centred square, scaled into the 2r×2r output.
	        int pixelSquare = Math.min(background.getWidth(), background.getHeight());

	        int newWidth = pixelSquare;
	        int newHeight = pixelSquare;

	        int xViewTrans = (background.getWidth() - newWidth) / 2;
	        int yViewTrans = (background.getHeight() - newHeight) / 2;

	        Rect src = new Rect(xViewTrans, yViewTrans, xViewTrans + newWidth, yViewTrans + newHeight);

	        Rect dst2 = new Rect(0, 0, radius * 2, radius * 2);

	        // SRC_IN keeps the photo only where the disc was drawn, which clips it to the circle.
	        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        bitmapCanvas.drawBitmap(background, src, dst2, maskPaint);

	        // Sizes are scaled to the target canvas density; the offsets below centre the result
	        // in the box.
	        int bWidth = output.getScaledWidth(dst);
	        int bHeight = output.getScaledHeight(dst);

	        dst.drawBitmap(output, (size - bWidth) / 2, (size - bHeight) / 2, bitmapPaint);
		}
		else
		{
			// Draw the colour of the planet on to the canvas
			ThemeColor tcolor = idea;

			// Falls back to cyan when no theme colour is set.
			int currColor = (tcolor == null) ? Color.CYAN : tcolor.color;

			bitmapPaint.setColor(currColor);

			dst.drawCircle(centerPointF.x, centerPointF.y, radius, bitmapPaint);
		}

		if (planetMask != null && !animating)
		{
			// Draw the mask texture
			float walk = (size - planetMask.getWidth()) / 2;
			float jump = (size - planetMask.getHeight()) / 2;

			walk -= Settings2.dpToPxScaled(0);
			jump -= Settings2.dpToPxScaled(0);

			dst.drawBitmap(planetMask, (int)walk, 	(int)jump, 		 bitmapPaint);
		}

		// Dashed outline at 1.1 times the radius, with 1dp dashes and 2dp gaps.
		if (enabled)
		{
			resetPaint();
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setColor(Settings2.getGrayColor());
			textPaint.setStrokeWidth(Settings2.dpToPxScaled(1));
			textPaint.setPathEffect(new DashPathEffect(new float[] {Settings2.dpToPxScaled(1), Settings2.dpToPxScaled(2)}, 0));
			dst.drawCircle(centerPoint.x, centerPoint.y, radius * 1.1f, textPaint);
		}

		int iconWalk;
		int iconJump;

		if (hasWebLink)
		{
			Bitmap image = linkIcon.getBitmap();
			iconWalk = (int) ((size - image.getWidth()) / 2f);
			// Centres the icon horizontally and within the top (size − radius) span; with size
			// 250, radius 100 and a 20px icon its top lands at y 65.
			iconJump = (int) ((size - radius - image.getHeight()) / 2f);

			dst.drawBitmap(image, iconWalk, iconJump, linkPaint);
		}

		if(style != null)
		{
			// The style bitmap is rendered once and cached on style for later draws.
			if(style.scaledBitmap == null)
			{
				style.scaledBitmap = style.renderBitmap(22);				
			}
			Bitmap bm = style.scaledBitmap;

			int bmImgWidth2 = bm.getWidth() / 2;

			iconWalk = centerPoint.x - bmImgWidth2;
			// The icon's top edge sits 0.85 radius above the centre, and the icon is centred
			// horizontally.
			iconJump = (int) (centerPoint.y - 0.85f * radius);

			dst.drawBitmap(bm, iconWalk, iconJump, bitmapPaint);
			int trialState = Settings2.trialState;
		}


		// Text is drawn only over a plain disc, never over a photo.
		if (text != null && bitmap == null)
		{
			// Text area is the upper part of the circle
			Point center = this.getCenterPoint();
			final int textCenterY = center.y;
			// The area spans the chord 60° from vertical on each side. With centre (125, 125) and
			// radius 100 it is about (38, 75, 212, 125), so text lies between half a radius above
			// the centre and the centre.
			int textAreaLeft = Math.round(center.x - (float) Math.sin(Math.PI / 3) * radius);
			int textAreaTop = (int) Math.round(center.y - Math.cos(Math.PI / 3) * radius);
			int textAreaRight = center.x * 2 - textAreaLeft;
			int textAreaBottom = textCenterY;

			resetPaint();
			textPaint.setTextAlign(Paint.Align.CENTER);
			// Text is white, switching to a dark gray only when the "high_contrast" preference is
			// on and the theme colour is dark.
			textPaint.setColor(Settings2.getPrefs().getBoolean("high_contrast", false) && idea != null && idea.dark ? ColorPalette.GRAY_15.color : 0xFFFFFFFF);
			textPaint.setTypeface(FONT.typeface);
			textPaint.setTextSize(textSize);
			Rect textArea = new Rect(textAreaLeft, textAreaTop, textAreaRight, textAreaBottom);
			ViewCompatHelpers.drawCenteredText(dst, textArea, text, textPaint);
		}

		labelColor =  ColorPalette.GRAY_10.color;

		String string1 = Settings2.localizeUpperWrapped("Label.Created", "CREATED");
		String string2 = title == null ? "" : title;

		// Labels are positioned from the circle's top-left corner (centre minus radius). CREATED
		// starts 18dp across and MODIFIED 73dp across, both 77dp down. The photo flag switches
		// captions to black bold and gives the values a shadow.
		drawLabel(dst, string1, string2, centerPoint.x - radius + Settings2.dpToPxScaled(18f), centerPoint.y - radius + Settings2.dpToPxScaled(77f), hasBitmap);


		string1 = Settings2.localizeUpperWrapped("Label.Modified", "MODIFIED");
		string2 = subtitle == null ? "" : subtitle;
		drawLabel(dst, string1, string2, centerPoint.x - radius + Settings2.dpToPxScaled(73f), centerPoint.y - radius + Settings2.dpToPxScaled(77f), hasBitmap);

		// draw element count
		string1 = Settings2.localizeUpper("Label.Elements", "ELEMENTS");
		string2 = "" + level + "";
		final int x = centerPoint.x; // center.x
		final int y = (centerPoint.y - radius + Settings2.dpToPxScaled(110f));

		resetPaint();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(Settings2.ptToPx(8));
		// One text height serves as the line step and, over photos, as the shadow blur radius.
		final int textShadow = (int) textPaint.getTextSize();
		if(hasBitmap)
		{
			textPaint.setColor(0xFF000000); // black
			textPaint.setTypeface(CustomFont.HELVETICA_BOLD.typeface);
		}
		else
		{
			textPaint.setColor(labelColor);
			textPaint.setTypeface(FONT.typeface);
		}
		// The caption sits one line below y and the value one more line plus 2dp below, both
		// centred on x.
		dst.drawText(string1, 0, string1.length(), x, y + textShadow, textPaint);
		textPaint.setColor(0xFFFFFFFF); // white
		textPaint.setTypeface(FONT.typeface);
		if(hasBitmap)
		{
			textPaint.setShadowLayer(textShadow, 0, 0, 0xFF000000);
		}
		dst.drawText(string2, 0, string2.length(), x, y + textShadow * 2 + Settings2.dpToPxScaled(2), textPaint);


		/** Draw Selection Ring **/
		if(dirty)
		{
			// Selection tint ring 2px beyond the disc, drawn with SRC_ATOP.
			dst.drawCircle(centerPoint.x, centerPoint.y, radius + 2, highlightPaint);
		}

		// Draw information ring;
			int selectI = Math.min(100, level);
			// level is capped at 100 and eased. Level 50 gives 1 − 0.5² = 0.75, plus 0.01 = 0.76,
			// a sweep of 235.6° out of 310°. Level 0 still shows a 3.1° stub, and level 100 clamps
			// to 1 for the full 310°.
			float progressF = 1.0f - selectI / 100.0f;
			progressF = 1.0f - progressF * progressF;
			progressF += 0.01f;
			progressF = Math.min(1f, progressF);

		    PointF arcCenter = getCenterPointF();
			bitmapPaint.setStyle(Paint.Style.STROKE);
			bitmapPaint.setStrokeWidth(Settings2.dpToPxScaled(1.5f));
			bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
			bitmapPaint.setColor(0xFFFFFFFF);

			// The arc runs just inside the edge at 0.96 radius, starting at 115° clockwise from
			// the 3 o'clock direction.
			float walk = radius * 0.96f;
			RectF oval = new RectF(arcCenter.x - walk, arcCenter.y - walk, arcCenter.x + walk, arcCenter.y + walk);

			dst.drawArc(oval, 115f, progressF*310f, false, bitmapPaint);
			// bitmapPaint is shared with the fill steps, so its cap and style go back to fill
			// settings for the next draw.
			bitmapPaint.setStrokeCap(Paint.Cap.BUTT);
			bitmapPaint.setStyle(Paint.Style.FILL);


		dst.restore();
	}

	/**
	 * Draws a caption that may span several lines, advancing y by one text height before each
	 * line, then the value one line plus 2dp below the last caption line. Caption "A\nB" at 10px
	 * from y 0 puts baselines at 10 and 20 and the value at 30 plus 2dp.
	 */
	public void drawLabel(Canvas dst, String string1, String string2, int x, int y, boolean hasBitmap)
	{
		resetPaint();
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(Settings2.ptToPx(8));
		final int textShadow = (int) textPaint.getTextSize();
		if(hasBitmap)
		{
			textPaint.setColor(0xFF000000); // black
			textPaint.setTypeface(CustomFont.HELVETICA_BOLD.typeface);
		}
		else
		{
			textPaint.setColor(labelColor);
			textPaint.setTypeface(FONT.typeface);
		}

		String[] lines = string1.split("\n");
		for(String line : lines)
		{
			y += textShadow;
			dst.drawText(line, 0, line.length(), x, y, textPaint);
		}
		textPaint.setColor(0xFFFFFFFF); // white
		textPaint.setTypeface(FONT.typeface);
		if(hasBitmap)
		{
			textPaint.setShadowLayer(textShadow, 0, 0, 0xFF000000);
		}
		dst.drawText(string2, 0, string2.length(), x, y + textShadow + Settings2.dpToPxScaled(2), textPaint);
	}

	public final void resetPaint()
	{
		// Every text step shares textPaint. reset() clears the stroke, dash effect, shadow and
		// alignment left by earlier steps, and the anti-alias flag is then restored.
		textPaint.reset();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	public int getIntrinsicWidth()
	{
		// Width and height both report size, so the drawable is square.
		return size;
	}

	@Override
	public int getIntrinsicHeight()
	{
		return size;
	}
}
