/*
 * Plain mutable rectangle given by four edge coordinates.
 */
package org.briviro.util;

public class Rect {
	public int left, top, right, bottom;
}
