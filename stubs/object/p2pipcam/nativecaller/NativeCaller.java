package object.p2pipcam.nativecaller;

/**
 * Stand-in for the camera maker's P2P native library (LAN search, P2P sessions, camera settings).
 * That library talks to the cameras themselves, so it is not rebuilt here: these are the members
 * the app calls, and none of them touches the network. A camera's answers reach the app through
 * the callbacks of object.ocam.client.BridgeService (SearchResult, PPPPMsgNotify).
 */
public class NativeCaller {

	/** Starts a LAN broadcast search for cameras. */
	public static void StartSearch() {
	}

	public static void StopSearch() {
	}

	/** Opens a P2P session to the camera with this DID. */
	public static int StartPPPP(String did, String user, String pwd) {
		return 0;
	}

	public static int StopPPPP(String did) {
		return 0;
	}

	/** Sends the Wi-Fi settings to the camera over its P2P session. */
	public static int PPPPWifiSetting(String did, int enable, String ssid,
			int channel, int mode, int authtype, int encryp, int keyformat,
			int defkey, String key1, String key2, String key3, String key4,
			int key1_bits, int key2_bits, int key3_bits, int key4_bits,
			String wpa_psk) {
		return 0;
	}

	public static int PPPPRebootDevice(String did) {
		return 0;
	}
}
