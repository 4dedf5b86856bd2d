/*
 * Pads all leaves to the tree's full depth, then rebuilds the level index so it includes the new
 * nodes.
 */
package app.layout;

public class TreePadder {
    public NodeTree tree;

    public TreePadder(NodeTree tree) {
        this.tree = tree;
        int depth = tree.getLevelCount();
        TreeNode.NodeVisitor visitor = new DepthPadder(this, depth);
        tree.root.accept(visitor, 0);
        tree.buildLevels();
    }
}
