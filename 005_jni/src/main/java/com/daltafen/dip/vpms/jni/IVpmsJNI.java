package com.daltafen.dip.vpms.jni;

/**
 * Java view of a native VPMS session; the native methods read arguments from and write results
 * into the buffers returned by the getters.
 */
public interface IVpmsJNI {
	// Native buffers used as arguments in the native methods, accessible
	// through the getters defined below.
	public NativeBuffer getParameter1();

	public NativeBuffer getParameter2();

	public NativeBuffer getResult();

	public NativeBuffer getField();

	public NativeBuffer getMessage();

	public void associate(int arg0);

	public int available();

	public int choice();

	public int clonesession();

	public int close();

	public int commitsession(int arg0);

	public int compute();
	
	/**
	 * Precomputation call for VPMs
	 */
	public int precompute();

	public int computeUsingDefaults();

	/**
	 * Unlike compute(), takes and returns its data as strings rather than through the native
	 * buffers.
	 */
	public String compute(String arg0);

	public String computeUsingDefaults(String arg0);

	public int loadsession();

	public int loadsession(String arg0);

	public int moremessage();

	public int reset();

	public int resetVar();

	/**
	 * Byte-array variants exchange raw session state with the native side; the Size methods report
	 * the bytes storesession needs.
	 */
	public int restoresession(byte[] arg0);

	public int setVar();

	public boolean setVar(String arg0, String arg1);

	public int storesession(byte[] arg0);

	public int storesessionx(int arg0, byte[] arg1);

	public int storesessionSize();

	public int storesessionxSize(int arg0);
	
	public int unloadruntime();

	public int unloadruntime(String arg0);

	public int unloadall();

	public int getVpmsSessionID();

	public String getRuntimeName();

	public String getVpmName();
	
	/**
	 * Releases the native resources held by this instance.
	 */
	public void dispose();
}
