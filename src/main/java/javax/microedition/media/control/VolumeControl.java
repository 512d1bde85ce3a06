/*
 * Volume control as Player hands it out; levels are 0 to 100.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {
	/** level 0..100 */
	int setLevel(int level);
}
