/*
 * Runs a UdpServer thread and UdpEndpoint clients on the local machine. One test captures the
 * server's console output to see how it treats a repeated packet; the other checks that one
 * endpoint receives what another sends.
 */
package com.daltafen.dip.jvpms.remote;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.SocketTimeoutException;

import org.junit.Test;

public class UdpTest {

	@Test
	public void serverAcknowledgesAndCountsRepeats() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is global, so it is swapped for a buffer here and put back in finally even if
		// a send fails.
		System.setOut(new PrintStream(printed, true));
		try {
			Thread server = new Thread(new UdpServer());
			server.setDaemon(true);
			server.start();
			UdpEndpoint endpoint = new UdpEndpoint();
			endpoint.open(9876);
			// The server thread may not be bound yet, so the first send is retried on timeout, up
			// to 21 tries.
			for (int tries = 0;; tries++) {
				try {
					endpoint.send("first".getBytes());
					break;
				} catch (SocketTimeoutException e) {
					if (tries == 20) {
						throw e;
					}
				}
			}
			endpoint.send("second".getBytes());
			endpoint.send("second".getBytes());
			endpoint.close();
		} finally {
			System.setOut(out);
		}
		// Exactly one "Twice: " line must appear, for the repeated "second", and its trimmed text
		// must end in 1.
		String[] twice = printed.toString().split("Twice: ");
		assertEquals(printed.toString(), 2, twice.length);
		assertEquals("second", twice[1].substring(0, 6));
		assertEquals("1", twice[1].trim().substring(twice[1].trim().length() - 1));
	}

	@Test
	public void endpointReceivesWhatAnotherSends() throws Exception {
		final UdpEndpoint receiver = new UdpEndpoint();
		receiver.open(0);
		// A one-slot array lets the receiving thread hand its bytes back to the test.
		final byte[][] received = new byte[1][];
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					received[0] = receiver.receive();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		thread.start();
		UdpEndpoint sender = new UdpEndpoint();
		sender.open("localhost", receiver.socket.getLocalPort());
		sender.send("payload".getBytes());
		thread.join(5000);
		// receive returns the whole payload area of a packet, not just the bytes sent, so only the
		// first seven are compared.
		assertEquals(UdpConstants.PACKET_LENGTH - UdpConstants.HEADER_LENGTH, received[0].length);
		assertEquals("payload", new String(received[0], 0, 7));
		sender.close();
		receiver.close();
	}
}
