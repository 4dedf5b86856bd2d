/*
 * Handles a Boolean result for an ExecuteBlockContext, in one of two modes picked by kind. Mode 0
 * requires true, drops the first item of the context's list, checks that the holder's block is
 * unused and present, then posts it to run on the main thread. Mode 1 marks the holder pending and
 * dispatches a NoOpAction to the owner, so a later mode-0 call on that holder fails.
 */
package unnamed;

import app.common.ThreadQueue;
import app.idea.list.CallbackHolder;
import app.idea.list.CallbackRunner;
import app.animation.model.NoOpAction;
import app.observe.ReadOnlyList;
import app.view.compat.ViewCompatHelpers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ExecuteBlockCallback extends Lambda implements Function1 {
	public final int kind;
	public final Object context;

	@Override
	public final Object invoke(Object result) {
		int kind = this.kind;
		if (kind != 0) {
			if (kind != 1) {
				throw null;
			}
			boolean succeeded = (Boolean) result;
			ExecuteBlockContext blockContext = (ExecuteBlockContext) context;
			// Set before the result check, so the holder is marked pending even when the result is
			// false.
			blockContext.holder.pending = true;
			if (!succeeded) {
				ViewCompatHelpers.failWithMessage("Should never happen");
				throw null;
			}
			blockContext.owner.dispatch(new NoOpAction());
			return Unit.INSTANCE;
		}
		if (!(Boolean) result) {
			ViewCompatHelpers.failWithMessage("Should never happen");
			throw null;
		}
		ReadOnlyList list = ((ExecuteBlockContext) context).items;
		if (list.items.size() > 0) {
			list.items.remove(0);
		}
		CallbackHolder holder = ((ExecuteBlockContext) context).holder;
		// The held block may run only once and must still be present
		if (holder.pending) {
			throw new IllegalStateException("ExecuteBlock can be used only once");
		}
		if (holder.callback == null) {
			throw new IllegalStateException("ExecuteBlock can be used only once");
		}
		ThreadQueue.postToMain(new CallbackRunner(holder));
		return Unit.INSTANCE;
	}

	public ExecuteBlockCallback(int kind, Object context) {
		super(1);
		this.kind = kind;
		this.context = context;
	}
}
