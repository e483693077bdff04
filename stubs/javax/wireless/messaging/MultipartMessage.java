/*
 * Stand-in for the phone's Wireless Messaging API 2.0 (JSR 205, MMS), which no registry serves:
 * only the members this program and the stubs' network stand-in call.
 */
package javax.wireless.messaging;

public interface MultipartMessage extends Message {
    boolean addMessagePart(MessagePart part);

    MessagePart[] getMessageParts();
}
