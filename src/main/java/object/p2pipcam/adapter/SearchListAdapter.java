/*
 * Reuses the base list with rows keyed camera_mac, camera_name and cameraid and its own row layout
 * showing name and DID. AddCamera scans every row before adding, so a camera that answers twice is
 * listed once.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import object.ocam.client.R;

/**
 * Cameras found by a LAN search: name and DID, each DID once.
 */
public class SearchListAdapter extends SearchAPListAdapter {

	public SearchListAdapter(Context context) {
		super(context);
	}

	/** Adds a found camera; false when its DID is listed already. */
	public boolean AddCamera(String mac, String name, String did) {
		for (Map<String, Object> item : listItems) {
			// Matching on DID alone rejects a repeat even when its name or MAC differs; a null did
			// throws here.
			if (did.equals(item.get("cameraid"))) {
				return false;
			}
		}
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("camera_mac", mac);
		item.put("camera_name", name);
		item.put("cameraid", did);
		listItems.add(item);
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_list_item, parent, false);
		}
		// Reads the keys that AddCamera puts into each row.
		Map<String, Object> item = listItems.get(position);
		((TextView) convertView.findViewById(R.id.searchDevName)).setText((String) item.get("camera_name"));
		((TextView) convertView.findViewById(R.id.searchDevID)).setText((String) item.get("cameraid"));
		return convertView;
	}
}
