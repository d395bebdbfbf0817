/*
 * Backs a city picker list of CityEntry items. Each row shows a letter header only where the
 * section letter changes, a pinned header follows the top row, and fast-scroll sections come from
 * a fixed index string. Items must already be sorted so that equal letters sit next to each other.
 * The pinned-header methods read the ItemViewHolder that getView sets as each row's tag.
 */
package com.baidu.superphone.foreground;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.superphone.R;
import com.baidu.superphone.widget.PinnedSectionAdapter;

import java.util.List;

class CityListAdapter extends ArrayAdapter implements SectionIndexer, PinnedSectionAdapter {

	/**
	 * Section numbers are indexes into this string: the star comes first, as section 0, which
	 * getView treats as the hot-city group, then A to Z.
	 */
	private String indexLetters = "☆ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	final SelectCityActivity activity;

	public CityListAdapter(SelectCityActivity activity, Context context, int resource, List objects) {
		super(context, resource, objects);
		this.activity = activity;
	}

	/**
	 * INVISIBLE rather than GONE keeps the title's layout space, and the visibility checks skip
	 * redundant set calls.
	 */
	@Override
	public void setPinnedVisibility(View headerView, boolean pinnedvisibility) {
		ItemViewHolder holder = (ItemViewHolder) headerView.getTag();
		View pinnedTitleView = holder.titleView;
		if (pinnedvisibility) {
			if (pinnedTitleView.getVisibility() != View.VISIBLE) {
				pinnedTitleView.setVisibility(View.VISIBLE);
			}
		} else {
			if (pinnedTitleView.getVisibility() != View.INVISIBLE) {
				pinnedTitleView.setVisibility(View.INVISIBLE);
			}

		}

	}

	@Override
	public boolean isPinnedVisible(View pinnedHeaderView) {

		boolean isPinnedVisibility = false;
		// A title that is INVISIBLE still counts as visible here; only a GONE title, which getView
		// sets on rows repeating the previous letter, or a missing title counts as hidden.
		if (null != pinnedHeaderView.getTag()
				&& pinnedHeaderView.getTag() instanceof ItemViewHolder) {
			View tv = ((ItemViewHolder) pinnedHeaderView.getTag()).titleView;
			if (null != tv && tv.getVisibility() != View.GONE) {
				isPinnedVisibility = true;
			} else {
				isPinnedVisibility = false;
			}
		}
		return isPinnedVisibility;
	}

	/**
	 * Copies the top row's header text into the pinned header and returns true only when that text
	 * actually changed; a null view or a missing text view gives false.
	 */
	@Override
	public boolean updatePinnedHeader(View headerview, View topChild) {

		TextView pinnedheaderview = null;
		TextView topchildview = null;
		if (null != topChild)
			topchildview = (TextView) topChild.findViewById(R.id.item_selectcity_header_text);
		if (null != headerview)
			pinnedheaderview = (TextView) headerview.findViewById(R.id.pinnedheader_selectcity_text);
		if (null != pinnedheaderview && null != topchildview
				&& !pinnedheaderview.getText().equals(topchildview.getText()) && null != topchildview.getText()) {
			pinnedheaderview.setText(topchildview.getText());
			return true;
		}
		return false;
	}

	/**
	 * For sections from 1 up, scans the items from the top for the first one whose letter equals
	 * that section's index character. If none matches, it falls back to earlier sections, so with
	 * no city under I, section 9 returns the first H item.
	 */
	@Override
	public int getPositionForSection(int section) {
		// If there is no item for current section, previous section will be selected
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					// For numeric section
					for (int k = 0; k <= 9; k++) {
						if (String.valueOf(((CityEntry) getItem(j)).getSectionLetter()).equals(String.valueOf(k)))
							return j;
					}
				} else {
					if (String.valueOf(((CityEntry) getItem(j)).getSectionLetter()).equals(String.valueOf(indexLetters
							.charAt(i))))
						return j;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// A letter outside the index string, such as 0 for an entry without tokens, gives -1.
		return indexLetters.indexOf(((CityEntry) getItem(position)).getSectionLetter());

	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[indexLetters.length()];
		for (int i = 0; i < indexLetters.length(); i++)
			sections[i] = String.valueOf(indexLetters.charAt(i));
		return sections;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.superphone_select_city_item, null);
			ItemViewHolder holder = new ItemViewHolder(this);
			holder.titleView = (TextView) convertView.findViewById(R.id.item_selectcity_header_text);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.item_selectcity_content_text);
			convertView.setTag(holder);
		}
		if (null != convertView.getTag() && convertView.getTag() instanceof ItemViewHolder) {
			TextView headView = ((ItemViewHolder) convertView.getTag()).titleView;
			TextView contentView = ((ItemViewHolder) convertView.getTag()).subtitleView;
			if (null != headView) {
				// Hot-city entries get a fixed Chinese heading instead of the star character.
				if (((CityEntry) getItem(position)).getSectionLetter() == '☆') {
					headView.setText("热门城市");
				} else {
					headView.setText(String.valueOf(((CityEntry) getItem(position)).getSectionLetter()));
				}
				// For the letters A, A, B, the second A hides its header and B shows one; recycled
				// rows keep their old visibility, so both branches must set it.
				if (position != 0
						&& ((CityEntry) getItem(position)).getSectionLetter() == ((CityEntry) getItem(position - 1))
								.getSectionLetter()) {
					headView.setVisibility(View.GONE);
				} else {
					headView.setVisibility(View.VISIBLE);
				}

			}

			if (null != contentView) {
				contentView.setText(((CityEntry) getItem(position)).getName());
			}
		}
		return convertView;
	}
}
