package com.daltafen.dip.jvpms.runtime.base;

/**
 * The interface for a class used to handle the scenario where linking the native library has failed
 * (because the needed JNI library is not available on the system's library path).
 * 
 */
public interface IUnsatisfiedLinkErrorHandler {

    /**
     * Handles an UnsatisfiedLinkError by throwing the passed-in error, or throwing a substitute exception. 
     * 
     * @param e The UnsatisfiedLinkError that occurred.
     * @throws RuntimeException Either the passed-in exception, or a substitute exception.
     */
    void handleUnsatifiedLinkError(UnsatisfiedLinkError e) throws RuntimeException;
	
}
