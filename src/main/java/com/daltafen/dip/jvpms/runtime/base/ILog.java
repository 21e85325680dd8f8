package com.daltafen.dip.jvpms.runtime.base;

/**
 * A logger handed out by an {@link ILogFactory}, with one pair of methods for each level.
 */
public interface ILog {

	void debug(Object message);

	void debug(Object message, Throwable throwable);

	void info(Object message);

	void info(Object message, Throwable throwable);

	void warn(Object message);

	void warn(Object message, Throwable throwable);

	void error(Object message);

	void error(Object message, Throwable throwable);

	void fatal(Object message);

	void fatal(Object message, Throwable throwable);

	/**
	 * Callers may test these before building a costly message; there is no such check for fatal.
	 */
	boolean isDebugEnabled();

	boolean isInfoEnabled();

	boolean isWarnEnabled();

	boolean isErrorEnabled();

}
