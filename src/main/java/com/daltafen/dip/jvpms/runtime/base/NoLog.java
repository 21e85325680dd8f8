/*
 * Does nothing on each logging call and reports every level as disabled, so callers that check
 * isDebugEnabled and similar methods skip building their messages. As its own factory, it hands
 * back the same instance for any name.
 */
package com.daltafen.dip.jvpms.runtime.base;

/**
 * A silent logger: every message is dropped and every level is disabled. It is its own factory.
 */
public class NoLog implements ILog, ILogFactory {

	@Override
	public void debug(Object message, Throwable throwable) {
	}

	@Override
	public void debug(Object message) {
	}

	@Override
	public void error(Object message, Throwable throwable) {
	}

	@Override
	public void error(Object message) {
	}

	@Override
	public void fatal(Object message, Throwable throwable) {
	}

	@Override
	public void fatal(Object message) {
	}

	@Override
	public void info(Object message, Throwable throwable) {
	}

	@Override
	public void info(Object message) {
	}

	@Override
	public boolean isDebugEnabled() {
		return false;
	}

	@Override
	public boolean isErrorEnabled() {
		return false;
	}

	@Override
	public boolean isInfoEnabled() {
		return false;
	}

	@Override
	public boolean isWarnEnabled() {
		return false;
	}

	@Override
	public void warn(Object message, Throwable throwable) {
	}

	@Override
	public void warn(Object message) {
	}

	@Override
	public ILog get(String name) {
		return this;
	}

	@Override
	public void init(String name) {
	}

}
