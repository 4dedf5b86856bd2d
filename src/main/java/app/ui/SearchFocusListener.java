/*
 * Shows the search field's cursor only while the field has focus, so the focus clearing in
 * SearchBarView.onDeactivate also hides the cursor.
 */
package app.ui;

import android.view.View;

import app.common.Logger2;

public class SearchFocusListener implements View.OnFocusChangeListener
{
	public final SearchBarView searchBar;
	
	public SearchFocusListener(SearchBarView searchBar)
	{
		this.searchBar = searchBar;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		// info
		Logger2.buffer.debug("SearchBarView", ">>onFocusChange: (mSearchTextField) hasFocus ? " + hasFocus);

		// Show the cursor only while focused
		searchBar.searchField.setCursorVisible(hasFocus);
	}
}
