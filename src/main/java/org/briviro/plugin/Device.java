/*
 * Plug-in contract for the phone model, as MIDPDevice implements it.
 */
package org.briviro.plugin;

import java.io.InputStream;
import java.util.Properties;

import org.briviro.util.SurfaceUpdater;

public interface Device {
	void onCreate(Properties properties);

	InputStream getResourceAsStream(String name);

	SurfaceUpdater getSurfaceUpdater();

	int numAlphaLevels();

	void onGC();

	void onDestroy();
}
