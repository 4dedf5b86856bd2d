/*
 * Produces a copy of the owner's section list with one new IdeaListSection spliced in, built from
 * an empty item list, the captured title and an empty string. The owner's own list is not changed.
 */
package app.animation.model;

import com.brirolia.mindly.library.GArrayList;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Copies the owner's sections and inserts a new empty section at the position's index
public final class AppendSectionFactory extends Lambda<GArrayList<IdeaListSection>> implements Function0<GArrayList<IdeaListSection>> {

    public final IdeaListLayout2 owner;
    public final String title;
    public final IdeaListAddNewSection position;

    @Override
    public GArrayList<IdeaListSection> invoke() {
        GArrayList sections = owner.sections;
        Intrinsics.checkNotNullParameter(sections, "other");
        ArrayList array = new ArrayList();
        array.addAll(sections.items);
        Intrinsics.checkNotNullParameter(array, "items");
        IdeaListSection section = new IdeaListSection(new GArrayList(), title, "");

        // Valid indices run from 0 to the current size; e.g. with three sections, index 3 appends
        // and index 0 puts the new section first.
        array.add(position.index, section);
        return new GArrayList(array);
    }

    public AppendSectionFactory(IdeaListLayout2 owner, String title, IdeaListAddNewSection position) {
        super(0);
        this.owner = owner;
        this.title = title;
        this.position = position;
    }
}
