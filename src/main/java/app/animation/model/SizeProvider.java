/*
 * Computes a section's content rectangle, placed below its header. The top is the header's height
 * when both the header and its size exist, otherwise 0. The width and height come from the content
 * layout's contentSize.
 */
package app.animation.model;

import app.ui.model.event.Rect2;
import app.ui.model.event.Size;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SizeProvider extends Lambda implements Function0 {
   public final SectionHeaderLayout header;
   public final SectionContentLayout content;

   public SizeProvider(SectionHeaderLayout header, SectionContentLayout content) {
      super(0);
      this.header = header;
      this.content = content;
   }

   @Override
   public Object invoke() {
      SectionHeaderLayout header = this.header;
      double top;
      // A null header and a header without a size both fall through to a top of 0.
      if (header != null) {
         Size headerSize = header.getSize();
         if (headerSize != null) {
            top = headerSize.height;
            return Rect2.FACTORY.create(0.0D, top, this.content.contentSize().width, this.content.contentSize().height);
         }
      }

      top = 0.0D;
      // For example, a header of height 40 and content of 300 by 500 produce create(0, 40, 300,
      // 500).
      return Rect2.FACTORY.create(0.0D, top, this.content.contentSize().width, this.content.contentSize().height);
   }
}
