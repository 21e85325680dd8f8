/*
 * Runs a blocking receiver on UDP port 9876 in its own thread and answers every datagram with a
 * 2-byte reply, so a sender waiting for that reply can stop retrying. It strips the 2-byte header
 * and compares the payload text with the previous one. When two in a row match, it prints a
 * running count, which is how resends show up. The loop never ends on its own, so the socket is
 * closed only when an exception leaves it.
 */
package com.daltafen.dip.jvpms.remote;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class UdpServer implements Runnable {
	
	public static void main(String [] args) throws Exception {
		new Thread(new UdpServer()).start();
	}

	@Override
	public void run() {
		try {
			echo();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void echo() throws IOException {
		DatagramSocket serverSocket = new DatagramSocket(9876);
		try {
			byte[] receiveData = new byte[UdpConstants.PACKET_LENGTH];
			String last = null;
			int twice = 0;
			while(true)
			{
				DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
				serverSocket.receive(receivePacket);
				byte[] packet = receivePacket.getData();
				int dataLength = packet.length - UdpConstants.HEADER_LENGTH;
				byte[] data = new byte[dataLength];
				System.arraycopy(packet, UdpConstants.HEADER_LENGTH, data, 0, dataLength);
				String sentence = new String(data);
				if (last != null) {
					if (sentence.equals(last)) {
						System.out.println("Twice: " + sentence + " " + ++twice);
					}
				}
				last = sentence;
				InetAddress IPAddress = receivePacket.getAddress();
				int port = receivePacket.getPort();
				byte[] ack = new byte[UdpConstants.HEADER_LENGTH];
				DatagramPacket sendPacket = new DatagramPacket(ack, ack.length, IPAddress, port);
				serverSocket.send(sendPacket);
			}
		} finally {
			serverSocket.close();
		}
	}
	
}
