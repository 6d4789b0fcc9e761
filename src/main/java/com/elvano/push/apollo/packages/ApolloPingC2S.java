/*
 * Builds an outgoing keep-alive packet. The constructor sets the keep-alive protocol ID, and both
 * body hooks do nothing, so the packet carries no body of its own.
 */
package com.elvano.push.apollo.packages;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.io.AvaterIOPacketBuffer;

import java.io.UnsupportedEncodingException;

public class ApolloPingC2S extends AbstractApolloIOPacket{

    private static final long serialVersionUID = -7846246636382460585L;
    
    private Cs.C2S_KeepAlive c2SKeepAlive = Cs.C2S_KeepAlive.newBuild();
    
    public ApolloPingC2S() {
        this.protocolType = Cs.ID.ID_C2S_KeepAlive_VALUE;
    }

    @Override
    protected int calculatePacketSize() {
        // Returns a constant 16 whatever the content, since neither body hook adds or reads
        // anything.
        return 16;
    }

    @Override
    protected void readBody(AvaterIOPacketBuffer buf) throws UnsupportedEncodingException {
    }

    @Override
    protected void writeBody(AvaterIOPacketBuffer buf) throws UnsupportedEncodingException {
    }
}
