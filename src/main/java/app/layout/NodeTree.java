/*
 * Builds a tree of TreeNodes, either from an idea and its descendants or as a structural copy of
 * another tree, and then indexes the nodes by depth. Both constructors build the children
 * recursively before calling buildLevels, and any code that adds nodes later must call buildLevels
 * again.
 */
package app.layout;

import android.graphics.Rect;

import app.model.Idea;

import java.util.ArrayList;
import java.util.Iterator;

public class NodeTree {

    // Nodes grouped by their depth in the tree
    public ArrayList<ArrayList<TreeNode>> levels;
    public Rect bounds;
    public TreeNode root;

    /**
     * The copy shares idea objects with the source, but every angle and radius starts at zero.
     */
    public NodeTree(NodeTree other) {
        this.root = new TreeNode(other.root.idea, null);
        buildChildren(this.root, other.root);
        buildLevels();
    }

    // Copies the subtree below source into target
    public static void buildChildren(TreeNode target, TreeNode source) {
        Iterator<TreeNode> iterator = source.iterator();

        while (iterator.hasNext()) {
            TreeNode oldTreeNode = iterator.next();
            TreeNode newTreeNode = new TreeNode(oldTreeNode.idea, target);
            target.children.add(newTreeNode);
            newTreeNode.parent = target;
            buildChildren(newTreeNode, oldTreeNode);
        }

    }

    public final void buildLevels() {
        // Rebuilds from scratch; within a level, nodes appear in depth-first order, and the outer
        // list grows one level at a time as deeper nodes are met.
        this.levels = new ArrayList<>();
        this.root.accept(new TreeNode.NodeVisitor() {
            @Override
            public void visit(TreeNode treeNode, int level) {
                while (NodeTree.this.levels.size() <= level) {
                    NodeTree.this.levels.add(new ArrayList<TreeNode>());
                }

                NodeTree.this.levels.get(level).add(treeNode);
            }
        }, 0);
    }

    /**
     * Recurses through idea.children, giving each child idea one node under parentNode.
     */
    public final void addIdeaChildren(TreeNode parentNode) {
        Iterator<Idea> iterator = parentNode.idea.children.iterator();

        while(iterator.hasNext()) {
            Idea childIdea = iterator.next();
            TreeNode childNode = new TreeNode(childIdea, parentNode);
            parentNode.children.add(childNode);
            childNode.parent = parentNode;
            this.addIdeaChildren(childNode);
        }

    }

    public NodeTree(Idea idea) {
        this.root = new TreeNode(idea, null);
        this.addIdeaChildren(this.root);
        this.buildLevels();
    }

    public int getLevelCount() {
        return this.levels.size();
    }

    public ArrayList<TreeNode> getLevel(int index) {
        return this.levels.get(index);
    }
}
