package app.animation;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Adapter backed by a list of views: each page is its view, added to the pager when shown and
 * removed when left.
 */
public class ViewListAdapter extends PagerAdapter {

    public ArrayList<View> views = new ArrayList<>();

    /**
     * The item count is the number of views, so an empty list reports zero items.
     */
    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
