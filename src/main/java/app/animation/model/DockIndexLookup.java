/*
 * Maps a flat dock index across all sections to a section key plus a local index. It walks the
 * sections in order, subtracting each section's dock count until the index fits.
 */
package app.animation.model;

import com.brirolia.mindly.library.GArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.view.compat.ViewCompatHelpers;

public final class DockIndexLookup extends Lambda implements Function1 {

    public final GArrayList docks;

    public DockIndexLookup(GArrayList docks) {
        super(1);
        this.docks = docks;
    }

    public final IdeaListItemPath findDock(int index) {
        for (SectionLayout section : (GArrayList<SectionLayout>) this.docks) {
            int count = section.layout.content.docks;

            // E.g. dock counts 2 and 3 with index 4: 4 is not below 2, leaving 2, which falls
            // inside the second section as its dock 2.
            if (index < count) {
                return new IdeaListItemPath(new SectionKey(section.definition.identifier), index);
            }

            index -= count;
        }

        ViewCompatHelpers.failWithMessage("Dock index out of bounds");
        throw null;
    }

    @Override
    public Object invoke(Object arg) {
        return this.findDock(((Number) arg).intValue());
    }
}
