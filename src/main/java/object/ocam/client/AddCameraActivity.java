/*
 * Collects a camera's name, ID, user and password by manual entry, a QR scan, a LAN search or a
 * camera access-point setup, and returns them in an Intent with result code 1000 (manual) or 2000
 * (access-point setup). The LAN search starts native searching on a worker thread, and a delayed
 * Runnable stops it after SEARCH_TIME and shows the devices gathered through
 * callBackSearchResultData. The access-point path runs in this order: Wi-Fi scan, pick a camera
 * AP, pick a router and password, join the camera AP on a thread, open a P2P session, push the
 * router settings, reboot the camera, then rejoin the router. Handlers carry each step back to the
 * UI thread. Fields such as APSSID, WIFISSID, WIFIPWD, WIFIAuth and APCameraID hold the state
 * shared between steps.
 */
package object.ocam.client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import object.p2pipcam.adapter.SearchAPListAdapter;
import object.p2pipcam.adapter.SearchAPListAllAdapter;
import object.p2pipcam.adapter.SearchListAdapter;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.DataBaseHelper;
import object.p2pipcam.utils.WifiConnectt;
import object.p2pipcam.utils.WifiConnectt.WifiCipherType;

public class AddCameraActivity extends BaseActivity implements
		View.OnClickListener, BridgeService.AddCameraInterface {
	/**
	 * Delay in milliseconds before a LAN search is stopped and its results shown; the AP scan
	 * waits 4/3 of it, 3000 * 4 / 3 = 4000 ms.
	 */
	private static final int SEARCH_TIME = 3000;
	
	private Button back = null;
	private Button done = null;
	private EditText devNameEdit = null;
	private EditText userEdit = null;
	private EditText pwdEdit = null;
	private EditText didEdit = null;
	private String strName = "";
	private String strUser = "";
	private String strPwd = "";
	private String strOldDID = "";
	/**
	 * 0xFFFF means the caller passed no camera_option extra; any other value preloads the fields
	 * from the intent, and done() turns 0xFFFF into 1.
	 */
	private int option = 0xFFFF;
	private TextView textViewAddCamera = null;
	/**
	 * Camera type sent with a manual result; the access-point flow sends 2 instead.
	 */
	private int CameraType = 1;

	private Button btnScanId;
	private Button btnSearchCamera;
	private Button btnAPAdd;
	private Button btnSmartAdd;

	private SearchListAdapter listAdapter = null;
	private ProgressDialog progressdlg = null;
	private WifiConnectt wc;
	/**
	 * Holds camera access points that are not yet stored in the database; APlistAllAdapter holds
	 * every other SSID with its auth level.
	 */
	SearchAPListAdapter APlistAdapter;
	SearchAPListAllAdapter APlistAllAdapter;
	private WifiManager mWifiManager;
	/**
	 * Set once a LAN search has started, so the search button reopens the result dialog instead of
	 * searching again; showSearchList clears it when nothing was found.
	 */
	private boolean isSearched;
	List<ScanResult> ScanList;
	String APSSID = "";
	String WIFISSID = "";
	String WIFIPWD = "";
	/**
	 * Router security level as set in updateAPThread: 0 open, 1 WEP, 2 WPA; it also picks the
	 * cipher when rejoining the router.
	 */
	int WIFIAuth = 0;
	int APSearchID = 0;
	/**
	 * P2P ID derived from APSSID in startAPSearchID; every disconnect guarded by a length check is
	 * skipped while it is empty.
	 */
	String APCameraID = "";
	/**
	 * 1 while a P2P connect result is awaited; callBackPPPPMsgNotifyData ignores all events while
	 * it is 0.
	 */
	int bConfiging = 0;
	/**
	 * Read from a static field of IpcamClientActivity in onCreate; every connect and disconnect in
	 * this activity goes through it.
	 */
	private P2PConnectInterface p2pconnInterface;
	private DataBaseHelper helper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_camera);
		Intent in = getIntent();
		// Callers that edit a camera pass camera_option together with the old values, and
		// InitParams copies those values into the fields.
		option = in.getIntExtra("camera_option", 0xFFFF);
		if (option != 0xFFFF) {
			strName = in.getStringExtra("camera_name");
			strOldDID = in.getStringExtra("cameraid");
			strUser = in.getStringExtra("camera_user");
			strPwd = in.getStringExtra("camera_pwd");
		}
		progressdlg = new ProgressDialog(this);
		progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdlg.setCanceledOnTouchOutside(false);
		// Back while the spinner shows cancels the running flow: it ends the AP join loop, stops
		// P2P event handling, drops an opened session and removes pending search timeouts.
		progressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					bAPConnectThreadRuning = false;
					bConfiging = 0;
					if(APCameraID.length()>0){
						p2pconnInterface.P2PDisconnect(APCameraID);
					}
					updateAPListHandler.removeCallbacks(updateAPThread);
					updateListHandler.removeCallbacks(updateThread);
					progressdlg.dismiss();
					if(APCameraID.length()>0){
						p2pconnInterface.P2PDisconnect(APCameraID);
					}
				}
				// Returning false lets the dialog still handle Back in its default way.
				return false;
			}
		});
		listAdapter = new SearchListAdapter(this);
		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		wc = new WifiConnectt(mWifiManager);
		helper = DataBaseHelper.getInstance(this);

		APlistAdapter = new SearchAPListAdapter(this);
		APlistAllAdapter = new SearchAPListAllAdapter(this);
		findView();
		InitParams();
		// Must be set before any startConnect call; registering with BridgeService routes search
		// and P2P status callbacks here.
		p2pconnInterface = IpcamClientActivity.ipcamContext;
		BridgeService.setAddCameraInterface(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void InitParams() {
		// Option 2 gets the edit title; every other value, including 0xFFFF, gets the add title.
		if (option == 2) {
			textViewAddCamera.setText(R.string.edit_camera);
		} else {
			textViewAddCamera.setText(R.string.add_camera);
		}
		if (option != 0xFFFF) {
			devNameEdit.setText(strName);
			userEdit.setText(strUser);
			pwdEdit.setText(strPwd);
			didEdit.setText(strOldDID);
		}
		back.setOnClickListener(this);
		done.setOnClickListener(this);
		btnScanId.setOnClickListener(this);
		btnSearchCamera.setOnClickListener(this);
		btnAPAdd.setOnClickListener(this);
		btnSmartAdd.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		progressdlg.dismiss();
		// Stops a native search that may still run if the activity leaves before the SEARCH_TIME
		// timeout fires.
		NativeCaller.StopSearch();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so BridgeService stops calling back into the destroyed activity.
		BridgeService.setAddCameraInterface(null);
	}

	/**
	 * Called from updateListHandler after the search window; shows the found cameras as a pick
	 * list, or a toast when none arrived.
	 */
	private void showSearchList() {
		listAdapter.notifyDataSetChanged();
		if (listAdapter.getCount() > 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getResources().getString(R.string.add_search_result));
			dialog.setPositiveButton(
					getResources().getString(R.string.refresh),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startSearch();
						}
					});
			dialog.setNegativeButton(getResources().getString(R.string.str_cancel), null);
			dialog.setAdapter(listAdapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg2) {
							// A picked entry fills name and ID and resets user to admin with an
							// empty password; the user can still edit them before pressing done.
							Map<String, Object> mapItem = listAdapter
									.getItemContent(arg2);
							if (mapItem == null)
								return;
							String strName = (String) mapItem
									.get("camera_name");
							String strDID = (String) mapItem
									.get("cameraid");
							String strUser = "admin";
							String strPwd = "";
							devNameEdit.setText(strName);
							userEdit.setText(strUser);
							pwdEdit.setText(strPwd);
							didEdit.setText(strDID);
						}
					});
			dialog.show();
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.add_search_no),
					Toast.LENGTH_LONG).show();
			// Clearing lets the next press of the search button start a new search rather than
			// open an empty list.
			isSearched = false;
		}
	}

	/**
	 * Disconnects first so an earlier session for the same ID is dropped before connecting; the
	 * outcome arrives later through callBackPPPPMsgNotifyData.
	 */
	private void startConnect() {
		bConfiging = 1;
		System.out.println("CONNECT: " + APCameraID);
		p2pconnInterface.P2PDisconnect(APCameraID);
		p2pconnInterface.P2PConnect(APCameraID, "admin", "admin");
	}

	/**
	 * First pick of the AP flow: the chosen camera access point is stored in APSSID, then the
	 * router list opens.
	 */
	private void showAPList() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.string_choose_camera_ap);
		dialog.setPositiveButton(R.string.string_research,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StartSearchAP();
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.str_cancel), null);
		dialog.setAdapter(APlistAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg2) {
				Map<String, Object> mapItem = APlistAdapter.getItemContent(arg2);
				if(mapItem == null)return;
				APSSID = (String)mapItem.get("ssid");
				showAPAllList();
			}
		});
		dialog.show();
	}

	/**
	 * Second pick: the chosen router's SSID and auth are stored; an open network goes straight to
	 * joining the camera AP, the others ask for a password first.
	 */
	private void showAPAllList() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.string_choose_router_wifi);
		dialog.setPositiveButton(R.string.string_research,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StartSearchAP();
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.str_cancel), null);
		dialog.setAdapter(APlistAllAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg2) {
						Map<String, Object> mapItem = APlistAllAdapter
								.getItemContent(arg2);
						if (mapItem == null)
							return;
						WIFISSID = (String) mapItem.get("ssid");
						// updateAPThread stores auth as an Integer, so this unboxing cast matches
						// it.
						WIFIAuth = (Integer) mapItem.get("auth");
						System.out.println("WIFISSID: " + WIFISSID
								+ " WIFIAuth: " + WIFIAuth);
						if (WIFIAuth == 0) {
							WIFIPWD = "";
							showAPConnecting();
						} else {
							showInputPwdDlg();
						}
					}
				});
		dialog.show();
	}

	/**
	 * Builds the password dialog from the inputwifipwd layout; OK with an empty field only shows a
	 * toast and leaves the dialog open.
	 */
	private void showInputPwdDlg() {
		final Dialog reNameDialog = new Dialog(this, R.style.mydialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View reNameView = inflater.inflate(R.layout.inputwifipwd, null);
		TextView txinputwifipwd = (TextView) reNameView
				.findViewById(R.id.txinputwifipwdssid);
		Button btnCancel = (Button) reNameView
				.findViewById(R.id.btninputwifipwdcancel);
		Button btnOK = (Button) reNameView
				.findViewById(R.id.btninputwifipwdok);
		final EditText editPwd = (EditText) reNameView
				.findViewById(R.id.editinputwifipwd);
		editPwd.setFocusable(true);
		txinputwifipwd.setText(WIFISSID);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reNameDialog.dismiss();
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strPwd = editPwd.getText().toString();
				if (strPwd.length() == 0) {
					Toast.makeText(AddCameraActivity.this,
							R.string.string_input_wifi_pwd, Toast.LENGTH_LONG)
							.show();
				} else {
					WIFIPWD = strPwd;
					reNameDialog.dismiss();
					showAPConnecting();
				}
			}
		});
		reNameDialog.setContentView(reNameView);
		reNameDialog.show();
	}

	/**
	 * Runs once the phone is on the camera AP. An SSID with at least three dash parts gives PPC
	 * plus the third part, so IPCAM-X-123 becomes PPC123; otherwise an IPCAM_ SSID gives its
	 * second underscore part. If neither matches, no connect starts.
	 */
	private void startAPSearchID() {
		progressdlg.setMessage(getResources().getString(
				R.string.string_connecting_camera));
		progressdlg.show();
		String[] strarray = APSSID.split("-");
		if (strarray.length >= 3) {
			APCameraID = "PPC" + strarray[2];
			startConnect();
		} else if (APSSID.contains("IPCAM_")) {
			APCameraID = APSSID.split("_")[1];
			startConnect();
		}
	}

	private void showAPConnecting() {
		progressdlg.setMessage(getResources().getString(
				R.string.string_connecting_camera_ap));
		progressdlg.show();
		// The flag is raised before the thread starts so its loop runs; clearing it, as Back does,
		// ends the loop.
		bAPConnectThreadRuning = true;
		new APConnectThread().start();
	}

	/**
	 * Runs after the P2P online event: sends the router SSID, auth and password to the camera,
	 * reboots it, and 3000 ms later P2PConnectHandler2 completes the flow.
	 */
	private void showWIFIConfiging() {
		NativeCaller.PPPPWifiSetting(APCameraID, 1, WIFISSID, 0, 0, WIFIAuth,
				0, 0, 0, "", "", "", "", 0, 0, 0, 0, WIFIPWD);
		NativeCaller.PPPPRebootDevice(APCameraID);
		P2PConnectHandler2.sendEmptyMessageDelayed(4, 3000);
	}

	/**
	 * Empties the list, starts the native search on a worker thread and schedules updateThread to
	 * stop it after SEARCH_TIME; results arrive meanwhile through callBackSearchResultData.
	 */
	private void startSearch() {
		APSearchID = 0;
		listAdapter.ClearAll();
		progressdlg.setMessage(getString(R.string.searching_tip));
		progressdlg.show();
		new Thread(new SearchThread()).start();
		updateListHandler.postDelayed(updateThread, SEARCH_TIME);
	}

	private void findView() {
		back = (Button) findViewById(R.id.back);
		done = (Button) findViewById(R.id.done);
		devNameEdit = (EditText) findViewById(R.id.editDevName);
		userEdit = (EditText) findViewById(R.id.editUser);
		pwdEdit = (EditText) findViewById(R.id.editPwd);
		didEdit = (EditText) findViewById(R.id.editDID);
		btnScanId = (Button) findViewById(R.id.scanID);
		btnSearchCamera = (Button) findViewById(R.id.btn_searchCamera);
		btnAPAdd = (Button) findViewById(R.id.btn_ap_add);
		btnSmartAdd = (Button) findViewById(R.id.btn_smart_add);
		textViewAddCamera = (TextView) findViewById(R.id.textview_add_camera);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.done:
			done();
			break;
		case R.id.scanID: {
			checkTwoDimension();
		}

			break;
		case R.id.btn_searchCamera:
			searchCamera();
			break;
		// Smart add opens its own activity and returns no result here.
		case R.id.btn_smart_add:
			Intent in = new Intent(this, SmartConnectCameraActivity.class);
			startActivity(in);
			break;
		case R.id.btn_ap_add: {
			StartSearchAP();
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Empties both AP lists, starts a Wi-Fi scan on a thread and has updateAPThread read the
	 * results 4000 ms later.
	 */
	private void StartSearchAP(){
		APlistAdapter.ClearAll();
		APlistAllAdapter.ClearAll();
		progressdlg.setMessage(getResources().getString(
				R.string.string_searching_camera_ap));
		progressdlg.show();
		new SearchAPThread().start();
		updateAPListHandler.postDelayed(updateAPThread, SEARCH_TIME
				* 4 / 3);
	}

	/**
	 * After the first search, this shows the earlier results with a refresh button instead of
	 * searching again.
	 */
	private void searchCamera() {
		if (!isSearched) {
			isSearched = true;
			startSearch();
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getResources().getString(R.string.add_search_result));
			dialog.setPositiveButton(
					getResources().getString(R.string.refresh),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startSearch();
						}
					});
			dialog.setNegativeButton(getResources().getString(R.string.str_cancel), null);
			dialog.setAdapter(listAdapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg2) {
							Map<String, Object> mapItem = listAdapter
									.getItemContent(arg2);
							if (mapItem == null)
								return;
							String strName = (String) mapItem
									.get("camera_name");
							String strDID = (String) mapItem
									.get("cameraid");
							String strUser = "admin";
							String strPwd = "";
							devNameEdit.setText(strName);
							userEdit.setText(strUser);
							pwdEdit.setText(strPwd);
							didEdit.setText(strDID);
						}
					});
			dialog.show();
		}
	}

	/**
	 * Checks name, then ID, then user, and shows a toast for the first empty one; the password may
	 * be empty. On success it returns the values with result code 1000.
	 */
	private void done() {
		Intent in = new Intent();
		String strDevName = devNameEdit.getText().toString();
		String strUser = userEdit.getText().toString();
		String strPwd = pwdEdit.getText().toString();
		String strDID = didEdit.getText().toString();
		if (strDevName.length() == 0) {
			showToast(R.string.input_camera_name);
		} else {
			if (strDID.length() == 0) {
				showToast(R.string.input_camera_id);
			} else {
				if (strUser.length() == 0) {
					showToast(R.string.input_camera_user);
				} else {
					in.setAction("object.ipcam.client.camerainforeceiver");
					// After this line option is never 0xFFFF, so camera_old_id is sent on every
					// success path, holding strOldDID as set in onCreate.
					if (option == 0xFFFF)
						option = 1;
					in.putExtra("camera_option", option);
					if (option != 0xFFFF)
						in.putExtra("camera_old_id",
								strOldDID);
					in.putExtra("camera_name",
							strDevName);
					in.putExtra("cameraid", strDID);
					in.putExtra("camera_user",
							strUser);
					in.putExtra("camera_pwd", strPwd);
					in.putExtra("camera_type", CameraType);
					setResult(1000, in);
					finish();
				}
			}
		}
	}

	private void checkTwoDimension() {
		Intent scanintent = new Intent(this, CaptureActivity.class);
		// Request code 0 is the one onActivityResult matches.
		startActivityForResult(scanintent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan with request code 0 is used: the SCAN_RESULT text replaces the ID
		// field, and an empty result shows a failure toast.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			try {
				String contents = new String(data.getStringExtra(
						"SCAN_RESULT").getBytes(), "UTF-8");
				if(!TextUtils.isEmpty(contents)){
					didEdit.setText(contents);
				}else{
					showToast(R.string.scan_cameraid_fail);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called through BridgeService for each device the native search reports; the adapter decides
	 * whether to add it, and its return value is not acted on.
	 */
	@Override
	public void callBackSearchResultData(int cameraType, String strMac,
			String strName, String strDeviceID, String strIpAddr, int port) {
		System.out.println("callBackSearchResultData: " + strDeviceID);
		if (!listAdapter.AddCamera(strMac, strName, strDeviceID)) {

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Handles P2P status events only for APCameraID and only while bConfiging is 1. For type 0,
	 * param 2 (logged as online) moves on to Wi-Fi setup through message 1, while 6, 7 and 8
	 * report failure through message 2; other values are ignored.
	 */
	@Override
	public void callBackPPPPMsgNotifyData(String did, int type, int param) {
		if(bConfiging == 0)return;
		System.out.println("callBackPPPPMsgNotifyData---type:"+type+" param:"+param+" did:"+did);
		if(!APCameraID.equals(did)){
			System.out.println("callBackPPPPMsgNotifyData--- return");
			return;
		}
		if(type == 0){
			switch (param) {
			case 2:
				P2PConnectHandler.sendEmptyMessage(1);
				System.out.println("callBackPPPPMsgNotifyData--- PPPP_STATUS_ON_LINE");
				break;
			case 6:
				P2PConnectHandler.sendEmptyMessage(2);
				break;
			case 7:
				P2PConnectHandler.sendEmptyMessage(2);
				System.out.println("callBackPPPPMsgNotifyData--- PPPP_STATUS_CONNECT_TIMEOUT");
				break;
			case 8:
				P2PConnectHandler.sendEmptyMessage(2);
				System.out.println("callBackPPPPMsgNotifyData--- PPPP_STATUS_CONNECT_ERRER");
				break;
			}
		}
	}

	/**
	 * Only starts the native search; updateThread stops it after SEARCH_TIME.
	 */
	private class SearchThread implements Runnable {
		@Override
		public void run() {
			Log.d("tag", "startSearch");
			NativeCaller.StartSearch();
		}
	}
	
	/**
	 * Runs on the UI thread because it is posted to updateListHandler; it then sends message 1 so
	 * showSearchList runs from the handler.
	 */
	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			NativeCaller.StopSearch();
			progressdlg.dismiss();
			Message msg = updateListHandler.obtainMessage();
			msg.what = 0x01;
			updateListHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Stops the native search and asks APSearchIDHandler, through message 1, to start a P2P
	 * connect.
	 */
	Runnable APSearchIDThread = new Runnable() {
		@Override
		public void run() {
			NativeCaller.StopSearch();
			APSearchIDHandler.sendEmptyMessage(0x01);
		}
	};
	
	/**
	 * Runs on the UI thread 4000 ms after StartSearchAP, reads the finished scan and fills the two
	 * lists.
	 */
	Runnable updateAPThread = new Runnable() {
		@Override
		public void run() {
			progressdlg.dismiss();
			wc.LookUpScan();
			ScanList = wc.GetWifiList();
			if(ScanList.size() == 0){
				Toast.makeText(AddCameraActivity.this, R.string.string_no_camera_ap, Toast.LENGTH_LONG).show();
			}else{
				// Camera access points ("IPCAM-...", "IPCAM_...") not yet stored go to the camera list, all others to the router list
				for(int i = 0;i < ScanList.size();i++){
					String strSSID = ScanList.get(i).SSID;
					if (strSSID.contains("IPCAM-")) {
						String[] strSplit = strSSID.split("-");
						if(strSplit.length>=3){
							// For example, IPCAM-A-42 gives PPC42, which is compared
							// case-insensitively with column 2 of each stored camera.
							String strDIDID = "PPC"+strSplit[2];
							Cursor cursor = helper.fetchAllCameras();
							boolean bExist = false;
							if(cursor!=null){
								while (cursor.moveToNext()) {
									String did = cursor.getString(2);
									if(did.equalsIgnoreCase(strDIDID)){
										bExist = true;
										break;
									}
								}
							}
							if(cursor!=null){
								cursor.close();
							}
							// Cameras already stored are left out, so only new ones are offered.
							if(bExist == false){
								APlistAdapter.AddSSID(strSSID);
							}
						}
					}else if(strSSID.contains("IPCAM_")){
						String[] strSplit = strSSID.split("_");
						if(strSplit.length>=2){
							String strDIDID = strSplit[1];
							Cursor cursor = helper.fetchAllCameras();
							boolean bExist = false;
							if(cursor!=null){
								while (cursor.moveToNext()) {
									String did = cursor.getString(2);
									if(did.equalsIgnoreCase(strDIDID)){
										bExist = true;
										break;
									}
								}
							}
							if(cursor!=null){
								cursor.close();
							}
							if(bExist == false){
								APlistAdapter.AddSSID(strSSID);
							}
						}
					}else{
						// Auth comes from the capabilities text: any WPA mention gives 2, else WEP
						// gives 1, else 0 for open; WPA is tested first, so an entry naming both
						// counts as WPA.
						int auth = 0;
						String strCap = ScanList.get(i).capabilities;
						if(strCap.contains("WPA")){
							auth = 2;
						}else if(strCap.contains("WEP")){
							auth = 1;
						}
						APlistAllAdapter.AddSSID(strSSID,auth);
					}
				}
				// The router list opens only after a camera AP is picked, so with no camera APs
				// only the toast appears.
				if(APlistAdapter.getCount() == 0){
					Toast.makeText(AddCameraActivity.this, R.string.string_no_camera_ap, Toast.LENGTH_LONG).show();
				}else{
					Message msg = updateAPListHandler.obtainMessage();
					msg.what = 0x01;
					updateAPListHandler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * Only triggers the scan; updateAPThread reads the results later.
	 */
	class SearchAPThread extends Thread {
		@Override
		public void run() {
			wc.StartScan();
		}
	}

	Handler updateListHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0x01) {
				showSearchList();
			}
		}
	};
	
	/**
	 * Message 1 starts the P2P connect and message 2 stops the native search.
	 */
	Handler APSearchIDHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0x01) {
				startConnect();
			}else if (msg.what == 0x02) {
				NativeCaller.StopSearch();
			}
		}
	};

	/**
	 * Joins the open camera AP off the UI thread, then polls the current SSID every 100 ms.
	 */
	class APConnectThread extends Thread {
		boolean bret = false;
		@Override
		public void run() {
			bret = wc.connect(APSSID,  "", WifiCipherType.WIFICIPHER_NOPASS);
			int WIFIConnected = 0;
			int nConnectCount = 0;
			int nPollCount = 0;
			// Counts polls while the camera AP is the current network; connected after 60 of them,
			// given up after 300 polls (about 30 s)
			while (bAPConnectThreadRuning) {
				String curWifiSSID = wc.GetCurWifiSSID();
				if (curWifiSSID.equals(APSSID)) {
					nConnectCount++;
					if (nConnectCount  >= 60) {
						WIFIConnected = 1;
						break;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (++nPollCount >= 300) {
					break;
				}
			}
			// If Back cleared the flag, no message is sent, so a cancelled join reports nothing.
			if (bAPConnectThreadRuning) {
				if (WIFIConnected == 1) {
					APConnectHandler.sendEmptyMessage(1);
				} else {
					APConnectHandler.sendEmptyMessage(0);
				}
			}
		}
	}
	/**
	 * Shared between the UI thread and APConnectThread; showAPConnecting sets it and Back clears
	 * it.
	 */
	private boolean bAPConnectThreadRuning = true;
	/**
	 * Message 0 means the camera AP was not joined in time; any other value moves on to derive the
	 * camera ID and connect.
	 */
	Handler APConnectHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressdlg.dismiss();
			if(msg.what == 0x00){
				Toast.makeText(AddCameraActivity.this, R.string.string_connect_camera_ap_failed, Toast.LENGTH_LONG).show();
			}else{
				startAPSearchID();
			}
		}
	};
	
	Handler updateAPListHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0x01) {
				showAPList();
			}
		}
	};
	
	/**
	 * Last step, 3000 ms after the reboot: drops the session, returns the camera as WIFICAM with
	 * admin/admin and type 2 under result code 2000, and starts rejoining the router before
	 * finishing.
	 */
	Handler P2PConnectHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0x04) {
				progressdlg.dismiss();
				p2pconnInterface.P2PDisconnect(APCameraID);
				Intent in = new Intent();
				in.setAction("object.ipcam.client.camerainforeceiver");
				in.putExtra("camera_option", 1);
				in.putExtra("camera_name","WIFICAM");
				in.putExtra("cameraid", APCameraID);
				in.putExtra("camera_user","admin");
				in.putExtra("camera_pwd", "admin");
				in.putExtra("camera_type", 2);
				setResult(2000, in);
				new APConnectBackThread().start();
				finish();
			}
		}
	};
	
	/**
	 * Maps WIFIAuth to a cipher for rejoining the chosen router: 0 open, 1 WEP, 2 and any other
	 * value WPA.
	 */
	class APConnectBackThread extends Thread {
		boolean bret = false;
		@Override
		public void run() {
			WifiCipherType nAuth = WifiCipherType.WIFICIPHER_WPA;
			switch (WIFIAuth) {
			case 0:
				nAuth = WifiCipherType.WIFICIPHER_NOPASS;
				break;
			case 1:
				nAuth = WifiCipherType.WIFICIPHER_WEP;
				break;
			case 2:
				nAuth = WifiCipherType.WIFICIPHER_WPA;
				break;
			default:
				nAuth = WifiCipherType.WIFICIPHER_WPA;
				break;
			}
			bret = wc.connect(WIFISSID,  WIFIPWD, nAuth);
		}
	}	
	
	/**
	 * Message 1 clears bConfiging so later events are ignored, then pushes the settings; message 2
	 * ends the flow with a failure toast and drops the session; message 3 only hides the spinner.
	 */
	Handler P2PConnectHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0x01) {
				bConfiging = 0;
				progressdlg.setMessage(getResources().getString(
				R.string.string_configing_camera_wifi));
				showWIFIConfiging();
			} else if (msg.what == 0x02) {
				progressdlg.dismiss();
				Toast.makeText(AddCameraActivity.this, R.string.connect_failed,
						Toast.LENGTH_LONG).show();
				if(APCameraID.length()>0){
					p2pconnInterface.P2PDisconnect(APCameraID);
				}
			}else if (msg.what == 0x03) {
				progressdlg.dismiss();
			}else if (msg.what == 0x04) {
				
			}
		}
	};

	/**
	 * Implemented by the object held in IpcamClientActivity.ipcamContext; connect and disconnect
	 * are keyed by camera ID.
	 */
	public interface P2PConnectInterface {
		public void P2PConnect(String did, String user, String pwd);

		public void P2PDisconnect(String did);
	}
}
