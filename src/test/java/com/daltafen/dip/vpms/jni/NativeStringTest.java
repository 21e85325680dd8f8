package com.daltafen.dip.vpms.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.junit.Test;

public class NativeStringTest {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final Charset UTF_16LE = Charset.forName("UTF-16LE");

	/**
	 * Encodes text into a buffer that still holds older bytes, and returns what was written.
	 */
	private static byte[] encode(Charset charset, String old, String text) {
		// The wrapped buffer already holds the old bytes and is too small for the text. What
		// counts is the returned buffer up to its position, where the written bytes start at index
		// 0.
		ByteBuffer out = new StringConverterImpl(charset).encode(ByteBuffer.wrap(old.getBytes(UTF_8)), text);
		return Arrays.copyOf(out.array(), out.position());
	}

	@Test
	public void encodingGrowsWithoutTheBufferOlderBytes() {
		// The two bytes of the last character do not fit into the one byte left.
		assertArrayEquals("abc\u00fc\0".getBytes(UTF_8), encode(UTF_8, "XXXX", "abc\u00fc"));
		// One byte is left for the two bytes of the terminator.
		assertArrayEquals("ab\0".getBytes(UTF_16LE), encode(UTF_16LE, "XXXXX", "ab"));
	}

	@Test
	public void emptyCharBufferStillDeliversItsTerminator() throws Exception {
		StringReadableByteChannel channel = new StringReadableByteChannel(UTF_8);
		channel.setCharBuffer(CharBuffer.wrap(""));
		ByteBuffer target = ByteBuffer.allocate(4);
		// Empty text still reads one byte, the UTF-8 terminator. Once it is delivered, a read
		// gives 0, not -1.
		assertEquals(1, channel.read(target));
		assertEquals(0, channel.read(target));
	}
}
