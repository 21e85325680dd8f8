/*
 * Generic decoding contract that takes and returns any Object, or fails with DecoderException.
 */
package com.daltafen.dip.jvpms.codec;

public interface Decoder {
	Object decode(Object pObject) throws DecoderException;
}
