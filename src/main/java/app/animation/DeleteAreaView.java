/*
 * Draws the delete target as a single icon and sizes itself to match that icon. heightRatio gives
 * the factor that shrinks a dragged idea view to half the height of this area.
 */
package app.animation;

import android.content.Context;
import android.widget.ImageView;

import app.common.Logger2;
import app.ui.SvgIcon;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.base.IdeaView;

public class DeleteAreaView extends CompositeView
{
    public ImageView icon;


    public DeleteAreaView(Context context)
    {
        super(context);

        icon = new ImageView(getContext());
        icon.setImageDrawable(SvgIcon.DELETE_AREA.getDrawable());
        addView(icon);
    }

    public float heightRatio(IdeaView ideaView)
    {
        // For example, a 200 px area and a 100 px idea view give 1.0. An idea view with zero
        // height yields float Infinity.
        return getMeasuredHeight()*0.5f/(ideaView.getMeasuredHeight()*1.0f);
    }

    public void swallowIdeaView()
    {
        Logger2.Companion.log("DeleteAreaView", ">>swallowIdeaView");
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 1000 : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? 1000 : MeasureSpec.getSize(heightMeasureSpec);

        // Only the width bound is passed to the children; the computed height is not used, and the
        // final size is whatever the icon measured.
        for (int i=0; i<getChildCount(); i++)
            measureChild(getChildAt(i), -width, 0);

        setMeasuredDimension(icon.getMeasuredWidth(), icon.getMeasuredHeight());
    }
}
