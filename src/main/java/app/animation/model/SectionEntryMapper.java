/*
 * Maps a pair of section layout and frame rectangle to a SectionKeyAndHeight, keyed by the layout
 * definition's identifier and using the rectangle's height.
 */
package app.animation.model;

import app.ui.model.event.Rect2;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SectionEntryMapper extends Lambda<SectionKeyAndHeight> implements Function1<Pair<? extends SectionLayout, ? extends Rect2>, SectionKeyAndHeight> {
    public static final SectionEntryMapper INSTANCE = new SectionEntryMapper();

    public SectionEntryMapper() { super(1); }

    @Override
    public SectionKeyAndHeight invoke(Pair<? extends SectionLayout, ? extends Rect2> it) {
        return new SectionKeyAndHeight(it.getFirst().definition.identifier, it.getSecond().getSize().height);
    }
}
