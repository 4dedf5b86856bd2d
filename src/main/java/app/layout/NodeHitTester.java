/*
 * Finds the node whose screen position lies within a scaled radius of a touch point and writes it
 * into a shared ValueHolder.
 */
package app.layout;

import app.animation.ToolbarSize;
import app.animation.ValueHolder;

public class NodeHitTester implements TreeNode.NodeVisitor {
    public final TreeRenderer layout;
    public final int tx;
    public final int ty;
    public final ValueHolder<TreeNode> hit;

    public NodeHitTester(TreeRenderer layout, int x, int y, ValueHolder<TreeNode> hit) {
        this.layout = layout;
        this.tx = x;
        this.ty = y;
        this.hit = hit;
    }

    @Override
    public void visit(TreeNode node, int level) {
        float x = this.layout.getScreenX(node);
        float y = this.layout.getScreenY(node);
        float dx = (float)this.tx - x;
        float dy = (float)this.ty - y;
        float len = (float)Math.sqrt(dx * dx + dy * dy);
        // The hit radius is the normal planet size times the scale; a touch 3 and 4 pixels off a
        // node is 5 away. Later matches in the walk overwrite earlier ones.
        if (len < (float)ToolbarSize.NORMAL.pxSize * this.layout.scale) {
            this.hit.value = node;
        }

    }
}
