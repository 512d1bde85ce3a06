/*
 * Marker type for the controls a Player hands out.
 */
package javax.microedition.media;

public interface Control {
}
