/*
 * Drives the last stage of camera setup in three steps: it joins the phone to the chosen router,
 * broadcasts the Wi-Fi name and password through the ElianNative smart connection for 30 s, then
 * searches the LAN for 30 s for a camera with the given DID. WIFIConnectThread polls the current
 * SSID in the background and reports to WIFIConnectHandler on the main thread. The handler chains
 * the steps through delayed messages, and the BridgeService search callback posts the success
 * message. The volatile bConfigFinished flag is shared by the thread, the callback, the progress
 * ticker and every handler step, so once a result is shown or the screen stops, pending steps do
 * nothing.
 */
package object.ocam.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mediatek.elian.ElianNative;

import java.util.List;

import object.ocam.client.BridgeService.SmartConfigInterface;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.WifiConnectt;

public class SmartConfigCameraActivity extends BaseActivity 
								implements OnClickListener,SmartConfigInterface{
	
	private Button btnCancel;
	private Button btnFinish;
	private RelativeLayout layout_config_result;
	private RelativeLayout layout_config_status;
	private TextView tvconfigresult;
	private TextView tv_config_progress;
	private TextView tv_config_status;
	private TextView tv_config_result_tip;
	private TextView tv_config_result_tip2;
	private TextView tv_config_result_tip3;
	private ImageView img_config_result;
	private WifiManager mWifiManager;
	private ConnectivityManager connManager;
	
	/**
	 * Auth code from the WIFI_AUTH extra: 0 open, 1 WEP, 2 WPA, the same codes the Wi-Fi picker
	 * screen assigns; onCreate maps it to nWIFI_AUTH.
	 */
	private int nnWIFI_Auth = 0;
	private String sWIFI_SSID = ""; 
	private WifiConnectt.WifiCipherType nWIFI_AUTH = WifiConnectt.WifiCipherType.WIFICIPHER_NOPASS;
	private String sWIFI_PWD = "";
	private String sDID = "";
	private WifiConnectt wc;
	/**
	 * Keeps WIFIConnectThread's polling loop alive; stopConfig clears it so the loop exits and no
	 * result message is posted.
	 */
	boolean bWIFIConnectThreadRuning = false;
	boolean bConfigResult = false;
	/**
	 * Set once a result is reached or the screen is stopped; volatile because the connect thread
	 * and the search callback read it, and every delayed step checks it so stale timers do
	 * nothing.
	 */
	volatile boolean bConfigFinished = false;
	
	int nConfigProgress = 1;
	
	ElianNative elianNative = new ElianNative();
	
	/**
	 * Once-a-second ticker that raises the shown percentage by one and reschedules itself,
	 * stopping when setup finishes or the count passes 100; starting from 1, it shows 46 % after
	 * 45 s, and the success path overwrites it with 100 %.
	 */
	Handler ConfigProgressHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(bConfigFinished){return;}
			
			nConfigProgress ++;
			if(nConfigProgress > 100){
				return;
			}
			tv_config_progress.setText(nConfigProgress + " %");
			ConfigProgressHandler.sendEmptyMessageDelayed(0, 1000);
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smart_config_camera);
		
		findView();
		InitParams();
		// Prepares the smart-connection library before startSmartLink begins broadcasting.
		elianNative.InitSmartConnection("", 1, 0);
		
		Intent in = getIntent();
		nnWIFI_Auth = in.getIntExtra("WIFI_AUTH", 0);
		sWIFI_SSID = in.getStringExtra("WIFI_SSID");
		sWIFI_PWD = in.getStringExtra("WIFI_PWD");
		sDID = in.getStringExtra("DID");
		
		// Any other code keeps the field's default of no password.
		switch(nnWIFI_Auth)
		{
		case 0:
			nWIFI_AUTH = WifiConnectt.WifiCipherType.WIFICIPHER_NOPASS;
			break;
		case 1:
			nWIFI_AUTH = WifiConnectt.WifiCipherType.WIFICIPHER_WEP;
			break;
		case 2:
			nWIFI_AUTH = WifiConnectt.WifiCipherType.WIFICIPHER_WPA;
			break;
			
		}
		
		// Registers for camera search callbacks; onDestroy removes the registration again.
		BridgeService.setSmartConfigInterface(this);
		
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        connManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        wc = new WifiConnectt(mWifiManager, connManager);
        
        nConfigProgress = 1;
        startWIFIConnect();
	}
	
	private void showResult(boolean bret, String sMessage){
		
		// Setting bConfigFinished here stops the progress ticker and makes pending step messages
		// 1, 3 and 4 return early.
		bConfigResult = bret;
		bConfigFinished = true;
		if(bConfigResult){
			tv_config_result_tip.setText("");
			tv_config_result_tip2.setText("");
			tv_config_result_tip3.setText("");
			img_config_result.setImageResource(R.drawable.config_success);
			btnFinish.setBackgroundResource(R.drawable.btn_next_selector);
			btnFinish.setTextColor(0xEEFFFFFF);
			btnFinish.setText(R.string.string_finished);
		}
		else{
			tv_config_result_tip.setText(R.string.string_failed_tip1);
			tv_config_result_tip2.setText(R.string.string_failed_tip2);
			tv_config_result_tip3.setText(R.string.string_failed_tip3);
			img_config_result.setImageResource(R.drawable.config_failed);
			btnFinish.setBackgroundResource(R.drawable.btn_cancel_selector);
			btnFinish.setText(R.string.back);
			btnFinish.setTextColor(0xAA000000);
		}
		
		tvconfigresult.setText(sMessage);
		layout_config_status.setVisibility(View.GONE);
		layout_config_result.setVisibility(View.VISIBLE);
		
	}
	
	protected void onDestroy() {
		
		super.onDestroy();
		stopConfig();
		BridgeService.setSmartConfigInterface(null);
	}
	

	private void startSearchCamera(){
		// Stops broadcasting the credentials before searching the LAN; message 4 after 30 s
		// reports failure unless callBackSearchResultData has already set bConfigFinished.
		elianNative.StopSmartConnection();
		NativeCaller.StartSearch();
		tv_config_status.setText(R.string.string_smart_link_connect_camera);
		//设置摄像机搜索时间
		WIFIConnectHandler.sendEmptyMessageDelayed(4, 30000);
	}
	
	private void startSmartLink(){
		tv_config_status.setText(R.string.string_smart_link_config_camera);
		// Broadcasts the SSID and password for 30 s, after which message 3 moves on to the camera
		// search.
		elianNative.StartSmartConnection(sWIFI_SSID, sWIFI_PWD, "SIEPEM", (byte)1);
		//设置send包发送时间
		WIFIConnectHandler.sendEmptyMessageDelayed(3, 30000);
	}
	
	private void startWIFIConnect(){
		tv_config_status.setText(R.string.string_connect_router);
		ConfigProgressHandler.sendEmptyMessageDelayed(0, 1000);
		bWIFIConnectThreadRuning = true;
        new WIFIConnectThread().start();
	}
	
	class WIFIConnectThread extends Thread {
        boolean bret = false;
        
        @Override
        public void run() {
        	
        	// If the phone is already on the target network, the join is skipped and the broadcast
        	// step starts after 1 s.
        	String wifissid =  wc.GetCurWifiSSID();
        	if(!wifissid.equals(sWIFI_SSID)){
        		bret = wc.connect(sWIFI_SSID, sWIFI_PWD, nWIFI_AUTH);
   			 
   			 	boolean bWIFIConnected = false;
		        int nConnectedCount = 0;
		        int nConnectCount = 0;   		 
		        String curWifiSSID = "";
		        // Polls the SSID every 100 ms. The match counter is never reset, so 60 matching
		        // polls (about 6 s on the network) count as connected, and the loop gives up after
		        // 300 polls, about 30 s.
		        while(bWIFIConnectThreadRuning){
		        	curWifiSSID = wc.GetCurWifiSSID();
		        	if(curWifiSSID.equals(sWIFI_SSID)){
		        		if(++nConnectedCount >= 60){
		        			bWIFIConnected = true;
		        			break;
		        		}
		        	}		        	
		        	try {
		    			Thread.sleep(100);
		    		} catch (InterruptedException e) {
		    			e.printStackTrace();
		    		}
		    		if(++nConnectCount >= 300){
		    			break;
		    		}
		        }
		        
		        // Posts nothing once stopConfig has cleared the flag, so a cancelled screen shows
		        // no result.
		        if(bWIFIConnectThreadRuning){
		        	if(bWIFIConnected){
		        		WIFIConnectHandler.sendEmptyMessage(1);
		        	}
		        	else{
		        		WIFIConnectHandler.sendEmptyMessage(0);
		        	}
		        }
        	}
        	else{
        		WIFIConnectHandler.sendEmptyMessageDelayed(1, 1000);
        	}
        }
        
	}
	
	/**
	 * Runs on the main thread and chains the steps: 0 router join failed, 1 start broadcast, 3
	 * start search, 4 search timed out, 5 camera found.
	 */
	Handler WIFIConnectHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				showResult(false, returnString(R.string.string_connect_router_failed));
				break;
			case 1:
				if(bConfigFinished){return;}
				startSmartLink();
				break;
			case 3:
				if(bConfigFinished){return;}
				startSearchCamera();
				break;
			case 4:
				if(bConfigFinished){return;}
				showResult(false, returnString(R.string.string_connect_failed));
				break;
			case 5:
				// There is no bConfigFinished check here because callBackSearchResultData sets the
				// flag before posting 5.
				showResult(true, returnString(R.string.string_connect_success));
				tv_config_progress.setText("100 %");
				break;
			default:
				break;
			}
		}
		
	};
	
	private void InitParams() {
		btnCancel.setOnClickListener(this);
		btnFinish.setOnClickListener(this);	
	}

	private void findView() {
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnFinish = (Button) findViewById(R.id.btn_finish);
        tvconfigresult = (TextView) findViewById(R.id.tv_config_result);
        img_config_result = (ImageView) findViewById(R.id.img_config_result);
        layout_config_result = (RelativeLayout) findViewById(R.id.layout_config_result);
        layout_config_status = (RelativeLayout) findViewById(R.id.layout_config_status);
        tv_config_progress = (TextView) findViewById(R.id.tv_config_progress);
        tv_config_status = (TextView) findViewById(R.id.tv_config_status);
        tv_config_result_tip = (TextView) findViewById(R.id.tv_config_result_tip);
        tv_config_result_tip2 = (TextView) findViewById(R.id.tv_config_result_tip2);
        tv_config_result_tip3 = (TextView) findViewById(R.id.tv_config_result_tip3);
	}
	
	private void stopConfig(){
		// Clearing both flags first ends the polling loop and makes pending ticker and step
		// messages return early.
		bConfigFinished = true;
		bWIFIConnectThreadRuning = false;
		elianNative.StopSmartConnection();
		NativeCaller.StopSearch();		
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			stopConfig();
			finish();
			break;
		case R.id.btn_finish:
			// Only a successful setup adds the camera under the DID from the intent and opens the
			// main screen; in either case this screen closes.
			if(bConfigResult){
				IpcamClientActivity.ipcamContext.SmartAddCamera("WIFICAM", sDID, "admin", "admin");
				Intent in = new Intent(this, MainActivity.class);
				startActivity(in);
			}
			finish();
			break;
		default:
			break;
		}
	}
	List<ScanResult> ScanList;
	@Override
	public void callBackSearchResultData(int cameraType, String strMac,
			String strName, String strDeviceID, String strIpAddr, int port) {
		System.out.println("callBackSearchResultData: " + strDeviceID);
		if(bConfigFinished){return;}
		
		// This is a substring match, so any search result whose ID contains the DID counts. The
		// flag is set at once, so later results and the search timeout are ignored, and the UI
		// update is left to the handler.
		if(strDeviceID.contains(sDID)){
			bConfigFinished = true;
			WIFIConnectHandler.sendEmptyMessage(5);
		}
	}
}
