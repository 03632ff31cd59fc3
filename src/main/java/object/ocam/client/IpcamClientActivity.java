/*
 * Lists the stored cameras from a database cursor and opens AddCameraActivity for a result, either
 * from the add button or from a tapped row. A tapped row passes option 2 and the row's columns, so
 * the add screen opens in edit mode. The returned intent is written back by updateCamera for
 * option 2 and by addCamera otherwise. onActivityResult does not touch the list itself; the
 * requery in onResume, which follows the result, is what shows new or changed rows.
 */
package object.ocam.client;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.DataBaseHelper;

/**
 * The main screen: lists the stored cameras, opens AddCameraActivity to add or edit one and
 * stores what it returns.
 */
public class IpcamClientActivity extends BaseActivity implements
		AddCameraActivity.P2PConnectInterface, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static IpcamClientActivity ipcamContext = null;

	private DataBaseHelper helper = null;
	private SimpleCursorAdapter cameraAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ipcamclient);
		ipcamContext = this;
		helper = DataBaseHelper.getInstance(this);
		// Created with a null cursor and flag 0, so there is no automatic requery and onResume
		// supplies each cursor. The name and did columns map, in that order, to the two row views.
		cameraAdapter = new SimpleCursorAdapter(this, R.layout.camera_list_item,
				null, new String[] { DataBaseHelper.KEY_NAME, DataBaseHelper.KEY_DID },
				new int[] { R.id.cameraDevName, R.id.cameraDevID }, 0);
		ListView listView = (ListView) findViewById(R.id.listviewCamera);
		listView.setAdapter(cameraAdapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.addcamera).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// changeCursor closes the previous cursor, so each resume replaces the old query with a
		// fresh one that includes rows stored by onActivityResult.
		cameraAdapter.changeCursor(helper.fetchAllCameras());
	}

	@Override
	protected void onDestroy() {
		// Passing null closes the last cursor before the activity goes away.
		cameraAdapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(this, AddCameraActivity.class), 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's item is its cursor moved to that row, and columns 1 to 4 are name, did,
		// user and pwd in the order DataBaseHelper creates them.
		Cursor cursor = (Cursor) cameraAdapter.getItem(position);
		Intent in = new Intent(this, AddCameraActivity.class);
		in.putExtra("camera_option", 2);
		in.putExtra("camera_name", cursor.getString(1));
		// The DID travels as cameraid; the result's camera_old_id later picks the row to update.
		// For example, tap Yard with PPCN2 and change it to PPCN3, and the row matched by the old
		// id gets the new values.
		in.putExtra("cameraid", cursor.getString(2));
		in.putExtra("camera_user", cursor.getString(3));
		in.putExtra("camera_pwd", cursor.getString(4));
		startActivityForResult(in, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only codes 1000 and 2000 carry a camera; any other code returns before data is read, so
		// a result with null data is never dereferenced.
		if (resultCode != 1000 && resultCode != 2000) {
			return;
		}
		String strName = data.getStringExtra("camera_name");
		String strDID = data.getStringExtra("cameraid");
		String strUser = data.getStringExtra("camera_user");
		String strPwd = data.getStringExtra("camera_pwd");
		// The default of 1 means a result without camera_option is inserted as a new row.
		if (data.getIntExtra("camera_option", 1) == 2) {
			helper.updateCamera(data.getStringExtra("camera_old_id"), strName,
					strDID, strUser, strPwd);
		} else {
			helper.addCamera(strName, strDID, strUser, strPwd);
		}
	}

	/** Stores a camera that the smart Wi-Fi config found; the list shows it on resume. */
	public void SmartAddCamera(String strName, String strDID, String strUser,
			String strPwd) {
		helper.addCamera(strName, strDID, strUser, strPwd);
	}

	@Override
	public void P2PConnect(String did, String user, String pwd) {
		NativeCaller.StartPPPP(did, user, pwd);
	}

	@Override
	public void P2PDisconnect(String did) {
		NativeCaller.StopPPPP(did);
	}
}
