/*
 * Handles the result of adding a document for storage. A non-null string is passed to the idea
 * list's add-new-idea callback. In both outcomes the completion task is then dispatched on the
 * node, so the waiting flow continues.
 */
package app.animation.model;

import app.idea.list.DebugLog;
import com.brirolia.mindly.crossplatform.generated.IdeaListGV;
import com.brirolia.mindly.library.generated.GViewNode;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DocumentSaveHandler extends Lambda implements Function1 {
   public final GViewNode node;
   public final TaskCompleted task;
   public final IdeaListGV ideaList;

   public DocumentSaveHandler(GViewNode node, TaskCompleted task, IdeaListGV ideaList) {
      super(1);
      this.node = node;
      this.task = task;
      this.ideaList = ideaList;
   }

   @Override
   public Object invoke(Object result) {
      String document = (String)result;
      // A null result logs an error only when debug logging is on, and it still dispatches the
      // task, so the caller is not left waiting.
      if (document == null) {
         if (DebugLog.DEBUG_ENABLED) {
            DebugLog.log("ERROR: We could not add document for storage. What next?");
         }

         this.node.dispatch(this.task);
      } else {
         // The idea is handed over before the task is dispatched, so the task runs after the new
         // idea has been added.
         this.ideaList.viewInput.getOnAddNewIdea().invoke(document);
         this.node.dispatch(this.task);
      }

      return Unit.INSTANCE;
   }
}
