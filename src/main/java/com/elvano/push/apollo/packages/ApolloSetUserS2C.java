/*
 * Parses an incoming login reply from all remaining buffer bytes and exposes it through a getter;
 * writing sends no body.
 */
package com.elvano.push.apollo.packages;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.io.AvaterIOPacketBuffer;

import java.io.UnsupportedEncodingException;

/**
 * 用户注册回应
 *
 */
public class ApolloSetUserS2C extends AbstractApolloIOPacket{

    private static final long serialVersionUID = -2075241942723562486L;
    
    private Cs.S2C_Login s2CLogin = null;

    @Override
    protected void readBody(AvaterIOPacketBuffer buf) throws UnsupportedEncodingException {
        // Reads to the end of the buffer, so the login message must occupy the rest of the packet.
        s2CLogin = Cs.S2C_Login.newBuild(buf.readBytes(buf.remaining()));
    }
    
    public Cs.S2C_Login getS2CLogin() {
        return s2CLogin;
    }

    @Override
    public String toString() {
        // Prints "null" instead of failing when nothing has been read yet.
        return super.toString() + "  Body:" + (s2CLogin == null ? "null" : s2CLogin.toString());
    }

    @Override
    protected void writeBody(AvaterIOPacketBuffer buf) throws UnsupportedEncodingException {
    }

}
