/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120/205), which no registry serves:
 * only the members this program and the stubs' network stand-in call.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";
    String MULTIPART_MESSAGE = "multipart";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
