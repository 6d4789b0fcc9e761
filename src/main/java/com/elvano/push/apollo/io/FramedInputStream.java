/*
 * Assembles length-prefixed frames from accumulated input. decodeLength waits for a full header
 * and validates the length, and checkForCompletePacket waits for the whole frame before exposing
 * it through position and limit.
 */
package com.elvano.push.apollo.io;

import java.nio.Buffer;

/**
 * Reads packets framed by a length field at the start of the header (the length includes the header).
 */
public class FramedInputStream extends PacketInputStream {

    /**
     * 标识accept到的byte数组是否带包头信息.
     */
    private boolean readPackedWithHead;
    private AbstractIOPacketMetaData metaData;

    public FramedInputStream(AbstractIOPacketMetaData metaData,
                             boolean readPackedWithHead) {
        this.readPackedWithHead = readPackedWithHead;
        this._buffer.order(metaData.getByteOrder());
        this.metaData = metaData;
    }

    @Override
    protected int decodeLength() {
        // -1 signals that too few bytes are buffered to know the frame length yet.
        if (this._have < metaData.getHeaderSize())
            return -1;
        final int frameLength = metaData.decodeLength(this._buffer);
        ((Buffer) this._buffer).position(this._have);
        // A length smaller than the header cannot describe a valid frame, so it is rejected
        // instead of waiting forever.
        if (frameLength < metaData.getHeaderSize()) {
            throw new IllegalPacketException("Invalid frame length: " + frameLength);
        }
        return frameLength;
    }

    @Override
    public int getHeaderSize() {
        return metaData.getHeaderSize();
    }

    @Override
    protected boolean checkForCompletePacket() {
        if (this._length == -1 || this._have < this._length) {
            return false;
        }
        // With a 16-byte header and a length of 40, the window is bytes 0 to 40 when the head is
        // kept, or 16 to 40 (the 24 body bytes) otherwise.
        if (this.readPackedWithHead) {
            ((Buffer) _buffer).position(0);
        } else {
            ((Buffer) _buffer).position(metaData.getHeaderSize());
        }
        ((Buffer) _buffer).limit(this._length);
        return true;
    }


}
