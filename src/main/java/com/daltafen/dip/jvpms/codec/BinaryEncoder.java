/*
 * Byte-array encoding contract: one byte array in, another out, or an EncoderException.
 */
package com.daltafen.dip.jvpms.codec;

public interface BinaryEncoder extends Encoder {
    byte[] encode( byte[] pArray ) throws EncoderException;
}
