package object.ocam.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives the callbacks of the camera P2P library (LAN search replies and P2P status messages)
 * and passes each on to the screen that registered for it.
 */
public class BridgeService extends Service {

	/**
	 * These are static so the library's callbacks reach the screens registered through the
	 * setters. Each holds one listener, and setting null unregisters it.
	 */
	private static AddCameraInterface addCameraInterface = null;
	private static SmartConfigInterface smartConfigInterface = null;

	/**
	 * The service is started, not bound, so it has no binder to hand out.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void setAddCameraInterface(AddCameraInterface ai) {
		addCameraInterface = ai;
	}

	public static void setSmartConfigInterface(SmartConfigInterface si) {
		smartConfigInterface = si;
	}

	/** Called by the P2P library for each camera that answers a LAN search. */
	public void SearchResult(int cameraType, String strMac, String strName,
			String strDeviceID, String strIpAddr, int port) {
		// A search reply goes to both listeners when both are set.
		if (addCameraInterface != null) {
			addCameraInterface.callBackSearchResultData(cameraType, strMac,
					strName, strDeviceID, strIpAddr, port);
		}
		if (smartConfigInterface != null) {
			smartConfigInterface.callBackSearchResultData(cameraType, strMac,
					strName, strDeviceID, strIpAddr, port);
		}
	}

	/** Called by the P2P library when a P2P session changes state. */
	public void PPPPMsgNotify(String did, int type, int param) {
		// Status messages go only to the add-camera listener.
		if (addCameraInterface != null) {
			addCameraInterface.callBackPPPPMsgNotifyData(did, type, param);
		}
	}

	public interface AddCameraInterface {
		void callBackSearchResultData(int cameraType, String strMac,
				String strName, String strDeviceID, String strIpAddr, int port);

		void callBackPPPPMsgNotifyData(String did, int type, int param);
	}

	public interface SmartConfigInterface {
		void callBackSearchResultData(int cameraType, String strMac,
				String strName, String strDeviceID, String strIpAddr, int port);
	}
}
