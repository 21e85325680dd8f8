/*
 * Pools direct byte buffers in power-of-two size classes starting at 256 bytes, holding them
 * through soft references so the garbage collector can reclaim idle ones. take rounds a request up
 * to its size class, then reuses a live pooled buffer of that class or allocates a new direct one.
 * put files a returned buffer under a key derived from its capacity. Both public methods lock the
 * pool instance.
 */
package com.daltafen.dip.vpms.jni;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class DirectByteBufferPool implements IDirectByteBufferPool
{
	
	private final static int MIN_BUFFER_CAPACITY = 256;
	
	/**
	 * Entries may come back cleared, because the collector can drop buffers that only this map
	 * still refers to.
	 */
	private Map<Integer,List<SoftReference<ByteBuffer>>> pool = new HashMap<Integer,List<SoftReference<ByteBuffer>>>();
	
	public synchronized ByteBuffer take(int capacity)
	{
		// A request of 300 becomes 512, and a request of 0 or less still gets 256.
		int size = getSize(capacity);
		ByteBuffer buffer = getFromPool(size);
		return (buffer != null) ? buffer : allocateDirect(size);
	}

	public synchronized void put(ByteBuffer buffer)
	{
		int capacity = buffer.capacity();
		int key = getSize(capacity);
		// A capacity that is not itself a size class is filed one class down: 300 rounds to 512
		// and is stored under 256, so take(256) can hand it out.
		key = key == capacity ? key : key >> 1;
		putBuffer(buffer, key);
	}
	
	private ByteBuffer allocateDirect(int capacity)
	{
		return ByteBuffer.allocateDirect(capacity);
	}
	
	private void putBuffer(ByteBuffer buffer, int size)
	{
		synchronized(this)
		{
			Integer key = new Integer(size);
			List<SoftReference<ByteBuffer>> list = pool.get(key);
			if(list == null)
			{
				list = new LinkedList<SoftReference<ByteBuffer>>();
				pool.put(key, list);
			}
			
			//We do not add a duplicate
			if(!contains(list, buffer))
				list.add(new SoftReference<ByteBuffer>(buffer));
		}
	}
	
	/**
	 * Compares by identity, not by content, and a cleared reference never matches.
	 */
	private boolean contains(List<SoftReference<ByteBuffer>> list, ByteBuffer buffer)
	{
		for(SoftReference<ByteBuffer> softReference : list)
		{
			ByteBuffer b = softReference.get();
			if(b != null && b == buffer)
			{
				return true;
			}
		}
		return false;
	}
	
	private ByteBuffer getFromPool(int size)
	{
		ByteBuffer result = null;
		synchronized(this)
		{
			List<SoftReference<ByteBuffer>> list = pool.get(new Integer(size));
			while (result == null &&
					  list != null &&
					  list.size() > 0)
			{
				// Entries are taken from the front, and cleared references are dropped on the way
				// until a live buffer turns up or the list runs out.
				SoftReference<ByteBuffer> soft = list.remove(0);
				result = soft.get();
				// clear only resets position and limit, so the bytes from the previous use stay in
				// the buffer.
				if(result != null)
					result.clear();
			}
		}
		return result;
	}

	private int getSize(int capacity)
	{
			int size = MIN_BUFFER_CAPACITY;
			while(size < capacity)
				size <<= 1;
			
			return size;
	}
}
