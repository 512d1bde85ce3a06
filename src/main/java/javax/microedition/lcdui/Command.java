package javax.microedition.lcdui;

public class Command {
	private final String label;

	/** The type and priority only order commands on a phone; the options menu lists them as added. */
	public Command(String label, int commandType, int priority) {
		if (label == null)
			throw new NullPointerException();
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
