/*
 * Turns a flat item index over all sections into a section key and an index within that section.
 * Each section's item count is subtracted in turn until the index fits.
 */
package app.animation.model;

import com.brirolia.mindly.library.GArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.view.compat.ViewCompatHelpers;

public final class ItemIndexLookup extends Lambda implements Function1 {

    public final GArrayList sections;
    public ItemIndexLookup(GArrayList sections) {
        super(1);
        this.sections = sections;
    }

    public final IdeaListItemPath findItem(int index) {
        for (SectionLayout section : (GArrayList<SectionLayout>) this.sections) {
            int count = section.definition.content.items.size();

            // E.g. item counts 3, 0 and 4 with index 5: 5 - 3 leaves 2, the empty section is
            // passed because 2 is not below 0, and item 2 of the third section is returned.
            if (index < count) {
                return new IdeaListItemPath(new SectionKey(section.definition.identifier), index);
            }

            index -= count;
        }

        ViewCompatHelpers.failWithMessage("Idea index out of bounds");
        throw null;
    }

    @Override
    public Object invoke(Object arg) {
        return this.findItem(((Number) arg).intValue());
    }

}
