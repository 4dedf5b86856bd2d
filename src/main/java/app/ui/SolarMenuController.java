/*
 * Handles the solar view's slide-up menu: closing the panel removes the menu from the fragment,
 * and each grid cell runs a fragment action. The host interface declares no methods, so every
 * action casts the host to SolarSystemViewFragment.
 */
package app.ui;

import com.brirolia.mindly.highlights.MainActivity;

import app.common.Logger2;

public class SolarMenuController implements SlideUpPanel.SlideUpListener,
        IdeaGridView.GridCallback {
    public SolarMenuHost solarView;

    public SolarMenuController(SolarMenuHost solarView) {
        this.solarView = solarView;
    }

    @Override
    public void onPanelClosed(SlideUpPanel panel) {
        Logger2.shared.logError("SolarSystemViewFragment", ">>pleaseCloseSolarMenu");
        ((SolarSystemViewFragment) solarView).removeSolarMenu();
    }

    /**
     * Cell 3 pops the back stack to this fragment's tag with flag 1
     * (FragmentManager.POP_BACK_STACK_INCLUSIVE), which also removes that entry; 5 opens the mind
     * map, 2 prints and 4 shares.
     */
    @Override
    public void onCellPressed(IdeaGridView grid, int cellNum) {
        Logger2.shared.logError("SolarMenuBuilder", ">>didSelectMenuItem: menuItem=" + cellNum);
        if (cellNum == 3) {
            SolarSystemViewFragment fragment = (SolarSystemViewFragment) solarView;
            ((MainActivity) fragment.getHostActivity()).getFragmentManager()
                    .popBackStack(fragment.getTag(), 1);
        } else if (cellNum == 5) {
            ((SolarSystemViewFragment) solarView).openMindmap();
        } else if (cellNum == 2) {
            ((SolarSystemViewFragment) solarView).print();
        } else if (cellNum == 4) {
            ((SolarSystemViewFragment) solarView).share();
        }
    }

    public interface SolarMenuHost  {
    }
}
