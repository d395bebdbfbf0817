/*
 * Fills up to three suggestion slots with hot queries chosen at random once the layout is
 * inflated. onFinishInflate loads every stored hot query through a new session on the shared
 * database. If none are stored, it falls back to a string-array resource with a default count.
 * bindSuggestions then writes distinct random picks into the slots and hides any slot beyond the
 * available count. Each filled slot gets a click listener built from this container, and
 * setListener stores an ActivityCallback on the package-visible listener field.
 */
package com.baidu.superphone.foreground;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.superphone.ActivityCallback;
import com.baidu.superphone.R;
import com.baidu.superphone.database.DatabaseAccess;
import com.baidu.superphone.database.models.HotQuery;
import com.baidu.superphone.database.models.HotQueryDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EmptySuggestionContainer extends RelativeLayout {
    ActivityCallback listener;
    private static final int[] suggestionViewIds = new int [] {
        R.id.empty_search_suggest1, R.id.empty_search_suggest2, R.id.empty_search_suggest3
    };
    
    private TextView titleView;

    private List hotQueries = new ArrayList();

    public EmptySuggestionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindSuggestions() {
        titleView = ((TextView) findViewById(R.id.empty_search_text1));
        
        int pick = 0, filledCount = 0;
        // Records the indexes already placed, so no query appears in two slots.
        HashSet shownIndexes = new HashSet();

        if (hotQueries != null) {
        	// filledCount caps the filled slots, e.g. five queries give 3, while two queries give 2 and
        	// leave the third slot hidden.
        	filledCount = Math.min(suggestionViewIds.length, hotQueries.size());
        }
        
        for (int i = 0; i < suggestionViewIds.length; ++i) {
            View v = findViewById(suggestionViewIds[i]);
            if (v == null) continue;

            if (hotQueries == null || i >= filledCount) {
            	v.setClickable(false);
            	v.setVisibility(View.GONE);
            	continue;
            }
            
            // pick a random hot query that has not been shown yet
            while (true) {
                // Draws an index in [0, size) and draws again on a repeat; filledCount is at most
                // the list size, so an unused index exists for every slot that gets filled.
                pick = (int) (Math.random() * hotQueries.size());
                if (shownIndexes.contains(pick)) {
                    continue;
                } else {
                    shownIndexes.add(pick);
                    break;
                }
            }
            
            TextView contentView = (TextView) v.findViewById (R.id.superphone_left_content);
            TextView countView = (TextView) v.findViewById (R.id.superphone_left_count);
            
            if (null != contentView) {
            	contentView.setText (((HotQuery) hotQueries.get(pick)).getQuery());
            }
            if (null != countView) {
            	countView.setText(String.valueOf (((HotQuery) hotQueries.get(pick)).getCount()));
            }
            
            v.setClickable(true);
            v.setOnClickListener(new EmptySuggestionClickListener(this));
            v.setVisibility(View.VISIBLE);
        }        
    }

    public void setListener(ActivityCallback listener) {
        this.listener = listener;
    }

    /**
     * Has no effect before bindSuggestions has run, because titleView is only looked up there.
     */
    public void setTitle(String title) {
        if (this.titleView != null)
            this.titleView.setText(title);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        DatabaseAccess access = new DatabaseAccess (getContext().getApplicationContext());
        // getSession returns null for a name that was never registered, so this name must match
        // the one the database manager registers.
        HotQueryDao dao = access.getSession ("superphone-db").getHotQueryDao();
        if (dao != null) {
        	hotQueries = dao.loadAll();
        }
        // Defaults are added to the in-memory list only and are never written back to the
        // database; each has a null id and the same default count string.
        if (hotQueries.size() <= 0) {
                String[] defaultQueries = getResources().getStringArray(R.array.superphone_hotquery_default);
                HotQuery hotQuery = null;
        	for (int i = 0; i < defaultQueries.length; i ++) {
                        hotQuery = new HotQuery();
                        hotQuery.setQuery(defaultQueries[i]);
                        hotQuery.setCount(getResources().getString(R.string.superphone_hotwidget_default_count));
        		hotQueries.add(hotQuery);
        	}
        }
        
        bindSuggestions();
    }
}
