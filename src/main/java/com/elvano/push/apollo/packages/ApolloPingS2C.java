/*
 * Incoming keep-alive reply. Reading ignores the buffer contents and just creates an empty reply
 * message, and writing sends no body.
 */
package com.elvano.push.apollo.packages;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.io.AvaterIOPacketBuffer;

import java.io.UnsupportedEncodingException;

/**
 * 心跳回应
 */
public class ApolloPingS2C extends AbstractApolloIOPacket{

    private static final long serialVersionUID = -7846246636382460585L;
    
    private Cs.S2C_KeepAlive s2CKeepAlive;

    @Override
    protected void readBody(AvaterIOPacketBuffer buf) throws UnsupportedEncodingException {
        // Creates the message without touching buf, so any payload bytes are left unread.
        s2CKeepAlive = Cs.S2C_KeepAlive.newBuild();
    }

    @Override
    protected int calculatePacketSize() {
        return 16;
    }

    @Override
    protected void writeBody(AvaterIOPacketBuffer buf) throws UnsupportedEncodingException {
    }
}
