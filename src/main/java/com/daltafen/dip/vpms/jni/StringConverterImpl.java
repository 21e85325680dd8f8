package com.daltafen.dip.vpms.jni;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

public class StringConverterImpl implements StringConverter
{
	// Set when constructing StringConverter
	private CharsetEncoder encoder;
	private CharsetDecoder decoder;
	
	private final byte[] terminatorBytes;
	final int terminatorLength;

	public StringConverterImpl(Charset charSet)
	{
		setCharset(charSet);
		
		//Find out how to represent a zero byte in the given charset
		this.terminatorBytes = terminatorBytes();

		this.terminatorLength = this.terminatorBytes.length;
	}
	
	public void setCharset(Charset charset)
	{
		this.encoder = charset.newEncoder();
		this.decoder = charset.newDecoder();
	}

	/**
	 * A null buffer or string yields just the terminator in a new buffer.
	 */
	public ByteBuffer encode(ByteBuffer out, String str)
	{
		// Encode into the given buffer, doubling it into a new heap buffer
		// whenever it overflows.

		if (out == null || str == null)
		{
			out = ByteBuffer.wrap(new byte[terminatorBytes.length]);
			out.put(terminatorBytes);
			return out;
		}

		CoderResult result;
		CharBuffer cbuf = CharBuffer.wrap(str);
		this.encoder.reset();
		boolean overflow = true;
		// Encoding starts at position zero, overwriting earlier content.
		out.rewind();
		do
		{
			result = this.encoder.encode(cbuf, out, true);
			overflow = result.isOverflow();
			if (result.isOverflow())
			{
				ByteBuffer oldBuffer = out;
				// Resize buffer
				out = ByteBuffer.wrap(new byte[oldBuffer.limit() * 2]);
				// Only the bytes encoded so far are copied.
				oldBuffer.flip();
				out.put(oldBuffer);
			}
		}
		while (overflow);
		this.encoder.flush(out);

		// Check to see if we have enough space to include the terminator
		if (out.remaining() < terminatorLength)
		{
			ByteBuffer oldBuffer = out;
			// Resize buffer
			out = ByteBuffer.wrap(new byte[oldBuffer.limit() + terminatorLength]);
			oldBuffer.flip();
			out.put(oldBuffer);
		}

		out.put(terminatorBytes);

		return out;
	}
	
	/**
	 * Encodes one NUL character, so the terminator length depends on the charset, e.g. two bytes
	 * in UTF-16LE.
	 */
	private byte[] terminatorBytes()
	{
		ByteBuffer dummy = null;
		try
		{
			dummy = this.encoder.encode(CharBuffer.wrap("\0"));
		}
		catch (CharacterCodingException e)
		{
			throw new RuntimeException(e); // should never get here...
		}
		byte[] result = new byte[dummy.limit()];
		dummy.get(result);
		return result;
	}
	
	public byte[] getTerminatorBytes()
	{
		return terminatorBytes;
	}
	
	public int getTerminatorLength()
	{
		return terminatorLength;
	}

	public CharBuffer decode(ByteBuffer in)
	{
		try
		{
			return decoder.decode(in);
		}
		catch (CharacterCodingException e)
		{
			throw new RuntimeException(e);
		}
	}
}
