/*
 * Unchecked exception for malformed frames, for example a declared length below the header size,
 * so stream callers need not declare it.
 */
package com.elvano.push.apollo.io;

public class IllegalPacketException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IllegalPacketException(String message) {
        super(message);
    }

    public IllegalPacketException(String message, Throwable cause) {
        super(message, cause);
    }

    public IllegalPacketException(Throwable cause) {
        super(cause);
    }
}
