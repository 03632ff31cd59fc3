/*
 * Intro step of camera setup: its Next button opens SmartScanIDActivity and finishes this screen,
 * so Back from the next step does not return here.
 */
package object.ocam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class SmartConnectCameraActivity extends BaseActivity implements OnClickListener{
	
	private Button btnNext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smart_connect_camera);
		findView();
		InitParams();
	}

	private void InitParams() {
		btnNext.setOnClickListener(this);			
	}

	private void findView() {
        btnNext = (Button) findViewById(R.id.btn_next);
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			Intent in = new Intent(this, SmartScanIDActivity.class);
			startActivity(in);
			finish();
			break;
		default:
			break;
		}
	}
	

}
