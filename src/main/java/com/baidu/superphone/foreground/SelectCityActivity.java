/*
 * Lets the user pick a city from a list built from two bundled asset files, city.dat and
 * hotcity.dat. onCreate creates the cities list and loadCityData fills it. An adapter then wraps
 * that same list, with a header row above it showing the city LocationManager reports.
 * loadCityData sorts the city.dat entries and then inserts the hotcity.dat entries at the front in
 * file order, marked with a true third CityEntry argument. onDestroy empties and drops the list.
 */
package com.baidu.superphone.foreground;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.superphone.R;
import com.baidu.superphone.location.LocationManager;
import com.baidu.superphone.widget.IndexablePinnedHeaderListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class SelectCityActivity extends Activity {

    /**
     * Supports a pinned section header, fast scrolling and a header view, all configured in
     * onCreate.
     */
    IndexablePinnedHeaderListView listView;

    /**
     * Raw list of CityEntry objects shared with the adapter. Collections.sort needs CityEntry to
     * be Comparable.
     */
    private ArrayList    cities;

    private View         headerView;

    /**
     * Each non-empty line must split on single spaces into exactly two parts, name then code. "A
     * B" adds name A with code B. "A", "A B C" or "A  B" (two spaces, three parts) is skipped
     * silently.
     */
    private void loadCityData() {
        BufferedReader reader = null;
        InputStream inputStream = null;
        try {
            inputStream = this.getResources().getAssets().open("city.dat");
            if (inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                String cityname = "";
                while ((line = reader.readLine()) != null) {
                    if (line.length() > 0) {
                        String entry = line;
                        // Strip a leading byte order mark
                        char start = entry.charAt(0);
                        if (start == (char) 0xfeff) {
                            entry = entry.substring(1);
                        }
                        String[] parts = entry.split(" ");
                        if (parts.length == 2) {
                            cityname = parts[0];
                            cities.add(new CityEntry(cityname, parts[1], false));
                        }
                    }
                }
            }

        } catch (IOException e) {
            // On an IOException, entries read before the failure stay in the list, and the sort
            // and second file still run.
            Log.e("61445", "IOException -- " + e.toString());
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only the city.dat entries are sorted. The hotcity.dat entries are added afterwards and
        // keep their file order.
        Collections.sort(cities);
        ArrayList hotcities = new ArrayList();

        try {
            inputStream = this.getResources().getAssets().open("hotcity.dat");
            if (inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                String cityname = "";
                while ((line = reader.readLine()) != null) {
                    if (line.length() > 0) {
                        String entry = line;
                        // Strip a leading byte order mark
                        char start = entry.charAt(0);
                        if (start == (char) 0xfeff) {
                            entry = entry.substring(1);
                        }
                        String[] parts = entry.split(" ");
                        if (parts.length == 2) {
                            cityname = parts[0];
                            hotcities.add(new CityEntry(cityname, parts[1], true));
                        }
                    }
                }
            }

        } catch (IOException e) {
            Log.e("61445", "IOException -- " + e.toString());
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Inserting at index 0 puts every hotcity.dat entry before all sorted city.dat entries.
        cities.addAll(0, hotcities);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.superphone_select_city_layout);

        TextView titleText = (TextView) this.findViewById(R.id.tv_title);
        titleText.setText(R.string.selectcity_activity_title);

        Button backBtn = (Button) this.findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setBackgroundResource(R.drawable.superphone_back_btn);
        backBtn.setOnClickListener(new CloseActivityClickListener(this));

        Button deleteBtn = (Button) this.findViewById(R.id.btn_next);
        deleteBtn.setVisibility(View.GONE);

        // Must exist before loadCityData, which adds into it, and before the adapter, which is
        // given this same list.
        cities = new ArrayList();

        loadCityData();

        final CityListAdapter adapter = new CityListAdapter(this, this, R.layout.superphone_select_city_item, cities);

        headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.superphone_select_city_header, null);

        // Name and code come from separate calls, and only the name is checked for empty before
        // use.
        String localeCity = LocationManager.getInstance(getApplicationContext()).getCityName();
        String localeCode = LocationManager.getInstance(getApplicationContext()).getCityCode();
        // The header's tag is set only when a non-empty city name exists and the header layout has
        // the locale TextView. Otherwise the header keeps no tag.
        if (localeCity != null && !localeCity.equals("")) {
            TextView localeTextView = (TextView) headerView.findViewById(R.id.header_selectcity_locale);
            if (localeTextView != null) {
                localeTextView.setText(localeCity);
                headerView.setTag(new CityEntry(localeCity, localeCode, false));
            }
        }

        listView = (IndexablePinnedHeaderListView) findViewById(R.id.select_city_listview);
        View pinnedhead = LayoutInflater.from(getApplicationContext()).inflate(R.layout.superphone_select_city_pinnedheader, listView,
                false);

        // Added before setAdapter, since older ListView versions reject addHeaderView once an
        // adapter is set.
        listView.addHeaderView(headerView);
        listView.setFastScrollEnabled(true);
        listView.setPinnedHeaderView(pinnedhead);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new CityItemClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter holds this same list object, so clearing it also empties the adapter's data.
        if (cities != null) {
            cities.clear();
            cities = null;
        }
    }

}
