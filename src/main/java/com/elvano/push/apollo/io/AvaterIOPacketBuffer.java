/*
 * Buffer type used by Apollo packets. It fixes the byte order to the project-wide constant and
 * offers a way to peek at a packet's protocol type from raw bytes.
 */
package com.elvano.push.apollo.io;

import com.elvano.push.apollo.packages.IOPackageConstant;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AvaterIOPacketBuffer extends
        AbstractIOPacketBuffer {

    @Override
    public ByteOrder getByteOrder() {
        return IOPackageConstant.BYTE_ORDER;
    }

    public AvaterIOPacketBuffer(byte[] data) {
        super(data);
    }

    public AvaterIOPacketBuffer(int size) {
        super(size);
    }

    /**
     * Reads the protocol type stored after the packet size field.
     */
    public static int getProtocolType(byte[] data) {
        // An absolute read of bytes 4 to 7, matching the header layout, that leaves no position
        // change. A wrapped ByteBuffer is big-endian regardless of IOPackageConstant.BYTE_ORDER.
        return ByteBuffer.wrap(data).getInt(4);
    }

}
