/*
 * Tests two ways of finding a camera from the add screen. The LAN search test calls SearchResult
 * as the library would and expects one list entry per DID. The access-point tests set a fake scan
 * with camera and router networks, walk the two pick dialogs and the password dialog, then wait
 * for a background step that checks whether the phone joined the camera's network. Session
 * outcomes come from PPPPMsgNotify calls with a status value chosen by each test.
 */
package object.ocam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import object.p2pipcam.utils.DataBaseHelper;

@RunWith(RobolectricTestRunner.class)
public class SearchAndAccessPointTest extends AppTestBase {

	@SuppressWarnings("unchecked")
	private static List<Object> listed(AlertDialog dialog, String key) {
		// Reads the maps that the list adapters hold, so values are checked by key rather than by
		// the text shown.
		ListAdapter adapter = dialog.getListView().getAdapter();
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			values.add(((Map<String, Object>) adapter.getItem(i)).get(key));
		}
		return values;
	}

	@Test
	public void lanSearchListsEachAnsweringCameraOnceAndFillsThePickedOne() {
		AddCameraActivity add = openAddScreen();
		add.findViewById(R.id.btn_searchCamera).performClick();
		bridge.SearchResult(0, "00:01", "Door", "PPCN1", "192.168.1.10", 81);
		bridge.SearchResult(0, "00:02", "Yard", "PPCN2", "192.168.1.11", 81);
		// A repeat reply for PPCN1 that must not add a row.
		bridge.SearchResult(0, "00:01", "Door", "PPCN1", "192.168.1.10", 81);
		// Advances the looper 3 s, long enough for the search to end and its dialog to show.
		idle(3000);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("PPCN1", "PPCN2"), listed(list, "cameraid"));
		shadowOf(list).clickOnItem(1);
		// Picking a result fills name and DID, and the user field shows admin.
		assertEquals("Yard PPCN2 admin/", fields(add));
	}

	@Test
	public void lanSearchWithoutAnswerSaysSo() {
		AddCameraActivity add = openAddScreen();
		add.findViewById(R.id.btn_searchCamera).performClick();
		idle(3000);
		assertEquals(string(R.string.add_search_no), ShadowToast.getTextOfLatestToast());
	}

	/** Scans, picks the listed camera AP at {@code item} and the WPA router, and enters its password on {@code ssid}. */
	private AddCameraActivity pickCameraAccessPoint(int item, String ssid) {
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).addCamera("Old", "PPCOLD01", "admin", "");
		// The expected split is that networks named like cameras go to the first dialog, except
		// the one whose name ends like the stored DID PPCOLD01. The other networks, Home and Cafe,
		// go to the router dialog.
		setScanResults("IPCAM-x-ABCDE", "[ESS]", "IPCAM-x-OLD01", "[ESS]", "IPCAM_PPCN777", "[ESS]",
				"Home", "[WPA2-PSK-CCMP][ESS]", "Cafe", "[ESS]");
		final AddCameraActivity add = openAddScreen();
		add.findViewById(R.id.btn_ap_add).performClick();
		idle(4000);
		AlertDialog cameras = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("IPCAM-x-ABCDE", "IPCAM_PPCN777"), listed(cameras, "ssid"));
		shadowOf(cameras).clickOnItem(item);
		AlertDialog routers = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Home", "Cafe"), listed(routers, "ssid"));
		// WPA2 capabilities give auth 2, and a plain [ESS] gives 0.
		assertEquals(Arrays.asList(2, 0), listed(routers, "auth"));
		shadowOf(routers).clickOnItem(0);

		Dialog pwd = ShadowDialog.getLatestDialog();
		pwd.findViewById(R.id.btninputwifipwdok).performClick();
		// An empty password is refused with a toast and the dialog stays.
		assertEquals(string(R.string.string_input_wifi_pwd), ShadowToast.getTextOfLatestToast());
		// The current network is set before confirming so the background join check sees it;
		// passing a router name instead makes the join fail.
		setConnectedSSID(ssid);
		((EditText) pwd.findViewById(R.id.editinputwifipwd)).setText("routerpw");
		pwd.findViewById(R.id.btninputwifipwdok).performClick();
		return add;
	}

	private AddCameraActivity joinCameraAccessPoint(int item, String ssid, String did) throws InterruptedException {
		final AddCameraActivity add = pickCameraAccessPoint(item, ssid);
		// bConfiging reaching 1 marks the camera network as joined, and APCameraID then holds the
		// DID taken from the network name, e.g. IPCAM-x-ABCDE gives PPCABCDE.
		waitFor(() -> add.bConfiging == 1);
		assertEquals(did, add.APCameraID);
		return add;
	}

	@Test
	public void accessPointAddSendsRouterSettingsAndStoresTheCamera() throws InterruptedException {
		AddCameraActivity add = joinCameraAccessPoint(0, "IPCAM-x-ABCDE", "PPCABCDE");
		// Status value 2 for this DID leads to result code 2000, which the main screen stores as a
		// new camera.
		bridge.PPPPMsgNotify("PPCABCDE", 0, 2);
		idle(3000);
		assertEquals(2000, shadowOf(add).getResultCode());
		returnToMain(add);
		// The stored row gets the name WIFICAM and admin as both user and password.
		assertEquals(Arrays.asList("Old PPCOLD01 admin/", "WIFICAM PPCABCDE admin/admin"), listedCameras());
	}

	@Test
	public void accessPointAddReportsAFailedCameraConnection() throws InterruptedException {
		AddCameraActivity add = joinCameraAccessPoint(1, "IPCAM_PPCN777", "PPCN777");
		// Status value 7 leads to the connect-failed toast, and the screen stays open.
		bridge.PPPPMsgNotify("PPCN777", 0, 7);
		idle(3000);
		assertEquals(string(R.string.connect_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void accessPointNotJoinedInTimeFails() throws InterruptedException {
		pickCameraAccessPoint(0, "Home");
		// The phone is on Home rather than the camera network, so the join check runs out, shows
		// the toast and closes the password dialog; waitFor allows up to 40 s.
		waitFor(() -> string(R.string.string_connect_camera_ap_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
