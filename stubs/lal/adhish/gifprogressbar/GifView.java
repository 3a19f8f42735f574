/*
 * Stand-in for the GifView of the gif-progress-bar library, which no registry reachable here serves.
 * Written from this app's calls alone: an ImageView inflated from XML whose only call is
 * setImageResource; it shows the still image it is given rather than animating a GIF.
 */
package lal.adhish.gifprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
