/*
 * Signals that the stream ended before a read finished. It keeps how many bytes arrived and how
 * many were expected, for example 5 of a 17-byte header.
 */
package com.daltafen.dip.jvpms.remote;

import java.io.IOException;

public class SocketReadInterruptedException extends IOException {
    private static final long serialVersionUID = -5205885054482793091L;

    private int bytesRead;

    private int bytesExpected;

    public SocketReadInterruptedException(int bytesRead, int bytesExpected) {
        super("Bytes read: " + bytesRead + " Bytes expected: " + bytesExpected);
        this.bytesRead = bytesRead;
        this.bytesExpected = bytesExpected;
    }

    public int getBytesRead() {
        return bytesRead;
    }

    public int getBytesExpected() {
        return bytesExpected;
    }

}
