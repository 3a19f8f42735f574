package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BUILD_SquareRelativeLayout extends RelativeLayout {


    public BUILD_SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Measures the height with the width spec, so the layout is always square with a side equal to
     * its width; the height spec is ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width spec used for both dimensions to keep the layout square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
