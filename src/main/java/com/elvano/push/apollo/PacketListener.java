package com.elvano.push.apollo;

import com.elvano.push.apollo.io.AbstractApolloIOPacket;

/**
 * Receives the packets ApolloPackageReader passes on, on the reader's listener thread.
 */
public interface PacketListener {

	void processPacket(AbstractApolloIOPacket packet);
}
