package com.elvano.push.apollo.io;

import java.io.Serializable;

/**
 * Packets are handed to PushService in Intent extras, so every packet is Serializable.
 */
public interface IOPacket extends Serializable {
}
