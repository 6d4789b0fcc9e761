/*
 * Generic packet skeleton that drives parsing and serialising through template hooks. Parsing
 * wraps bytes in a buffer and runs initHead, readBody, then afterInit. Writing builds a buffer
 * sized by calculatePacketSize and runs writeHead, writeBody, then afterPacketWritten. Buffer
 * instances are created reflectively from the subclass's buffer class, with constructors cached
 * per class in two static maps.
 */
package com.elvano.push.apollo.io;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractIOPacket<T extends AbstractIOPacketBuffer> implements IOPacket {

    private static final long serialVersionUID = 1L;
    /**
     * Caches are keyed by buffer class and shared by every packet subclass. One map holds (int)
     * constructors and the other holds (byte[]) constructors.
     */
    private static Map<Class, Constructor> intTypeMap = new ConcurrentHashMap<Class, Constructor>();
    private static Map<Class, Constructor> byteTypeMap = new ConcurrentHashMap<Class, Constructor>();

    public void init(byte[] data) {
        T buffer = constractorBuffer(data);
        buffer.init();
        init(buffer);
    }

    /**
     * Any encoding failure in the three steps is printed, and init then returns normally.
     */
    public void init(T buffer) {
        try {
            initHead(buffer);

            readBody(buffer);

            afterInit(buffer);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    protected void afterInit(T buffer) {

    }

    protected abstract void initHead(T buffer) throws UnsupportedEncodingException;

    protected abstract void readBody(T buffer) throws UnsupportedEncodingException;

    protected abstract int calculatePacketSize();

    protected abstract Class<T> getPacketBufferClass();

    /**
     * Returns null if any write step throws UnsupportedEncodingException.
     */
    public ByteBuffer toByteBuffer() {
        try {
            T buffer = constractorBuffer(calculatePacketSize());
            buffer.init();
            return toBuffer(buffer).toByteBuffer();
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Creates a buffer through the cached (int) constructor of the buffer class.
     */
    private T constractorBuffer(int size) {
        T buffer = null;
        try {
            // Double-checked lookup. The lock is taken only on a cache miss, and the map is
            // re-read inside the lock so that concurrent first calls store a single constructor.
            Constructor constructor = intTypeMap.get(getPacketBufferClass());
            if (null == constructor) {
                synchronized (intTypeMap) {
                    constructor = intTypeMap.get(getPacketBufferClass());
                    if (null == constructor) {
                        constructor = getPacketBufferClass().getConstructor(new Class<?>[]{Integer.TYPE});
                        intTypeMap.put(getPacketBufferClass(), constructor);
                    }
                }
            }
            buffer = (T) constructor.newInstance(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Creates a buffer through the cached (byte[]) constructor of the buffer class.
     */
    private T constractorBuffer(byte[] data) {
        T buffer = null;
        try {
            Constructor constructor = byteTypeMap.get(getPacketBufferClass());
            if (null == constructor) {
                synchronized (byteTypeMap) {
                    constructor = byteTypeMap.get(getPacketBufferClass());
                    if (null == constructor) {
                        constructor = getPacketBufferClass().getConstructor(new Class[]{byte[].class});
                        byteTypeMap.put(getPacketBufferClass(), constructor);
                    }
                }
            }
            // The array is wrapped in Object[] so that newInstance passes it as one argument
            // instead of spreading its bytes as varargs.
            buffer = (T) constructor.newInstance(new Object[]{data});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }
    /**
     * The size backfill in afterPacketWritten relies on running after the whole body has been
     * written.
     */
    private T toBuffer(T buffer) throws UnsupportedEncodingException {
        write2Buffer(buffer);
        afterPacketWritten(buffer);
        return buffer;
    }

    protected void write2Buffer(T buffer) throws UnsupportedEncodingException {
        writeHead(buffer);
        writeBody(buffer);
    }

    protected abstract void writeHead(T buffer) throws UnsupportedEncodingException;

    protected abstract void writeBody(T buffer) throws UnsupportedEncodingException;

    protected abstract void afterPacketWritten(T buffer);

}
