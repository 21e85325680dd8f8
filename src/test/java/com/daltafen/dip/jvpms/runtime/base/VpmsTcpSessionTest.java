/*
 * Runs the same session checks over TCP. A VpmsServer thread serves on a free local port, each
 * test makes a VpmsTcpSessionFactory for that port and loads the demo model, and several tests
 * reuse the static helpers of VpmsJniSessionTest. Other classes, such as JsonRootHandlerTest,
 * reach the same server through startServer. The last test swaps the session's channel for one
 * that returns a canned error response.
 */
package com.daltafen.dip.jvpms.runtime.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.daltafen.dip.jvpms.remote.ChannelClientSide;
import com.daltafen.dip.jvpms.remote.Request;
import com.daltafen.dip.jvpms.remote.Response;
import com.daltafen.dip.jvpms.remote.VpmsServerInfo;

import stubs.VpmsServer;

public class VpmsTcpSessionTest {

	/**
	 * Stays zero until the server runs; after that it is the port every test in the JVM uses.
	 */
	static int port;

	private VpmsTcpSessionFactory factory;
	private IVpmsBaseSession session;

	/**
	 * Starts the stand-in server on a free port; the returned port serves every test of the run.
	 */
	public static synchronized int startServer() throws Exception {
		// Because the method is synchronized and checks this first, only the first caller starts a
		// server, even when test classes call in together.
		if (port == 0) {
			// Port 0 lets the system pick a free port, which getPort then reports.
			VpmsServer server = new VpmsServer(0);
			Thread thread = new Thread(server);
			// A daemon thread, so the server does not keep the JVM alive after the tests.
			thread.setDaemon(true);
			thread.start();
			port = server.getPort();
		}
		return port;
	}

	@BeforeClass
	public static void start() throws Exception {
		startServer();
	}

	@Before
	public void load() throws Exception {
		factory = new VpmsTcpSessionFactory("127.0.0.1", port);
		session = factory.create(VpmsJniSessionTest.MODEL);
	}

	@After
	public void close() {
		session.close();
	}

	@Test
	public void setAndCompute() {
		assertTrue(session.compute("GREETING").isFieldMissing());
		session.setAttribute("NAME", "M\u00fcller");
		session.setAttribute("AGE", "41");
		assertEquals("Hello M\u00fcller, age 41", session.compute("GREETING").getResult());
		assertEquals("Hello M\u00fcller, age 41", session.computeUsingDefaults("GREETING").getResult());
		// Setting null clears AGE, so the default 30 applies again.
		session.setAttribute("AGE", null);
		assertEquals("Hello M\u00fcller, age 30", session.computeUsingDefaults("GREETING").getResult());
	}

	@Test
	public void choices() {
		assertArrayEquals(new String[] { "GOLD", "SILVER" }, VpmsJniSessionTest.values(session.getChoice("PLAN")));
		assertArrayEquals(new String[] { "30", "65" }, VpmsJniSessionTest.values(session.getChoice("START")));
		VpmsChoiceResult steps = new VpmsChoiceResult();
		assertEquals(1, session.choice("PLAN", steps));
		assertEquals(1, session.choice("PLAN", steps));
		assertEquals(0, session.choice("PLAN", steps));
		assertEquals("Silver plan", steps.getElements().get(1).getDescription());
		VpmsChoiceResult unset = new VpmsChoiceResult();
		session.reset();
		// After reset, START reports -1 with AGE as the missing field.
		assertEquals(-1, session.choice("START", unset));
		assertEquals("AGE", unset.getRefField());
	}

	@Test(timeout = 10000)
	public void choiceListWithUnknownNameEnds() throws Exception {
		VpmsJniSessionTest.assertBrokenChoiceEnds(factory.create(VpmsJniSessionTest.brokenChoiceModel()));
	}

	@Test
	public void availablePrecomputeAndMoreMessages() {
		assertTrue(session.available("AGE", "AGE"));
		assertFalse(session.available("NOPE", "NOPE"));
		session.setAttribute("NAME", "Miller");
		session.setAttribute("AGE", "50");
		session.precompute("GREETING");
		assertEquals("Hello Miller, age 50", session.compute("GREETING").getResult());
		assertArrayEquals(new String[] { "The greeting uses the insured's name" }, session.getMoreMessages());
	}

	@Test
	public void resetDropsPrecomputedValues() {
		session.setAttribute("NAME", "Miller");
		session.setAttribute("AGE", "50");
		session.precompute("GREETING");
		assertEquals("Hello Miller, age 50", session.compute("GREETING").getResult());
		session.reset();
		// After reset, GREETING again reports NAME missing, so the precomputed values are gone
		// too.
		assertEquals("NAME", session.compute("GREETING").getRefField());
	}

	@Test
	public void stateCloneAndReset() throws Exception {
		VpmsJniSessionTest.assertStateCloneAndReset(session, factory.create(VpmsJniSessionTest.MODEL));
		session.close();
		// The session is closed here, and its id reads "0" afterwards.
		assertEquals("0", session.getVpmsSessionID());
	}

	@Test
	public void factoryJobs() throws Exception {
		factory.setAttribute("$REGION", "north");
		// The option travels on its own connection with no answer, so the server may take a moment.
		for (int i = 0; i < 100 && !"north".equals(factory.compute("$REGION").getResult()); i++) {
			// At most 100 sleeps of 20 ms, about two seconds, before the final assert decides.
			Thread.sleep(20);
		}
		assertEquals("north", factory.compute("$REGION").getResult());
		assertEquals("Rules runtime stand-in 1.0", factory.getRuntimeVersion());
		assertTrue(factory.unload(VpmsJniSessionTest.MODEL));
		assertTrue(factory.unloadAll());
		assertTrue(factory.ping());
		assertTrue(factory.ping(100, 2000));
		// info reports the port, which identifies the server that answered.
		assertTrue(factory.info(), factory.info().contains("port " + port));
	}

	@Test
	public void serializedSessionKeepsItsValues() throws Exception {
		VpmsJniSessionTest.assertSerializedKeepsValues(session);
	}

	@Test
	public void serverInfoProgram() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// With only an address it prints the usage line; with a port it prints the server info
			// and writes it to a file in the working directory.
			VpmsServerInfo.main(new String[] { "127.0.0.1" });
			VpmsServerInfo.main(new String[] { "127.0.0.1", "" + port });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().startsWith("Usage: VpmsServerInfo addr port"));
		assertTrue(printed.toString().contains("open sessions"));
		// Exactly one file with this prefix must exist; deleting it keeps the count at one for the
		// next run.
		File[] files = new File(".").listFiles((dir, name) -> name.startsWith("vpms-sever-info--"));
		assertEquals(1, files.length);
		assertTrue(new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains("port " + port));
		files[0].delete();
	}

	@Test
	public void failures() throws Exception {
		try {
			factory.create("stubs/models/none.vpm");
			fail();
		} catch (VpmsLoadFailedException e) {
			// expected
		}
		// Opening and closing a ServerSocket yields a port with nothing listening on it.
		ServerSocket free = new ServerSocket(0);
		int nobody = free.getLocalPort();
		free.close();
		VpmsTcpSessionFactory nowhere = new VpmsTcpSessionFactory("127.0.0.1", nobody);
		// info answers with text that starts with ERROR rather than throwing, while create throws
		// IllegalArgumentException.
		assertTrue(nowhere.info().startsWith("ERROR"));
		try {
			nowhere.create();
			fail();
		} catch (IllegalArgumentException e) {
			// expected
		}
		((VpmsTcpSession) session).ip_port = nobody;
		// With ip_port pointing at the dead port, cloneSession must fail with a RuntimeException
		// that wraps the IOException, so cloning opens a new connection to ip_port.
		try {
			session.cloneSession();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}

	@Test
	public void choiceErrorWithoutFieldEndsTheList() {
		// An error response with code -1 and a message but no field name.
		Response error = new Response(true);
		error.returnCode = -1;
		error.setMessage("Choice failed");
		VpmsTcpSession failing = new VpmsTcpSession("127.0.0.1", port, true);
		failing.channel = new ChannelClientSide() {
			public boolean isConnected() {
				return true;
			}

			public void openConnection() {
			}

			public void close() {
			}

			public void sendRequest(Request request) {
			}

			public List<Response> receiveRespond(int sequence) {
				// Copies the requested sequence, so the session takes the canned response as the
				// reply to its own request.
				error.sequence = sequence;
				return Collections.singletonList(error);
			}
		};
		// getChoice returns the error's code and message instead of a list.
		VpmsChoiceResult choices = failing.getChoice("PLAN");
		assertEquals(-1, choices.getReturnCode());
		assertEquals("Choice failed", choices.getMessage());
	}
}
