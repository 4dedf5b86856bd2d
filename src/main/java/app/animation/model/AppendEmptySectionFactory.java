/*
 * Builds a new section-group list when invoked and leaves the owner's list unmodified, because the
 * items are first copied into a fresh ArrayList. The inserted SingleSection gets the captured
 * title, an empty second string and an empty child list.
 */
package app.animation.model;

import com.brirolia.mindly.library.GArrayList;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Copies the owner's section groups and inserts a new empty section at the position's index
public final class AppendEmptySectionFactory extends Lambda<GArrayList<IdeaListSection>> implements Function0<GArrayList<IdeaListSection>> {

    public final IdeaListLayout2 owner;
    public final String title;
    public final IdeaListAddNewSection position;

    @Override
    public GArrayList<IdeaListSection> invoke() {
        GArrayList sectionGroups = owner.getSectionGroups();
        Intrinsics.checkNotNullParameter(sectionGroups, "other");
        ArrayList array = new ArrayList();
        array.addAll(sectionGroups.items);
        Intrinsics.checkNotNullParameter(array, "items");

        SingleSection section = new SingleSection(title, "", new GArrayList());
        // position.index must lie between 0 and the group count inclusive, or ArrayList.add
        // throws; an index equal to the count appends at the end.
        array.add(position.index, section);

        return new GArrayList(array);
    }

    public AppendEmptySectionFactory(IdeaListLayout2 owner, String title, IdeaListAddNewSection position) {
        super(0);
        this.owner = owner;
        this.title = title;
        this.position = position;
    }

}
