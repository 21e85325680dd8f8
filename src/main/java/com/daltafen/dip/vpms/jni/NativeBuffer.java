package com.daltafen.dip.vpms.jni;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * NativeBuffers are used to pass string buffers to and from native VPMS calls.
 *
 * A NativeBuffer employ a StringConverter, which encode and decode Java Strings in a given character set.
 *
 * The StringConverter itself only defines the encoding and decoding, but the NativeBuffers equip Strings with a null terminator.
 * Both encoding and decoding is done in the NativeBuffer class.
 * <p/>
 * A NativeBuffer class contains a native string and can grow depending on the
 * content of the string. It is basically responsible for that the string matches the
 * runtime expectancies for the string length (trailing null-bytes etc).
 */
public class NativeBuffer
{
	/**
	 * Value written into the trailing test area; the native side overwriting it shows the buffer
	 * was too small.
	 */
	final static byte MARKER_BYTE = 0;

	private final IDirectByteBufferPool byteBufferPool;
	
	//For encoding and decoding 
	private final StringConverter stringConverter;
	
	private final int charSize;

	/**
	 * Replaced on every growth; the updater is told each time so native code sees the current
	 * buffer.
	 */
	ByteBuffer buffer;

	private final INativeBufferUpdate updater;
	private int capacityTestIndex;
	private final int markerLength;

	// *******************************************************************
	// **
	// * Public Interface *
	// **
	// *******************************************************************
	/**
	 * Writes the content into the channel. Will not write more then
	 * <code>numberOfBytes</code> to the channel.
	 * 
	 * @param writeChannel
	 *            the channel to write to
	 * @param numberOfBytes
	 *            the maximum number of bytes that the NativeBuffer should write.
	 * 
	 * @throws IOException
	 *             if an io-problem occurs
	 */
	public int get(WritableByteChannel writeChannel, int numberOfBytes) throws IOException
	{
		buffer.clear();
		buffer.limit(Math.min(buffer.capacity(), numberOfBytes));
		return writeChannel.write(buffer);
	}
	
	/**
	 * Scans in steps of charSize, so a terminator is only found on a character boundary; returns
	 * -1 if there is none.
	 */
	public int getIndexOfStringTerminator()
	{
		buffer.clear();
		int size = buffer.capacity();
		byte[] terminator = stringConverter.getTerminatorBytes();
		
		for(int i = 0; i < size; i+=charSize)
		{
			if(isStringTerminator(buffer,terminator,i))
			{
				buffer.clear();
				return i;
			}
		}
		buffer.clear();
		return -1;
	}
	
	public CharBuffer getCharBuffer(boolean includingTerminator)
	{
		CharBuffer result = null;
		
		if (buffer == null)
		{
			return null;
		}

		buffer.clear();
		int index = getIndexOfStringTerminator();
		if(index >= 0)
		{
			// Decoding stops at the terminator, or just after it when includingTerminator is set.
			buffer.limit(includingTerminator ? index + charSize : index);
			result = stringConverter.decode(buffer);
			buffer.clear();
		}
		return result;
	}

	public String getString()
	{
		CharBuffer charBuffer = getCharBuffer(false);
		// A missing buffer or missing terminator yields an empty string.
		return charBuffer == null ? "" : charBuffer.toString();
	}

	public byte[] getBytes()
	{
		return getBytes(false);
	}

	/**
	 * Without a terminator the index is -1, giving an empty array; with includeTerminator that
	 * becomes terminator length minus one.
	 */
	public byte[] getBytes(boolean includeTerminator)
	{
		int index = includeTerminator ? getIndexOfStringTerminator() + stringConverter.getTerminatorLength() : getIndexOfStringTerminator();
		return getBytes(index);
	}
	
	public byte[] getBytes(int index)
	{
		if (index < 1)
		{
			return new byte[0];
		}
		// Reads from position zero, which getIndexOfStringTerminator leaves in place via clear().
		byte[] result = new byte[index];
		this.buffer.get(result);
		return result;
	}

	/**
	 * Reads the content from the channel. Will not read more then
	 * <code>numberOfBytes</code> from the channel.
	 * 
	 * @param readChannel
	 *            the channel to read from
	 * @param numberOfBytes
	 *            the number of bytes that the NativeBuffer should read.
	 * 
	 * @throws IOException
	 *             if an io-problem occurs
	 */
	public int readFrom(ReadableByteChannel readChannel, int numberOfBytes) throws IOException
	{
		buffer.clear();

		// If the channel was empty..., just return null-byte
		if (numberOfBytes == 0)
		{
			// An empty input still leaves a zero byte at the start so the content reads as an
			// empty string.
			buffer.put(MARKER_BYTE);
			return 0;
		}

		ensureCapacity(numberOfBytes);
		buffer.limit(numberOfBytes);

		int bytesRead = 0;
		int rc = 0;
		do
		{
			rc = readChannel.read(buffer);
			bytesRead += rc;
		}
		while (bytesRead != numberOfBytes && rc > 0);
		
		// Returns -1 when the channel ended (or gave nothing) before numberOfBytes arrived.
		if(rc <= 0)
			return -1;

		return bytesRead;
	}

	public int readFrom(ByteBuffer readBuffer, int numberOfBytes)
			throws IOException
	{
		buffer.clear();

		// If the channel was empty..., just return null-byte
		if (numberOfBytes == 0)
		{
			buffer.put(MARKER_BYTE);
			return 0;
		}

		ensureCapacity(numberOfBytes);
		buffer.limit(numberOfBytes);

		for (int i = 0; i < numberOfBytes; i++)
			buffer.put(readBuffer.get());

		return numberOfBytes;
	}

	/**
	 * Sets the String represented by this NativeBuffer.
	 * 
	 * @param str
	 *            will be encoded using the give character set.
	 */
	public void setString(String str)
	{
		ByteBuffer byteBuffer = null;
		try
		{
			// The converter may return a different, larger buffer; its content is then copied into
			// this buffer after growing it.
			byteBuffer = stringConverter.encode(buffer, str);
			if(byteBuffer != buffer)
			{
				ensureCapacity(byteBuffer.capacity());
				byteBuffer.clear();
				buffer.clear();
				buffer.put(byteBuffer);
			}
		}
		catch (CharacterCodingException e)
		{
			throw new RuntimeException(e);
		}
	}

	// ******************************************************************
	// **
	// * (Private) Implementation. *
	// **
	// ******************************************************************

	NativeBuffer(IDirectByteBufferPool pool, int charCapacity, Charset charSet, int charSize,
			INativeBufferUpdate updater)
	{
		this.byteBufferPool = pool;

		this.charSize = charSize;
		this.stringConverter = new StringConverterImpl(charSet);
		this.updater = updater;
		// Test area size: one character at the widest encoding plus one terminator, e.g. UTF-8
		// gives 3 + 1 = 4 bytes.
		this.markerLength = (int) (charSet.newEncoder().maxBytesPerChar() + "\0".getBytes(charSet).length);

		initByteBuffer(charCapacity * charSize);
	}
	
	private boolean isStringTerminator(ByteBuffer byteBuffer, byte[] terminator, int index)
	{
		byte b;
		for(int i = 0; i < terminator.length; i++)
		{
			b = byteBuffer.get(index + i);
			if(b != terminator[i])
				return false;
		}
		return true;
	}
	
	// Grows the buffer when it is smaller than the requested byte capacity
	private void ensureCapacity(int byteCapacity)
	{
		if (buffer.capacity() < byteCapacity)
			initByteBuffer(byteCapacity);
	}

	private void initByteBuffer(int byteCapacity)
	{
		// Return the old buffer to the pool before taking a new one
		if(buffer != null)
			byteBufferPool.put(buffer);
		
		// The pool may return more than asked for, so the test area is placed relative to the
		// actual capacity.
		buffer = byteBufferPool.take(byteCapacity);
		capacityTestIndex = buffer.capacity() - markerLength;
		buffer.clear();
		prepareCapacityTest();
		// Runs last so the updater sees the fully prepared buffer.
		updater.update(buffer);
	}

	interface INativeBufferUpdate
	{
		public void update(ByteBuffer bb);
	}

	/**
	 * Checks whether the trailing marker area of the buffer has been written
	 * over, i.e. whether the buffer capacity is too small.
	 * 
	 * @return <code>true</code> if the buffer capacity must be increased,
	 *         otherwise <code>false</code>
	 */
	public boolean mustIncreaseCapacity()
	{
		buffer.clear();
		for (int i = capacityTestIndex, size = buffer.capacity(); i < size; i++)
		{
			if (buffer.get(i) != MARKER_BYTE)
			{
				return true;
			}
		}
		return false;
	}
	
	private void prepareCapacityTest()
	{
		buffer.clear();
		for (int i = capacityTestIndex, size = buffer.capacity(); i < size; i++)
		{
			buffer.put(i,MARKER_BYTE);
		}
	}

	boolean isBufferCapacityIncreased()
	{
		if (mustIncreaseCapacity())
		{
			// Doubles the capacity; the old content is not carried over, so the native call must
			// be repeated.
			initByteBuffer(buffer.capacity() << 1);
			return true;
		}
		return false;
	}

	public ByteBuffer getBuffer()
	{
		return this.buffer;
	}
	
	public String toString()
	{
		if(this.buffer == null)
		{
			return super.toString();
		}
		StringBuffer stringBuffer = new StringBuffer();
		ByteBuffer bb = this.buffer;
		int index = getIndexOfStringTerminator();
		for(int i = 0; i < index;i++)
		{
			byte b = bb.get(i);
			stringBuffer.append(Integer.toString(b & 0xFF,16).toUpperCase());
			stringBuffer.append(" ");
		}
		return super.toString() + "Index: " + index + " ["+ stringBuffer.toString()+"]";
	}
}
