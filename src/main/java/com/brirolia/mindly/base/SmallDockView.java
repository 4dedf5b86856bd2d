/*
 * A two-background view built from the small dock icon and its active variant.
 */
package com.brirolia.mindly.base;

import app.animation.SwitchableBackgroundView;
import app.ui.SvgIcon;

public class SmallDockView extends SwitchableBackgroundView  {
	
	public SmallDockView() {
		super(SvgIcon.SMALL_DOCK.getDrawable(), SvgIcon.SMALL_DOCK_ACTIVE.getDrawable());
	}
}
