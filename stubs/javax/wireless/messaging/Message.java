// Stand-in for the Wireless Messaging API's javax.wireless.messaging.Message (the members AndroidBinaryMessage implements).
package javax.wireless.messaging;

import java.util.Date;

public interface Message {
	String getAddress();

	void setAddress(String addr);

	Date getTimestamp();
}
