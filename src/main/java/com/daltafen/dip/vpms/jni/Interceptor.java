package com.daltafen.dip.vpms.jni;

/**
 * An Interceptor creates a new IVpmsJNI <code>create(IVpmsJNI)</code>.
 * This interceptor can then intercept the VPMS calls on the
 * <code>IVpmsJNI</code> instance.
 */
public interface Interceptor
{
	/**
	 * Wraps the given instance and returns the wrapper that will receive the calls.
	 */
	public IVpmsJNI create(IVpmsJNI jni);
}
