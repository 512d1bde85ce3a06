package org.briviro.util;

import android.graphics.Bitmap;
import android.view.View;

/**
 * The surface the MIDP screen is shown on.
 */
public interface SurfaceUpdater {
	View getSurfaceView();

	void updateSurface(Rect rect);

	Bitmap getVirtualScreen();

	boolean isFinishRepaint();

	void onDestory();
}
