/*
 * Sets each node's radius to the layout's ring radius for its depth, so ringRadii needs an entry
 * for every level.
 */
package app.layout;

public class RadiusAssigner implements TreeNode.NodeVisitor {
    public final RadialLayout radii;

    public RadiusAssigner(RadialLayout layout) {
        this.radii = layout;
    }

    @Override
    public void visit(TreeNode node, int level) {
        node.radius = radii.ringRadii.get(level).doubleValue();
    }
}
