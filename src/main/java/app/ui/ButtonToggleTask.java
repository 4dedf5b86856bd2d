/*
 * Runnable that settles a CustomButton's pending press. PRESS_DOWN always becomes DOWN. PRESS_UP
 * becomes UP only while tag still equals the button's clickCount, so a task queued for an earlier
 * click has no effect. After a change it reports the old and new states, requests layout and
 * notifies the delegate.
 */
package app.ui;

import com.brirolia.mindly.highlights.CustomButton;

public class ButtonToggleTask implements Runnable
{
	public final CustomButton button;
	public final int tag;
	
	public ButtonToggleTask(CustomButton button, int tag)
	{
		this.button = button;
		this.tag = tag;
	}
	
	@Override
	public void run()
	{
		if((tag == button.clickCount &&
				button.state == CustomButton.State.PRESS_UP)
				|| button.state == CustomButton.State.PRESS_DOWN)
		{
			CustomButton.State oldState = button.state;
			button.state = button.state == CustomButton.State.PRESS_UP ? CustomButton.State.UP : CustomButton.State.DOWN;
			button.onStateChanged(oldState, button.state);
			button.requestLayout();

			button.notifyDelegate();
		}
	}
	
}
