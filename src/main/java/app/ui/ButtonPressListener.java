/*
 * Callback handed the CustomButton that was pressed; SearchBarView implements it for its clear and
 * back buttons.
 */
package app.ui;

import com.brirolia.mindly.highlights.CustomButton;

public interface ButtonPressListener
{
	void buttonPressed(CustomButton b);
}
