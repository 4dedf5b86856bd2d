/*
 * Draws a NodeTree laid out in polar form and maps nodes to screen positions. getGridX and
 * getGridY place root children around the origin, and deeper nodes around a ring centre one
 * levelSpacing out along their parent's angle. The screen transform puts data point (centerX,
 * centerY) at the view centre at the given scale, shifted by the bounds' top-left corner; drawTree
 * applies this transform to the canvas, and getScreenX and getScreenY repeat it for hit testing.
 */
package app.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.animation.ToolbarSize;
import app.common.ColorPalette;
import app.model.Idea;
import app.ui.PlanetDrawable;
import app.view.compat.ViewCompatHelpers;

public class TreeRenderer {
    public boolean centered;
    public int levelSpacing;
    public NodeTree tree;
    public int viewWidth;
    public int viewHeight;
    public float centerX;
    public float centerY;
    public float scale;
    public PlanetDrawable nodeStyle;
    public PlanetDrawable centralStyle;
    public Paint paint;
    /**
     * Starts as None; this class never changes it.
     */
    public PlanetDrawable.Indicator highlight;

    public TreeRenderer(NodeTree tree, int viewWidth, int viewHeight) {
        this.levelSpacing = ToolbarSize.NORMAL.pxSize;
        this.tree = tree;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // Starts centred on the bounds' size using integer halves, so a width of 1001 gives 500;
        // tree.bounds must be set before construction.
        this.centerX = (float) (tree.bounds.width() / 2);
        this.centerY = (float) (tree.bounds.height() / 2);
        this.scale = 1.0F;
        this.nodeStyle = new PlanetDrawable(ToolbarSize.NORMAL);
        this.centralStyle = new PlanetDrawable(ToolbarSize.CENTRAL);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(ColorPalette.GRAY_46.color);
        this.paint.setStrokeWidth(1.0F);
        this.highlight = PlanetDrawable.Indicator.None;
    }

    public void drawTree(final Canvas canvas) {
        // Together the two translations move the origin to -(centerX*scale - viewWidth/2 +
        // bounds.left*scale), the same origin that getScreenX computes.
        float centerScreenLeft = this.centerX * this.scale - this.viewWidth / 2;
        float centerScreenTop = this.centerY * this.scale - this.viewHeight / 2;
        canvas.translate(-centerScreenLeft, -centerScreenTop);
        canvas.translate(-(float) this.tree.bounds.left * this.scale, -(float) this.tree.bounds.top * this.scale);
        this.tree.root.accept(new TreeNode.NodeVisitor() {
            @Override
            public void visit(TreeNode node, int level) {
                float radius;
                // Only nodes with children get lines; the root gets a full circle instead of a
                // line and an arc.
                if (node.size() > 0) {
                    if (node.parent != null) {
                        TreeNode firstChild = node.firstChild();
                        TreeNode lastChild = node.lastChild();
                        int screenX = TreeRenderer.this.getGridX(node);
                        int screenY = TreeRenderer.this.getGridY(node);
                        // Centre of the ring holding the children
                        float centreX = (float) ((double) TreeRenderer.this.levelSpacing * Math.cos(node.angle));
                        float centreY = (float) ((double) TreeRenderer.this.levelSpacing * Math.sin(node.angle));
                        // The connector runs from the node to the point on its children's ring in
                        // the direction of the node's angle.
                        int rightX = (int) (centreX + (double) firstChild.radius * Math.cos(node.angle));
                        int rightY = (int) (centreY + (double) firstChild.radius * Math.sin(node.angle));
                        // Lines and arcs are scaled by hand while planets use canvas.scale, so
                        // both shrink and grow together.
                        canvas.drawLine((int) (screenX * (double) TreeRenderer.this.scale), (int) (screenY * (double) TreeRenderer.this.scale), (int) (rightX * (double) TreeRenderer.this.scale), (int) (rightY * (double) TreeRenderer.this.scale), TreeRenderer.this.paint);
                        if (firstChild != lastChild) {
                            radius = (float) firstChild.radius * TreeRenderer.this.scale;
                            float left = -radius + centreX * TreeRenderer.this.scale;
                            float top = -radius + centreY * TreeRenderer.this.scale;
                            float right = centreX * TreeRenderer.this.scale + radius;
                            float bottom = radius + centreY * TreeRenderer.this.scale;
                            RectF oval = new RectF(left, top, right, bottom);
                            double radians = ViewCompatHelpers.normalizeAngleDiff((float) firstChild.angle, (float) lastChild.angle);
                            // drawArc takes degrees measured clockwise from the x axis, so radians
                            // are converted: an angle of pi/2 becomes 90.
                            canvas.drawArc(oval, (float) (firstChild.angle * 180.0 / 3.141592653589793), (float) (radians * 180.0 / 3.141592653589793), false, TreeRenderer.this.paint);
                        }
                    } else {
                        if (node.size() > 0) {
                            radius = (float) node.firstChild().radius;
                        } else {
                            Rect bounds = TreeRenderer.this.tree.bounds;
                            radius = (float) (Math.min(bounds.right - bounds.left, bounds.bottom - bounds.top) / 2) - 5.0F;
                        }

                        // The root ring is centred on the data origin, with the radius of the
                        // root's first child.
                        canvas.drawCircle(0.0F, 0.0F, radius * TreeRenderer.this.scale, TreeRenderer.this.paint);
                    }
                }

                // Drawn after its own connectors, so the planet covers their start.
                TreeRenderer.this.drawNode(canvas, node);
            }
        }, 0);
    }

    public int getDataHeight() {
        return this.tree.bounds.bottom - this.tree.bounds.top;
    }

    public int getDataWidth() {
        return this.tree.bounds.right - this.tree.bounds.left;
    }

    public boolean setTransform(float scale, float x, float y) {
        // Uses exact float comparison; callers use the result to decide whether to redraw.
        boolean changed = this.scale != scale || this.centerX != x || this.centerY != y;
        if(changed) {
            this.scale = scale;
            this.centerX = x;
            this.centerY = y;
            return true;
        } else {
            return false;
        }
    }

    public float getScreenX(TreeNode node) {
        // With centerX 500, scale 2, viewWidth 800 and bounds.left -300, the origin lands at 0, so
        // grid x 100 becomes screen x 200.
        float centerScreenLeft = this.centerX * this.scale - this.viewWidth / 2;
        float screenOrigin = -((float)this.tree.bounds.left * this.scale + centerScreenLeft);
        return (float)this.getGridX(node) * this.scale + screenOrigin;
    }

    public float getScreenY(TreeNode node) {
        float centerScreenTop = this.centerY * this.scale - this.viewHeight / 2;
        float screenOrigin = -((float)this.tree.bounds.top * this.scale + centerScreenTop);
        return (float)this.getGridY(node) * this.scale + screenOrigin;
    }

    private void drawNode(Canvas canvas, TreeNode node) {
        Idea idea = node.idea;
        PlanetDrawable style;
        if (node.parent == null) {
            style = this.centralStyle;
        } else {
            style = this.nodeStyle;
        }

        // Two shared drawables serve every node, so every property is reassigned on each call and
        // the previous node's state does not carry over.
        style.text = idea.getText();
        style.subtitle = idea.getSubtitle();
        style.animationMode = idea.hasIndicator() ? this.highlight : PlanetDrawable.Indicator.None;
        style.textColor = node.rank;
        style.idea = idea.getColor();
        style.style = idea.getIcon();
        style.visible = true;
        style.level = idea.getLevel();
        style.hovered = node.highlighted;
        // Bounds are a square of style.size in data units centred on the grid point: size 80 at
        // (100, 50) gives 60, 10, 140, 90.
        int left = this.getGridX(node) - style.size / 2;
        int top = this.getGridY(node) - style.size / 2;
        int right = left + style.size;
        int bottom = top + style.size;
        style.setBounds(left, top, right, bottom);
        // save and restore stop the scale from piling onto the canvas for later nodes.
        canvas.save();
        canvas.scale(this.scale, this.scale);
        style.draw(canvas);
        canvas.restore();
    }

    // Children of the root are placed around the origin, deeper nodes around their parent's ring centre
    public final int getGridX(TreeNode node) {
        TreeNode parent = node.parent;
        // A root child has its parent treated as absent, so it is placed from the origin alone.
        if (parent != null && parent.parent == null) {
            parent = null;
        }
        double nodeLength = node.radius;
        double parentLength = parent == null ? 0.0 : (double) this.levelSpacing;
        // With levelSpacing 100, parent angle 0, radius 50 and angle pi/2, x = 0 + 100 = 100 and
        // getGridY gives 50; results are truncated to int.
        return (int) (nodeLength * Math.cos(node.angle) + parentLength * Math.cos(parent == null ? 0.0 : parent.angle));
    }

    public final int getGridY(TreeNode node) {
        TreeNode parent = node.parent;
        if (parent != null && parent.parent == null) {
            parent = null;
        }
        double nodeLength = node.radius;
        double parentLength = parent == null ? 0.0 : (double) this.levelSpacing;
        return (int) (nodeLength * Math.sin(node.angle) + parentLength * Math.sin(parent == null ? 0.0 : parent.angle));
    }
}
