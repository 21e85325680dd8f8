/*
 * Generic encoding contract that takes and returns any Object, or fails with EncoderException.
 */
package com.daltafen.dip.jvpms.codec;

public interface Encoder {
    Object encode( Object o ) throws EncoderException;
}
