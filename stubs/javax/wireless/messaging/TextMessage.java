/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120/205), which no registry serves:
 * only the members this program and the stubs' network stand-in call.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
