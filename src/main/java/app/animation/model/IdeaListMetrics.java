/*
 * Derives an idea list's horizontal layout from the available width. It computes the side padding
 * first, then section metrics for the width that is left, and takes the spacing from the default
 * home size provider. The constructor is timed between startTimer and stopTimer.
 */
package app.animation.model;

import app.idea.list.HomeSizeProvider;
import app.idea.list.AppResources;
import app.ui.model.event.Dispatcher;
import app.view.compat.ViewCompatHelpers;

public final class IdeaListMetrics {
   public final IdeaSectionMetrics contentMetrics;
   public final double contentWidth;
   public final int columnCount;
   public final double spacing;
   public final double sidePadding;
   public final double listOffset;

   public IdeaListMetrics(double width) {
      Dispatcher.FACTORY.startTimer("IdeaListMetrics", "init");
      double padding;
      if (AppResources.isTablet()) {
         // centre whole 162-wide columns in the space left after 100 of margin
         double available = width - 100.0D;
         // For example, with width 800 the available 700 fits 4 columns, or 648, so the padding is
         // (800 - 648) / 2 = 76 on each side.
         padding = width - (double)ViewCompatHelpers.floorToInt(available / 162.0D) * 162.0D;
         padding /= 2;
      } else {
         padding = 24.0D;
      }

      // Padding is taken from both sides, so in the tablet example the content gets 800 - 152 =
      // 648.
      this.contentMetrics = new IdeaSectionMetrics(width - padding - padding);
      this.contentWidth = this.contentMetrics.getTotalWidth();
      this.columnCount = this.contentMetrics.getColumnCount();
      this.spacing = HomeSizeProvider.Companion.getDefaultInstance().get();
      this.sidePadding = width - 30.0D;
      // The list offset adds the section's own left margin to the side padding.
      this.listOffset = this.contentMetrics.getLeftMargin() + padding;
      Dispatcher.FACTORY.stopTimer("IdeaListMetrics", "init");
   }
}
