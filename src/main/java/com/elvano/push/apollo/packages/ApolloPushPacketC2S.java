/*
 * Wraps a push message built by the caller for sending. The constructor stores it and sets the
 * push protocol ID, writeBody serializes it as raw bytes into the buffer, and toString appends its
 * text form.
 */
package com.elvano.push.apollo.packages;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.io.AvaterIOPacketBuffer;

import java.io.UnsupportedEncodingException;

/**
 * 用户Push请求
 */
public class ApolloPushPacketC2S extends AbstractApolloIOPacket{
    
    private static final long serialVersionUID = -1624912675403899323L;
    
    private Cs.C2S_PushMessage c2SPushMessage = null;

    public ApolloPushPacketC2S(Cs.C2S_PushMessage c2SPushMessage) {
        // The message must not be null, because writeBody and toString call it directly and would
        // fail at write or print time.
        this.c2SPushMessage = c2SPushMessage;
        this.protocolType = Cs.ID.ID_C2S_PushMessage_VALUE;
    }

    @Override
    protected void writeBody(AvaterIOPacketBuffer buf) throws UnsupportedEncodingException {
        buf.writeBytes(c2SPushMessage.toByteArray());
    }

    @Override
    public String toString() {
        return super.toString() + "  Body:" + c2SPushMessage.toString();
    }

    @Override
    protected void readBody(AvaterIOPacketBuffer buf) throws UnsupportedEncodingException {
    }
}
