/*
 * Builds a search bar row: an optional back button, then a white rounded container holding a
 * single-line text field, then a clear button shown only while the field has text. Each text edit,
 * the clear button and the editor action call refreshView on the listener, and the back button
 * calls switchToIdeaList. The listener must therefore be a SearchViewFragment or those casts fail.
 * onMeasure places the children left to right and fixes the bar's own size.
 * SearchEditorActionListener, SearchFocusListener and SearchCursorEndTask reach into searchField
 * and listener for focus, cursor and keyboard handling.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.common.ColorPalette;
import app.common.Logger2;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.highlights.CustomButton;
import com.brirolia.mindly.highlights.SearchViewFragment;
import com.brirolia.mindly.huawei.R;

public class SearchBarView extends CompositeView implements ButtonPressListener, TextWatcher
{
	/**
	 * Editor action id that triggers the search
	 */
	public static final int ACTION_ID = EditorInfo.IME_ACTION_UNSPECIFIED;

	public EditText searchField;
	public CustomButton clearButton;
	public CustomButton backButton;
	public CompositeView clipContainer;

	public SearchBarListener listener;

	// Listeners
	public interface SearchBarListener
	{
		void onSearchTextSubmitted();
		void onBackPressed();
		void onSearchCancelled();
	}

	// Constructor 
	public SearchBarView(SearchBarListener listener)
	{
		super(Settings2.context);
		this.listener = listener;

		setBackgroundColor(ColorPalette.GRAY_93.color);

		int radius = Settings2.dpToPxScaled(13);
		// Eight values give the x and y radius of each of the four corners, all 13dp.
		float[] outerRadii = {radius, radius, radius, radius, radius, radius, radius, radius}; 
		clipContainer = new CompositeView(getContext());
		ShapeDrawable backgroundRect = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));	
		backgroundRect.getPaint().setColor(0xFFFFFFFF);	
		clipContainer.setBackground(backgroundRect);	
		addView(clipContainer);

		int padding = Settings2.dpToPxScaled(12);
		
		// Search Field
		LayoutInflater li = (LayoutInflater) Settings2.context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		searchField = (EditText)li.inflate(R.layout.edittext, null);
		searchField.setCursorVisible(true);
		// Transparent so the container's white rounded background shows through the field.
		searchField.setBackgroundColor(0);
		searchField.setTextColor(0xFF000000);
		searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(15f));
		searchField.setMaxLines(1);
		searchField.setSingleLine();
		searchField.setHint(Settings2.localize("WebSearchField:Placeholder", "Search or type an address"));
		searchField.setPadding(padding, 0, padding, 0);
		// This view is the TextWatcher, so afterTextChanged below runs on every edit.
		searchField.addTextChangedListener(this);
		searchField.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchField.setOnFocusChangeListener(new SearchFocusListener(this));

		addView(searchField);

		// Clear button
		padding = Settings2.dpToPxScaled(7);
		clearButton = CustomButton.createButton(SvgIcon.CROSS_ICON, SvgIcon.CROSS_ICON_ACTIVE);
		clearButton.setPadding(padding, padding, padding, padding);
		clearButton.setDelegate(this);
		// Starts hidden; afterTextChanged shows it once the field has text.
		clearButton.setHidden(true);
		addView(clearButton);
		
		padding = Settings2.dpToPxScaled(27);
		backButton = CustomButton.createButton(SvgIcon.BACK_ICON, SvgIcon.BACK_ICON_ACTIVE);
		backButton.setPadding(Settings2.dpToPxScaled(10), 0, Settings2.dpToPxScaled(10), 0);
		// Stays hidden until setBackButtonEnabled(true) is called.
		backButton.setHidden(true);
		backButton.setDelegate(this);
		addView(backButton);
	}

	public void attemptGettingKeyboardFocus()
	{
		// Focuses the field and shows the keyboard for it.
		if (searchField.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public void setBackButtonEnabled(boolean enabled)
	{
		backButton.setHidden(!enabled);
		// The back button's visibility moves the container's left edge, so layout must run again.
		requestLayout();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Size of the bar
		int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(widthMeasureSpec) : 1000;
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : Settings2.dpToPxScaled(47);

		int textPadding = Settings2.dpToPxScaled(20);
		int clearButtonPadding = Settings2.dpToPxScaled(15);
		// On tablets the side padding is an eighth of the width, e.g. 125px for 1000px; on phones
		// it is 15dp.
		int padding =  Settings2.isTablet() ? (int)(width * 0.125) : Settings2.dpToPxScaled(15);
		int spaceBetweenItems = Settings2.dpToPxScaled(9);
		int nextLeft = padding;

		// Back button
		CustomButton backButton = this.backButton;
		measureChild(backButton, 0, -height);
		if (!backButton.isHidden()) setMiddleLeftPosition(backButton, 10, height / 2);

		// The container includes the search field and the clear button
		nextLeft = backButton.isHidden() ? nextLeft : spaceBetweenItems * 0 + getChildRight(backButton);
		CompositeView container = this.clipContainer;
		measureChild(container, width - nextLeft - padding, Settings2.dpToPxScaled(26));
		setMiddleLeftPosition(container, nextLeft, height / 2);

		EditText searchField = this.searchField;
		// The field shares the container's left edge but is 20dp narrower, which leaves room for
		// the clear button.
		measureChild(searchField, container.getMeasuredWidth() - textPadding, container.getMeasuredHeight());
		setMiddleLeftPosition(searchField, nextLeft, height / 2);

		// Clear button
		CustomButton clearButton = this.clearButton;
		measureChild(clearButton, 0, -height);
		// The clear button is centred 15dp in from the container's right edge, at the container's
		// vertical centre.
		setChildCenter(clearButton, getChildRight(container) - clearButtonPadding, getChildCenterY(container));

		setMeasuredDimension(width, height);
	}

	public String getSearchText()
	{
		return searchField.getText().toString();
	}
	public void setSearchText(String searchText)
	{
		int trialState = Settings2.trialState;
		// null is treated as empty; setText fires afterTextChanged, which refreshes results and
		// updates the clear button.
		searchField.setText(searchText == null ? "" : searchText);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// info
		Logger2.buffer.debug("SearchBarView", ">>onTextChanged");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// info
		Logger2.buffer.debug("SearchBarView", ">>beforeTextChanged");
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// info
		Logger2.buffer.debug("SearchBarView", ">>afterTextChanged in SearchFieldTextWatcher");
		
		((SearchViewFragment)listener).refreshView();

		// hide the clear button if the length of the input is zero
		boolean isHidden = this.searchField.getText().length() == 0;
		this.clearButton.setHidden(isHidden);
	}

	@Override
	public void buttonPressed(CustomButton b)
	{
		if (b == clearButton)
		{
			// Clearing fires afterTextChanged, which also hides the clear button.
			searchField.setText("");
			((SearchViewFragment)listener).refreshView();
		}
		if (b == backButton)
		{
			SearchViewFragment fragment = (SearchViewFragment)listener;
			Logger2.buffer.debug("SearchViewFragment", ">>searchBackButtonPressed");
			fragment.switchToIdeaList();
		}
	}

	@Override
	public void onDeactivate()
	{
		super.onDeactivate();

		// hide the soft key board
		InputMethodManager imm = (InputMethodManager) Settings2.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (searchField.hasFocus())
		{
			// Clearing focus also hides the cursor through SearchFocusListener. HIDE_NOT_ALWAYS
			// then hides the keyboard unless it was shown with SHOW_FORCED.
			searchField.clearFocus();
		}
		imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
