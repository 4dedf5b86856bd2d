/*
 * Maps a DocumentSummary to its fileUrl when the owner's search index has no entry for that URL,
 * and to null when one exists, which flags the documents that still need indexing.
 */
package app.persistence;

import app.common.Converter;

public class UncachedUrlFunction implements Converter {

    public final SearchRequest owner;

    public UncachedUrlFunction(SearchRequest ownerSR) {
        this.owner = ownerSR;
    }

    @Override
    public Object apply(Object obj) {
        DocumentSummary ds = (DocumentSummary) obj;
        return this.owner.index.index.containsKey(ds.fileUrl) ? null : ds.fileUrl;
    }
}
