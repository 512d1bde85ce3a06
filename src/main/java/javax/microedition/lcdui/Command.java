package javax.microedition.lcdui;

public class Command {
	private String label;

	public String getLabel() {
		return label;
	}
}
