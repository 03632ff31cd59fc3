/*
 * Lets the user pick the router and password the camera should join, then forwards them with the
 * DID to SmartConfigCameraActivity. onCreate starts a Wi-Fi scan on SearchAPThread and posts
 * scanResultThread, a Runnable that scanWIFIListHandler runs on the main thread 4 s later. That
 * Runnable fills the adapter, preselects the phone's current network, and calls endScan, which
 * posts message 1 to update the form. strWIFI_SSID and nWIFI_Auth are shared by this preselection,
 * the list dialog and the Next check.
 */
package object.ocam.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Map;

import object.p2pipcam.adapter.SearchAPListAllAdapter;
import object.p2pipcam.utils.WifiConnectt;

public class SmartWIFIConnectActivity extends BaseActivity implements OnClickListener{
	
	private Button btnNext;
	private Button btnchoosewifi;
	private Button btnshowpwd;
	private EditText wifissid;
	private EditText wifipwd;
	LinearLayout layout_scan;
	private ConnectivityManager connManager;
	private WifiManager mWifiManager;
	
	String strDID_DID = "";
	String strWIFI_SSID = "";
	String strWIFI_PWD = "";
	/**
	 * 0 open, 1 WEP, 2 WPA; 0 disables the password field and lets Next go ahead without a
	 * password.
	 */
	int nWIFI_Auth = 0;
	
	private WifiConnectt wc;
	SearchAPListAllAdapter WIFIListAllAdapter;
	/**
	 * 0 means the password is masked and 1 means it is shown; btnshowpwd toggles it.
	 */
	int nShowPWD = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smart_connect_wifi);
		findView();
		InitParams();
		
		Intent in = getIntent();
		strDID_DID = in.getStringExtra("DID");
		
		WIFIListAllAdapter = new SearchAPListAllAdapter(this);
		
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        connManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        wc = new WifiConnectt(mWifiManager, connManager);
        startWIFIScan();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Removes the scan-reading Runnable if it is still pending, so it never runs after the
		// screen is gone.
		scanWIFIListHandler.removeCallbacks(scanResultThread);
	}
	
	List<ScanResult> ScanList;
	private void showWIFIList(){
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setAdapter(WIFIListAllAdapter, new DialogInterface.OnClickListener() {   
            public void onClick(DialogInterface dialog, int arg2) {
            	
            	// Picking a network replaces any preselection and clears the typed password, which
            	// belonged to the previous network.
            	Map<String, Object> mapItem = WIFIListAllAdapter.getItemContent(arg2);
            	if(mapItem != null){
    				strWIFI_SSID = (String) mapItem.get("ssid");
    				nWIFI_Auth = (Integer) mapItem.get("auth");
    				System.out.println("WIFISSID: " + strWIFI_SSID + " WIFIAuth: " + nWIFI_Auth);
    				
    				
    				wifissid.setText(strWIFI_SSID);
    				if(nWIFI_Auth == 0){
    					wifipwd.setText("");
    					wifipwd.setHint(R.string.string_no_password_tip);
    					wifipwd.setEnabled(false);
    				}
    				else{
    					wifipwd.setText("");
    					wifipwd.setHint(R.string.string_password_tip);
    					wifipwd.setEnabled(true);
    				}
            	}
            }            
                   
        });
        dialog.show();
        
	}
	
	Handler scanWIFIListHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Only message 1 from endScan is handled: it hides the scan layout and shows the
			// preselected network, or a hint to choose one when none matched.
			if(msg.what == 1){
				
				layout_scan.setVisibility(View.INVISIBLE);
				if(strWIFI_SSID.length() == 0){
					wifissid.setHint(R.string.string_choose_wlan);
				}
				else{
					wifissid.setText(strWIFI_SSID);
				}
				if(nWIFI_Auth == 0){
					wifipwd.setEnabled(false);
				}
				else{
					wifipwd.setEnabled(true);
				}
			}
		}
		
	};
	
	void endScan(){
		Message msg = scanWIFIListHandler.obtainMessage();
		msg.what = 1;
		scanWIFIListHandler.sendMessage(msg);
	}
	
	private void startWIFIScan(){
		
		new SearchAPThread().start();
		// The 4 s delay gives the scan time to produce results before the list is read.
		scanWIFIListHandler.postDelayed(scanResultThread, 4000);
	}
	
	Runnable scanResultThread = new Runnable() {
		
		public void run() {
			ScanList = wc.GetWifiList();
        	// An empty list still ends the scan, leaving the SSID blank so the user must choose
        	// one.
        	if(ScanList.size() == 0){
        		endScan();
        	}
        	else{
        		String wifissid =  wc.GetCurWifiSSID();
        		for (int i = 0; i < ScanList.size(); i++) {
        			String strSSID = ScanList.get(i).SSID;
        			String strCap = ScanList.get(i).capabilities;
        			int auth = 0;
        			// WPA is checked first, so "[WPA2-PSK-CCMP][ESS]" gives 2, "[WEP][ESS]" gives
        			// 1 and "[ESS]" gives 0.
        			if (strCap.contains("WPA")) {
        				auth = 2;
        			} else if (strCap.contains("WEP")) {
        				auth = 1;
        			} else {
        				auth = 0;
        			}
        			WIFIListAllAdapter.AddSSID(strSSID, auth);
        			// Only the first network matching the phone's current SSID is preselected, and
        			// only while nothing has been chosen yet.
        			if(wifissid != null && strWIFI_SSID.length() == 0
        					&& wifissid.equals(strSSID)){
        				strWIFI_SSID = strSSID;
        				nWIFI_Auth = auth;
        			}
        		}
        		endScan();
        	}
		}
		
	};
	
	class SearchAPThread extends Thread {
		 
	        @Override
	        public void run() {
	        	wc.StartScan();
	        }
	        
	}

	private void InitParams() {
		btnNext.setOnClickListener(this);
		wifissid.setOnClickListener(this);
		btnchoosewifi.setOnClickListener(this);
		btnshowpwd.setOnClickListener(this);
	}

	private void findView() {
        btnNext = (Button) findViewById(R.id.btn_next);
        layout_scan = (LinearLayout) findViewById(R.id.layout_scan);
        wifissid = (EditText) findViewById(R.id.wifissid);
        wifipwd = (EditText) findViewById(R.id.wifipwd);
        btnchoosewifi = (Button) findViewById(R.id.btnchoosewifi);
        btnshowpwd = (Button) findViewById(R.id.btnshowpwd);
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
		{
			// Next needs a chosen SSID and, unless the network is open, a password. The values
			// travel as the DID, WIFI_SSID, WIFI_PWD and WIFI_AUTH extras, and this screen then
			// finishes.
			if(strWIFI_SSID.length() == 0){
				showToast(R.string.string_choose_wlan);
				break;
			}
			String strpwd = wifipwd.getText().toString();
			if(nWIFI_Auth != 0 && strpwd.length() == 0){
				showToast(R.string.string_input_pwd_tip);
				break;
			}
			strWIFI_PWD = strpwd;
			Intent in = new Intent(this, SmartConfigCameraActivity.class);
			in.putExtra("DID", strDID_DID);
			in.putExtra("WIFI_SSID", strWIFI_SSID);
			in.putExtra("WIFI_PWD", strWIFI_PWD);
			in.putExtra("WIFI_AUTH", nWIFI_Auth);
			startActivity(in);
			finish();
		}
		break;
		case R.id.wifissid:
		case R.id.btnchoosewifi:
			showWIFIList();
			break;
		case R.id.btnshowpwd:	
			// Switches the field between visible and masked text input and swaps the icon to
			// match.
			if(nShowPWD == 0){
				nShowPWD = 1;
				btnshowpwd.setBackgroundResource(R.drawable.common_icon_set_password_press);
				wifipwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			else{
				nShowPWD = 0;
				btnshowpwd.setBackgroundResource(R.drawable.common_icon_set_password_normal);
				wifipwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;
		default:
			break;
		}
	}
}
