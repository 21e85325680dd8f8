package com.daltafen.dip.jvpms.runtime.base;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Base class for various VPMS exceptions.
 */
public class VpmsException extends Exception {
    /**
     * Serial UID for serializable objects.
     */
    private static final long serialVersionUID = 7063748657646885702L;

    /**
     * Throwable saved for chained exceptions.
     */
    private Throwable rootCause;

    /**
     * Default constructor.
     */
    public VpmsException() {
        super();
        // do nothing else
    }

    /**
     * Constructor. Creates exceptions with a given error message.
     * 
     * @param message
     *            the error message.
     */
    public VpmsException(String message) {
        super(message);
        // do nothing else
    }

    /**
     * Exception with a root cause.
     * 
     * @param message
     *            message to identify where in prog flow the exception occurred
     * @param rootCause
     *            root cause of exception
     */
    public VpmsException(String message, Throwable rootCause) {
        // The cause's message is appended to the text, so getMessage carries both; a null cause
        // throws NullPointerException here.
        super(message + " " + rootCause.getLocalizedMessage());
        this.rootCause = rootCause;
    }

    /**
     * Exception with just root cause.
     * 
     * @param rootCause
     *            root cause of exception
     */
    public VpmsException(Throwable rootCause) {
        // A null cause throws NullPointerException here.
        super(rootCause.getLocalizedMessage());
        this.rootCause = rootCause;
    }

    /**
     * Returns the saved root cause throwable.
     * 
     * @return root cause throwable.
     */
    public Throwable getRootCause() {
        return rootCause;
    }

    /** Used to identify start of chained exception message list */
    private static final String MESSAGE_SEPARATOR = "ROOT CAUSE = ";

    /**
     * Overridden method to chain the stack trace.
     */
    public void printStackTrace() {
        // The stream version below prints the cause after the separator, because it is held in a
        // field of its own and is not passed to the superclass chain.
        printStackTrace(System.err);
    }

    /**
     * Overridden method to chain the stack trace.
     * 
     * @param printStream
     *            Stream to send top level and root cause exceptions and stack
     *            traces to.
     */
    public void printStackTrace(PrintStream printStream) {
        super.printStackTrace(printStream);
        if (rootCause != null) {
            printStream.println(MESSAGE_SEPARATOR);
            rootCause.printStackTrace(printStream);
        }
    }

    /**
     * Overridden method to chain the stack trace.
     * 
     * @param printWriter
     *            Writer to send top level and root cause exceptions and stack
     *            traces to.
     */
    public void printStackTrace(PrintWriter printWriter) {
        super.printStackTrace(printWriter);
        if (rootCause != null) {
            printWriter.println(MESSAGE_SEPARATOR);
            rootCause.printStackTrace(printWriter);
        }
    }

}
