/*
 * Shared sizes: every datagram is PACKET_LENGTH bytes and starts with HEADER_LENGTH header bytes.
 */
package com.daltafen.dip.jvpms.remote;

public class UdpConstants {
	public static final int PACKET_LENGTH = 1024;
	public static final int HEADER_LENGTH = 2;
}
