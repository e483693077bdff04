/*
 * Stand-in for the phone network's SMS service, which can't be had here. MicroEmulator's
 * Connector.open serves "sms://..." with this class. A sent message goes to the Outbox, which
 * prints it and keeps it. Like a network it refuses a message without an address, or with an
 * address of another scheme.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    protected String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!name.startsWith(scheme())) {
            throw new IOException("not an " + scheme() + " address: " + name);
        }
        address = name;
        return this;
    }

    protected String scheme() {
        return "sms://";
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("no " + type + " messages on " + scheme());
        }
        return new Text(address);
    }

    public void send(Message message) throws IOException {
        String to = message.getAddress();
        if (to == null || !to.startsWith(scheme()) || to.length() == scheme().length()) {
            throw new IOException("refused: no " + scheme() + " address: " + to);
        }
        Outbox.deliver(message);
    }

    public void close() {
    }

    /** A message addressed, as on a client connection, to the connection's address at first. */
    public static class Addressed implements Message {
        private String address;

        public Addressed(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    static final class Text extends Addressed implements TextMessage {
        private String text;

        Text(String address) {
            super(address);
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
