/*
 * Plug-in that follows the activity's life cycle and receives event codes.
 */
package org.briviro.plugin;

import android.app.Activity;

public interface Feature {
	String getName();

	void onCreate(Activity activity);

	void onStop();

	void onResume();

	void onDestroy();

	void onEvent(int eventCode);
}
