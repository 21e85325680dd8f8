package com.daltafen.dip.vpms.jni;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * The StringConverter defines encoding and decoding for text strings.
 * <p/>
 * {@link NativeBuffer} makes use of this class internally to be able to convert
 * between Java strings and byte arrays that can be used in the native methods.
 */
public interface StringConverter {

	public void setCharset(Charset charset);

	/**
	 * This method will encode str into the given byte buffer and then return the
	 * byte buffer. If the byte buffer does not have enough space, it will just
	 * return a new ByteBuffer.
	 * <p/>
	 * The return value should always be used by the caller.
	 * 
	 * @param out
	 *            the buffer to encode into.
	 * @param str
	 *            the string to encode
	 * @throws CharacterCodingException
	 *             if there is an coder error
	 * @return a byte buffer holding the encoded string.
	 */
	public ByteBuffer encode(ByteBuffer out, String str) throws CharacterCodingException;

	public CharBuffer decode(ByteBuffer in);

	public byte[] getTerminatorBytes();

	public int getTerminatorLength();
}
