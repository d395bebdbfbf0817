package com.baidu.superphone.widget;

import android.view.View;

/**
 * An adapter whose rows carry a section title, so that a PinnedHeaderListView can keep the
 * title of the top row pinned. The list hands in its own rows, never its header views.
 */
public interface PinnedSectionAdapter {

    /** Shows or hides (keeping its space) the section title inside a row. */
    void setPinnedVisibility(View row, boolean visible);

    /** Whether the row starts a section, that is whether it has a title at all. */
    boolean isPinnedVisible(View row);

    /** Copies the top row's section title into the pinned header; true if the text changed. */
    boolean updatePinnedHeader(View pinnedHeader, View topRow);
}
