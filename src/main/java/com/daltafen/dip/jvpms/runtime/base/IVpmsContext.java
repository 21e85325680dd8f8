package com.daltafen.dip.jvpms.runtime.base;

/**
 * Provides methods to set data to be used by the run-time
 * (e.g., the VPM to load and the runtime session to use).
 * 
 * 
 */
public interface IVpmsContext {
	
	/**
	 * Gets the VPMS Runtime session for this class.
	 * 
	 * @return the VPMS Runtime session.
	 */
	IVpmsBaseSession getSession();
	
	/**
	 * Sets the VPMS Runtime session for this class.
	 * 
	 * @param vpmsSession the VPMS Runtime session.
	 */
	void setSession(IVpmsBaseSession vpmsSession);
	
	/**
	 * Returns the VPMS Runtime session factory that provided the session used by this code.
	 * 
	 * @return The VPMS session factory that provided the session used by this code.
	 */
	IVpmsBaseSessionFactory getFactory();
	
	/**
	 * Returns the full path name for the passed in VPM file name.
	 *  
	 * @param vpmfilename The VPM file name to get the full path name for.
	 * @return the full path name for the passed in VPM file name.
	 */
	String vpmName(String vpmfilename);
	


}
