/*
 * Lets callers borrow byte buffers by capacity and return them for reuse.
 */
package com.daltafen.dip.vpms.jni;

import java.nio.ByteBuffer;

interface IDirectByteBufferPool
{
	public ByteBuffer take(int capacity);
	public void put(ByteBuffer buffer);
}
