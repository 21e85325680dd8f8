/*
 * Converts between strings and bytes in one charset by handing each whole string, with a NUL
 * appended, to a fresh encoder call. Every encode result is therefore a new buffer, and the out
 * argument is never used. The NUL's encoded bytes are also what callers get as the terminator.
 */
package com.daltafen.dip.vpms.jni;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public class StringConverterSimple implements StringConverter
{
	//Set when constructing StringConverter
	private CharsetEncoder encoder;
	private CharsetDecoder decoder;
	
	private final byte[] terminatorBytes;
	final int terminatorLength;
	
	public StringConverterSimple(Charset charSet)
	{
		// Must run first, because terminatorBytes() below encodes through the encoder that this
		// call creates.
		setCharset(charSet);
		
		//Find out how to represent a zero byte in the given charset
		this.terminatorBytes = terminatorBytes();

		
		this.terminatorLength = terminatorBytes.length;
	}
	
	@Override
	public void setCharset(Charset charset)
	{
		this.encoder = charset.newEncoder();
		this.decoder = charset.newDecoder();
	}

	@Override
	public ByteBuffer encode(ByteBuffer out, String str) throws CharacterCodingException
	{
		// A null string encodes as the terminator alone, and the returned buffer starts at
		// position 0 with its limit at the end of the encoded bytes.
		return str == null ? this.encoder.encode(CharBuffer.wrap("\0")) : this.encoder
				.encode(CharBuffer.wrap(str + "\0"));
	}
	
	private byte[] terminatorBytes()
	{
		ByteBuffer dummy = null;
		try
		{
			dummy = this.encoder.encode(CharBuffer.wrap("\0"));
		}
		catch (CharacterCodingException e)
		{
			throw new RuntimeException(e); //should never get here...
		}
		byte[] result = new byte[dummy.limit()];
		dummy.get(result);
		return result;
	}
	
	public byte[] getTerminatorBytes()
	{
		return this.terminatorBytes;
	}
	
	public int getTerminatorLength()
	{
		return terminatorLength;
	}
	
	public CharBuffer decode(ByteBuffer in)
	{
		try
		{
			return this.decoder.decode(in);
		}
		catch (CharacterCodingException e)
		{
			throw new RuntimeException(e);
		}
	}
}
