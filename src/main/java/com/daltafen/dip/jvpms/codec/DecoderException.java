package com.daltafen.dip.jvpms.codec;

/**
 * Thrown by an Decoder that cannot handle its input.
 */
public class DecoderException extends Exception {

	/**
	 * Fixed so the serialized form does not depend on a computed identifier.
	 */
	private static final long serialVersionUID = 1L;
}
