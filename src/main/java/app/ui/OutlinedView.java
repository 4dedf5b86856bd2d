/*
 * Hosts one image child at a pixel offset, sized to the full measured width with its aspect ratio
 * kept, and outlines the view's measured size at that same offset in red. Callers must set
 * gestureDetector before the first touch, and imageView must hold a drawable before the first
 * measure.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

import com.brirolia.mindly.base.CompositeView;

import app.common.Logger2;

public class OutlinedView extends CompositeView {

    /**
     * Pixel offset used both to place the image child in onMeasure and to shift the outline in
     * onDraw, so the two stay lined up.
     */
    public int offsetX;
    public int offsetY;
    public ImageView imageView;

    public GestureDetectorCompat gestureDetector;

    protected OutlinedView() {
        super(null);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        Logger2.buffer.log("ExampleView", ">>handleTouchEvent for ExampleView");

        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Saved and restored around the translate so the offset does not carry over into later
        // drawing on the same canvas.
        canvas.save();

        canvas.translate(offsetX, offsetY);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.RED);

        Path path = new Path();
        path.addRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), Path.Direction.CW);

        canvas.drawPath(path, paint);
        canvas.restore();

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(widthMeasureSpec) : 1000;
        int height = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(heightMeasureSpec) : 1000;

        // Example: width 1000 and a 200 x 100 drawable give 1000 * 100 / 200 = 500; the integer
        // product is divided as a float, then truncated.
        int imageHeight = (int) (width * imageView.getDrawable().getIntrinsicHeight() / ((float) imageView.getDrawable().getIntrinsicWidth()));
        measureChild(imageView, width, imageHeight);

        setChildPosition(imageView, offsetX, offsetY);

        setMeasuredDimension(width, height);
    }
}
