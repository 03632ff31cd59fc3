/*
 * Backs a list view with a list of maps, one map per row, and this class fills and shows only the
 * ssid key. Subclasses reuse listItems and the inflater and add their own keys and row views.
 * getItem returns the row's map, so callers read values by key.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.ocam.client.R;

/**
 * Wi-Fi networks found by a scan, shown by SSID; the base of the other search lists.
 */
public class SearchAPListAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	/**
	 * Rows in insertion order; nothing here drops duplicates, and only ClearAll empties it.
	 */
	protected List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

	public SearchAPListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void AddSSID(String ssid) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("ssid", ssid);
		listItems.add(item);
	}

	public void ClearAll() {
		listItems.clear();
	}

	public Map<String, Object> getItemContent(int position) {
		// An out-of-range position gives null instead of throwing, e.g. position 3 in a two-row
		// list.
		return position >= 0 && position < listItems.size() ? listItems.get(position) : null;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemContent(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row view when one is given and inflates only when there is none.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_ap_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvssid)).setText((String) listItems.get(position).get("ssid"));
		return convertView;
	}
}
