/*
 * Byte-array decoding contract: one byte array in, another out, or a DecoderException.
 */
package com.daltafen.dip.jvpms.codec;

public interface BinaryDecoder extends Decoder {
	byte[] decode(byte[] pArray) throws DecoderException;
}
