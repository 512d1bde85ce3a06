/*
 * Receives platform requests for a URL and returns a boolean.
 */
package org.briviro.util;

import javax.microedition.io.ConnectionNotFoundException;

public interface PlatformRequestListener {
	boolean platformRequest(String url) throws ConnectionNotFoundException;
}
