/*
 * Reacts to the result of storing an attachment: on success it posts the held dispatcher object to
 * the shared event bus asynchronously, and on failure it shows a toast. The activity and image key
 * passed to the constructor are not kept.
 */
package app.ui;

import com.brirolia.mindly.highlights.MainActivity;

import app.common.BooleanCallback;
import app.common.EventBus;
import app.events.ActionDispatcher;
import app.model.ImageKey;

public class AttachmentStoredCallback implements BooleanCallback {
    public final ActionDispatcher dispatcher;

    public AttachmentStoredCallback(MainActivity mainActivity,
                                    ActionDispatcher dispatcher, ImageKey dimage) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            EventBus bus = EventBus.getInstance();
            bus.postAsync(dispatcher);
        } else {
            Settings2.showToast("Could not store attachment");
        }
    }
}
