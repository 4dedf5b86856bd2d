/*
 * Copies angle and radius onto each visited node from the node with the same idea identifier in
 * the stored tree.
 */
package app.layout;

import app.animation.ValueHolder;
import app.common.Logger2;

public final class PositionCopier implements TreeNode.NodeVisitor {
    public final NodeTree tree;

    public PositionCopier(NodeTree tree) {
        this.tree = tree;
    }

    @Override
    public void visit(TreeNode bNode, int level) {
        // Each visited node must carry an idea.
        TreeNode aNode = findNode(this.tree, bNode.idea.identifier);
        if (aNode == null) {
            Logger2.logError("TreeCircleLayout", "--copyResults: ERROR: no node for bNode.idea.identifier=" + bNode.idea.identifier);
        }

        bNode.angle = aNode.angle;
        bNode.radius = aNode.radius;
    }

    /**
     * Walks the whole stored tree for each lookup, so copying n nodes costs n full traversals.
     */
    private static TreeNode findNode(NodeTree tree, String identifier) {
        ValueHolder<TreeNode> result = new ValueHolder<>();
        NodeFinder finder = new NodeFinder(tree, identifier, result);
        tree.root.accept(finder, 0);
        return (TreeNode) result.value;
    }
}
