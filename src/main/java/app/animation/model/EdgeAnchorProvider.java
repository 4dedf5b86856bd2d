/*
 * Supplies an anchor point on a section's content layout whenever it is asked. Each call reads the
 * layout afresh, so the anchor tracks later changes to it.
 */
package app.animation.model;

import com.brirolia.mindly.library.generated.GPoint;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class EdgeAnchorProvider extends Lambda<GPoint> implements Function0<GPoint> {
   public final SectionContentLayout list;
   public final boolean atEnd;

   public EdgeAnchorProvider(SectionContentLayout list, boolean atEnd) {
      super(0);
      this.list = list;
      this.atEnd = atEnd;
   }

   @Override
   public final GPoint invoke() {
      GPoint anchor;
      // At the end, the anchor is the grid point for the idea count shifted on y by dockOffset;
      // otherwise it is the dock position for that count.
      if (this.atEnd) {
         anchor = this.list.gridPoint(this.list.ideas, true).offsetY(this.list.dockOffset);
      } else {
         anchor = this.list.dockPosition(this.list.ideas, true);
      }

      return anchor;
   }
}
