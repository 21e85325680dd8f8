/*
 * Sends fixed-size datagrams to one host and port, then waits for a short reply and resends once
 * if none comes. open must run first: it creates the socket and stores the target, and the host
 * name is resolved only when send first needs it. Each packet is 1024 bytes, a 2-byte header
 * followed by the payload.
 */
package com.daltafen.dip.jvpms.remote;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Provides simple UDP client connectivity, resending a packet once if no acknowledgement arrives.
 * 
 *
 */
class UdpClient {
	
	DatagramSocket socket;
	private String addr;
	private int port;
	private InetAddress inetAddress;
	
	UdpClient() {		
	}
	
	void open(String addr, int port) throws IOException {
		this.socket = new DatagramSocket();
		this.addr = addr;
		this.port = port;
	}
	
	/**
	 * Resolves the host name once and caches the result; an unknown host surfaces as a
	 * RuntimeException wrapping the UnknownHostException.
	 */
	InetAddress getInetAddress() {
		if (inetAddress == null) {
			try {
				inetAddress = InetAddress.getByName(addr);
			} catch (UnknownHostException e) {
				throw new RuntimeException(e);
			}
		}
		return inetAddress;
	}
	
	void close() throws IOException {
		socket.close();
	}
	
	private byte[] header = new byte[UdpConstants.HEADER_LENGTH];
	
	void send(byte[] bytes) throws IOException {
		byte[] packet = new byte[UdpConstants.PACKET_LENGTH];
		System.arraycopy(header, 0, packet, 0, header.length);
		// A payload longer than 1022 bytes does not fit after the header and makes arraycopy
		// throw; a shorter one leaves zeros in the rest of the packet.
		System.arraycopy(bytes, 0, packet, header.length, bytes.length);
		DatagramPacket sendPacket = new DatagramPacket(packet, packet.length, getInetAddress(), port);
		socket.send(sendPacket);
		byte[] ack = new byte[UdpConstants.HEADER_LENGTH];
		DatagramPacket ackPaket = new DatagramPacket(ack, ack.length);
		socket.setSoTimeout(100);
		boolean get = false;
		try {
			socket.receive(ackPaket);
			get = true;
		} catch (SocketTimeoutException e) {
			System.out.println("Retry");
		}
		if (!get) {
			sendPacket = new DatagramPacket(packet, packet.length, getInetAddress(), port);
			socket.send(sendPacket);
			ackPaket = new DatagramPacket(ack, ack.length);
			socket.setSoTimeout(100);
			// This second wait is not caught, so if no reply arrives after the resend, send ends
			// with SocketTimeoutException.
			socket.receive(ackPaket);
		}
	}
	
	byte[] receive() throws IOException {
		return null;
	}
}
