/*
 * Keeps one extra view, the pinned header, outside the normal children: it is measured in
 * onMeasure, placed in onLayout and drawn by hand in dispatchDraw after the rows.
 * configurePinnedHeader runs after each layout and scroll step. It finds the first visible adapter
 * row and lets the adapter copy that row's title into the header. It then hides the row's own
 * title while the header covers it, and moves the header up when the next section's row reaches
 * it. Without a PinnedSectionAdapter, no header is shown.
 */
package com.baidu.superphone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws a header view pinned over its top, holding the section title of the top
 * row. The next section's row pushes it up, and the top row's own title is hidden while covered.
 * List header and footer views are skipped: they belong to no section.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * Never added as a child, so only this class measures, lays out and draws it.
     */
    private View pinnedHeader;

    /**
     * The adapter seen as a PinnedSectionAdapter, or null when it is not one.
     */
    private PinnedSectionAdapter sectionAdapter;

    /**
     * Tells dispatchDraw whether to paint the header; it is true only when the first adapter row
     * is the first child.
     */
    private boolean pinnedVisible;

    /**
     * Header top in list coordinates: 0 at rest, negative while pushed up.
     */
    private int pinnedTop;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;
        // Requests layout so onMeasure and onLayout size and place the new header.
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        sectionAdapter = (adapter instanceof PinnedSectionAdapter) ? (PinnedSectionAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            // Measured with the list's own specs so the header has a size before the first
            // configure pass.
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            // Re-lays the header at its last top, because the list's own layout pass never touches
            // it.
            layoutPinnedHeader(pinnedTop);
            configurePinnedHeader();
        }
    }

    /** AbsListView calls this after every layout and scroll step. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Keeps the header in step with every scroll.
        configurePinnedHeader();
    }

    private void layoutPinnedHeader(int top) {
        pinnedTop = top;
        pinnedHeader.layout(0, top, pinnedHeader.getMeasuredWidth(), top + pinnedHeader.getMeasuredHeight());
    }

    void configurePinnedHeader() {
        if (pinnedHeader == null || sectionAdapter == null) {
            return;
        }
        int first = getFirstVisiblePosition();
        int headers = getHeaderViewsCount();
        // Positions from rowEnd onward are footer views.
        int rowEnd = getCount() - getFooterViewsCount();
        // The old state is kept so the view repaints only when visibility or position changed.
        boolean wasVisible = pinnedVisible;
        int oldTop = pinnedTop;
        pinnedVisible = false;
        View topRow = null;
        for (int i = 0; i < getChildCount(); i++) {
            int position = first + i;
            // Skips header and footer views because they belong to no section.
            if (position < headers || position >= rowEnd) {
                continue;
            }
            View row = getChildAt(i);
            if (topRow == null) {
                topRow = row;
                // While a list header view is on screen at the top, nothing is pinned.
                pinnedVisible = (i == 0);
                // Re-measures at full width only when the text changed, since a new title may need
                // a different height.
                if (sectionAdapter.updatePinnedHeader(pinnedHeader, row)) {
                    measureChild(pinnedHeader, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
                }
                if (sectionAdapter.isPinnedVisible(row)) {
                    // Hides the row's own title while the pinned copy shows over it, and shows it
                    // again otherwise.
                    sectionAdapter.setPinnedVisibility(row, !pinnedVisible);
                }
                // Resets the header to the top; the next row may push it up again in the same
                // pass.
                layoutPinnedHeader(0);
            } else if (sectionAdapter.isPinnedVisible(row)) {
                // Shows the titles of rows further down, restoring any title hidden while that row
                // was the top one.
                sectionAdapter.setPinnedVisibility(row, true);
                // The next section's title pushes the pinned one up.
                if (i == 1 && pinnedVisible && row.getTop() < pinnedHeader.getMeasuredHeight()) {
                    // For example, a 40 px header with the next title row at top 25 is placed at
                    // -15, so only its lower 25 px show above the row.
                    layoutPinnedHeader(row.getTop() - pinnedHeader.getMeasuredHeight());
                }
            }
        }
        if (wasVisible != pinnedVisible || oldTop != pinnedTop) {
            // Invalidates so dispatchDraw repaints the header in its new state.
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedVisible && pinnedHeader != null) {
            // Drawn after the rows so it covers them.
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }
}
