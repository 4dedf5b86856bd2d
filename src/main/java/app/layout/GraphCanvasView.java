/*
 * Displays a NodeTree through a TreeRenderer, which holds the zoom scale and data-space centre,
 * and converts between screen pixels and data coordinates. The first measure with a real width
 * fits the whole tree into the view and keeps that fit as the preferred minimum scale. Before each
 * draw, every node's highlighted flag is refreshed from the delegate, and then the renderer paints
 * the tree.
 */
package app.layout;

import android.graphics.Canvas;

import app.ui.Settings2;

import com.brirolia.mindly.base.CompositeView;

import java.lang.ref.WeakReference;

public class GraphCanvasView extends CompositeView {
    public boolean layoutReady;
    public float preferredMinScale;
    /**
     * Held weakly, so the view does not keep its delegate reachable.
     */
    public WeakReference<GraphCanvasDelegate> delegate;
    public NodeTree tree;
    public TreeRenderer renderer;

    public GraphCanvasView(NodeTree tree) {
        super(Settings2.context);
        this.setWillNotDraw(false);
        this.tree = tree;
        // Built with a 1 by 1 view size; onMeasure replaces it once the real size is known.
        this.renderer = new TreeRenderer(tree, 1, 1);
        this.renderer.centered = true;
        this.setBackground( Settings2.getBackgroundDrawable() );
    }

    public float scaleLength(float val) {
        return val * this.renderer.scale;
    }

    public void setZoomAndCenter(float scale, float x, float y) {
        // Redraws only when the scale or centre actually changed.
        if(this.renderer.setTransform(scale, x, y)) {
            this.invalidate();
        }
    }

    public float unscaleLength(float val) {
        return val / this.renderer.scale;
    }

    public float screenToDataX(int x) {
        // Reverses the renderer's mapping: with centerX 300, scale 2 and viewWidth 1000, screen x
        // 700 gives 300 + 200 / 2 = 400; viewWidth / 2 is integer division.
        return this.renderer.centerX + ((float)x - this.renderer.viewWidth / 2) / this.renderer.scale;
    }

    public float screenToDataY(int y) {
        return this.renderer.centerY + ((float)y - this.renderer.viewHeight / 2) / this.renderer.scale;
    }

    public int getDataHeight() {
        return this.renderer.getDataHeight();
    }

    public int getDataWidth() {
        return this.renderer.getDataWidth();
    }

    public float getPreferredMinScale() {
        return preferredMinScale;
    }

    public float getXDataCenter() {
        return this.renderer.centerX;
    }

    public float getYDataCenter() {
        return this.renderer.centerY;
    }

    public float getZoomScale() {
        return this.renderer.scale;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.tree.root.accept(new TreeNode.NodeVisitor() {
            @Override
            public void visit(TreeNode node, int level) {
                GraphCanvasDelegate graphCanvasDelegate = delegate != null ? delegate.get() : null;

                node.highlighted = graphCanvasDelegate.isNodeHighlighted(node);
            }
        }, 0);

        this.renderer.drawTree(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 1000;
        // Mode 0 is UNSPECIFIED, so the view falls back to 1000 pixels.
        if (MeasureSpec.getMode(widthMeasureSpec) != 0) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        int height = 1000;
        if (MeasureSpec.getMode(heightMeasureSpec) != 0) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        this.setMeasuredDimension(width, height);
        // On the first real measure, fit the whole tree into the view
        if (!this.layoutReady && width > 1) {
            this.layoutReady = true;
            // Fits both axes: a 1000 by 800 view over 2000 by 1000 data gives min(0.5, 0.8) = 0.5.
            float scaleX = (float)width / (float)this.getDataWidth();
            float scaleY = (float)height / (float)this.getDataHeight();
            float scale = Math.min(scaleX, scaleY);
            this.preferredMinScale = scale;
            this.renderer = new TreeRenderer(this.tree, width, height);
            this.renderer.centered = true;
            // Keeps the new renderer's own centre, so only the scale changes.
            this.renderer.setTransform(scale, this.renderer.centerX, this.renderer.centerY);
        }

    }

    public void setDelegate(GraphCanvasDelegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    public interface GraphCanvasDelegate {
        void onNodeTapped(TreeNode node);

        boolean isNodeHighlighted(TreeNode node);
    }
}
