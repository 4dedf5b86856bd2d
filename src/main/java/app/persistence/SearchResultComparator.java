/*
 * Orders hits by start (the match count set by SearchResultMapper) ascending, then by end (the
 * lowest level) ascending, then by document id; e.g. 2 matches at level 1 sorts before 3 matches
 * at level 0.
 */
package app.persistence;

import java.util.Comparator;

public class SearchResultComparator implements Comparator {
    public SearchResultComparator(SearchIndex index) {
    }

    @Override
    public int compare(Object a, Object b) {
        TextRange first = (TextRange) a;
        TextRange second = (TextRange) b;
        int result = -1;
        if (first.start < second.start) {
            result = -1;
        } else if (first.start > second.start) {
            result = 1;
        } else if (first.end < second.end) {
            result = -1;
        } else if (first.end > second.end) {
            result = 1;
        } else {
            result = first.text.compareTo(second.text);
        }
        return result;
    }
}
