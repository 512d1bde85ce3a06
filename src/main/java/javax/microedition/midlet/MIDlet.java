/*
 * Base class for applications. It keeps a MIDletAccess whose methods forward to the subclass's
 * protected life-cycle methods, so the runtime can drive them from another package.
 */
package javax.microedition.midlet;

import org.briviro.core123.JavaApplicationManager;
import org.briviro.util.MIDletAccess;

public abstract class MIDlet {
	private final MIDletAccess access;

	protected MIDlet() {
		access = new MIDletAccess() {
			public void startApp() throws MIDletStateChangeException {
				MIDlet.this.startApp();
			}

			public void pauseApp() {
				MIDlet.this.pauseApp();
			}

			public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
				MIDlet.this.destroyApp(unconditional);
			}
		};
		// Links the handle back to this MIDlet for the runtime.
		access.midlet = this;
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	/** Ends the application through the runtime. */
	public final void notifyDestroyed() {
		// Asks the runtime to exit; destroyApp is not called here.
		JavaApplicationManager.getInstance().notifyExit();
	}

	/** NON-STD: the runtime's handle on this MIDlet. */
	public final MIDletAccess getMidletAccess() {
		return access;
	}
}
