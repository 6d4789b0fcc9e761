/*
 * Wraps a login message built by the caller for sending. The constructor stores it and sets the
 * login protocol ID, and writeBody serializes it as raw bytes; reading does nothing.
 */
package com.elvano.push.apollo.packages;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.io.AvaterIOPacketBuffer;

import java.io.UnsupportedEncodingException;

/**
 * 用户注册请求
 *
 */
public class ApolloSetUserC2S extends AbstractApolloIOPacket{

    private static final long serialVersionUID = -2075241942723562486L;
    
    private Cs.C2S_Login c2SLogin;

    public ApolloSetUserC2S(Cs.C2S_Login c2SLogin) {
        this.c2SLogin = c2SLogin;
        this.protocolType = Cs.ID.ID_C2S_Login_VALUE;
    }

    @Override
    protected void writeBody(AvaterIOPacketBuffer buf) throws UnsupportedEncodingException {
        // c2SLogin must be non-null before writing, and toString relies on it too.
        buf.writeBytes(c2SLogin.toByteArray());
    }

    @Override
    public String toString() {
        return super.toString() + "  Body:" + c2SLogin.toString();
    }

    @Override
    protected void readBody(AvaterIOPacketBuffer buf) throws UnsupportedEncodingException {
    }
}
