/*
 * Tree node holding an idea, its children and a polar position; accept walks the subtree depth
 * first, parent before children, passing each node's depth.
 */
package app.layout;

import app.model.Idea;

import java.util.ArrayList;
import java.util.Iterator;

public class TreeNode implements Iterable<TreeNode> {

    public TreeNode parent;
    public ArrayList<TreeNode> children;
    /**
     * Read by TreeRenderer as the planet's textColor.
     */
    public int rank;
    public Idea idea;
    public double angle;
    public double radius;
    public boolean highlighted;

    public TreeNode(Idea idea, TreeNode parent) {
        this.idea = idea;
        this.children = new ArrayList<TreeNode>();
        this.parent = parent;
    }

    /**
     * Returns null instead of throwing when there are no children.
     */
    public TreeNode firstChild() {
        return this.children.size() < 1 ? null : this.children.get(0);
    }

    public TreeNode getChild(int index) {
        return this.children.get(index);
    }

    public TreeNode lastChild() {
        return this.children.size() < 1 ? null : this.children.get(this.children.size() - 1);
    }

    // Visits this node and then its subtree depth first
    public void accept(NodeVisitor visitor, int level) {
        // The child iterator is created after visit returns, so children a visitor adds to this
        // node are walked too, as DepthPadder relies on.
        visitor.visit(this, level);
        Iterator<TreeNode> iterator = this.children.iterator();

        while(iterator.hasNext()) {
            TreeNode node = iterator.next();
            node.accept(visitor, level + 1);
        }

    }

    public int size() {
        return this.children.size();
    }

    @Override
    public Iterator<TreeNode> iterator() {
        return new TreeNode.ChildIterator();
    }

    public interface NodeVisitor {
        void visit(TreeNode node, int level);
    }

    /**
     * Reads the live children list by index, so it sees additions made during iteration; remove is
     * not supported.
     */
    public class ChildIterator implements Iterator {
        public int index;

        private ChildIterator() {
        }

        @Override
        public boolean hasNext() {
            return this.index < TreeNode.this.size();
        }

        @Override
        public Object next() {
            // Throws IndexOutOfBoundsException past the last child, from ArrayList.get.
            return TreeNode.this.getChild(this.index++);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
