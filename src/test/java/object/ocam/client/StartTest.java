/*
 * Checks two startup behaviours under Robolectric. First, the launcher screen must start the
 * bridge service and hand over to the camera list screen. Second, the bridge service must forward
 * native search and status callbacks to the listeners registered through its static setters. The
 * second test clears both listeners at its end, so none outlives it.
 */
package object.ocam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void launcherStartsBridgeServiceAndOpensCameraList() {
		MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
		// The service start is only recorded by the shadow, not run, so just its target class name
		// is compared.
		assertEquals(BridgeService.class.getName(),
				shadowOf(launcher).getNextStartedService().getComponent().getClassName());
		IpcamClientActivity client = open(launcher, IpcamClientActivity.class);
		assertTrue(launcher.isFinishing());
		// The new screen must have stored itself in the static ipcamContext field.
		assertSame(client, IpcamClientActivity.ipcamContext);
	}

	@Test
	public void bridgeServiceHandsCallbacksToRegisteredInterfacesOnly() {
		final List<String> calls = new ArrayList<String>();
		BridgeService.setAddCameraInterface(new BridgeService.AddCameraInterface() {
			public void callBackSearchResultData(int type, String mac, String name, String did, String ip, int port) {
				calls.add("add search " + did + " " + name + " " + ip + ":" + port);
			}

			public void callBackPPPPMsgNotifyData(String did, int type, int param) {
				calls.add("add status " + did + " " + type + " " + param);
			}
		});
		BridgeService.setSmartConfigInterface(new BridgeService.SmartConfigInterface() {
			public void callBackSearchResultData(int type, String mac, String name, String did, String ip, int port) {
				calls.add("smart search " + did);
			}
		});
		bridge.SearchResult(1, "00:11", "cam", "PPCN1", "192.168.1.9", 81);
		bridge.PPPPMsgNotify("PPCN1", 0, 2);
		// One search result reaches both listeners, add-camera first. The status notice reaches
		// only the add-camera listener, since the smart config interface has no status method.
		assertEquals("[add search PPCN1 cam 192.168.1.9:81, smart search PPCN1, add status PPCN1 0 2]",
				calls.toString());

		BridgeService.setAddCameraInterface(null);
		BridgeService.setSmartConfigInterface(null);
		bridge.SearchResult(1, "00:11", "cam", "PPCN1", "192.168.1.9", 81);
		bridge.PPPPMsgNotify("PPCN1", 0, 2);
		// With both listeners cleared, the bridge must drop callbacks without failing, so the list
		// keeps its three earlier entries.
		assertEquals(3, calls.size());
	}
}
