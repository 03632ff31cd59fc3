package com.mediatek.elian;

/**
 * Stand-in for the smart-connection native library, which sends the Wi-Fi credentials over the
 * air to a camera that is not yet on the network. It drives the phone's radio, so it is not
 * rebuilt here: these are the members the app calls, and they send nothing.
 */
public class ElianNative {

	public int InitSmartConnection(String target, int sendV1, int sendV4) {
		return 0;
	}

	public int StartSmartConnection(String ssid, String password, String custom, byte authmode) {
		return 0;
	}

	public int StopSmartConnection() {
		return 0;
	}
}
