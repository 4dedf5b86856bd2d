package app.animation;

import app.model.Idea;

/**
 * Listener for idea changes
 */
public interface IdeaChangeListener {

    /**
     * Notify the delegate an idea has changed.
     */
    public void onIdeaChanged(Idea idea);

}
