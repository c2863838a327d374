package evnora.trackmycar.customviews;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.AttributeSet;

/**
 * Progress bar whose show() and hide() wait a short time, so a quick load does not make it flash.
 */
public class NonFlashProgressBar extends ContentLoadingProgressBar {

    /**
     * This is the constructor for bars made in code. The two-argument one is used when the bar is
     * inflated from a layout.
     */
    public NonFlashProgressBar(Context context) {
        super(context);
    }

    public NonFlashProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
