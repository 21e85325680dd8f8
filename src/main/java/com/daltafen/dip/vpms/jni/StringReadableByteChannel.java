/*
 * Serves one encoded string as a readable channel. setString or setCharBuffer encodes the text and
 * arms the reader; successive read calls then deliver the string bytes, then the terminator bytes,
 * and then 0 from that point on. getSize tells a caller how many bytes to expect, so a loop that
 * reads until it reaches that total stops after the terminator. The class also acts as a string
 * converter for the same charset.
 */
package com.daltafen.dip.vpms.jni;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

class StringReadableByteChannel implements ReadableByteChannel, StringConverter
{
	private Charset charset;
	private ByteBuffer stringByteBuffer;
	
	private byte[] terminatorBytes;
	private int terminatorBytesLength;
	private int stringBytesLength = 0;

	/**
	 * The channel starts finished, so reads made before any string is set return 0.
	 */
	private State state = State.READ_END;

	public StringReadableByteChannel(Charset charset)
	{
		setCharset(charset);
	}

	public void close() throws IOException
	{
	}

	/**
	 * @return the number of bytes the string requires--including terminator
	 */
	public int getSize()
	{
		// For "abc" in a charset with one byte per char and a one-byte terminator this is 4: the
		// first read returns 3 and the second returns 1.
		return stringBytesLength + terminatorBytesLength;
	}

	public boolean isOpen()
	{
		return true;
	}

	public int read(ByteBuffer buffer) throws IOException
	{
		switch (state)
		{
			case READ_STRING:
			{
				// The whole encoded string goes in with one call, so the target needs at least
				// that many bytes remaining or put throws BufferOverflowException.
				buffer.put(stringByteBuffer);
				state = State.READ_TERMINATOR;
				return stringBytesLength;
			}
			case READ_TERMINATOR:
			{
				buffer.put(terminatorBytes);
				state = State.READ_END;
				return terminatorBytesLength;
			}
			default:
			{
				return 0;
			}
		}
	}

	public void setString(String string)
	{
		stringByteBuffer = charset.encode(string);
		stringBytesLength = stringByteBuffer.limit();
		// An empty string skips straight to the terminator, so a reader still receives the
		// terminator bytes.
		state = stringBytesLength == 0 ? State.READ_TERMINATOR : State.READ_STRING;
	}

	public void setCharBuffer(CharBuffer charBuffer)
	{
		stringByteBuffer = charset.encode(charBuffer);
		stringBytesLength = stringByteBuffer.limit();
		// An empty char buffer skips straight to the terminator, as in setString.
		state = stringBytesLength == 0 ? State.READ_TERMINATOR : State.READ_STRING;
	}

	enum State
	{
		READ_STRING,
		READ_TERMINATOR,
		READ_END
	}

	public byte[] getTerminatorBytes()
	{
		return terminatorBytes;
	}

	public int getTerminatorLength()
	{
		return terminatorBytesLength;
	}

	private byte[] terminatorBytes()
	{
		ByteBuffer dummy = charset.encode("\0");
		byte[] result = new byte[dummy.limit()];
		dummy.get(result);
		return result;
	}

	public void setCharset(Charset charset)
	{
		this.charset = charset;
		//Find out how to represent a zero byte in the given charset
		this.terminatorBytes = terminatorBytes();
		this.terminatorBytesLength = terminatorBytes.length;
	}

	public ByteBuffer encode(ByteBuffer out, String str) throws CharacterCodingException
	{
		return charset.encode(CharBuffer.wrap(str + "\0"));
	}

	public CharBuffer decode(ByteBuffer in)
	{
		// Charset.decode replaces malformed input instead of throwing, unlike the converters built
		// on CharsetDecoder.
		return charset.decode(in);
	}
}
