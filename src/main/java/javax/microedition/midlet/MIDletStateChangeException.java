/*
 * Checked exception that a MIDlet's life-cycle methods may throw.
 */
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception {
}
