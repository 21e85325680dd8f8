/*
 * Declares the calls of a session dispatcher that passes text through ByteBuffer arguments rather
 * than byte arrays; each session operation names its session by an int ID and returns an int.
 */
package com.daltafen.dip.jvpms.runtime.base;

import java.nio.ByteBuffer;

interface IDirectVpmsSessionDispatcher {

	int getJniVersion();

	int getWideCharSize();

	int available(int vpmsSessionID, ByteBuffer inputBuffer,
			ByteBuffer errorBuffer, ByteBuffer resultBuffer,
			ByteBuffer nullBuffer);

	int choice(int vpmsSessionID, ByteBuffer inputBuffer,
			ByteBuffer errorBuffer, ByteBuffer resultBuffer,
			ByteBuffer nullBuffer, ByteBuffer nullBuffer2);

	int cloneSession(int vpmsSessionID);

	void closeSession(int vpmsSessionID);

	int compute(int vpmsSessionID, ByteBuffer attribBuffer,
			ByteBuffer valueBuffer, ByteBuffer contextBuffer,
			ByteBuffer errorBuffer);

	int moreMessage(int vpmsSessionID, ByteBuffer nullBuffer,
			ByteBuffer outputBuffer);

	int loadSession(ByteBuffer modelName);

	int clearRuntimeCache(ByteBuffer modelName);

	/**
	 * Unlike the other session calls, restoreSession and storeSession take plain byte arrays.
	 */
	int restoreSession(int vpmsSessionID, byte[] stateBuffer);

	int reset(int vpmsSessionID);

	int setVar(int vpmsSessionID, ByteBuffer attribBuffer,
			ByteBuffer valueBuffer);

	int sizeOfStoreSessionBuffer(int vpmsSessionID);

	int storeSession(int vpmsSessionID, byte[] buffer);

	int setLibraryName(ByteBuffer filename);

	int clearRuntimeCaches();

}
