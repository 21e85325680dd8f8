package com.daltafen.dip.jvpms.runtime.base;

/**
 * A run-time session factory to create non-remote sessions. For client-server configurations, see {@link IVpmsTcpSessionFactory}.
 * 
 * 
 */
public interface IVpmsSessionFactory extends IVpmsBaseSessionFactory {
	
	/**
	 * Creates a non-client/server (direct) session to work with the indicated VPM.
	 * 
	 * @param vpmName The name of the VPM to use.
	 * @return The session.
	 * @throws VpmsLoadFailedException If there is a problem loading the indicated VPM.
	 */
	IVpmsSession createSession(String vpmName) throws VpmsLoadFailedException;

}
