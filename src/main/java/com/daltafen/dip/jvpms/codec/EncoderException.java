package com.daltafen.dip.jvpms.codec;

/**
 * Thrown by an Encoder that cannot handle its input.
 */
public class EncoderException extends Exception {

	/**
	 * Declared explicitly so serialization does not use a computed default.
	 */
	private static final long serialVersionUID = 1L;
}
