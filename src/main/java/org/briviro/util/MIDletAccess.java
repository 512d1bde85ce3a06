/*
 * Handle the runtime uses to call a MIDlet's protected life-cycle methods; MIDlet supplies the
 * subclass.
 */
package org.briviro.util;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Lets the runtime drive a MIDlet's life cycle.
 */
public abstract class MIDletAccess {
	/**
	 * Set by the MIDlet constructor to the MIDlet it forwards to.
	 */
	public MIDlet midlet;

	public abstract void startApp() throws MIDletStateChangeException;

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;
}
