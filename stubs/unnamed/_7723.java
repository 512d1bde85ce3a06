// Stand-in for the app store SDK's start-up toast (unnamed._7723): shows the app's name briefly.
package unnamed;

import android.app.Activity;
import android.widget.Toast;

public class _7723 {
	public static void toast(Activity activity) {
		Toast.makeText(activity, activity.getApplicationInfo().loadLabel(activity.getPackageManager()), Toast.LENGTH_SHORT).show();
	}
}
