package com.daltafen.dip.jvpms.runtime.base;

import java.io.Serializable;

/**
 * This interface defines the methods that are common between the 
 * {@link IVpmsSession} and {@link IVpmsTcpSession} interfaces.
 * 
 *
 */
public interface IVpmsBaseSession extends Serializable {
	
	/**
	 * Determines if the indicated attribute field is "available" or not (without actually setting/computing the field).
	 * 
	 * @param attriname The name of the field to check for availability.
	 * @param value The value being calculated for. This can be used to check for available as it would be used to compute a different value.
	 * @return true if and only if the indicated field is available using the indicted value.
	 */
	boolean available(String attriname, String value);
	
	/**
	 * Closes this session and clears all the run-time caches. 
	 */
	void close();
	
	/**
	 * Computes the value for an attribute field and returns that value.
	 * 
	 * @param attribname The name of the field to compute.
	 * @return The computed value, along with indications of errors if any.
	 */
	VpmsComputeResult compute(String attribname);
	
	/**
	 * Computes the value for an attribute field, setting missing fields to their default values.
	 * 
	 * @param attribname The name of the field to compute.
	 * @return The computed value, along with indications of errors if any.
	 */
	VpmsComputeResult computeUsingDefaults(String attribname);
	
	/**
	 * Pre-computes (triggers) the computing of the indicated field.
	 * 
	 * @param attribname The name of the field to compute.
	 * @return <0 on error, >=0 on success.
	 */
	int precompute(String attribname);
	
	/**
	 * Returns the list of known attribute names.
	 * 
	 * @return The list of known attribute names.
	 */
	String[] getAttributeNames();
	
	/**
	 * The value of the indicated field is a reference field (&amp;...).  
	 * Returns a list of possible values of that field.
	 * 
	 * @param attribname The name of a reference field (&amp;...)
	 * @return A list of possible choices for that field.
	 */
	VpmsChoiceResult getChoice(String attribname);

	/**
	 * Gets possible values or descriptions of possible values.
	 * 
	 * @param attribname
	 *            The name of the field for which information is being asked.
	 * @param resultSet
	 *            The result set in which the choices should be returned.
	 * @return 0 on success, negative indicating failure, and positive if the base is not complete.
	 */
	int choice(String attribname, VpmsChoiceResult resultSet);

	/**
	 * Returns the name of the file from which the VPM associated with this session was loaded.
	 * 
	 * @return The name of the .vpm file associated with this session.
	 */
	String getFilename();
	
	/**
	 * Retrieves any more messages about the last attribute field computed (reported via a warning property).
	 * 
	 * @return An array of more messages.
	 */
	String[] getMoreMessages();
	
	/**
	 * Returns an array of property names for the VPM loaded by this session.
	 * 
	 * @return An array of property names for the VPM loaded by this session.
	 */
	String[] getPropertyNames();
	
	/**
	 * Returns this session's state as a byte array.
	 * 
	 * @return This session's state as a byte array.
	 */
	byte[] getState();
	
	/**
	 * Returns the VPMS session ID associated with this session.
	 * 
	 * @return The VPMS session ID associated with this session.
	 */
	String getVpmsSessionID();
	
	/**
	 * Loads the indicated VPM.
	 * 
	 * @param pathname The path and name of the file which contains the VPM.
	 * @throws VpmsLoadFailedException If there is a problem loading the VPM.
	 */
	void load(String pathname) throws VpmsLoadFailedException;

	/**
	 * Resets the indicated session. All previous data change prior to the last
	 * compute will be retained.
	 * 
	 */
	void reset();

	/**
	 * Sets the value of the indicated attribute field.
	 * 
	 * @param attriName The name of the field to set.
	 * @param attriValue The value to use.
	 * @return true if and only if the field was a valid VPMS attribute field.
	 */
	boolean setAttribute(String attriName, String attriValue);

	/**
	 * Sets the state of a session using the indicated state. 
	 * Any VPMS session associated with this session factory should have been unloaded before
	 * invoking this method.
	 * 
	 * @param state The state to load the session from.
	 * @return 0 on success, negative indicating failure.
	 */
	int setState(byte[] state);
	
	/**
	 * Clones this session.
	 * 
	 * @return A clone of this session.
	 */
	IVpmsBaseSession cloneSession();

	/**
	 * Clears all of the caches associated with this session.
	 * 
	 * @return true if the caches were cleared.
	 */
	boolean clearAllRuntimeCaches();

	/**
	 * Clears the caches associated with the indicated VPM.
	 * 
	 * @param vpmName The name of the VPM the caches should be cleared for.
	 * @return true if the caches were cleared.
	 */
	boolean clearRuntimeCache(String vpmName);

}
