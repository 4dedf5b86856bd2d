/*
 * Supplies the idea list sections as a GArrayList.
 */
package app.animation.model;

import com.brirolia.mindly.library.GArrayList;

public interface ItemSource {
    GArrayList<IdeaListSection> getItems();
}
