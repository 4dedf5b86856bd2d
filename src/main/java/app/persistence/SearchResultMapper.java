/*
 * Maps one index entry, a document id with its terms, to a TextRange for that document, or to null
 * when none of its terms contains the query. The TextRange fields are reused: start holds the
 * match count, end the lowest level of a match, and text the document id.
 */
package app.persistence;

import app.common.Converter;

import java.util.Map;

public class SearchResultMapper implements Converter {

    public final String searchTerm;

    public SearchResultMapper(SearchIndex index, String lowerCase) {
        this.searchTerm = lowerCase;
    }

    @Override
    public Object apply(Object src) {
        Map.Entry<String, SearchIndex.SearchTermEntry> entry = (Map.Entry<String, SearchIndex.SearchTermEntry>) src;
        String documentId = entry.getKey();
        SearchIndex.SearchTermEntry stat = entry.getValue();
        TextRange result = null;
        // Count the terms containing the search term and remember the lowest level among them
        SearchIndex.MatchStats match = new SearchIndex.MatchStats();
        match.matchCount = 0;
        match.firstPosition = Integer.MAX_VALUE;
        // Substring test on lower-cased terms; e.g. the query "trip" against terms [trip, trip
        // notes, hotel] at levels [0, 1, 1] gives 2 matches at level 0. An empty query is
        // contained in every term.
        for (int i = 0; i < stat.terms.size(); i++) {
            if (stat.terms.get(i).contains(searchTerm)) {
                int position = stat.positions.get(i).intValue();
                match.matchCount++;
                if (position < match.firstPosition) {
                    match.firstPosition = position;
                }
            }
        }
        if (match.matchCount <= 0) {
            match = null;
        }
        if (match != null) {
            result = new TextRange();
            result.start = match.matchCount;
            result.text = documentId;
            result.end = match.firstPosition;
        }
        return result;
    }
}
