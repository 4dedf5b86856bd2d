/*
 * Draws one circular planet node whose dimensions come from its ToolbarSize. The constructor
 * derives the radius, a smaller inner radius for text and the square canvas size. It also loads
 * the indicator icons and the per-type mask and prepares the paints. draw layers onto that square,
 * in order: fill or circular bitmap, mask, dashed ring, link mask, expand indicators, note icon or
 * number, style icon, text, highlight border and hover tint. These steps read state fields
 * inherited from LayoutDrawable.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.animation.LayoutDrawable;
import app.animation.ToolbarSize;
import app.common.ColorPalette;
import app.view.compat.ViewCompatHelpers;

import com.brirolia.mindly.util.CustomFont;

public class PlanetDrawable extends LayoutDrawable {
    
    public ToolbarSize type;
    
    public Paint bitmapPaint;
    public Paint scratchPaint;
    public Paint textPaint;
    
    public Paint linkPaint;
    public Paint highlightPaint;
    
    public Drawable subIcon;
    public Drawable noteIcon;
    public BitmapDrawable webLinkMask;
    
    public int radius; // size of planet
    public int innerRadius;
    public int size;
    public int lastState; // last text size in px.
    public Bitmap planetMask;
    
    public PlanetDrawable(ToolbarSize type) {
        this.type = type;
        radius = type.pxSize;
        // HOME_PHONE_LAND takes its inner radius from HOME_PHONE_VERT. The compound multiply
        // truncates to int, e.g. 100 becomes 97. size is two and a half radii, e.g. 250 for radius
        // 100, which leaves room for the ring at 1.1 radius.
        innerRadius = type == ToolbarSize.HOME_PHONE_LAND ? ToolbarSize.HOME_PHONE_VERT.pxSize : radius;
        innerRadius *= 0.97f;
        size = 5 * radius / 2;
        
        scale = 1.0f;
        
        subIcon = SvgIcon.SUB_PLANET_INDICATOR.getDrawable();
        noteIcon = SvgIcon.PLANET_NOTE_INDICATOR.getDrawable();
        webLinkMask = SvgIcon.WEB_LINK_MASK.getDrawable();
        
        // MINI and EDIT_PREVIEW get no mask; every type not named here falls back to the normal
        // mask.
        if (this.type == ToolbarSize.CENTRAL)
            planetMask = SvgIcon.PLANET_MASK_CENTRAL.getBitmap2();
        else if (this.type == ToolbarSize.HOME_PHONE_LAND)
            planetMask = SvgIcon.PLANET_MASK_HOME_PHONE_LAND.getBitmap2();
        else if (this.type == ToolbarSize.HOME_PHONE_VERT)
            planetMask = SvgIcon.PLANET_MASK_HOME_PHONE_VERT.getBitmap2();
        else if (this.type == ToolbarSize.MINI || this.type == ToolbarSize.EDIT_PREVIEW)
            planetMask = null;
        else
            planetMask = SvgIcon.PLANET_MASK_NORMAL.getBitmap2();
        
        textPaint = new Paint();
        textPaint.setTypeface(CustomFont.HELVETICA.typeface);
        
        resetTextPaint();
        
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.argb(150, 237, 237, 237));
        highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        highlightPaint.setAntiAlias(true);

        scratchPaint = new Paint();

        linkPaint = new Paint();
        linkPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        linkPaint.setAntiAlias(true);
        
        // lastState starts at 0, so this first call stores the real pixel size.
        isCollapsed(); // Initializes the text size.
    }
    
    @Override
    public int getLevelSize() {
        return radius;
    }

    @Override
    public boolean isCollapsed() {
        // Returns true only when the pixel size differs from the one stored by the previous call,
        // and stores the new size either way.
        int newState = Settings2.ptToPx(LayoutDrawable.getFontSize(type));
        boolean changed = lastState != newState;
        lastState = newState;
        return changed;
    }
    
    public Point getCenter() {
        int s = size;
        // The centre sits at half the square times scale, e.g. size 250 at scale 1 gives (125,
        // 125).
        return new Point((int) (0.5f * s * scale), (int) (0.5f * s * scale));
    }
    
    @Override
    public void draw(Canvas canvas) {
        Point p = getCenter();
        int radius = this.radius;
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        
        // Draw circle with planet bitmap
        canvas.scale(scale, scale);
        
        // Without a bitmap the planet is a solid disc: grey while hovered, otherwise the idea's
        // colour, or cyan when there is no idea.
        if (bitmap == null) {
            int c = Settings2.getGrayColor();
            if (!hovered) {
                c = idea == null ? Color.CYAN : idea.color;
            }
            bitmapPaint.setColor(c);
            canvas.drawCircle(p.x, p.y, radius, bitmapPaint);
        } else {
            Bitmap b = ViewCompatHelpers.createCircleBitmap(bitmap, radius, -0xbdbdbe, scratchPaint, canvas.getDensity());
            int w = b.getScaledWidth(canvas);
            int h = b.getScaledHeight(canvas);
            canvas.drawBitmap(b, (size - w) / 2, (size - h) / 2, bitmapPaint);
            if (animating) {
                scratchPaint.reset();
                scratchPaint.setStyle(Style.STROKE);
                scratchPaint.setColor(ColorPalette.GRAY_93.color);
                scratchPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                scratchPaint.setStrokeWidth(Settings2.dpToPxScaled(1.5f));
                canvas.drawCircle(p.x, p.y, radius, scratchPaint);
            }
            if (hovered) drawHighlight(canvas);
        }
        
        if (planetMask != null) {
            if (!animating) {
                float x1 = (size - planetMask.getWidth()) / 2;
                float y1 = (size - planetMask.getHeight()) / 2;
                canvas.drawBitmap(planetMask, x1, y1, bitmapPaint);
            }
        }
        
        // Draw dotted circle while dragging
        if (enabled) {
            // This turns textPaint into a dashed stroke, 1dp on and 2dp off. The later text steps
            // call resetTextPaint to get fill and no dash back.
            textPaint.setStyle(Style.STROKE);
            textPaint.setStrokeWidth(Settings2.dpToPxScaled(1.0f));
            textPaint.setPathEffect(new DashPathEffect(new float[]{Settings2.dpToPxScaled(1), Settings2.dpToPxScaled(2)}, 0));
            textPaint.setColor(ColorPalette.GRAY_46.color);
            canvas.drawCircle(p.x, p.y, radius * 1.1f, textPaint);
        }
        
        if (hasWebLink) {
            Bitmap b = webLinkMask.getBitmap();
            int w = b.getWidth();
            int hh = b.getHeight();
            // linkPaint uses SRC_ATOP, so the mask shows only where the planet already has pixels.
            canvas.drawBitmap(b, (size - w) / 2, (size - hh) / 2, linkPaint);
        }
        
        // Draw expand indicators
        if (!visible) {
            if (type == ToolbarSize.HOME_PHONE_LAND) {
                // The arc midway between the two radii grows with level, capped at 100, and its
                // sweep follows 1 - innerScale². Level 50 gives innerScale 0.5, scale 0.76 and a
                // 235.6° sweep from 115°. Level 100 gives the full 310°, and level 0 a 3.1° stub.
                // The local scale shadows the field, so centerX reads this.scale.
                float innerScale = 1f - (float) Math.min(100, level) / 100f;
                float scale = Math.min(1f, 1f - innerScale * innerScale + 0.01f);
                float centerX = 0.5f * size * this.scale;
                PointF c = new PointF(centerX, centerX);
                bitmapPaint.setStyle(Style.STROKE);
                bitmapPaint.setStrokeWidth(Settings2.dpToPxScaled(1.5f));
                bitmapPaint.setStrokeCap(Cap.ROUND);
                bitmapPaint.setColor(Color.WHITE);
                float avgRadius = (this.radius + this.innerRadius) / 2f;
                canvas.drawArc(new RectF(c.x - avgRadius, c.y - avgRadius, c.x + avgRadius, c.y + avgRadius), 115, 310 * scale, false, bitmapPaint);
    
                // Resets cap and style so later discs drawn with bitmapPaint are filled again.
                bitmapPaint.setStrokeCap(Cap.BUTT);
                bitmapPaint.setStyle(Style.FILL);
            } else if (type == ToolbarSize.NORMAL && level > 0) {
                Point center = getCenter();
                int left = Math.round(center.x - subIcon.getIntrinsicWidth() / 2);
                int top;
                // With no indicator, the sub icon's bottom sits 0.9 radius below the centre.
                // Otherwise its top is set past the note icon's slot and a 3dp gap, which together
                // with getIconOffset centres the icon on the 0.9 radius line.
                if (animationMode == Indicator.None) {
                    top = Math.round(center.y + 0.9f * radius - subIcon.getIntrinsicHeight());
                } else {
                    top = Math.round(center.y + getIconOffset() + noteIcon.getIntrinsicHeight() + Settings2.dpToPxScaled(3f));
                }
                int bottom = top + subIcon.getIntrinsicHeight();
                int right = left + subIcon.getIntrinsicWidth();
                Rect bounds = new Rect(left, top, right, bottom);
                subIcon.setBounds(bounds);
                subIcon.draw(canvas);
            }
            
        }
        
        // Draw new note banner or sub-planet indicator.
        if (animationMode == Indicator.Icon) {
            Point center = getCenter();
            int left = Math.round(center.x - noteIcon.getIntrinsicWidth() / 2);
            int top = Math.round(center.y + getIconOffset());
            int bottom = top + noteIcon.getIntrinsicHeight();
            int right = left + noteIcon.getIntrinsicWidth();
            Rect bounds = new Rect(left, top, right, bottom);
            noteIcon.setBounds(bounds);
            noteIcon.draw(canvas);
        } else if (animationMode == Indicator.Number) {
            Point center = getCenter();
            // The label box is 2w wide and h tall, centred on the middle column. textColor is
            // printed as three zero-padded digits, e.g. 7 shows as "007".
            int w = Settings2.ptToPx(20);
            int h = Settings2.ptToPx(11);
            int left = Math.round(center.x - w);
            int top = Math.round(center.y + getIconOffset());
            Rect bounds = new Rect(left, top, left + w + w, top + h);
            resetTextPaint();
            textPaint.setTextSize(Settings2.ptToPx(9));
            String fullTitle = String.format("%03d", textColor);
            ViewCompatHelpers.drawAlignedText(canvas, bounds, fullTitle, textPaint, 1);
        }
        
        // Draw icon
        if (style != null) {
            Bitmap b;
            // EDIT_PREVIEW renders a new bitmap on every draw. CENTRAL and the other types render
            // once, at 22 and 16, and cache the result on the style.
            if (type == ToolbarSize.EDIT_PREVIEW) {
                b = style.renderBitmap((int) (ToolbarSize.EDIT_PREVIEW.pxSize / 2.5f));
            } else if (type == ToolbarSize.CENTRAL) {
                if (style.scaledBitmap == null)
                    style.scaledBitmap = style.renderBitmap(22);
                b = style.scaledBitmap;
            } else {
                if (style.thumbnailBitmap == null)
                    style.thumbnailBitmap = style.renderBitmap(16);
                b = style.thumbnailBitmap;
            }
            int w = b.getWidth();
            int h = b.getHeight();
            // The icon is centred horizontally, with its bottom about half a radius above the
            // centre. For radius 100, h 16 and centre 125: min(100, 34)/99 ≈ 0.34, so y1 ≈ 125 -
            // 50 - 0.34 - 16 = 58.66, truncated to 58.
            float x1 = p.x - w / 2;
            float y1 = p.y;
            y1 -= radius * 0.5f;
            float yy = radius * 0.5f;
            y1 -= Math.min(radius, yy - h) / 99f;
            y1 -= h;
            y1 = (int) y1;
            canvas.drawBitmap(b, x1, y1, bitmapPaint);
        }
        
        // Draw text
        if (text != null && bitmap == null) {
            Point center = getCenter();
            resetTextPaint();
            textPaint.setTextSize(lastState);

            // High-contrast mode swaps the white text for dark grey on dark ideas.
            if (Settings2.getPrefs().getBoolean("high_contrast", false) && idea != null && idea.dark) {
                textPaint.setColor(ColorPalette.GRAY_15.color);
            }

            int innerRadius = this.innerRadius;
            // The text box's corners lie on the inner circle at 30° from horizontal, so its
            // half-width is sin 60° × innerRadius and its half-height cos 60° × innerRadius. With
            // 97 and centre 125 that gives left 41, top 77, right 209 and bottom 173. right and
            // bottom mirror left and top across the centre, so the box stays symmetric.
            double baseHeight = Math.cos(Math.PI / 3) * innerRadius;
            float baseHalfWidth = (float) Math.sin(Math.PI / 3) * innerRadius; // Restrict text area to a rectangle inside the planet's inner circle.
            int left = Math.round(center.x - baseHalfWidth);
            int top = (int) Math.round(center.y - baseHeight);
            int right = left + (center.x - left) * 2;
            int bottom = top + (center.y - top) * 2;
            ViewCompatHelpers.drawCenteredText(canvas, new Rect(left, top, right, bottom), text, textPaint);
        }
        
        // Draw soft highlight border.
        if (dirty) {
            // The ring reaches 2px beyond the radius, but with SRC_ATOP it only lightens pixels
            // already painted.
            canvas.drawCircle(p.x, p.y, radius + 2, highlightPaint);
        }
        
        // Draw hover overlay.
        if (hovered) {
            drawHighlight(canvas);
        }
        
        canvas.restore();
    }
    
    public final void drawHighlight(Canvas canvas) {
        Point p = getCenter();
        int radius = this.radius;
        scratchPaint.reset();
        scratchPaint.setStyle(Style.FILL);
        // SRC_ATOP confines the half-transparent grey to pixels already drawn, so it tints the
        // planet without filling the transparent corners.
        scratchPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        scratchPaint.setColor(Settings2.getGrayColor());
        scratchPaint.setAlpha(127);
        scratchPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(p.x, p.y, radius, scratchPaint);
    }
    
    public final float getIconOffset() {
        // Gives the note icon's top relative to the centre: 0.9 radius minus half the sub icon,
        // the whole note icon and a 3dp gap. The note icon therefore ends 3dp above where a
        // centred sub icon begins.
        return 0.9f * radius - subIcon.getIntrinsicHeight() / 2 - noteIcon.getIntrinsicHeight() - Settings2.dpToPxScaled(3f);
    }
    
    /**
     * Leaves stroke width and text size alone; callers set the text size after calling this.
     */
    public final void resetTextPaint() {
        textPaint.setStyle(Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setPathEffect(null);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
    }
    
    @Override
    public int getIntrinsicHeight() {
        return size;
    }
    
    @Override
    public int getIntrinsicWidth() {
        return size;
    }
    
    /**
     * Chooses what draw shows below the centre: nothing extra, the note icon, or a three-digit
     * number.
     */
    public enum Indicator {
        None, Icon, Number
    }
}
