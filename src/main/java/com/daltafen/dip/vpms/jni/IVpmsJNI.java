/*
 * Declares the operations of a wrapper around a native runtime session. Five getters expose the
 * NativeBuffer objects that carry arguments, result, field and message, and most of the remaining
 * calls return an int. An Interceptor can wrap one instance in another through this same
 * interface.
 */
package com.daltafen.dip.vpms.jni;

public interface IVpmsJNI {
	// Native buffers used as arguments in the native methods, accessible
	// through the getters defined below.
	public NativeBuffer getParameter1();

	public NativeBuffer getParameter2();

	public NativeBuffer getResult();

	public NativeBuffer getField();

	public NativeBuffer getMessage();

	public void associate(int sessionId);

	public int available();

	public int choice();

	public int clonesession();

	public int close();

	public int commitsession(int newId);

	public int compute();
	
	/**
	 * Precomputation call for VPMs
	 */
	public int precompute();

	public int computeUsingDefaults();

	public String compute(String name);

	public String computeUsingDefaults(String name);

	public int loadsession();

	public int loadsession(String name);

	public int moremessage();

	public int reset();

	public int resetVar();

	public int restoresession(byte[] bytes);

	public int setVar();

	/**
	 * Unlike the no-argument setVar, this overload takes the name and value directly and reports a
	 * boolean.
	 */
	public boolean setVar(String name, String value);

	public int storesession(byte[] b);

	public int storesessionx(int mode, byte[] b);

	public int storesessionSize();

	public int storesessionxSize(int mode);
	
	public int unloadruntime();

	public int unloadruntime(String name);

	public int unloadall();

	public int getVpmsSessionID();

	public String getRuntimeName();

	public String getVpmName();
	
	public void dispose();
}
