/*
 * Thrown when a RecordStore is used after it has been fully closed.
 */
package javax.microedition.rms;

public class RecordStoreNotOpenException extends RecordStoreException {
	public RecordStoreNotOpenException(String message) {
		super(message);
	}
}
