/*
 * Defines the Apollo packet layout: a 16-byte header of package size, protocol type and eight
 * padding bytes, followed by a body written by subclasses. On read, the header fields are filled
 * from the buffer. On write, the header is emitted first with the size as it stands, then the real
 * total is patched in at offset 0 once the body is done.
 */
package com.elvano.push.apollo.io;

import java.io.UnsupportedEncodingException;

public abstract class AbstractApolloIOPacket extends AbstractIOPacket<AvaterIOPacketBuffer> {
    public static final byte PROTOCAL_MARKER = 0x7f;
    /**
     * 通信协议版本号
     */
    public static int sVersion = 1;
    /**
     * 数据包ID
     */
    public static int sPackageId;

    private static final long serialVersionUID = 1L;
    /**
     * PROTOCAL_MARKER
     */
    public byte mark = PROTOCAL_MARKER;
    /**
     * Head size.
     */
    public short headerSize = 16;

    /**
     * Protocol version
     */
    public int version = sVersion;

    public int protocolType;

    /**
     * include the size of the header
     */
    public int packageSize;

    public int packageId = sPackageId;

    public byte netType;

    @Override
    public String toString() {
        return "Header:{" +
                "version = " + version +
                ", protocolType = " + protocolType +
                ", packageSize = " + packageSize +
                ", packageId = " + packageId +
                '}';
    }

    @Override
    protected void initHead(AvaterIOPacketBuffer buffer) throws UnsupportedEncodingException {
        // Field order must mirror writeHead: size at offset 0, protocol type at offset 4, then
        // padding.
        packageSize = buffer.readInt();
        protocolType = buffer.readInt();

        // The eight reserved bytes are consumed and discarded so that readBody starts at offset
        // 16.
        for (int i = 0; i < 8; i++) {
            buffer.readByte();
        }
    }

    @Override
    protected int calculatePacketSize() {
        // Only the capacity requested for a fresh write buffer. packageSize comes from the bytes
        // actually written, not from this value.
        return 32;
    }

    @Override
    protected void writeHead(AvaterIOPacketBuffer buffer) throws UnsupportedEncodingException {
        buffer.writeInt(packageSize);
        buffer.writeInt(protocolType);
        for (int i = 0; i < 8; i++) {
            buffer.writeByte((byte) 0);
        }
    }

    /**
     * Writes the total packet size back into the first header field.
     */
    @Override
    protected void afterPacketWritten(AvaterIOPacketBuffer buffer) {
        // The position after the body equals the bytes written from offset 0, header included. For
        // example, 16 header bytes plus a 24-byte body gives 40.
        packageSize = buffer.getPosition();

        int index = buffer.getPosition();
        // The writer jumps back to offset 0, overwrites the size field, then restores the position
        // so the buffer end stays unchanged.
        buffer.setPosition(0);
        buffer.writeInt(packageSize);
        buffer.setPosition(index);
    }

    @Override
    protected Class<AvaterIOPacketBuffer> getPacketBufferClass() {
        return AvaterIOPacketBuffer.class;
    }
}
