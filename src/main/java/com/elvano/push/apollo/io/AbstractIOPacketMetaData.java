/*
 * Describes how frames are laid out for FramedInputStream: header size, byte order, and how to
 * pull the frame length from a received buffer.
 */
package com.elvano.push.apollo.io;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class AbstractIOPacketMetaData {


    public abstract int getHeaderSize();


    public byte[] getHeadPad() {
        // HEAD_PAD is static, so the array first built here, sized by that caller's header size,
        // is returned to every subclass.
        if (null == HEAD_PAD)
            HEAD_PAD = new byte[getHeaderSize()];
        return HEAD_PAD;
    }

    private static byte[] HEAD_PAD;

    /**
     * Reads the packet length from the first int of the buffer.
     */
    protected int decodeLength(ByteBuffer readBuf) {
        ((Buffer) readBuf).rewind();
        // After rewind, this reads the int at offset 0 in the buffer's byte order and leaves the
        // position at 4. The caller must reposition the buffer afterwards.
        return readBuf.getInt();
    }


    public ByteOrder getByteOrder() {
        return ByteOrder.BIG_ENDIAN;
    }


}
