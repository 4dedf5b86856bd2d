/*
 * Converts a SectionDragInput into a SectionDragInfo, carrying the same nine fields over in the
 * same order. It holds no state, so the single shared INSTANCE can serve every call.
 */
package app.animation.model;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ItemCopier extends Lambda implements Function1 {
   public static final ItemCopier INSTANCE = new ItemCopier();

   public ItemCopier() {
      super(1);
   }

   @Override
   public Object invoke(Object value) {
      SectionDragInput input = (SectionDragInput)value;
      return new SectionDragInfo(input.key, input.source, input.target, input.origin, input.location, input.offset, input.size, input.index, input.state);
   }
}
