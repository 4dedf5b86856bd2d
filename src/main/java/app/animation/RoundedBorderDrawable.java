/*
 * Draws a stroked rounded-rectangle outline inside its bounds by insetting an inner ShapeDrawable
 * by half the stroke width on each side, so the whole stroke stays visible. Intrinsic and minimum
 * sizes add that inset on both sides. Alpha, opacity and colour filter are passed to the inner
 * shape.
 */
package app.animation;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * Drawable that is a rounded-rect with specific inset and border
 */
public class RoundedBorderDrawable extends Drawable {

    public ShapeDrawable shape;
    public int inset;

    public RoundedBorderDrawable(int cornerRadius, int strokeWidth, int color)
    {
        // A stroke is centred on the shape edge, so half of it would fall outside the bounds. The
        // inset rounds up: stroke 3 gives 2 and stroke 1 gives 1.
        this.inset = (strokeWidth+1)/2;

        float radius = cornerRadius;
        // Eight values give the x and y radius of each of the four corners, and the null inner
        // rectangle means the outline has no cut-out.
        float[] corners = { radius, radius, radius, radius, radius, radius, radius, radius };
        ShapeDrawable roundRectShape = new ShapeDrawable(new RoundRectShape(corners, null, null));
        roundRectShape.getPaint().setStyle(Paint.Style.STROKE);
        roundRectShape.getPaint().setColor(color);
        roundRectShape.getPaint().setStrokeWidth(strokeWidth);
        this.shape = roundRectShape;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Inner bounds are recomputed from the current bounds on every draw, which is why the
        // setBounds overrides only defer to the superclass.
        shape.setBounds(
                getBounds().left+inset,
                getBounds().top+inset,
                getBounds().right-inset,
                getBounds().bottom-inset);
        shape.draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        // E.g. inset 2 adds 4 px to the inner shape's intrinsic height.
        return 2*inset + shape.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return 2*inset + shape.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return  2*inset + shape.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return 2*inset + shape.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return shape.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        shape.setAlpha(alpha);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        shape.setColorFilter(cf);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
    }
}
