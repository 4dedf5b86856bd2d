/*
 * Visits a proxy node together with one document summary and returns a boolean.
 */
package app.idea.list;

import app.persistence.DocumentSummary;

public interface NodeVisitor {

    boolean visit(DocumentSummary layout, ProxyNode node);
}
