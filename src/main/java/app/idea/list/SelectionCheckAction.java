/*
 * Reports whether the owner's idea list has a dragged section, by asking getDraggedSectionName for
 * a name and treating any non-null result as true; invoke returns that answer boxed.
 */
package app.idea.list;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.view.compat.ViewCompatHelpers;
import shared.common.extensions.HomeListExtensionsKt;

public final class SelectionCheckAction extends Lambda implements Function0 {

    public final IdeaListController owner;

    public SelectionCheckAction(IdeaListController owner) {
        super(0);
        this.owner = owner;
    }

    public final boolean hasDraggedSection() {
        return HomeListExtensionsKt.getDraggedSectionName(ViewCompatHelpers.INSTANCE, owner.ideaList) != null;
    }

    @Override
    public Object invoke() {
        return hasDraggedSection();
    }
}
