// Stand-in for the Wireless Messaging API's javax.wireless.messaging.BinaryMessage (the members AndroidBinaryMessage implements).
package javax.wireless.messaging;

public interface BinaryMessage extends Message {
	byte[] getPayloadData();

	void setPayloadData(byte[] data);
}
