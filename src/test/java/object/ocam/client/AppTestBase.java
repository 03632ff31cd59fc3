/*
 * Gives each test a fresh app. It closes and clears the database singleton, unregisters the bridge
 * callbacks, and creates a BridgeService that tests call directly in place of the camera library.
 * startMain goes through MainActivity and builds the list screen from the intent it started; open
 * follows the next started activity; returnToMain hands a finished screen's result back. Wi-Fi
 * state is set through Robolectric's WifiManager shadow, and idle and waitFor move the main
 * looper's clock.
 */
package object.ocam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import object.p2pipcam.utils.DataBaseHelper;

/** Starts the app from MainActivity as a user would, and plays Wi-Fi and the camera's side. */
public abstract class AppTestBase {
	protected ActivityController<IpcamClientActivity> mainController;
	protected IpcamClientActivity main;
	protected BridgeService bridge;

	@Before
	public void resetSingletons() throws Exception {
		// Reflection is used because the singleton has no reset; without it, the instance from an
		// earlier test and its open database would carry over.
		Field instance = DataBaseHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (instance.get(null) != null) {
			((DataBaseHelper) instance.get(null)).close();
		}
		instance.set(null, null);
		// The static callbacks would otherwise still point at activities from an earlier test.
		BridgeService.setAddCameraInterface(null);
		BridgeService.setSmartConfigInterface(null);
		bridge = Robolectric.setupService(BridgeService.class);
	}

	protected IpcamClientActivity startMain() {
		MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// Builds the list screen from the intent MainActivity started, flags included; setup runs
		// create, start and resume.
		mainController = Robolectric.buildActivity(IpcamClientActivity.class, next).setup();
		main = mainController.get();
		return main;
	}

	/** Opens the screen that the given activity started last. */
	protected <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The screen is built from the started intent, so its extras are exactly what the caller
		// put in.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	protected AddCameraActivity openAddScreen() {
		startMain().findViewById(R.id.addcamera).performClick();
		return open(main, AddCameraActivity.class);
	}

	/** Hands the finished add screen's result back to the main screen, which then resumes. */
	protected void returnToMain(Activity add) {
		assertTrue(add.isFinishing());
		// The result is delivered between pause and resume, as when a screen is returned to; the
		// resume then requeries the list.
		mainController.pause();
		shadowOf(main).receiveResult(add.getIntent(), shadowOf(add).getResultCode(),
				shadowOf(add).getResultIntent());
		mainController.resume();
	}

	protected List<String> listedCameras() {
		ListView list = (ListView) main.findViewById(R.id.listviewCamera);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Cursor c = (Cursor) list.getAdapter().getItem(i);
			// Each row is formatted as "name did user/pwd" from cursor columns 1 to 4.
			rows.add(c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + "/" + c.getString(4));
		}
		return rows;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The add screen's fields as "name DID user/password". */
	protected static String fields(AddCameraActivity a) {
		return text(a, R.id.editDevName) + " " + text(a, R.id.editDID) + " " + text(a, R.id.editUser) + "/"
				+ text(a, R.id.editPwd);
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets background threads run while the main looper's clock keeps pace with real time. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after 40 s of real time.
		long end = System.currentTimeMillis() + 40000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Sleeps 50 ms of real time so background threads can run, then advances the looper by
			// the same 50 ms so delayed posts come due.
			Thread.sleep(50);
			idle(50);
		}
	}

	protected static String string(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	protected static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	protected static void setScanResults(String... ssidAndCaps) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		// Arguments come in pairs, SSID then capabilities; an odd count throws on the last index.
		for (int i = 0; i < ssidAndCaps.length; i += 2) {
			ScanResult r = new ScanResult();
			r.SSID = ssidAndCaps[i];
			r.capabilities = ssidAndCaps[i + 1];
			results.add(r);
		}
		shadowOf(wifi()).setScanResults(results);
	}

	protected static void setConnectedSSID(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Replaces the connection info the WifiManager reports, so code reading the current
		// network sees this SSID.
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi()).setConnectionInfo(info);
	}
}
