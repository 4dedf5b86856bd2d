/*
 * Event bus subscriber that refreshes its owner's settings icon on every event it receives,
 * whatever the event's type or content.
 */
package app.ui;

import app.common.EventBus;

public class SettingsCallback implements EventBus.Subscriber {
    public final MainMenuController owner;

    public SettingsCallback(MainMenuController owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(Object event) {
        owner.updateSettingsIcon();
    }
}
