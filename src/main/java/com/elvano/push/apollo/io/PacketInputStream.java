package com.elvano.push.apollo.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Buffers a byte stream and serves it one packet at a time. While filling, _buffer's position is
 * _have; once a packet is complete, the subclass sets position and limit around it.
 */
public abstract class PacketInputStream {

	protected ByteBuffer _buffer = ByteBuffer.allocate(1024);

	/**
	 * Bytes buffered, from offset 0.
	 */
	protected int _have = 0;

	/**
	 * Length of the packet at offset 0, or -1 while not yet known.
	 */
	protected int _length = -1;

	protected abstract int decodeLength();

	protected abstract boolean checkForCompletePacket();

	public abstract int getHeaderSize();

	/**
	 * Blocks until a whole packet is buffered; available() and read(byte[]) then give it. Bytes
	 * read past it are kept for the next call.
	 */
	public void readPacket(InputStream in) throws IOException {
		if (_length != -1) {
			// Drops the packet served by the last call and moves what follows it to offset 0.
			((Buffer) _buffer).limit(_have);
			((Buffer) _buffer).position(_length);
			_buffer.compact();
			_have -= _length;
			_length = decodeLength();
		}
		while (!checkForCompletePacket()) {
			if (!_buffer.hasRemaining()) {
				ByteBuffer bigger = ByteBuffer.allocate(_buffer.capacity() * 2);
				bigger.order(_buffer.order());
				((Buffer) _buffer).flip();
				bigger.put(_buffer);
				_buffer = bigger;
			}
			int got = in.read(_buffer.array(), _buffer.position(), _buffer.remaining());
			if (got == -1) {
				throw new EOFException();
			}
			_have += got;
			((Buffer) _buffer).position(_have);
			if (_length == -1) {
				_length = decodeLength();
			}
		}
	}

	public int available() {
		return _buffer.remaining();
	}

	public int read(byte[] b) {
		int n = Math.min(b.length, _buffer.remaining());
		_buffer.get(b, 0, n);
		return n;
	}
}
