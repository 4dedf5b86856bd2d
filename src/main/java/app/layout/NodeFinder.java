/*
 * Searches a tree for the node whose idea identifier matches, ignoring case, and stores it in a
 * shared ValueHolder.
 */
package app.layout;

import app.animation.ValueHolder;
import app.model.Idea;

public class NodeFinder implements TreeNode.NodeVisitor {
    public final String identifier;
    public final ValueHolder<TreeNode> result;

    public NodeFinder(NodeTree tree, String identifier, ValueHolder<TreeNode> result) {
        this.identifier = identifier;
        this.result = result;
    }

    @Override
    public void visit(TreeNode node, int level) {
        Idea idea = node.idea;
        // Idea-less padding nodes are skipped; if several nodes match, the last one visited wins.
        if (idea != null) {
            if (idea.identifier.equalsIgnoreCase(this.identifier)) {
                this.result.value = node;
            }
        }
    }
}
