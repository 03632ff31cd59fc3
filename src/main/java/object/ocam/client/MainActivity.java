package object.ocam.client;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: starts BridgeService and brings the camera list to the front, closing the screens
 * above it.
 */
public class MainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, BridgeService.class));
		Intent in = new Intent(this, IpcamClientActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running list screen rather than stacking a second
		// one.
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(in);
		finish();
	}
}
