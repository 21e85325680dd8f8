/*
 * Holds one shared string constant for any code that implements this interface.
 */
package com.daltafen.dip.jvpms.remote;

public interface JsonConstants {
    String PRECOMPUTE_SEND = "precompute-send";
}
