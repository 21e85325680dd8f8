package com.daltafen.dip.jvpms.runtime.base;

/**
 * The interface for an implementation for providing loggers to the
 * <code>VpmsRuntime</code> and <code>VpmsContext</code> classes.
 * 
 */
public interface ILogFactory {
	
	/**
	 * Initializes the factory with the given parameter. 
	 *
	 */
	void init(String property);

	/**
	 * Returns a logger to use for the indicated class name.
	 * 
	 * @param name The name of the class being logged for. This is typically the name of a Java class.
	 * @return A logger for the indicated class.
	 */
	ILog get(String name);
	
}
