/*
 * Parses an incoming push reply. readBody hands every remaining buffer byte to the message parser,
 * and a getter exposes the result; nothing is written when sending.
 */
package com.elvano.push.apollo.packages;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.io.AvaterIOPacketBuffer;

import java.io.UnsupportedEncodingException;

/**
 * 用户Push回应
 */
public class ApolloPushPacketS2C extends AbstractApolloIOPacket{
    
    private Cs.S2C_PushMessage s2CPushMessage = null;

    @Override
    protected void readBody(AvaterIOPacketBuffer buf) throws UnsupportedEncodingException {
        // Takes all remaining bytes, so the message must be the packet's final field.
        s2CPushMessage = Cs.S2C_PushMessage.newBuild(buf.readBytes(buf.remaining()));
    }
    
    public Cs.S2C_PushMessage getS2CPushMessage() {
        // Returns null until readBody has run.
        return s2CPushMessage;
    }

    @Override
    public String toString() {
        return super.toString() + (s2CPushMessage == null ? "" : s2CPushMessage.toString());
    }

    @Override
    protected void writeBody(AvaterIOPacketBuffer buf) throws UnsupportedEncodingException {
    }

}
