/*
 * Handles the search field's editor action. For SearchBarView.ACTION_ID it hides the keyboard,
 * rewrites the field with its own text, queues a SearchCursorEndTask, asks the SearchViewFragment
 * listener to refresh, and returns true to consume the action. Any other id returns false, leaving
 * default handling in place.
 */
package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.common.Logger2;

import com.brirolia.mindly.highlights.SearchViewFragment;

public class SearchEditorActionListener implements TextView.OnEditorActionListener
{
	public final SearchBarView searchBar;
	
	public SearchEditorActionListener(SearchBarView searchBar)
	{
		this.searchBar = searchBar;
	}
	
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		// info
		StringBuilder buff = new StringBuilder();
		buff.append(">>onEditorAction: actionId=");
		buff.append(actionId);
		buff.append(", event=");
		buff.append(event);
		Logger2.buffer.debug("SearchBarView", buff.toString());

		boolean returnValue = false;

		// ACTION_ID is 0, the same value as IME_NULL, which an Enter key press reports, so both
		// reach this branch.
		if (actionId == SearchBarView.ACTION_ID)
		{
			// hide the key board
			Logger2.buffer.debug("SearchBarView", ">>hideSoftKeyBoard");
			InputMethodManager imm = (InputMethodManager) Settings2.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isAcceptingText())
			{
				imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
			}

			// move the cursor to the end of the search text
			EditText searchField = searchBar.searchField;
			searchField.setText(searchField.getText().toString());
			// Posted so the cursor move runs after the setText above has been handled.
			searchBar.searchField.post(new SearchCursorEndTask(searchBar));
			
			// trigger the search
			((SearchViewFragment) searchBar.listener).refreshView();
			
			returnValue = true;
		}
		return returnValue;
	}
}
