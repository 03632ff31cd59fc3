/*
 * Walks the smart Wi-Fi config flow screen by screen: intro, DID entry, router choice and config,
 * each built from the intent the previous one started. The config screen first waits for the phone
 * to be on the chosen router, then shows a config status, then a connect status while it waits for
 * a LAN search reply from the camera. A SearchResult carrying the DID inside that window marks
 * success, and finishing starts MainActivity, after which the camera is listed. Other tests cover
 * the DID and password checks, auth codes, a search that is never answered, leaving mid-config and
 * a router that is never joined.
 */
package object.ocam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmartConfigTest extends AppTestBase {
	/**
	 * Every test uses this DID, and the config screen waits for a search reply that carries it.
	 */
	private static final String DID = "PPCN123456ABCDE";

	/** Add screen's smart button, the intro, then the DID screen. */
	private SmartScanIDActivity openDidScreen() {
		AddCameraActivity add = openAddScreen();
		add.findViewById(R.id.btn_smart_add).performClick();
		SmartConnectCameraActivity intro = open(add, SmartConnectCameraActivity.class);
		intro.findViewById(R.id.btn_next).performClick();
		// Next closes the intro, so going back skips it.
		assertTrue(intro.isFinishing());
		return open(intro, SmartScanIDActivity.class);
	}

	/** Opens the Wi-Fi screen for the DID and lets its 4 s scan finish. */
	private SmartWIFIConnectActivity openWifiScreen() throws InterruptedException {
		SmartWIFIConnectActivity wifi = Robolectric.buildActivity(SmartWIFIConnectActivity.class,
				new Intent().putExtra("DID", DID)).setup().get();
		// The real-time sleep gives background work time to run, and the looper idle then covers
		// the scan delay.
		Thread.sleep(1000);
		idle(4000);
		return wifi;
	}

	private static AlertDialog chooseWifi(SmartWIFIConnectActivity wifi, int item) {
		wifi.findViewById(R.id.btnchoosewifi).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// A negative item only opens the list, so the caller can inspect it without choosing.
		if (item >= 0) {
			shadowOf(list).clickOnItem(item);
		}
		return list;
	}

	private static ActivityController<SmartConfigCameraActivity> openConfigScreen(String routerSSID) {
		// Builds the config screen directly with the extras the Wi-Fi screen would send, using
		// auth 2 as for a WPA router.
		return Robolectric.buildActivity(SmartConfigCameraActivity.class, new Intent().putExtra("DID", DID)
				.putExtra("WIFI_SSID", routerSSID).putExtra("WIFI_PWD", "routerpw").putExtra("WIFI_AUTH", 2))
				.setup();
	}

	@Test
	public void smartConfigFindsTheCameraAndStoresIt() throws InterruptedException {
		setScanResults("Home", "[WPA2-PSK-CCMP][ESS]");
		// The phone is not on the router yet; the config screen later requires it to be on Home.
		setConnectedSSID("Other");
		SmartScanIDActivity did = openDidScreen();
		((EditText) did.findViewById(R.id.edit_input_id)).setText(DID);
		did.findViewById(R.id.btn_next).performClick();
		Intent toWifi = shadowOf(did).getNextStartedActivity();
		assertEquals(DID, toWifi.getStringExtra("DID"));

		SmartWIFIConnectActivity wifi = openWifiScreen();
		chooseWifi(wifi, 0);
		((EditText) wifi.findViewById(R.id.wifipwd)).setText("routerpw");
		wifi.findViewById(R.id.btn_next).performClick();
		Intent toConfig = shadowOf(wifi).getNextStartedActivity();
		// The extras carry the chosen network, the typed password and that network's auth code, 2
		// for WPA2.
		assertEquals("Home routerpw 2", toConfig.getStringExtra("WIFI_SSID") + " "
				+ toConfig.getStringExtra("WIFI_PWD") + " " + toConfig.getIntExtra("WIFI_AUTH", -1));

		// Joins the chosen router before the config screen starts; otherwise it reports the router
		// failure, as routerNotJoinedInTimeFails shows.
		setConnectedSSID("Home");
		final SmartConfigCameraActivity config = Robolectric.buildActivity(SmartConfigCameraActivity.class,
				toConfig).setup().get();
		// Waits in real time until the screen passes the router check and starts sending the
		// config.
		waitFor(() -> text(config, R.id.tv_config_status).equals(string(R.string.string_smart_link_config_camera)));
		// 30 s of looper time moves it on to the connect stage, where it waits for a search reply.
		idle(30000);
		assertEquals(string(R.string.string_smart_link_connect_camera), text(config, R.id.tv_config_status));
		// A reply with the configured DID ends the wait with success; idle(0) runs the posted
		// update.
		bridge.SearchResult(0, "00:01", "IPCAM", DID, "192.168.1.20", 81);
		idle(0);
		assertEquals(string(R.string.string_connect_success), text(config, R.id.tv_config_result));

		config.findViewById(R.id.btn_finish).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(config).getNextStartedActivity().getComponent().getClassName());
		// Pause and resume make the main list requery; the camera stored by the config flow
		// appears as WIFICAM with admin/admin.
		mainController.pause().resume();
		assertEquals(Arrays.asList("WIFICAM " + DID + " admin/admin"), listedCameras());
	}

	@Test
	public void didNeedsThreeCharactersAndAKnownPrefix() {
		SmartScanIDActivity did = openDidScreen();
		// Two characters are too short, and the second ID is rejected by its prefix; each shows
		// the invalid-ID toast and opens no screen.
		for (String bad : new String[] { "PP", "ABCD123456" }) {
			((EditText) did.findViewById(R.id.edit_input_id)).setText(bad);
			did.findViewById(R.id.btn_next).performClick();
			assertEquals(string(R.string.pppp_status_invalid_id), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(did).getNextStartedActivity());
		}
		((EditText) did.findViewById(R.id.edit_input_id)).setText("epkr000111aaaaa");
		did.findViewById(R.id.btn_next).performClick();
		assertEquals(SmartWIFIConnectActivity.class.getName(),
				shadowOf(did).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void wifiScanGivesAuthCodesAndPreselectsTheCurrentNetwork() throws InterruptedException {
		// Three networks with WPA2, WEP and no security, expected as auth 2, 1 and 0.
		setScanResults("Home", "[WPA2-PSK-CCMP][ESS]", "Legacy", "[WEP][ESS]", "Cafe", "[ESS]");
		setConnectedSSID("Legacy");
		SmartWIFIConnectActivity wifi = openWifiScreen();
		// The scan indicator is hidden once the scan has finished.
		assertEquals(View.INVISIBLE, wifi.findViewById(R.id.layout_scan).getVisibility());
		// The network the phone is on is preselected, and because it is WEP the password field is
		// enabled.
		assertEquals("Legacy", text(wifi, R.id.wifissid));
		assertTrue(wifi.findViewById(R.id.wifipwd).isEnabled());

		ListAdapter networks = chooseWifi(wifi, -1).getListView().getAdapter();
		for (int i = 0; i < 3; i++) {
			Map<String, Object> item = (Map<String, Object>) networks.getItem(i);
			assertEquals(Arrays.asList("Home", "Legacy", "Cafe").get(i), item.get("ssid"));
			assertEquals(Arrays.asList(2, 1, 0).get(i), item.get("auth"));
		}
	}

	@Test
	public void nextNeedsANetworkAndAPasswordUnlessItIsOpen() throws InterruptedException {
		setScanResults("Home", "[WPA2-PSK-CCMP][ESS]", "Cafe", "[ESS]");
		setConnectedSSID("Other");
		SmartWIFIConnectActivity wifi = openWifiScreen();
		wifi.findViewById(R.id.btn_next).performClick();
		assertEquals(string(R.string.string_choose_wlan), ShadowToast.getTextOfLatestToast());

		chooseWifi(wifi, 0);
		// The show-password toggle switches the field to visible text input.
		wifi.findViewById(R.id.btnshowpwd).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) wifi.findViewById(R.id.wifipwd)).getInputType());
		wifi.findViewById(R.id.btn_next).performClick();
		assertEquals(string(R.string.string_input_pwd_tip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wifi).getNextStartedActivity());

		chooseWifi(wifi, 1);
		// Choosing an open network disables the password field, and next then goes through without
		// a password.
		assertFalse(wifi.findViewById(R.id.wifipwd).isEnabled());
		wifi.findViewById(R.id.btn_next).performClick();
		Intent toConfig = shadowOf(wifi).getNextStartedActivity();
		// The empty password sits between the two spaces, and the auth code is 0.
		assertEquals("Cafe  0", toConfig.getStringExtra("WIFI_SSID") + " "
				+ toConfig.getStringExtra("WIFI_PWD") + " " + toConfig.getIntExtra("WIFI_AUTH", -1));
	}

	@Test
	public void noSearchReplyGivesTheFailureScreenWhoseButtonOnlyCloses() throws InterruptedException {
		startMain();
		setConnectedSSID("Home");
		final SmartConfigCameraActivity config = openConfigScreen("Home").get();
		waitFor(() -> text(config, R.id.tv_config_status).equals(string(R.string.string_smart_link_config_camera)));
		// 60 s of looper time with no reply leads to the failure result.
		idle(60000);
		assertEquals(View.VISIBLE, config.findViewById(R.id.layout_config_result).getVisibility());
		assertEquals(string(R.string.string_connect_failed), text(config, R.id.tv_config_result));
		// A reply that arrives after the failure changes nothing.
		bridge.SearchResult(0, "00:01", "IPCAM", DID, "192.168.1.20", 81);
		idle(0);
		assertEquals(string(R.string.string_connect_failed), text(config, R.id.tv_config_result));

		config.findViewById(R.id.btn_finish).performClick();
		assertTrue(config.isFinishing());
		// After a failure the finish button only closes the screen: it starts no MainActivity and
		// stores nothing.
		assertNull(shadowOf(config).getNextStartedActivity());
		mainController.pause().resume();
		assertEquals(Arrays.asList(), listedCameras());
	}

	@Test
	public void leavingMidConfigStopsIt() throws InterruptedException {
		setConnectedSSID("Home");
		ActivityController<SmartConfigCameraActivity> controller = openConfigScreen("Home");
		final SmartConfigCameraActivity config = controller.get();
		waitFor(() -> text(config, R.id.tv_config_status).equals(string(R.string.string_smart_link_config_camera)));
		// Back and then destroy; moving the clock 30 s afterwards must not bring the status to the
		// connect stage, which shows that leaving stops the timed steps.
		config.onBackPressed();
		controller.pause().stop().destroy();
		idle(30000);
		assertEquals(string(R.string.string_smart_link_config_camera), text(config, R.id.tv_config_status));
	}

	@Test
	public void routerNotJoinedInTimeFails() throws InterruptedException {
		setConnectedSSID("Other");
		final SmartConfigCameraActivity config = openConfigScreen("Home").get();
		waitFor(() -> config.findViewById(R.id.layout_config_result).getVisibility() == View.VISIBLE);
		// The phone stays on Other, so the router wait times out and the result shows the router
		// failure.
		assertEquals(string(R.string.string_connect_router_failed), text(config, R.id.tv_config_result));
	}
}
