/*
 * A NodeFilter that records each node passed to accept: the node's section is added to
 * collectedNodes and all its proxies to collectedLayouts.
 */
package app.idea.list;

import java.util.ArrayList;

import app.persistence.DocumentSummary;
import kotlin.jvm.internal.Intrinsics;

public final class NodeCollector implements NodeFilter {
    public ArrayList<DocumentSummary> collectedLayouts = new ArrayList<DocumentSummary>();
    public ArrayList<ProxySection> collectedNodes = new ArrayList<ProxySection>();

    public NodeCollector() {
    }

    @Override
    public boolean accept(ProxyNode node) {
        Intrinsics.checkNotNullParameter(node, "node");
        this.collectedNodes.add(node.section);
        this.collectedLayouts.addAll(node.proxies);

        // False is returned for every node; both lists grow with each call and are never cleared
        // in this class.
        return false;
    }
}
