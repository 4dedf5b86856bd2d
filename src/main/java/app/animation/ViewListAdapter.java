package app.animation;

import android.view.View;

import java.util.ArrayList;

/**
 * Adapter backed by a list of views.
 */
public class ViewListAdapter extends f.u.a.a_2 {

    public ArrayList<View> views = new ArrayList<>();

    /**
     * The item count is the number of views, so an empty list reports zero items.
     */
    @Override
    public int a() {
        return views.size();
    }
}
