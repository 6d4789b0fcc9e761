package com.elvano.push.apollo.io;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Reads a received packet, or writes one that grows as needed. init() must run before any read or
 * write so the subclass's byte order applies.
 */
public abstract class AbstractIOPacketBuffer {

	private ByteBuffer buffer;

	public AbstractIOPacketBuffer(byte[] data) {
		buffer = ByteBuffer.wrap(data);
	}

	/**
	 * size is only the initial capacity.
	 */
	public AbstractIOPacketBuffer(int size) {
		buffer = ByteBuffer.allocate(size);
	}

	public abstract ByteOrder getByteOrder();

	public void init() {
		buffer.order(getByteOrder());
	}

	public int readInt() {
		return buffer.getInt();
	}

	public byte readByte() {
		return buffer.get();
	}

	public byte[] readBytes(int length) {
		byte[] data = new byte[length];
		buffer.get(data);
		return data;
	}

	public String readString(int length) throws UnsupportedEncodingException {
		return new String(readBytes(length), "UTF-8");
	}

	public int remaining() {
		return buffer.remaining();
	}

	public int getPosition() {
		return buffer.position();
	}

	public void setPosition(int position) {
		((Buffer) buffer).position(position);
	}

	public void writeInt(int value) {
		ensureRoom(4);
		buffer.putInt(value);
	}

	public void writeByte(byte value) {
		ensureRoom(1);
		buffer.put(value);
	}

	public void writeBytes(byte[] data) {
		ensureRoom(data.length);
		buffer.put(data);
	}

	/**
	 * The bytes before the current position, in an array of exactly that length.
	 */
	public ByteBuffer toByteBuffer() {
		return ByteBuffer.wrap(Arrays.copyOf(buffer.array(), buffer.position())).order(buffer.order());
	}

	private void ensureRoom(int size) {
		if (buffer.remaining() < size) {
			ByteBuffer bigger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + size));
			bigger.order(buffer.order());
			bigger.put(buffer.array(), 0, buffer.position());
			buffer = bigger;
		}
	}
}
