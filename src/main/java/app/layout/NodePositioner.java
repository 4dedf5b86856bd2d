package app.layout;

/**
 * Visitor that turns each node's polar angle and radius into layout coordinates and widens the
 * layout's bounding box.
 */
public class NodePositioner implements TreeNode.NodeVisitor {
    public final RadialLayout layout;
    public int counter;

    public NodePositioner(RadialLayout layout) {
        super();
        this.layout = layout;
        this.counter = 0;
    }
    @Override
    public void visit(TreeNode node, int level) {
        if (node.idea.hasIndicator()) {
            // Ideas with a note marker get ranks 1, 2, 3 in visit order, the numbers the note
            // pages of a printout use; other nodes keep their rank.
            node.rank = ++counter;
        }
        double x = node.radius * Math.cos(node.angle);
        double y = node.radius * Math.sin(node.angle);
        // Rounds away from zero so the box fully covers the node: 3.2 becomes 4, -3.2 becomes -4.
        if (x > 0.0) x = Math.ceil(x); else x = Math.floor(x);
        if (y > 0.0) y = Math.ceil(y); else y = Math.floor(y);
        if (x < layout.minX) layout.minX = (int)x;
        if (y < layout.minY) layout.minY = (int)y;
        if (x > layout.maxX) layout.maxX = (int)x;
        if (y > layout.maxY) layout.maxY = (int)y;

        // Fine-tuning if all the child nodes are leaves
        if (level > 0) {
            int numc = node.size();
            boolean simple = (numc > 0);
            // Check that every child is a leaf
            for (int i=0; i<numc && simple; ++i) {
                if (node.getChild(i).size() > 0) simple = false;
            }
            // If the check passes, then we can re-arrange the child nodes
            if (simple) {
                final float R = RadialLayout.MARGIN;
                final float centering = (numc / 2f - 0.5f);
                for (int i=0; i<numc; ++i) {
                    TreeNode child = node.getChild(i);
                    // Spaces the leaf children by arc length R at their radius, centred on the
                    // parent: 3 children get offsets -1, 0 and 1 times R / radius.
                    child.angle = node.angle + R / child.radius * (i - centering);
                }
            }
        }
    }
}
