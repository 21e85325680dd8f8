/*
 * Handles both sides of a small acknowledged datagram exchange over one socket. send writes a
 * 1024-byte packet to the address given to open and waits up to 100 ms for a 2-byte reply,
 * resending once if none comes. receive blocks until a packet arrives and answers its sender with
 * a 2-byte reply. open must be called before either method, and close drops the socket.
 */
package com.daltafen.dip.jvpms.remote;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class UdpEndpoint {
	
	DatagramSocket socket;
	private byte[] header = new byte[UdpConstants.HEADER_LENGTH];
	private InetAddress remoteAddress;
	private int port;

	public void open(String addr, int port) throws IOException {
		remoteAddress = InetAddress.getByName(addr);
		socket = new DatagramSocket();
		this.port = port;
	}

	public void open(int port) throws IOException {
		open("localhost", port);
	}
	
	void close() throws IOException {
		socket.close();
		socket = null;
	}
	
	public void send(byte[] bytes) throws IOException {
		byte[] packet = new byte[UdpConstants.PACKET_LENGTH];
		System.arraycopy(header, 0, packet, 0, header.length);
		System.arraycopy(bytes, 0, packet, header.length, bytes.length);
		DatagramPacket sendPacket = new DatagramPacket(packet, packet.length, remoteAddress, port);
		socket.send(sendPacket);
		byte[] ack = new byte[UdpConstants.HEADER_LENGTH];
		DatagramPacket ackPaket = new DatagramPacket(ack, ack.length);
		// The 100 ms timeout stays on the socket after send returns, until receive sets it back to
		// 0, which means wait without limit.
		socket.setSoTimeout(100);
		boolean get = false;
		try {
			socket.receive(ackPaket);
			get = true;
		} catch (SocketTimeoutException e) {
			System.out.println("Retry");
		}
		if (!get) {
			sendPacket = new DatagramPacket(packet, packet.length, remoteAddress, port);
			socket.send(sendPacket);
			ackPaket = new DatagramPacket(ack, ack.length);
			socket.setSoTimeout(100);
			socket.receive(ackPaket);
		}
	}
	
	public byte[] receive() throws IOException {
		byte[] receiveData = new byte[UdpConstants.PACKET_LENGTH];
		DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
		socket.setSoTimeout(0);
		socket.receive(receivePacket);
		byte[] packet = receivePacket.getData();
		// getData returns the whole 1024-byte buffer, so the result is always 1022 bytes, with
		// zeros after a shorter payload.
		int dataLength = packet.length - UdpConstants.HEADER_LENGTH;
		byte[] data = new byte[dataLength];
		System.arraycopy(packet, UdpConstants.HEADER_LENGTH, data, 0, dataLength);
		InetAddress inetAddress = receivePacket.getAddress();
		int port = receivePacket.getPort();
		byte[] ack = new byte[UdpConstants.HEADER_LENGTH];
		// The reply goes back to the address and port the packet came from, which need not be the
		// address given to open.
		DatagramPacket sendPacket = new DatagramPacket(ack, ack.length, inetAddress, port);
		socket.send(sendPacket);
		return data; 
	}
}
