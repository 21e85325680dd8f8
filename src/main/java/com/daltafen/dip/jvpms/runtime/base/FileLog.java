package com.daltafen.dip.jvpms.runtime.base;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * 
 * A logger implementation that writes log messages to a file.
 * 
 * The file to write to is set via {@link #init(String)}. If it is not set, then the log is written
 * to the file <code>/jvpms.log</code>.
 *
 */
public class FileLog implements ILog, ILogFactory {
	
	public static final String DEFAULT_LOG_FILE = "/jvpms.log";
	private String fileName = DEFAULT_LOG_FILE;
	private PrintWriter out;

	/**
	 * Opens the file lazily on first write; if it cannot be opened the error is printed and null
	 * is returned, and the message is dropped.
	 */
	private PrintWriter getOut() {
		if (out == null) {
			try {
				out = new PrintWriter(new FileOutputStream(fileName));
			} catch (FileNotFoundException e) {
				System.err.println(e.getMessage());
			}
		}
		return out;
	}
	
	/**
	 * Writes message and throwable as two separate lines through toString, not a stack trace.
	 */
	private synchronized void write(Object message, Throwable throwable) {
		write(message);
		write(throwable);
	}
	
	/**
	 * Synchronized so concurrent messages are not interleaved, and init does not close the writer
	 * while it is in use.
	 */
	private synchronized void write(Object message) {
		PrintWriter out = getOut();
		if (out != null) {
			out.println(message);
			out.flush();
		}
	}
	
	@Override
	public void debug(Object message, Throwable throwable) {
		write(message, throwable);
	}

	@Override
	public void debug(Object message) {
		write(message);
	}

	@Override
	public void error(Object message, Throwable throwable) {
		write(message, throwable);
	}

	@Override
	public void error(Object message) {
		write(message);
	}

	@Override
	public void fatal(Object message, Throwable throwable) {
		write(message, throwable);
	}

	@Override
	public void fatal(Object message) {
		write(message);
	}

	@Override
	public void info(Object message, Throwable throwable) {
		write(message, throwable);
	}

	@Override
	public void info(Object message) {
		write(message);
	}

	/**
	 * Every level is always enabled and written without a level marker.
	 */
	@Override
	public boolean isDebugEnabled() {
		return true;
	}

	@Override
	public boolean isErrorEnabled() {
		return true;
	}

	@Override
	public boolean isInfoEnabled() {
		return true;
	}

	@Override
	public boolean isWarnEnabled() {
		return true;
	}

	@Override
	public void warn(Object message, Throwable throwable) {
		write(message, throwable);
	}

	@Override
	public void warn(Object message) {
		write(message);
	}

	/**
	 * One instance serves every name, so all classes share a single file.
	 */
	@Override
	public ILog get(String name) {
		return this;
	}

	/**
	 * A null name keeps the current file. Otherwise the open writer is closed so the next write
	 * reopens under the new name.
	 */
	@Override
	public synchronized void init(String name) {
		if (name == null) {
			return;
		}
		if (out != null) {
			out.close();
			out = null;
		}
		fileName = name;
	}

}
