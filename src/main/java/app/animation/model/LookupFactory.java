/*
 * Builds a new lookup on every call, mapping SectionKeys made from each section layout's
 * definition identifier to that layout.
 */
package app.animation.model;

import app.observe.SafeMap;
import com.brirolia.mindly.library.GArrayList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LookupFactory extends Lambda<SafeMap<SectionKey, SectionLayout>> implements Function0<SafeMap<SectionKey, SectionLayout>> {
   public final GArrayList nodes;

   public LookupFactory(GArrayList nodes) {
      super(0);
      this.nodes = nodes;
   }

   @Override
   public SafeMap<SectionKey, SectionLayout> invoke() {
      SafeMap<SectionKey, SectionLayout> lookup = new SafeMap<>();
      for (SectionLayout layout : (GArrayList<SectionLayout>)this.nodes) {
         SectionKey key = new SectionKey(layout.definition.identifier);
         // The layouts are put into the map in list order, each keyed by a new SectionKey wrapping
         // its identifier.
         lookup.map.put(key, layout);
      }

      return lookup;
   }
}
