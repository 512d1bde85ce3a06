package javax.microedition.lcdui;

import android.view.View;

import javax.microedition.midlet.MIDlet;

import org.briviro.core123.JavaApplicationManager;
import org.briviro.util.AndroidActivityProxy;

/**
 * One Display for the running MIDlet. setCurrent shows the Displayable's view through the activity
 * proxy; it may be called from any thread.
 */
public class Display {
	private static Display current;
	private final MIDlet midlet;
	private volatile Displayable shown;
	private View shownView;

	private Display(MIDlet midlet) {
		this.midlet = midlet;
	}

	public static Display getDisplay(MIDlet m) {
		synchronized (Display.class) {
			if (current == null || current.midlet != m)
				current = new Display(m);
			return current;
		}
	}

	/** NON-STD: the running MIDlet's display. */
	public static Display getCurrentDisplayAccess() {
		synchronized (Display.class) {
			if (current == null)
				current = new Display(null);
			return current;
		}
	}

	public Displayable getCurrent() {
		return shown;
	}

	public void setCurrent(Displayable next) {
		if (next == null)
			return;
		Displayable old = shown;
		shown = next;
		if (old != next && old instanceof Canvas)
			((Canvas) old).hideNotify();
		View v = next.getView();
		AndroidActivityProxy proxy = JavaApplicationManager.getInstance().getAndroidActivityProxy();
		if (v != null && v != shownView && proxy != null) {
			shownView = v;
			proxy.changeContentView(v);
		}
		if (old != next && next instanceof Canvas)
			((Canvas) next).showNotify();
		if (next instanceof Canvas)
			((Canvas) next).repaint();
	}

	/** NON-STD: the app goes to the background. */
	public void hideNotify() {
		if (shown instanceof Canvas)
			((Canvas) shown).hideNotify();
	}

	/** NON-STD: the app comes back. */
	public void showNotify() {
		if (shown instanceof Canvas) {
			((Canvas) shown).showNotify();
			((Canvas) shown).repaint();
		}
	}
}
