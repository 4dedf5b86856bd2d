/*
 * Decides for each ProxyNode whether to accept it; NodeCollector implements it.
 */
package app.idea.list;

public interface NodeFilter {

    boolean accept(ProxyNode node);
}
