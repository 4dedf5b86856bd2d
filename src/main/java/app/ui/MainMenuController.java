/*
 * Drives the main menu grid. It receives panel closing and cell presses, leaves the event bus and
 * forwards each choice to the host. updateSettingsIcon sets the settings cell's icon from the
 * current sync status; SettingsCallback calls it on bus events, and menu must be set first. The
 * host interface also carries onDismiss, which ButtonPressListener2 calls.
 */
package app.ui;

import com.brirolia.mindly.persistence.PersistenceState;

import app.common.EventBus;
import app.common.Logger2;
import app.persistence.PersistenceController;

public class MainMenuController implements SlideUpPanel.SlideUpListener,
        IdeaGridView.GridCallback {
    public MainMenuHost listener;
    public IdeaGridView menu;

    public MainMenuController(MainMenuHost listener) {
        this.listener = listener;
    }

    /**
     * Unregisters before telling the host, so no bus event refreshes the menu after it has closed.
     */
    @Override
    public void onPanelClosed(SlideUpPanel panel) {
        EventBus.getInstance().unregister(this);
        listener.onMenuClosed();
    }

    /**
     * Every press unregisters from the bus, even for cells with no action; cell 1 opens settings,
     * 6 help and 7 sign out.
     */
    @Override
    public void onCellPressed(IdeaGridView grid, int cellNum) {
        Logger2.shared.logError("MainMenuBuilder", ">>didSelectMenuItem: menuItem=" + cellNum);
        EventBus.getInstance().unregister(this);
        if (cellNum == 1) {
            listener.onSettings();
        }  else if (cellNum == 6) {
            listener.onHelp();
        }  else if (cellNum == 7) {
            listener.onSignOut();
        }
    }

    /**
     * Always rewrites cell 1. A null status gives the plain settings icon, SYNC gives the syncing
     * icon, CREDENTIALS_ERROR or OFFLINE give the problem icon, and any other status gives the ok
     * icon.
     */
    public final void updateSettingsIcon() {
        PersistenceState.SyncState syncStatus = PersistenceController
                .getInstance().getStatus();
        if (syncStatus == null) {
            menu.addCell(1, Settings2.localizeUpperWrapped("Choice.Settings",
                    "Settings"), SvgIcon.OPEN_SETTINGS_ICON,
                    SvgIcon.OPEN_SETTINGS_ICON_ACTIVE);
        } else if (syncStatus != PersistenceState.SyncState.CREDENTIALS_ERROR &&
                   syncStatus != PersistenceState.SyncState.OFFLINE) {
            if (syncStatus == PersistenceState.SyncState.SYNC) {
                menu.addCell(1, Settings2.localizeUpperWrapped("Choice.Settings",
                        "Settings"), SvgIcon.SETTINGS_CLOUD_SYNC_ICON,
                        SvgIcon.SETTINGS_CLOUD_SYNC_ICON_ACTIVE);
            } else {
                menu.addCell(1, Settings2.localizeUpperWrapped("Choice.Settings",
                        "Settings"), SvgIcon.SETTINGS_CLOUD_OK_ICON,
                        SvgIcon.SETTINGS_CLOUD_OK_ICON_ACTIVE);
            }
        } else {
            menu.addCell(1, Settings2.localizeUpperWrapped("Choice.Settings",
                            "Settings"),
                    SvgIcon.SETTINGS_CLOUD_PROBLEM_ICON,
                    SvgIcon.SETTINGS_CLOUD_PROBLEM_ICON_ACTIVE);
        }
    }

    public interface MainMenuHost {
        void onSignOut();
        void onHelp();
        void onSettings();
        void onDismiss();
        void onMenuClosed();
    }
}
