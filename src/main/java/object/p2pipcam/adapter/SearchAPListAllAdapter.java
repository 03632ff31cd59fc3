package object.p2pipcam.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Wi-Fi networks found by a scan with their auth codes: 0 open, 1 WEP, 2 WPA.
 */
public class SearchAPListAllAdapter extends SearchAPListAdapter {

	public SearchAPListAllAdapter(Context context) {
		super(context);
	}

	public void AddSSID(String ssid, int auth) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("ssid", ssid);
		// The auth code is stored boxed, so readers of the map get an Integer.
		item.put("auth", Integer.valueOf(auth));
		listItems.add(item);
	}
}
