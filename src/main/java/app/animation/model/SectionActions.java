/*
 * Builds reducing actions for the outcome of adding a section. On success it finds the new section
 * by identifier and wraps a SectionFramesUpdate for it in a ReducingAction. On failure it returns
 * an action around a shared clearing function.
 */
package app.animation.model;

import com.brirolia.mindly.crossplatform.generated.IdeaListGV;
import com.brirolia.mindly.library.GArrayList;

import kotlin.jvm.internal.Intrinsics;
import unnamed.ClearListStateFunction;

public final class SectionActions {

    public static final ReducingAction sectionAdded(String title, GArrayList sections, IdeaListGV ideaList, IdentityHolder identity) {
        int size = sections.items.size();
        int index = 0;
        Integer found;
        while (true) {
            if (index >= size) {
                found = null;
                break;
            }
            // The title is compared with each section's identifier, so it must match exactly; if
            // nothing matches, the checkNotNull below throws.
            if (Intrinsics.areEqual(((IdeaListSection) sections.items.get(index)).identifier, title)) {
                found = index;
                break;
            }
            index++;
        }
        Intrinsics.checkNotNull(found);
        int sectionIndex = found;
        IdeaListSection section = (IdeaListSection) sections.get(sectionIndex);
        SectionFramesUpdate update = new SectionFramesUpdate(identity, title, sections, ideaList, sectionIndex, section);
        return new ReducingAction(new SectionFramesUpdateAdapter(update));
    }

    public static final ReducingAction sectionAdditionFailed(String title) {
        return new ReducingAction(ClearListStateFunction.ZERO_ARG_INSTANCE);
    }
}
