/*
 * Stand-in for the phone network's MMS service, which can't be had here. MicroEmulator's
 * Connector.open serves "mms://..." with this class; it sends multipart messages to the Outbox
 * as the SMS stand-in does.
 */
package org.microemu.cldc.mms;

import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

public class Connection extends org.microemu.cldc.sms.Connection {
    protected String scheme() {
        return "mms://";
    }

    public Message newMessage(String type) {
        if (!MULTIPART_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("no " + type + " messages on " + scheme());
        }
        return new Multipart(address);
    }

    static final class Multipart extends Addressed implements MultipartMessage {
        private final Vector parts = new Vector();

        Multipart(String address) {
            super(address);
        }

        public boolean addMessagePart(MessagePart part) {
            parts.addElement(part);
            return true;
        }

        public MessagePart[] getMessageParts() {
            MessagePart[] all = new MessagePart[parts.size()];
            parts.copyInto(all);
            return all;
        }
    }
}
