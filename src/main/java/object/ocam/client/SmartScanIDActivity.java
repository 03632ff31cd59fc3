/*
 * Gets the camera DID, either typed into the field or filled in by the zxing CaptureActivity
 * scanner (request code 0). Once Next validates it, the DID is passed as the "DID" extra to
 * SmartWIFIConnectActivity. A scanned value only fills the field and is checked when Next is
 * pressed.
 */
package object.ocam.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.client.android.CaptureActivity;

import java.io.UnsupportedEncodingException;

public class SmartScanIDActivity extends BaseActivity implements OnClickListener{
	
	private Button btnNext;
	private Button btnScan;
	private ImageView img_drcode_icon;
	private EditText EditID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smart_input_did);
		findView();
		InitParams();
	}

	private void InitParams() {
		btnNext.setOnClickListener(this);			
		btnScan.setOnClickListener(this);
		img_drcode_icon.setOnClickListener(this);
	}

	private void findView() {
        btnNext = (Button) findViewById(R.id.btn_next);
        btnScan = (Button) findViewById(R.id.btnscan);
        EditID = (EditText) findViewById(R.id.edit_input_id);
        img_drcode_icon = (ImageView)findViewById(R.id.img_drcode_icon);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
		{
			String strDID = EditID.getText().toString();
			// Accepts only IDs of at least 3 characters that contain one of three prefixes, in any
			// case and at any position; for example "ppcn123" passes, while "abc123" fails and
			// shows a toast without leaving the screen.
			if(strDID.length() < 3 || 
				(!strDID.toUpperCase().contains("PPCN") && 
				!strDID.toUpperCase().contains("EPKR") && 
				!strDID.toUpperCase().contains("PPIV"))){
				showToast(R.string.pppp_status_invalid_id);
				break;
			}
			Intent in = new Intent(this, SmartWIFIConnectActivity.class);
			in.putExtra("DID", strDID);
			startActivity(in);
			finish();
		}
		break;
		case R.id.img_drcode_icon:
		case R.id.btnscan:
		{
			 // Both the image and the scan button open the scanner; the result arrives in
			 // onActivityResult with request code 0.
			 Intent scanintent = new Intent(this, CaptureActivity.class);
             startActivityForResult(scanintent, 0);
		}
		break;
		default:
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan, whose resultCode is not RESULT_OK, leaves the field unchanged; an
		// empty scan shows a toast.
		if(requestCode==0) {
			if(resultCode==RESULT_OK) {
				try {
					String contents = new String(data.getStringExtra("SCAN_RESULT").getBytes(),"UTF-8");
					
					if (!TextUtils.isEmpty(contents)) {
						EditID.setText(contents);
					} else {
						showToast(R.string.scan_cameraid_fail);
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

}
