/*
 * Maps a DocumentSummary to a copy whose nodeCount comes from the first TextRange in matchingItems
 * whose text equals the document's fileUrl, or to null when none matches.
 */
package app.ui;

import app.common.Converter;
import app.persistence.DocumentSummary;
import app.persistence.TextRange;
import com.brirolia.mindly.highlights.DocumentCallback;

import java.util.ArrayList;

public class HighlightFilter implements Converter {
    public final ArrayList matchingItems;

    public HighlightFilter(DocumentCallback documentCallback, ArrayList matchingItems) {
        this.matchingItems = matchingItems;
    }

    @Override
    public Object apply(Object input) {
        DocumentSummary doc = (DocumentSummary) input;
        DocumentSummary result = null;
        for (Object obj: matchingItems) {
            TextRange matchItem = (TextRange) obj;
            if (matchItem.text.equals(doc.fileUrl)) {
                result = doc.copy();
                result.nodeCount = matchItem.start;
                // The break keeps the first match when several ranges name the same URL; an empty
                // list always yields null.
                break;
            }
        }
        return result;
    }
}
