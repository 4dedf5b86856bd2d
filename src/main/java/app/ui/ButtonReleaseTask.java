/*
 * Runnable that moves a CustomButton from DOWN to UP, then reports the state change and requests
 * layout; it does nothing in any other state.
 */
package app.ui;

import com.brirolia.mindly.highlights.CustomButton;

public class ButtonReleaseTask implements Runnable
{
	public final CustomButton button;
	
	public ButtonReleaseTask(CustomButton button)
	{
		this.button = button;
	}
	
	@Override
	public void run()
	{
		if(button.state == CustomButton.State.DOWN)
		{
			CustomButton.State oldState = button.state;
			button.state = CustomButton.State.UP;
			button.onStateChanged(oldState, button.state);
			button.requestLayout();
		}
	}
	
}
