/*
 * Paints a blurred, whitened copy of another view as a drawable. Each draw renders the view from
 * ViewProvider into a small scratch bitmap through a canvas scaled down by downsampleFactor. It
 * blurs that with a RenderScript intrinsic blur, scales the result back up and covers it with
 * overlayColor. The buffers are rebuilt lazily when dirty is set or the view's size differs from
 * lastWidth and lastHeight.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.brirolia.mindly.base.CompositeView;

/**
 * A drawable that blurs the given view.
 */
public class BlurDrawable extends Drawable {
    public RenderScript renderScript;
    public ScriptIntrinsicBlur blurScript;
    public Canvas scratchCanvas;
    public Bitmap scratchBitmap;
    public Bitmap blurredBitmap;
    public Allocation inAllocation;
    public Allocation outAllocation;
    public boolean dirty;
    public int downsampleFactor;
    public int overlayColor;
    public int lastWidth;
    public int lastHeight;
    public ViewProvider viewProvider;
    
    /**
     * Queried on every draw; a null view makes draw paint nothing, not even the overlay.
     */
    public interface ViewProvider {
        CompositeView getView();
    }
    
    public BlurDrawable(Context context, ViewProvider viewProvider) {
        overlayColor = Color.argb(170, 255, 255, 255);
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blurScript.setRadius(15);
        // downsampleFactor starts at 0, so this always sets it to 8 and marks the buffers for
        // rebuild.
        if (downsampleFactor != 8) {
            downsampleFactor = 8;
            dirty = true;
        }
    
        this.viewProvider = viewProvider;
        dirty = true;
    }
    
    @Override
    public void draw(Canvas canvas) {
        CompositeView v = viewProvider.getView();
        if (v != null) {
            CompositeView blurredView = viewProvider.getView();
            int width = blurredView.getWidth();
            int height = blurredView.getHeight();
        
            // Lazy initialization and reallocation of bitmaps etc. on changes.
            boolean valid = true;
            if (scratchCanvas == null || dirty || lastWidth != width || lastHeight != height) {
                dirty = false;
                lastWidth = width;
                lastHeight = height;
                // Each dimension is rounded down to a multiple of 4 and then grown by 4, e.g.
                // width 1080 gives 135, then 132, then 136. A zero size still gives 4, so bitmap
                // creation never gets a zero dimension.
                int w = width / downsampleFactor;
                int h = height / downsampleFactor;
                w -= w % 4;
                w += 4;
                h -= h % 4;
                h += 4;
            
                // If blurredBitmap already has the new size, the existing bitmaps are kept;
                // otherwise both are reallocated. The canvas and allocations below are recreated
                // either way, bound to the current scratchBitmap.
                valid = (blurredBitmap != null && blurredBitmap.getWidth() == w && blurredBitmap.getHeight() == h)
                        || (scratchBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)) != null
                        && (blurredBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)) != null;
                if (valid) {
                    scratchCanvas = new Canvas(scratchBitmap);
                    scratchCanvas.scale(1f / (float) downsampleFactor, 1f / (float) downsampleFactor);
                
                    inAllocation = Allocation.createFromBitmap(renderScript, scratchBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                    // The output allocation copies the input's type, so the blur writes a result
                    // of the same size and format.
                    outAllocation = Allocation.createTyped(renderScript, inAllocation.getType());
                }
            
            }
            // The scratch bitmap is cleared first, to the view's ColorDrawable colour if it has
            // one and to transparent otherwise, so no pixels from the previous frame remain.
            if (valid) {
            
                // Copy source, blur, render
                if (v.getBackground() != null && v.getBackground() instanceof ColorDrawable)
                    scratchBitmap.eraseColor(((ColorDrawable) v.getBackground()).getColor());
                else
                    scratchBitmap.eraseColor(0);
                v.draw(scratchCanvas);
            
                inAllocation.copyFrom(scratchBitmap);
                blurScript.setInput(inAllocation);
                blurScript.forEach(outAllocation);
                outAllocation.copyTo(blurredBitmap);
            
                canvas.save();
                // Undoes the downscale so the small blurred bitmap covers the view's full size.
                canvas.scale(downsampleFactor, downsampleFactor);
                canvas.drawBitmap(blurredBitmap, 0, 0, null);
                canvas.restore();
            }
        
            // Drawn even when the buffers could not be built; overlayColor is white at alpha 170.
            canvas.drawColor(overlayColor);
        }
    }
    
    @Override
    public void setAlpha(int alpha) {
        // Not supported.
    }
    
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Have no control over this.
    }
    
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
