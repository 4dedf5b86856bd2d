package app.layout;

import app.animation.ToolbarSize;

import android.graphics.Rect;

import java.util.ArrayList;

public class RadialLayout {
    /**
     * Used both as the minimum arc length between neighbours on a ring and as padding around the
     * final bounds.
     */
    public static final int MARGIN = (int)(2.5f * ToolbarSize.NORMAL.pxSize);
    public static final int RING_GAP = (int)(3.0f * ToolbarSize.NORMAL.pxSize);

    /**
     * The box starts at plus or minus RING_GAP, so it is never smaller than that, even for a lone
     * root at the origin.
     */
    public int maxX = RING_GAP; // *starting* values for the bounding box
    public int minX = -RING_GAP;
    public int maxY = RING_GAP;
    public int minY = -RING_GAP;

    public NodeTree tree; // A "padded" tree in which each level has all possible nodes (even placeholders)
    public NodeTree host; // The node tree for the original host node

    public RadialLayout(NodeTree tree) {
        super();
        this.host = tree;

        // Set up a tree where each level as the same number of  nodes (padded with empty nodes when needed)
        NodeTree padded = new NodeTree(tree);
        new TreePadder(padded);
        this.tree = padded;

        // We'll keep referring to levels by index for a while. For clarity, it will be kept in a variable with this name
        int currentLevel;

        // Calculate node angles

        currentLevel = this.tree.getLevelCount() - 1;
        if (currentLevel >= 0) { // (make sure there are levels at all)
            // Pass one: divide outer level evenly

            // Assign all nodes equally-spaced angles
            ArrayList<TreeNode> level = this.tree.getLevel(currentLevel);
            for (int i=0; i<level.size(); ++i) {
                // The outermost level is spread evenly: 4 nodes get 0, pi/2, pi and 3pi/2.
                level.get(i).angle = 2 * Math.PI * i / level.size();
            }

            // Pass two: climb up through the levels, and set node angles as the averages of their children's angles (placeholders or not)

            while (--currentLevel >= 0) {
                level = this.tree.getLevel(currentLevel);
                for (int i=0; i<level.size(); ++i) {
                    TreeNode node = level.get(i);
                    int numc = node.size(); // numc: number of children
                    if (numc > 0) {
                        // A parent takes its only child's angle, or the midpoint of its first and
                        // last child; children in between have no effect. Children at 0 and pi/2
                        // give pi/4.
                        if (numc < 2) node.angle = node.firstChild().angle;
                        else {
                            node.angle = (0.5) * (node.firstChild().angle + node.lastChild().angle);
                        }
                    }
                }
            }
        }

        // Now all the angles are set.
        // (though they may subject to modifications when we check if leaf nodes are well spaced inside their siblings)

        // Determine the radius for each level of nodes
        // (all nodes at the *same* level will get the *same* radius)

        // Pass one: determine the needed minimum radius for each level, to avoid overlap between nodes on the same ring

        this.ringRadii = new ArrayList<Double>();
        int numLevels = this.tree.getLevelCount();
        // The base radius for the currently evaluated ring is actually updated dynamically as we discover more about needed spacing
        // We keep a base radius for adding on to, so we don't end up in a situation where we're *repeatedly* adding a spacing increment
        double baseRadius = 0.0;
        // Each level has one spacing **less** than the number of nodes - but the difference must be normalized to stay within [0, 2*pi]
        // (the smallest positive gap between neighbouring nodes decides the radius)
        final double DOUBLE_PI = (2 * Math.PI);
        final double ringGap = RING_GAP;
        this.ringRadii.add(baseRadius);
        for (currentLevel=1; currentLevel<numLevels; ++currentLevel) {
            ArrayList<TreeNode> level = this.tree.getLevel(currentLevel);
            // largestGap ends up holding the smallest positive neighbour gap. It stays 2pi when a
            // level has fewer than two distinct angles.
            double largestGap = DOUBLE_PI;
            for (int i=0; i<level.size() - 1; ++i) {
                // Adding 2pi before the modulo maps a negative difference into [0, 2pi). Zero gaps
                // from coinciding angles are skipped.
                double gap = (level.get(i+1).angle - level.get(i).angle + DOUBLE_PI) % DOUBLE_PI;
                if (largestGap > gap && gap > 0.0) largestGap = gap;
            }
            // The tightest arc, r * gap, must reach MARGIN, and each ring sits at least ringGap
            // beyond the previous one. MARGIN 100 with a gap of pi/4 gives about 127.
            baseRadius = Math.max(MARGIN / largestGap, baseRadius + ringGap);
            this.ringRadii.add(baseRadius);
        }
        // At this point we have a rough idea of how things *could* be arranged, but it is far from the most aesthetically pleasing combination

        // Pass two: interpolate *between* the rings
        currentLevel = this.tree.getLevelCount() - 1;
        // Level 0 (single node) must be at radius 0 - don't change that, and don't step through it
        for (; currentLevel > 1; ) {
            double outerRadius = this.ringRadii.get(currentLevel);
            double middleRadius = this.ringRadii.get(currentLevel - 1);
            double innerRadius = this.ringRadii.get(currentLevel - 2);
            double k = 0.3f; // k: how much to pull inner rings outwards, as a fraction between 0 and 1
            if (k < 0) k = 0; if (k > 1) k = 1;
            // Raises the middle ring to at least inner + k * (outer - inner): inner 0, middle 50
            // and outer 300 give 90. Rings are processed from the outside in, so a raised ring is
            // the outer ring of the next step. Index 0 is never written.
            middleRadius = middleRadius < (innerRadius + k * (outerRadius - innerRadius)) ?
                    (innerRadius + k * (outerRadius - innerRadius)) : middleRadius;
            this.ringRadii.set(currentLevel-1, middleRadius);
            --currentLevel;
        }

        // Now we have specific choices for the radial distance of all concentric circles where rings could be placed
        // The TreeNode's 'angle' and 'radius' properties are translated to coordinates in the node positioner.
        // Extra padding can be added by changing the margin parameter MARGIN

        // Assign node radii (to the node in the padded node tree - *not* the host/user tree)
        this.tree.root.accept(new RadiusAssigner(this), 0);

        // Copy values back from padded tree to real node tree
        this.host.root.accept(new PositionCopier(this.tree), 0);

        // Assign actual coordinates to the nodes  (and update the bounding box of the layout)
        this.host.root.accept(new NodePositioner(this), 0);

        // Runs after NodePositioner has widened min and max; MARGIN pads every side.
        this.host.bounds = new Rect(this.minX - MARGIN, this.minY - MARGIN, this.maxX + MARGIN, this.maxY + MARGIN);
    }

    public ArrayList<Double> ringRadii;
}
