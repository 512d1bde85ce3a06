package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.view.View;

import java.util.List;
import java.util.Vector;

import org.briviro.core123.BriviroView;

public abstract class Displayable {
	private final Vector<Command> commands = new Vector<Command>();
	private CommandListener commandListener;

	Displayable() {
	}

	/** The device's screen size, known once the device has made its screen Bitmap. */
	public int getWidth() {
		Bitmap s = BriviroView.virtualScreen;
		return s == null ? 0 : s.getWidth();
	}

	public int getHeight() {
		Bitmap s = BriviroView.virtualScreen;
		return s == null ? 0 : s.getHeight();
	}

	public boolean isShown() {
		return Display.getCurrentDisplayAccess().getCurrent() == this;
	}

	public void addCommand(Command cmd) {
		if (cmd == null)
			throw new NullPointerException();
		if (!commands.contains(cmd))
			commands.add(cmd);
	}

	public void setCommandListener(CommandListener l) {
		commandListener = l;
	}

	/** NON-STD: the commands added, in order. */
	public List<Command> getCommands() {
		return commands;
	}

	/** NON-STD */
	public CommandListener getCommandListener() {
		return commandListener;
	}

	/** NON-STD: the Android view that shows this Displayable. */
	public View getView() {
		return null;
	}
}
