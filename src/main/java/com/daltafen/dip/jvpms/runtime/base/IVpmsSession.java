package com.daltafen.dip.jvpms.runtime.base;

/**
 * Defines the public interface of the class used to interact with the VPMS run-time in non-TCP applications 
 * such as J2SE desktop applications or standalone WAR file built web applications.
 * 
 * For client-server and TCP/IP client-server configurations, one should use the {@link IVpmsTcpSession} interface.
 * 
 * 
 */
public interface IVpmsSession extends IVpmsBaseSession {
	
}
