/*
 * Builds a rounded-rectangle background drawable that paints its own drop shadow. The single
 * static method fills a ShapeDrawable with the background color and a paint shadow layer, then
 * switches the given view to a software layer using that paint. It wraps the shape in a
 * LayerDrawable inset on every side, which leaves room around it for the shadow.
 */
package app.gesture;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;

import kotlin.math.MathKt;

public final class BackgroundShadowFactory {

    public static final Drawable generateBackgroundWithShadow(View view, float shadowMargin,
            int backgroundColor, float shadowRadius, float cornerRadius, int shadowColor, float shadowDx,
            float shadowDy) {
        // RoundRectShape takes eight values, an x and a y radius for each of the four corners, so
        // repeating cornerRadius gives equal corners all round.
        float[] radii = {cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius};
        Rect padding = new Rect();
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setPadding(padding);
        Paint paint = shapeDrawable.getPaint();
        paint.setColor(backgroundColor);
        shapeDrawable.getPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        // The passed view is changed here as a side effect of building the drawable: it now
        // renders through a software layer with the shadow paint.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());
        shapeDrawable.setShape(new RoundRectShape(radii, null, null));
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shapeDrawable});
        // The margin is rounded to whole pixels, for example 4.6 becomes 5, and is applied equally
        // on all four sides of the only layer.
        int inset = MathKt.roundToInt(shadowMargin);
        layerDrawable.setLayerInset(0, inset, inset, inset, inset);
        return layerDrawable;
    }
}
