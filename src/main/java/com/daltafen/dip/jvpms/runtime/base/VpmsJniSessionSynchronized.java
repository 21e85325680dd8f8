/*
 * Forwards every session call to a wrapped session while holding this wrapper's monitor, so calls
 * through one wrapper never overlap. getChoice also takes the single permit of a semaphore shared
 * by all instances, so at most one full choice iteration runs at a time across every wrapped
 * session.
 */
package com.daltafen.dip.jvpms.runtime.base;

import java.util.concurrent.Semaphore;

/**
 * A wrapper that synchronizes access to a VpmsJniSession.
 */
public class VpmsJniSessionSynchronized implements IVpmsSession {

	/**
	 * Static with one permit: the limit holds across all wrappers, not per session.
	 */
	static final Semaphore mutex = new Semaphore(1);
	
	private static final long serialVersionUID = 1L;

	IVpmsBaseSession session;

	public VpmsJniSessionSynchronized(IVpmsBaseSession session) {
		this.session = session;
	}

	public synchronized boolean available(String context, String fieldname) {
		return session.available(context, fieldname);
	}

	public synchronized boolean clearAllRuntimeCaches() {
		return session.clearAllRuntimeCaches();
	}

	public synchronized boolean clearRuntimeCache(String pathname) {
		return session.clearRuntimeCache(pathname);
	}

	public synchronized IVpmsBaseSession cloneSession() {
		return session.cloneSession();
	}

	public synchronized void close() {
		session.close();
	}

	public synchronized VpmsComputeResult compute(String name) {
		return session.compute(name);
	}

	public synchronized VpmsComputeResult computeUsingDefaults(String name) {
		return session.computeUsingDefaults(name);
	}

	public synchronized int precompute(String name) {
		return session.precompute(name);
	}

	public synchronized String[] getAttributeNames() {
		return session.getAttributeNames();
	}

	public synchronized VpmsChoiceResult getChoice(String fieldName) {
		try {
			mutex.acquire();
		} catch (InterruptedException e) {
			// An interrupted wait is rethrown unchecked before the try, so no permit is released
			// that was never acquired.
			throw new RuntimeException("VP/MS Choice mutex acquire failed");
		}
		try {
			return session.getChoice(fieldName);
		} finally {
			mutex.release();
		}
	}

	public synchronized int choice(String name, VpmsChoiceResult result) {
		return session.choice(name, result);
	}

	public synchronized String getFilename() {
		return session.getFilename();
	}

	public synchronized String[] getMoreMessages() {
		return session.getMoreMessages();
	}

	public synchronized String[] getPropertyNames() {
		return session.getPropertyNames();
	}

	public synchronized byte[] getState() {
		return session.getState();
	}

	public synchronized String getVpmsSessionID() {
		return session.getVpmsSessionID();
	}

	public synchronized void load(String pathname)
			throws VpmsLoadFailedException {
		session.load(pathname);
	}

	public synchronized void reset() {
		session.reset();
	}

	public synchronized boolean setAttribute(String name, String value) {
		return session.setAttribute(name, value);
	}

	public synchronized int setState(byte[] buffer) {
		return session.setState(buffer);
	}

}
