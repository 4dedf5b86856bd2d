package app.events;

import app.animation.IdeaChangeListener;
import app.common.ConverterListener;
import app.model.Idea;

import android.os.Bundle;

/**
 * Forwards every dispatched idea to controller, which must be set before the first dispatch.
 */
public class ActionDispatcher implements IdeaChangeListener {
	
	public Bundle savedState;	
	public boolean dirty = false;
	
	public ConverterListener controller;

	
	@Override
	public void onIdeaChanged( Idea idea) {
		controller.onConverted(idea);

	}

	// The names the idea list reads: the luggage that opened the editor, and whether it changed
	public Bundle getLuggage() {
		return savedState;
	}

	public boolean getSuccess() {
		return dirty;
	}
}
