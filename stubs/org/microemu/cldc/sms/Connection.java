// Billing stand-in, not a real SMS service: MicroEmulator's Connector opens "sms://" URLs through
// this class by name. Sending a text message is how a plane is bought, and this stand-in answers
// unpaid (the send fails) unless a test's own call to setPaid says otherwise. Nothing in the game,
// no start option, setting or record sets it.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private static boolean paid = false;

    private String address;

    /** For tests only: whether the next sends are paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        this.address = name;
        return this;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        return new TextMessage() {
            String to = address;
            String text;

            public void setAddress(String value) {
                this.to = value;
            }

            public void setPayloadText(String data) {
                this.text = data;
            }
        };
    }

    public void send(Message msg) throws IOException {
        if (msg == null) {
            throw new NullPointerException();
        }
        if (!paid) {
            throw new IOException("payment refused");
        }
    }

    public void close() {
    }
}
