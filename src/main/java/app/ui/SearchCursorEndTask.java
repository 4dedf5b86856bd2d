package app.ui;

import android.widget.EditText;

public class SearchCursorEndTask implements Runnable
{
	public final SearchBarView searchBar;
	
	public SearchCursorEndTask(SearchBarView searchBar)
	{
		this.searchBar = searchBar;
	}
	
	@Override
	public void run()
	{
		// keep the cursor at the end of the text
		EditText searchField = searchBar.searchField;
		// The selection at the text length puts the caret after the last character.
		searchField.setSelection(searchField.getText().toString().length());
	}
}
