package object.ocam.client;

import android.app.Activity;
import android.widget.Toast;

/**
 * Base of every screen: shows a string resource as a toast and reads string resources.
 */
public class BaseActivity extends Activity {

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public String returnString(int resId) {
		return getResources().getString(resId);
	}
}
