/*
 * Thrown when a model file cannot be loaded and, wrapped, from deserialization; the four
 * constructors pass message and cause straight to VpmsException.
 */
package com.daltafen.dip.jvpms.runtime.base;

public class VpmsLoadFailedException extends VpmsException {

    private static final long serialVersionUID = 8059564767448840641L;

    public VpmsLoadFailedException() {
	super();
    }

    public VpmsLoadFailedException(String message) {
	super(message);
    }

    public VpmsLoadFailedException(String message, Throwable rootCause) {
	super(message, rootCause);
    }

    public VpmsLoadFailedException(Throwable rootCause) {
	super(rootCause);
    }

}
