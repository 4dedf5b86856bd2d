/*
 * A numeric keypad with one or more four-digit entry fields laid side by side in a strip, scrolled
 * so only the current field shows. Each press appends a digit and fills a dot. The fourth digit
 * disables the view and posts allNumbersWereEntered after a delay that grows with failedAttempts.
 * That method hashes the entry with Settings2.hashSettingKey. Depending on mode, it verifies the
 * hash against expectedPasscode, stores it as the hash to repeat, or compares the repeat. It then
 * moves to the next field or calls the listener.
 */
package app.auth;

import app.animation.ButtonView;
import app.animation.SwitchableBackgroundView;
import app.common.ColorPalette;
import app.common.Logger2;
import app.common.ThreadQueue;
import app.ui.SvgIcon;
import app.ui.Settings2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.util.CustomFont;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as the ButtonListener of every number button, so all presses arrive at onButtonPressed.
 */
public class PasscodePadView extends CompositeView implements ButtonView.ButtonListener {
	
	/**
	 * One callback fires per mode: onPasscodeVerified for ASK and REMOVE, onPasscodeCreated for
	 * CREATE, onPasscodeChanged for CHANGE.
	 */
	public interface PasscodeListener {
		void onPasscodeCreated(String passcode);
		void onPasscodeChanged(String passcode);
		void onPasscodeVerified();
	}
	
	public enum PasscodeMode { ASK, CHANGE, CREATE, REMOVE };
	
	public WeakReference<PasscodeListener> delegate;
	public PasscodeMode mode;
	/**
	 * One PasscodeField per step of the mode, in the order they are filled; currentIndex points
	 * into this list.
	 */
	public ArrayList<PasscodeField> fields;
	public int currentIndex;
	/**
	 * Digits of the current field only, at most four. It is cleared whenever a field is selected
	 * or an entry fails.
	 */
	public StringBuffer enteredPasscode;
	/**
	 * What entries are compared with: oldPasscode from the constructor. In CREATE and CHANGE it
	 * later holds the hash of the new entry while that entry is repeated.
	 */
	public String expectedPasscode;
	public TextView footerLabel, headerLabel;
	public ArrayList<ButtonView> numberButtons;
	public ScrollView dotsScroll;
	public DotsRow dotsRow;
	public ImageView logoView;
	/**
	 * Counts completed four-digit entries in the current field, not only failed ones. selectField
	 * sets it back to 0.
	 */
	public int failedAttempts;
	
	/**
	 * Lays its PasscodeField children left to right, each dotSpacing wide. The pad's onMeasure
	 * sets dotSpacing to its own width before measuring, so each field fills the visible strip.
	 */
	public static class DotsRow extends CompositeView {
		public int dotSpacing;
		
		public DotsRow(Context c) {
			super(c);
		}

		@Override
		public void onMeasure(int widthSpec, int heightSpec) {
			// Every field gets the full dotSpacing width and the row is as wide as all fields
			// together.
			int contentWidth = dotSpacing * getChildCount();
			// Fixed at 75 scaled dp, the same height the pad gives dotsScroll.
			int contentHeight = Settings2.dpToPxScaled(75f);
							
			for (int i=0; i<getChildCount(); i++) {
				PasscodeField v = (PasscodeField)getChildAt(i);
				
				int width = dotSpacing;
				int height = contentHeight;

				measureChild(v, width, height);
				// Child i starts at dotSpacing × i, which is exactly the scroll offset the pad
				// uses to bring field i into view.
				setChildPosition(v, dotSpacing * i, 0);
			}
							
			setMeasuredDimension(contentWidth, contentHeight);
		}
	}
	
	/**
	 * One entry step: a hint above, four dots in the middle and an error line below. The four dots
	 * match the four-digit limit in onButtonPressed.
	 */
	public static class PasscodeField extends CompositeView {
		public TextView hintLabel, errorLabel;
		public ArrayList<SwitchableBackgroundView> dots;
		
		public PasscodeField(Context c) {
			super(c);
			
			hintLabel = new TextView(c);
			hintLabel.setTypeface(CustomFont.AVENIR_MEDIUM.typeface);
			if (Settings2.isTablet()) {
				hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(14));
			} else {
				hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(12));
			}
			hintLabel.setTextColor(ColorPalette.GRAY_58.color);
			addView(hintLabel);
			
			errorLabel = new TextView(c);
			errorLabel.setTypeface(CustomFont.AVENIR_BOOK.typeface);
			if (Settings2.isTablet()) {
				errorLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(14));
			} else {
				errorLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(10));
			}
			// Red at alpha 229 of 255, about 90% opacity.
			errorLabel.setTextColor(Color.argb(229, 255, 0, 0));
			addView(errorLabel);
			
			// Dots row
			dots = new ArrayList<SwitchableBackgroundView>();
			// Exactly four dots. setFilledDots and onMeasure also loop to 4 and call dots.get(i),
			// so all three must change together.
			for (int i=0; i<4; i++) {
				SwitchableBackgroundView v = new SwitchableBackgroundView(SvgIcon.SMALL_DOCK.getDrawable(), 
						SvgIcon.SMALL_DOCK_ACTIVE.getDrawable());
				dots.add(v);
				addView(v);
			}
		}

		/**
		 * Lights the first size dots and clears the rest: size 2 lights dots 0 and 1. A size of 4
		 * or more lights all four; 0 lights none.
		 */
		public void setFilledDots(int size) {
			for (int i=0; i<4; i++) {
				SwitchableBackgroundView v = dots.get(i);
				
				if (i < size) {
					v.setHighlighted(true);
				} else {
					v.setHighlighted(false);
				}
			}
		}

		@Override
		public void onMeasure(int widthSpec, int heightSpec) {
			// A mode of 0 (UNSPECIFIED) has no usable size, so 1000 px is used.
			int contentWidth = View.MeasureSpec.getMode(widthSpec)!=0?View.MeasureSpec.getSize(widthSpec):1000;
			int contentHeight = View.MeasureSpec.getMode(heightSpec)!=0?View.MeasureSpec.getSize(heightSpec):1000;
			
			int y1 = Settings2.dpToPxScaled(15);
			int y2 = Settings2.dpToPxScaled(37);
			int y3 = Settings2.dpToPxScaled(56);	
			int xIncrement = Settings2.dpToPxScaled(34);
			
			measureChild(hintLabel, -contentWidth, -contentHeight);
			measureChild(errorLabel, -contentWidth, -contentHeight);
			setChildCenter(hintLabel, contentWidth / 2, y1);
			setChildCenter(errorLabel, contentWidth / 2, y3);
			
			for (int i=0; i<4; i++) {
				SwitchableBackgroundView v = dots.get(i);
				measureChild(v, -contentWidth, -contentHeight);
				// Offsets of (i − 1.5) steps centre the four dots: with 34 dp steps they sit at
				// −51, −17, +17 and +51 dp from the middle.
				setChildCenter(v, (int)(contentWidth / 2 + ((float)i - 1.5f) * xIncrement), y2);
			}
					
			setMeasuredDimension(contentWidth, contentHeight);
		}
	}
	
	/**
	 * The number of fields follows the mode: one for ASK and REMOVE, two for CREATE (new, repeat)
	 * and three for CHANGE (current, new, repeat). oldPasscode is compared with hashSettingKey
	 * output, not with plain digits.
	 */
	public PasscodePadView(PasscodeMode mode, String oldPasscode, PasscodeListener delegate) {
		super(Settings2.context);
		
		this.mode = mode;
		// Only a weak reference is kept and callbacks call get() without a check, so the caller
		// must keep the listener alive while this view is shown.
		this.delegate = new WeakReference<PasscodeListener>(delegate);
		this.expectedPasscode = oldPasscode;
		this.enteredPasscode = new StringBuffer();
		
		setBackground(Settings2.getBackgroundDrawable());
		
		// Only ASK gets a logo; onMeasure lays it out only when logoView is not null.
		if (this.mode == PasscodeMode.ASK) {
			logoView = new ImageView(getContext());
			logoView.setImageDrawable(SvgIcon.MINDLY_LOGO_FOR_PASSCODE.getDrawable());
			logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			addView(logoView);
		}
		
		// Number buttons
		numberButtons = new ArrayList<ButtonView>();		
		// Buttons are stored so that list index k shows digit (k+1)%10: index 0 is "1", index 8 is
		// "9", index 9 is "0". onButtonPressed and onMeasure both rely on this order.
		for (int i=1; i<=10; i++) {
			String text = i%10 + "";
			ButtonView b = new ButtonView(text, CustomFont.AVENIR_BOOK.typeface, Settings2.ptToPx(22f), ColorPalette.MINDLY_GREEN.color, Color.WHITE,
					SvgIcon.PASSCODE_CIRCLE.getDrawable(), SvgIcon.PASSCODE_CIRCLE_FULL.getDrawable());
			b.setDelegate(this);
			addView(b);
			numberButtons.add(b);
		}		
		
		// Dots row
		dotsScroll = new ScrollView(getContext());
		addView(dotsScroll);
		
		dotsRow = new DotsRow(getContext());
		dotsScroll.addView(dotsRow);
		
		fields = new ArrayList<PasscodeField>();
		currentIndex = 0;
		
		// Only CREATE makes these two labels; onMeasure positions footerLabel only when it exists.
		if (this.mode == PasscodeMode.CREATE) {
			headerLabel = new TextView(getContext());
			headerLabel.setText("*");
			addView(headerLabel);
			
			footerLabel = new TextView(getContext());
			addView(footerLabel);
		}
		
		// Each mode adds its fields in entry order, so currentIndex 0 is always the first prompt
		// of the mode.
		if (this.mode == PasscodeMode.ASK || this.mode == PasscodeMode.REMOVE) {
			PasscodeField pw1 = new PasscodeField(getContext());
			pw1.hintLabel.setText(Settings2.localize("PasscodeView:EnterPasscode", "Enter passcode"));
			fields.add(pw1);
			dotsRow.addView(pw1);
		}
		
		if (this.mode==PasscodeMode.CREATE) {
			PasscodeField pw1 = new PasscodeField(getContext());
			pw1.hintLabel.setText(Settings2.localize("PasscodeView:NewPasscode", "Enter new Passcode"));
			fields.add(pw1);
			dotsRow.addView(pw1);
			
			PasscodeField pw2 = new PasscodeField(getContext());
			pw2.hintLabel.setText(Settings2.localize("PasscodeView:RepeatPasscode", "Repeat passcode"));
			fields.add(pw2);
			dotsRow.addView(pw2);
		}
		
		if (this.mode==PasscodeMode.CHANGE) {
			PasscodeField pw1 = new PasscodeField(getContext());
			pw1.hintLabel.setText(Settings2.localize("PasscodeView:OldPasscode", "Enter current passcode"));
			fields.add(pw1);
			dotsRow.addView(pw1);
			
			PasscodeField pw2 = new PasscodeField(getContext());
			pw2.hintLabel.setText(Settings2.localize("PasscodeView:NewPasscode", "Enter new passcode"));
			fields.add(pw2);
			dotsRow.addView(pw2);
			
			PasscodeField pw3 = new PasscodeField(getContext());
			pw3.hintLabel.setText(Settings2.localize("PasscodeView:RepeatPasscode", "Repeat passcode"));
			fields.add(pw3);
			dotsRow.addView(pw3);
		}
	}
	
	// Returns TRUE if the code was entered correctly
	public boolean checkPasscode() {
		// The comparison ignores case, so a stored hash differing only in letter case still
		// matches. A null expectedPasscode never matches.
		String sha = Settings2.hashSettingKey(enteredPasscode.toString());
		
		if (sha.equalsIgnoreCase(expectedPasscode)) {
			Logger2.buffer.write("PasscodeView", "--checkIfEnteredCorrectlyAndUpdate: Success - passcode entered correctly");
			return true;
		} else {
			Logger2.buffer.write("PasscodeView", "--checkIfEnteredCorrectlyAndUpdate: Failure - wrong passcode");
			
			// Reset passcode, show error
			resetEntry("");

			// failedAttempts is raised on every completed entry before the check, so it is 1 on
			// the first failure in a field and that case gets the first-attempt message.
			if (failedAttempts < 2) {
				currentField().errorLabel.setText(Settings2.localize("PasscodeView:FirstAttemptFailed", "First attempt failed"));
			} else {
				String message = "Attempt failed";
				try {
					// The localized pattern takes failedAttempts as its %d: on the third entry the
					// English default reads "3 failed attempts". If the pattern throws, "Attempt
					// failed" is shown instead.
					message = String.format(Settings2.localize("PasscodeView:ManyFailedAttempts", "%d failed attempts"), failedAttempts);
				} catch (Throwable t) {
					Logger2.logError("PasscodeView", "Error with translation PasscodeView:ManyFailedAttempts");
				}
				currentField().errorLabel.setText(message);
			}
			
			return false;
		}
	}
	
	/**
	 * currentIndex must stay below the number of fields made for the mode, or this throws.
	 */
	public PasscodeField currentField() {
		return fields.get(currentIndex);
	}
	
	/**
	 * The attempt counter and the digits start over for each field. The scroll offset is applied
	 * in onMeasure, so a new layout pass brings the selected field into view.
	 */
	public void selectField(int index) {
		currentIndex = index;
		failedAttempts = 0;

		// Runs after currentIndex has changed, so the dots cleared are those of the newly selected
		// field.
		resetEntry("");
		
		// Important to make dots appear at right place
		requestLayout();
	}
	
	// Reset to specific passcode
	public void resetEntry(String s) {
		// Replaces the digits with s and lights as many dots as s has characters; every call in
		// this view passes an empty string.
		enteredPasscode.setLength(0);
		enteredPasscode.append(s);
		currentField().setFilledDots(s.length());
	}
	
	@Override
	public void onButtonPressed(ButtonView view) {
		// Presses are ignored while the view is disabled, which is the case from a fourth digit
		// until the delayed check runs.
		if (!isEnabled()) {
			Logger2.buffer.write("PasscodeView", ">>buttonPressed: ignoring - we are not enabled right now");
			return;
		}
		
		PasscodeField currentField = fields.get(currentIndex);
		// Any press clears the error left by the previous attempt.
		currentField.errorLabel.setText("");

		// Once four digits are held, further presses add nothing.
		if (enteredPasscode.length() < 4) {
			// The digit comes from the button's position: index 3 gives (3+1)%10 = 4, and index 9
			// gives 0.
			int i = numberButtons.indexOf(view);
			i++;
			i = i%10;

			String s = i + "";
			enteredPasscode.append(s);
			currentField.setFilledDots(enteredPasscode.length());
		}
		
		// On fourth digit
		if (enteredPasscode.length() > 3) {
			// Deny entry after too many attempts
			failedAttempts++;
			float waitSeconds = 0.17f;
			if (failedAttempts > 5) {
				// Long waits apply only to fields checked against the stored passcode, not to
				// fields choosing a new one. Example: the 6th through 9th entries wait 15 s, the
				// 10th and later wait 60 s; otherwise the wait is 0.17 s.
				if (mode==PasscodeMode.ASK || mode==PasscodeMode.REMOVE || (mode==PasscodeMode.CHANGE && currentIndex==0)) {
					if (failedAttempts < 10) {
						waitSeconds = 15f;	
					} else {
						waitSeconds = 60f;	
					}
					
					try {
						String message = String.format(Settings2.localize("PasscodeView:WaitSomeSeconds", "...wait %d seconds..."), waitSeconds);
					} catch (Throwable t) {
						Logger2.logError("PasscodeView", "Error with translation PasscodeView:WaitSomeSeconds");						
					}
					currentField.errorLabel.setText("... wait ...");
				}

			}
			
			// Input stays blocked until the delayed check runs, so no digits are added while the
			// fourth dot is shown or during the wait.
			setEnabled(false);
			
			// The wait is converted to whole milliseconds: 0.17 s gives 170 ms, 15 s gives 15000
			// and 60 s gives 60000.
			ThreadQueue.postToMainDelayed((int)(waitSeconds * 1000f), new Runnable() {
				@Override
				public void run() {
					// Input is allowed again before the check, so any reset or field change made
					// by the check happens with the view already enabled.
					setEnabled(true);
					allNumbersWereEntered();
				}
			});
		}
	}
	
	/**
	 * Decides what a completed entry means for the current mode and field. It runs on the main
	 * thread from the delayed post in onButtonPressed.
	 */
	private void allNumbersWereEntered() {
		Logger2.buffer.write("PasscodeView", ">>allNumbersWereEntered");

		// The hash is compared case-insensitively, while listeners get the plain digits.
		String entered = Settings2.hashSettingKey(enteredPasscode.toString());
		
		// ASK and REMOVE share one path: a correct entry only calls onPasscodeVerified, and
		// checkPasscode itself shows the error for a wrong one.
		if (mode == PasscodeMode.ASK || mode == PasscodeMode.REMOVE) {
			if (checkPasscode()) {					
				delegate.get().onPasscodeVerified();
			}								
			
		} else if (mode == PasscodeMode.CREATE) {					
			if (currentIndex==0) {
				// The first entry is remembered only as a hash and is compared with the repeat in
				// field 1.
				expectedPasscode = entered;
				// selectField clears the digits, so the repeat starts empty while expectedPasscode
				// holds the first entry's hash.
				selectField(1);
			} else if (currentIndex==1) {
				if (entered.equalsIgnoreCase(expectedPasscode)) {
					Logger2.buffer.write("PasscodeView", "--allNumbersWereEntered: Success - passcode repeated correctly");
					delegate.get().onPasscodeCreated(enteredPasscode.toString());
				} else {
					Logger2.buffer.write("PasscodeView", "--allNumbersWereEntered: Failure - wrong passcode");
					resetEntry("");
					// On a mismatch, CREATE stays on the repeat field and keeps the first entry's
					// hash, so only the repeat is typed again.
					currentField().errorLabel.setText(Settings2.localize("PasscodeView:PasscodesDidNotMatch", "Passcodes do not match"));
				} 
			}
			
		} else if (mode == PasscodeMode.CHANGE) {
			// Verify code
			if (currentIndex==0) {
				if (checkPasscode()) {
					// Success - move to next field
					expectedPasscode = null;
					selectField(1);											
				}			
				
			} else if (currentIndex==1) {
				// Store our expected passcode
				expectedPasscode = entered;
				// Field 1 accepts any four digits; only the repeat in field 2 is checked against
				// them.
				selectField(2);										
				
			} else if (currentIndex==2) {
				// The repeat is compared with the hash stored from field 1. On a mismatch the user
				// stays in field 2 and only the repeat is entered again.
				if (entered.equalsIgnoreCase(expectedPasscode)) {
					Logger2.buffer.write("PasscodeView", "--allNumbersWereEntered: Success - passcode repeated correctly");
					delegate.get().onPasscodeChanged(enteredPasscode.toString());
				} else {
					Logger2.buffer.write("PasscodeView", "--allNumbersWereEntered: Failure - wrong passcode");
					resetEntry("");
					currentField().errorLabel.setText(Settings2.localize("PasscodeView:PasscodesDidNotMatch", "Passcodes do not match"));
				} 
			} 	
		}		
	}
	
	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		// A mode of 0 (UNSPECIFIED) has no usable size, so 1000 px is used.
		int contentWidth = View.MeasureSpec.getMode(widthSpec)!=0?View.MeasureSpec.getSize(widthSpec):1000;
		int contentHeight = View.MeasureSpec.getMode(heightSpec)!=0?View.MeasureSpec.getSize(heightSpec):1000;
		
		int marginTop = Settings2.dpToPxScaled(24);
		int marginBelowLogo = Settings2.dpToPxScaled(0);
		
		// Dots row
		int dotsScrollHeight = Settings2.dpToPxScaled(75);
		
		// Buttons
		int spaceV = Settings2.dpToPxScaled(88);
		int spaceH = Settings2.dpToPxScaled(75);
		int marginBelowGrid = Settings2.dpToPxScaled(16);
		int zeroButtonSize = Settings2.dpToPxScaled(65);
		
		// Logo
		int y = marginTop;
		
		if (logoView != null) {
			measureChild(logoView, -contentWidth, -contentHeight);
			setMiddleTopPosition(logoView, contentWidth / 2, y);
			y = getChildBottom(logoView) + marginBelowLogo;
		}

		// Each field is as wide as the view, so they sit side by side. Scrolling by width × index
		// shows the current one: with width 1080 and index 2 the offset is 2160.
		dotsRow.dotSpacing = contentWidth;
		measureChild(dotsScroll, contentWidth, dotsScrollHeight);
		setChildPosition(dotsScroll, 0, y);
		dotsScroll.scrollTo(contentWidth * currentIndex, 0);
		
		// Number buttons
		y = getChildBottom(dotsScroll);
		y += Settings2.dpToPxScaled(0);
		int gridTop = y;
		
		int index = 0;
		// The grid is filled row by row from numberButtons indices 0 to 8, so row 0 holds 1, 2, 3
		// and row 2 holds 7, 8, 9.
		for (int row=0; row<3; row++) {
			for (int col=0; col<3; col+=1) {
				ButtonView b = numberButtons.get(index);
				measureChild(b, -contentWidth, -contentHeight);
				// The column step is spaceV (88 dp) and the row step is spaceH (75 dp). The middle
				// column is centred on the view.
				int dx = (col-1) * spaceV;
				int x = contentWidth / 2 + dx;
				// Row centres fall 0.5, 1.5 and 2.5 row steps below gridTop.
				int dy = spaceH / 2 + row * spaceH;
				// After the loop, y is the centre of the last row, which the zero button is placed
				// from.
				y = gridTop + dy;
				setChildCenter(b, x, y);
				index++;
			}
		}
		
		// Zero is the last button
		ButtonView b = numberButtons.get(9);
		// Unlike the grid buttons, zero is measured to a fixed 65 dp square.
		measureChild(b, zeroButtonSize, zeroButtonSize);
		// Zero is centred one row step below the last row, in the middle column.
		setChildCenter(b, contentWidth / 2, y + spaceH);
		y = getChildBottom(b);
		
		y += marginBelowGrid;
		
		if (footerLabel != null) {
			ButtonView firstButton = numberButtons.get(0);
			// The footer spans between the left edge of the "1" button and the mirrored right
			// edge. The buttons must be placed first for getChildLeft to give that edge.
			measureChild(footerLabel, contentWidth - getChildLeft(firstButton) * 2, spaceH);
			setChildPosition(footerLabel, getChildLeft(firstButton), y);
		}
		
		// Always reports the size it was given, or 1000 px per side when unspecified, whatever the
		// children need.
		setMeasuredDimension(contentWidth, contentHeight);
	}
	
	/**
	 * Replaces the listener; it is again held only weakly.
	 */
	public void setDelegate(PasscodePadView.PasscodeListener d) {
		delegate = new WeakReference<PasscodePadView.PasscodeListener>(d);
	}
}
