/*
 * Drives the add-camera screen through its views: a toast for each empty field, saving a new
 * camera, editing a stored one, and filling the DID from the scanner's answer. Each test starts
 * from MainActivity through the base class and checks the main list after the result is handed
 * back.
 */
package object.ocam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import object.p2pipcam.utils.DataBaseHelper;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest extends AppTestBase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * With a required field missing, done must show that field's toast and leave the screen open.
	 */
	private void pressDoneExpectingToast(AddCameraActivity add, int toast) {
		add.findViewById(R.id.done).performClick();
		assertEquals(string(toast), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void addByHandChecksEachFieldThenStoresAndListsTheCamera() {
		AddCameraActivity add = openAddScreen();
		assertEquals("Add camera", text(add, R.id.textview_add_camera));
		// Fields are checked in the order name, DID, user; a password is not required, since the
		// edit test stores an empty one.
		pressDoneExpectingToast(add, R.string.input_camera_name);
		type(add, R.id.editDevName, "Door");
		pressDoneExpectingToast(add, R.string.input_camera_id);
		type(add, R.id.editDID, "PPCN123456ABCDE");
		pressDoneExpectingToast(add, R.string.input_camera_user);
		// Nothing is stored while a field check fails.
		assertEquals(Arrays.asList(), listedCameras());

		type(add, R.id.editUser, "admin");
		type(add, R.id.editPwd, "secret");
		add.findViewById(R.id.done).performClick();
		// 1000 is the result code for a new camera, which the main screen inserts.
		assertEquals(1000, shadowOf(add).getResultCode());
		returnToMain(add);
		assertEquals(Arrays.asList("Door PPCN123456ABCDE admin/secret"), listedCameras());
	}

	@Test
	public void pickingAStoredCameraEditsItInPlace() {
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).addCamera("Door", "PPCN1", "admin", "pw");
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).addCamera("Yard", "PPCN2", "admin", "");
		startMain();
		// Position 1 is the second stored row, Yard, because rows are listed by _id.
		shadowOf((ListView) main.findViewById(R.id.listviewCamera)).performItemClick(1);
		AddCameraActivity edit = open(main, AddCameraActivity.class);
		assertEquals("Edit camera", text(edit, R.id.textview_add_camera));
		assertEquals("Yard PPCN2 admin/", fields(edit));

		type(edit, R.id.editDevName, "Garden");
		type(edit, R.id.editDID, "PPCN3");
		edit.findViewById(R.id.done).performClick();
		returnToMain(edit);
		// The edited row keeps its place and Door is untouched, which shows an update keyed by the
		// old DID rather than a new insert.
		assertEquals(Arrays.asList("Door PPCN1 admin/pw", "Garden PPCN3 admin/"), listedCameras());
	}

	@Test
	public void scanButtonOpensScannerAndItsAnswerFillsTheDid() {
		AddCameraActivity add = openAddScreen();
		add.findViewById(R.id.scanID).performClick();
		IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The scanner is started with request code 0.
		assertEquals(0, scan.requestCode);

		shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "PPCN654321EDCBA"));
		assertEquals("PPCN654321EDCBA", text(add, R.id.editDID));

		// An empty scan result shows the failure toast and keeps the DID already in the field.
		shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", ""));
		assertEquals(string(R.string.scan_cameraid_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("PPCN654321EDCBA", text(add, R.id.editDID));
	}
}
