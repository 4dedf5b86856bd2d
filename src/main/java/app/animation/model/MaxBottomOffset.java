/*
 * Computes the bottom extent of a section's content. It takes the larger of two bottom edges, the
 * last dock's 30 by 30 box and the last idea's rect, and never returns less than zero.
 */
package app.animation.model;

import app.ui.model.event.Rect2;
import app.ui.model.event.Size;
import com.brirolia.mindly.library.generated.GPoint;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MaxBottomOffset extends Lambda<Double> implements Function0<Double> {
   public final SectionContentLayout layout;

   public MaxBottomOffset(SectionContentLayout layout) {
      super(0);
      this.layout = layout;
   }

   @Override
   public Double invoke() {
      SectionContentLayout dockLayout = this.layout;
      // The last dock has index docks - 1, and its box is centred on that dock's current position.
      GPoint dockPoint = dockLayout.currentDockPosition(dockLayout.docks - 1);
      Rect2 dockRect = (new Size(30.0D, 30.0D)).toRect().withCenter(dockPoint);
      SectionContentLayout ideaLayout = this.layout;
      Rect2 ideaRect = ideaLayout.rectAt(ideaLayout.elementPosition(ideaLayout.ideas - 1));
      // The outer max with 0 keeps the result non-negative; for example, bottoms of -5 and -2 give
      // 0.
      return Math.max(0.0D, Math.max(dockRect.getMaxY(), ideaRect.getMaxY()));
   }
}
