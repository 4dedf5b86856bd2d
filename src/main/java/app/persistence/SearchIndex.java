/*
 * Keeps, for each document file name, the lower-cased text of that document's ideas, each with the
 * nesting level it came from, for substring search by SearchResultMapper. addIndex builds the
 * entry for a whole idea tree and replaces any earlier entry under the same name.
 */
package app.persistence;

import app.model.Idea;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchIndex {

    public HashMap<String, SearchTermEntry> index = new HashMap<String, SearchTermEntry>();


    /**
     * Working counters for one document: how many terms matched and the lowest level among them.
     */
    public static class MatchStats implements Cloneable {
        public int matchCount;
        public int firstPosition;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * terms and positions are parallel lists: positions.get(i) is the nesting level of
     * terms.get(i), with 0 for the root.
     */
    public static class SearchTermEntry {
        public ArrayList<String> terms = new ArrayList<>();
        public ArrayList<Integer> positions = new ArrayList<>();

        public SearchTermEntry(Idea idea) {
            if (idea != null) {
                indexTree(idea, 0);
            }
        }

        public void addTerm(String term, int position) {
            terms.add(term);
            positions.add(position);
        }

        /**
         * Depth-first walk: a proxy is indexed by its target's title, note and image name, while
         * the recursion goes through the children of the idea passed in. A proxy with no target is
         * skipped along with everything under it. E.g. a root titled "Trip" with a child whose
         * note is "Book hotel" gives terms [trip, book hotel] and positions [0, 1].
         */
        public final void indexTree(Idea idea, int level) {
            Idea tidea = idea.isProxy() ? idea.getTarget() : idea;
            if (tidea == null) return;

            String value = tidea.getTitle();
            if (value != null) {
                addTerm(value.toLowerCase(), level);
            }
            value = tidea.getNote();
            if (value != null) {
                addTerm(value.toLowerCase(), level);
            }
            // Image names are lower-cased like titles and notes, since searches use lower-case terms.
            value = tidea.getImage() == null ? null : tidea.getImage().fullName;
            if (value != null) {
                terms.add(value.toLowerCase());
                positions.add(level);
            }
            for (Idea subIdea : idea.children) {
                indexTree(subIdea, level + 1);
            }
        }


    }


    public void addIndex(Idea idea, String fileName) {

        SearchTermEntry entry = new SearchTermEntry(idea);
        index.put(fileName, entry);

    }
}
