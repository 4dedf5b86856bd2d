/*
 * Pads every leaf with a chain of idea-less nodes so all branches reach the tree's last level.
 */
package app.layout;

// Extends every leaf with empty nodes down to the given depth
public class DepthPadder implements TreeNode.NodeVisitor {
    public final int depth;

    public DepthPadder(TreePadder owner, int depth) {
        this.depth = depth;
    }

    @Override
    public void visit(TreeNode node, int level) {
        if (node.size() == 0) {
            TreeNode targetNode = node;

            // A leaf at level 1 with depth 4 gets new nodes at levels 2 and 3; a leaf already at
            // depth minus one gets none.
            for(int i = level + 1; i < this.depth; ++i) {
                TreeNode newNode = new TreeNode(null, targetNode);
                targetNode.children.add(newNode);
                newNode.parent = targetNode;
                targetNode = newNode;
            }
        }

    }
}
