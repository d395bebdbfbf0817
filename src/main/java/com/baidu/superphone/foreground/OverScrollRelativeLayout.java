/*
 * A RelativeLayout that lets the user pull its content downward with a dampened drag, capped at 20
 * density-independent pixels. It reports each offset to an optional OnToggleListener. On release
 * it snaps back and reports whether the full cap was reached. It consumes every touch event it
 * receives.
 */
package com.baidu.superphone.foreground;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class OverScrollRelativeLayout extends RelativeLayout {

    private OnToggleListener overScrollListener;

    private int maxOverscroll;

    /**
     * The raw Y of the last ACTION_DOWN. Every move offset is measured from it.
     */
    private float touchStartY;

    public OverScrollRelativeLayout(Context context) {
        super(context);
        computeMaxOverscroll(context);
    }

    public OverScrollRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        computeMaxOverscroll(context);
    }

    public OverScrollRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        computeMaxOverscroll(context);
    }

    private void computeMaxOverscroll(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The cap scales 20 by density over the default density of 160. For example, 320 dpi gives
        // 20 * 320 / 160 = 40 pixels.
        maxOverscroll = dm.densityDpi * 20 / DisplayMetrics.DENSITY_DEFAULT;
    }

    public void setOverScrollListener(OnToggleListener listener) {
        overScrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                int scrollY = getScrollY();
                // Only an exact match with the cap counts. Because ACTION_MOVE clamps to the cap,
                // any drag long enough to reach it qualifies. At 320 dpi, a 100-pixel drag halves
                // to 50, is clamped to 40, leaves scrollY at -40, and reports true.
                boolean shouldExpand = (scrollY == -maxOverscroll);
                scrollTo(0, 0);
                if (overScrollListener != null) {
                    overScrollListener.onToggle(0, shouldExpand);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The cast applies to the difference, and the integer division then halves it.
                // Content moves half as far as the finger.
                int y = (int) (event.getY() - touchStartY) / 2;
                if (y > maxOverscroll) {
                    y = maxOverscroll;
                }
                // Upward or zero drags give y <= 0 and are ignored, so the content only shifts
                // downward.
                if (y <= maxOverscroll && y > 0) {
                    scrollTo(0, -y);
                    if (overScrollListener != null) {
                        overScrollListener.onToggle(y, false);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollTo(0, 0);
                break;
        }
        // Returning true for every action, including DOWN, is what keeps the later MOVE and UP
        // events coming to this view.
        return true;
    }
}
