/*
 * Exception for logging failures; each constructor passes its message and root cause unchanged to
 * the matching VpmsException constructor.
 */
package com.daltafen.dip.jvpms.runtime.base;

public class LogException extends VpmsException {

	private static final long serialVersionUID = -3095124379790588672L;

	public LogException() {
	}

	public LogException(String message) {
		super(message);
	}

	public LogException(String message, Throwable rootCause) {
		super(message, rootCause);
	}

	public LogException(Throwable rootCause) {
		super(rootCause);
	}

}
