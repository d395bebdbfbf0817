/*
 * Shows a list of hot queries in a ListFragment whose view starts hidden and is shown or hidden
 * through the OperationVisibility methods. Tapping a HotQuery item sends its query text as a
 * VoiceCommand to the host activity, which must implement ActivityCallback for taps to do
 * anything.
 */
package com.baidu.superphone.foreground;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.superphone.R;
import com.baidu.superphone.ActivityCallback;
import com.baidu.superphone.database.models.HotQuery;
import com.baidu.superphone.fragment.operation.OperationVisibility;
import com.baidu.superphone.voiceengine.VoiceCommand;

public class QuerySuggestionFragment extends ListFragment implements OperationVisibility {

    private ActivityCallback listener;

    @Override
    public void show() {
        // getView returns the view from onCreateView, so show and hide must only be called while
        // that view exists.
        getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        getView().setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached only after the activity exists, and the list stays hidden until
        // show is called.
        HotQueryAdapter adapter = new HotQueryAdapter(getActivity());
        setListAdapter(adapter);
        View v = getView();
        v.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not an ActivityCallback leaves the listener null, and list clicks are
        // then ignored.
        if (activity instanceof ActivityCallback) {
            listener = (ActivityCallback) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.superphone_query_suggestion, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (null == listener) {
            return;
        }
        ListAdapter adapter = getListAdapter();
        Object result = adapter.getItem(position);
        // Items that are not HotQuery objects are ignored.
        if (null != result && result instanceof HotQuery) {
            VoiceCommand vc = new VoiceCommand(((HotQuery) result).getQuery(),
                    "122");
            listener.onVoiceResult(vc);
        }
    }
}
