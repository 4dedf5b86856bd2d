/*
 * Pairs a list of document summaries with a list of proxy sections, storing the given list
 * references as they are.
 */
package app.persistence;

import app.idea.list.ProxySection;

import java.util.ArrayList;

public class DocumentBundle {
    public DocumentBundle(ArrayList<DocumentSummary> proxies, ArrayList<ProxySection> files) {
        this.proxies = proxies;
        this.files = files;
    }
    public ArrayList<DocumentSummary> proxies;
    public ArrayList<ProxySection> files;
}
