package com.daltafen.dip.jvpms.remote;

/**
 * Hex dump of binary payloads for request and response traces.
 */
public class ByteDumper {

    public static String printBytes(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            // Masking keeps negative bytes at two digits, e.g. -1 prints FF; an empty array gives
            // "".
            result.append(String.format("%02X ", b & 0xFF));
        }
        return result.toString().trim();
    }
}
