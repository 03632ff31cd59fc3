package object.p2pipcam.utils;

import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi scan and connect over WifiManager, for the access point and smart-config flows.
 */
public class WifiConnectt {
	private WifiManager mWifiManager;
	/**
	 * Starts empty so GetWifiList never returns null before a scan.
	 */
	private List<ScanResult> mWifiList = new ArrayList<ScanResult>();

	public enum WifiCipherType {
		WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA
	}

	public WifiConnectt(WifiManager wifiManager) {
		mWifiManager = wifiManager;
	}

	/** The connectivity manager is not needed: WifiManager tells the current network. */
	public WifiConnectt(WifiManager wifiManager, ConnectivityManager connManager) {
		this(wifiManager);
	}

	public void StartScan() {
		// startScan only requests a scan. Results read right after it may come from an earlier
		// scan until LookUpScan runs again.
		mWifiManager.startScan();
		LookUpScan();
	}

	public void LookUpScan() {
		List<ScanResult> results = mWifiManager.getScanResults();
		mWifiList = results != null ? results : new ArrayList<ScanResult>();
	}

	public List<ScanResult> GetWifiList() {
		return mWifiList;
	}

	/** Adds the network with the given cipher and enables it; false when either fails. */
	public boolean connect(String ssid, String pwd, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the SSID and text keys in double quotes, e.g. Home becomes
		// "Home".
		config.SSID = "\"" + ssid + "\"";
		switch (type) {
		case WIFICIPHER_NOPASS:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case WIFICIPHER_WEP:
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		case WIFICIPHER_WPA:
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		}
		int netId = mWifiManager.addNetwork(config);
		// addNetwork returns -1 on failure, so enableNetwork is only tried with a valid id.
		// Passing true also disables the other networks.
		return netId != -1 && mWifiManager.enableNetwork(netId, true);
	}

	/** The current network's name, without the quotes that WifiInfo puts around it. */
	public String GetCurWifiSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		// A missing connection or a missing SSID gives an empty string.
		String ssid = info == null || info.getSSID() == null ? "" : info.getSSID();
		// For example, "Home" gives Home, and a name without both quotes comes back unchanged.
		return ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")
				? ssid.substring(1, ssid.length() - 1) : ssid;
	}
}
