/*
 * Returns the city the user tapped in SelectCityActivity's list. Both branches put the city's name
 * and code into the activity's own launch intent under "city" and "cc". They save the pair as the
 * user's chosen city in AppPreferences, set RESULT_OK with that intent and finish.
 */
package com.baidu.superphone.foreground;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.superphone.AppPreferences;

class CityItemClickListener implements AdapterView.OnItemClickListener {
    final SelectCityActivity activity;

    CityItemClickListener(SelectCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are not adapter items, so a header's CityEntry is read from the clicked
        // view's tag. Positions past the headers are resolved through the list, which accounts for
        // the header offset. A header whose tag is not a CityEntry does nothing.
        if (position < activity.listView.getHeaderViewsCount()) {
            if ((view != null) && (view.getTag() != null) && (view.getTag() instanceof CityEntry)) {
                Intent intent = activity.getIntent();
                String name = ((CityEntry) view.getTag()).getName();
                String code = ((CityEntry) view.getTag()).getCode();
                intent.putExtra("city", name);
                intent.putExtra("cc", code);
                AppPreferences.getInstance(activity.getApplicationContext()).setUserSelectCityCode(
                        code);
                AppPreferences.getInstance(activity.getApplicationContext()).setUserSelectCityName(
                        name);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        } else {
            // A row whose item is not a CityEntry leaves the screen open with no result set.
            if (activity.listView.getItemAtPosition(position) instanceof CityEntry) {
                Intent intent = activity.getIntent();
                String name = ((CityEntry) activity.listView.getItemAtPosition(position)).getName();
                String code = ((CityEntry) activity.listView.getItemAtPosition(position)).getCode();
                intent.putExtra("city", name);
                intent.putExtra("cc", code);
                AppPreferences.getInstance(activity.getApplicationContext()).setUserSelectCityCode(
                        code);
                AppPreferences.getInstance(activity.getApplicationContext()).setUserSelectCityName(
                        name);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }
}
