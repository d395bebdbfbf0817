/*
 * Extends the pinned-header list with an index strip. dispatchDraw paints the section labels over
 * the right strip after the rows are drawn. dispatchTouchEvent claims any gesture that starts in
 * that strip, maps the finger's height to a section and jumps there. Both act only when the
 * adapter implements SectionIndexer, which setAdapter records; otherwise the view behaves like its
 * parent.
 */
package com.baidu.superphone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

/**
 * A PinnedHeaderListView with an index bar down its right edge: the adapter's section labels, one
 * cell each. Touching or dragging over a label jumps to that section's first row. The adapter's
 * positions do not count the list's header views, so those are added when jumping.
 */
public class IndexablePinnedHeaderListView extends PinnedHeaderListView {

    private final Paint indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Sets the width of the label and touch strip in pixels: 24 dp, for example 72 px at density
     * 3.
     */
    private final float indexBarWidth;

    /**
     * The adapter seen as a SectionIndexer, or null when it is not one.
     */
    private SectionIndexer indexer;

    /**
     * Set from a down event inside the strip until up or cancel; while it is set, the whole
     * gesture goes to the index, even if the finger leaves the strip.
     */
    private boolean indexing;

    public IndexablePinnedHeaderListView(Context context) {
        this(context, null);
    }

    public IndexablePinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        indexBarWidth = 24 * density;
        // Label size follows the user's font scale through scaledDensity, while the strip width
        // does not.
        indexPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        indexPaint.setTextAlign(Paint.Align.CENTER);
        indexPaint.setColor(0xFF546E7A);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        indexer = (adapter instanceof SectionIndexer) ? (SectionIndexer) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (indexer == null) {
            return;
        }
        Object[] sections = indexer.getSections();
        // Gives each label an equal share of the height; for example, 27 sections in 540 px give
        // 20 px cells.
        float cell = (float) getHeight() / sections.length;
        float x = getWidth() - indexBarWidth / 2;
        for (int i = 0; i < sections.length; i++) {
            // Places the baseline at the cell's middle plus half the text size, which roughly
            // centres the label vertically.
            canvas.drawText(String.valueOf(sections[i]), x, cell * i + (cell + indexPaint.getTextSize()) / 2, indexPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (indexer == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Decided once per gesture, at the down event.
                indexing = ev.getX() >= getWidth() - indexBarWidth;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indexing) {
                    indexing = false;
                    // Consumes the up or cancel that ends an index gesture, so it never reaches
                    // the list.
                    return true;
                }
                break;
        }
        if (!indexing) {
            return super.dispatchTouchEvent(ev);
        }
        int count = indexer.getSections().length;
        // Maps height to section: for example, y 250 in a 540 px view with 27 sections gives 12.5,
        // cut to 12. The clamp keeps drags above or below the view in range.
        int section = Math.max(0, Math.min(count - 1, (int) (ev.getY() * count / getHeight())));
        // For example, a section starting at adapter row 5 with one header view selects list
        // position 6.
        setSelection(indexer.getPositionForSection(section) + getHeaderViewsCount());
        return true;
    }
}
