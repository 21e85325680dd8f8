package com.daltafen.dip.jvpms.runtime.base;

import com.daltafen.dip.vpms.jni.VpmsJNI;

public class VpmsRuntime {

	public static final String SET_DEBUG_KEY = "$DEBUG";
	public static final String SET_TRACE_KEY = "$TRACE";
	
	
	/**
	 * Public and mutable; all static helpers below go through whichever factory is set here.
	 */
	public static IVpmsBaseSessionFactory sessionFactory = new VpmsJniSessionFactory();
	
	private VpmsRuntime() {
	}
	
	
	/**
	 * Create an IvpmsSession from the given vpmFileName.
	 * 
	 * @param vpmFileName
	 *            The file name with path. e.g. //data/TEST.VPM or //data/TEST.X
	 * @return A session object for the specified file.
	 * @throws VpmsLoadFailedException
	 *             if the load fails.
	 */
	public static IVpmsSession createSession(String vpmFileName)
			throws VpmsLoadFailedException {
		return (IVpmsSession) sessionFactory.create(vpmFileName);
	}
	
	/**
	 * Create a VpmsBaseSession from the given vpmsFileName.
	 * @param vpmFileName
	 *            The file name with path. e.g. //data/TEST.VPM or //data/TEST.X
	 * @return A session object for the specified file.
	 * @throws VpmsLoadFailedException
	 *             if the load fails.
	 */
	public static IVpmsBaseSession createBaseSession(String vpmFileName)
			throws VpmsLoadFailedException {
		return sessionFactory.create(vpmFileName);
	}
	
	/**
	 * Clears cached data from the specified path
	 * 
	 * @param name
	 * @return true on success
	 */
	public static boolean clearCache(String name) {
		return sessionFactory.unload(name);
	}
	
	/**
	 * Clears all cached data
	 * 
	 * @return true on success
	 */
	public static boolean clearCache() {
		return sessionFactory.unloadAll();
	}
	
	/**
	 * Set the name of the INI file used by the runtime.
	 * 
	 * @param inifile
	 *            Name of INI file
	 * @return false=failed
	 */
	public static boolean setIniFile(String inifile) {
		// "$ININAME" is passed to setOption as an option name that already carries its prefix.
		return setOption("$ININAME", inifile);
	}
	
	/**
	 * Set a vp/ms option
	 * 
	 * @param option
	 *            The name of the option
	 * @param value
	 *            The value for the option.
	 * @return true on success, false otherwise
	 */
	public static synchronized boolean setOption(String option,
			String value) {
		// Null input returns false; otherwise true is returned even if the runtime rejects the
		// attribute, because that result is ignored.
		if(option == null || value == null) {
			return false;
		}
		sessionFactory.setAttribute(getOptionString(option), value);
		return true;
	}
	
	/**
	 * Sets the debug level of the VP/MS runtime.
	 * 
	 * @param debug
	 *            is the string as used in $DEBUG
	 * @return true if successful, false otherwise
	 */
	public static boolean setDebug(String debug) {
		return setOption(SET_DEBUG_KEY, debug);
	}
	
	
	/**
	 * Sets the trace level of the VP/MS runtime.
	 * 
	 * @param trace
	 *            is the string as used in $TRACE
	 * @return true if successful, false otherwise
	 */
	public static boolean setTrace(String trace) {
		return setOption(SET_TRACE_KEY, trace);
	}
	
	
	/**
	 * Sets the $SMALLNAMES option to facilitate Dbase like naming conventions.
	 * 
	 * @param convert true to facilitate Dbase naming conventions, false otherwise
	 * @return true if successful, false otherwise
	 */
	public static boolean setConvertDbaseFileNames(boolean convert) {
		return setOption("$SMALLNAMES", convert ? "1" : "0");
	}
	
	
	/**
	 * Adds the "$" prefix only if missing: "DEBUG" and "$DEBUG" both give "$DEBUG".
	 */
	private static String getOptionString(String optionName) {
		return optionName.startsWith("$") ? optionName : "$"+optionName;
	}

	/**
	 * Get a vp/ms option value
	 * 
	 * @param optionName
	 * @return option value
	 */
	public static String getOption(String optionName) {
		return sessionFactory.compute(getOptionString(optionName)).getResult();
	}
	
	/**
	 * Get vp/ms version info
	 * 
	 * @return version info
	 */
	public static String getVersion() {
		// toString of the result is the version text itself, or "ReturnCode: ... Message: ..." if
		// the compute failed.
		return sessionFactory.compute("$VERSION").toString();
	}
	
	
	/**
	 * @return the JNI version
	 */
	public static String getJniVersion() {
		return VpmsJNI.getJniVersionString();
	}	
	
	/**
	 * 
	 * @return a new VP/MS JNI session
	 */
	public static IVpmsBaseSession getGlobalSession() {
		return new VpmsJniSession();
	}
}
