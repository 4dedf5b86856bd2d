package com.brirolia.mindly.base;

import app.animation.SwitchableBackgroundView;
import app.ui.ButtonIcon;

/**
 * Background switches between the small dock icon and its active variant.
 */
public class SmallDockView extends SwitchableBackgroundView  {
	
	public SmallDockView() {
		super(ButtonIcon.SMALL_DOCK.getDrawable(), ButtonIcon.SMALL_DOCK_ACTIVE.getDrawable());
	}
}
