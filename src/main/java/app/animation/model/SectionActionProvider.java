package app.animation.model;

import com.brirolia.mindly.library.generated.Action;

public interface SectionActionProvider extends Action {

    /**
     * Action that exposes a TimingPeriod through getSectionAction.
     */
    TimingPeriod getSectionAction();
}
