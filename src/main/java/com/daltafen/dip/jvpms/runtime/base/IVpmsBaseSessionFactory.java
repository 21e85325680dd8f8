package com.daltafen.dip.jvpms.runtime.base;

import java.io.Serializable;

/**
 * Defines the methods common to both the
 * {@link IVpmsSessionFactory} and {@link IVpmsTcpSessionFactory} interfaces.
 * 
 *
 */
public interface IVpmsBaseSessionFactory extends Serializable {
	
	/**
	 * Creates a session from the indicated VPM.
	 * 
	 * @return The new session.
	 * @throws VpmsLoadFailedException If the indicated VPM is invalid or does not exist.
	 */
	IVpmsBaseSession create(String vpmName) throws VpmsLoadFailedException;
	
	/**
	 * Creates a session from an unspecified VPM.
	 * 
	 * @return The new session.
	 */
	IVpmsBaseSession create();
	
	/**
	 * Returns the version of the run-time (executable) code.
	 * 
	 * @return The version of the run-time (executable) code.
	 */
	String getRuntimeVersion();
	
	/**
	 * Sets the value for an attribute that is to be used by all new sessions created
	 * after the attribute is set.
	 * 
	 * @param attriName The name of the attribute to be set.
	 * @param attriValue The value to use for the attribute.
	 */
	void setAttribute(String attriName, String attriValue);
	
	/**
	 * Loads the default VPM and computes the specified variable.
	 * @param attriName The name of the field to compute.
	 * @return A VpmsComputeResult object containing the computed value.
	 */
	VpmsComputeResult compute(String attriName);
	
	/**
	 * Unloads the indicated VPM.
	 * @param vpmFileName The path and file name of the VPM to unload. This is usually equal to the filename
	 * 		loaded from.
	 * @return true if and only if the VPM was loaded in to this session factory and was unloaded.
	 */
	boolean unload(String vpmFileName);
	
	/**
	 * Unloads the default VPM and all included VPMs. After this call, 
	 * all VPMs are unloaded.
	 * 
	 * @return true if and only if all VPMs were unloaded.
	 */
	boolean unloadAll();

}
