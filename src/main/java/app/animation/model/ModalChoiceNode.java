/*
 * Holds a modal choice view's definition, its given size, and a context bound with the fixed key
 * ModalChoiceNative. The getters return these stored values without computing anything.
 */
package app.animation.model;

import app.ui.model.event.ContextBinder;
import app.ui.model.event.GContext;
import app.ui.model.event.NodeSource;
import app.ui.model.event.Size;
import com.brirolia.mindly.crossplatform.generated.ModalChoiceDef;
import app.view.compat.ViewCompatHelpers;

public final class ModalChoiceNode implements NodeSource {
   public final ModalChoiceDef def;
   public final GContext layout;
   public final Size size;

   public ModalChoiceNode(ContextBinder node, ModalChoiceDef def, Size size) {
      this.layout = ViewCompatHelpers.bindContextWithKey(node, "ModalChoiceNative");
      this.def = def;
      this.size = size;
   }

   @Override
   public GContext getContext() {
      return this.layout;
   }

   @Override
   public Size getSize() {
      return this.size;
   }
}
