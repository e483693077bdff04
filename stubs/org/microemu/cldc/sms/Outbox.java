/*
 * Stand-in for the phone network: every message the SMS and MMS stand-ins send ends here. Each is
 * printed to standard output (address and text) and kept in order for inspection.
 */
package org.microemu.cldc.sms;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;
import javax.wireless.messaging.TextMessage;

public final class Outbox {
    public static final Vector sent = new Vector();

    static void deliver(Message message) throws UnsupportedEncodingException {
        sent.addElement(message);
        System.out.println("outbox: " + message.getAddress() + " " + text(message));
    }

    /** A text message's text, or a multipart message's parts decoded in their encodings. */
    public static String text(Message message) throws UnsupportedEncodingException {
        if (message instanceof TextMessage) {
            return ((TextMessage) message).getPayloadText();
        }
        StringBuffer text = new StringBuffer();
        MessagePart[] parts = ((MultipartMessage) message).getMessageParts();
        for (int i = 0; i < parts.length; i++) {
            text.append(new String(parts[i].getContent(), parts[i].getEncoding()));
        }
        return text.toString();
    }
}
