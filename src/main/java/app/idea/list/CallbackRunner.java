package app.idea.list;

/**
 * Runs the holder's block, if one is set.
 */
public final class CallbackRunner implements Runnable {
    public final CallbackHolder holder;

    public CallbackRunner(CallbackHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        // Holder must be non-null; with no block set, running does nothing.
        if (holder.mBlock != null) {
            holder.mBlock.invoke();
        }
    }
}
