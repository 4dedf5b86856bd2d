/*
 * Maps a SectionLayout to its definition's identifier; SectionOrderComputer passes the shared
 * INSTANCE to orderByKeys as the key selector.
 */
package app.animation.model;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SectionIdentityMapper extends Lambda implements Function1 {

    /**
     * Holds no state, so one shared instance serves all callers.
     */
    public static final SectionIdentityMapper INSTANCE = new SectionIdentityMapper();

    public SectionIdentityMapper() {
        super(1);
    }


    @Override
    public Object invoke(Object arg) {
        SectionLayout section = (SectionLayout) arg;
        Intrinsics.checkNotNullParameter(section, "it");
        return section.definition.identifier;
    }

}
