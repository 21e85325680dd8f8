/*
 * Runs sessions from VpmsRuntime against the demo model, covering inputs and computes, defaults,
 * choice lists, state, cloning, serialization, options and load errors. Each test gets a fresh
 * session in load and closes it in close. The static helpers accept any IVpmsBaseSession, and
 * VpmsTcpSessionTest calls them with TCP sessions so that both kinds face the same checks.
 */
package com.daltafen.dip.jvpms.runtime.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.daltafen.dip.vpms.jni.IVpmsJNI;
import com.daltafen.dip.vpms.jni.VpmsJNI;

public class VpmsJniSessionTest {

	static final String MODEL = "stubs/models/demo.vpm";

	private IVpmsSession session;

	@Before
	public void load() throws Exception {
		session = VpmsRuntime.createSession(MODEL);
	}

	@After
	public void close() {
		session.close();
	}

	static String[] values(VpmsChoiceResult result) {
		String[] values = new String[result.getElements().size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = result.getElements().get(i).getValue();
		}
		return values;
	}

	@Test
	public void setAndCompute() {
		// Before any input, the compute reports NAME as the first missing field.
		VpmsComputeResult missing = session.compute("GREETING");
		assertTrue(missing.isFieldMissing());
		assertEquals("NAME", missing.getRefField());
		assertTrue(session.setAttribute("NAME", "Miller"));
		// Lower-case "age" is accepted and feeds the AGE shown in the greeting.
		assertTrue(session.setAttribute("age", "41"));
		assertFalse(session.setAttribute("NOPE", "1"));
		assertEquals("Hello Miller, age 41", session.compute("GREETING").getResult());
		// An unknown name gives return code -2, the same code the broken choice model gets with
		// "Unknown name".
		assertEquals(-2, session.compute("NOPE").getReturnCode());
	}

	@Test
	public void computeUsingDefaultsFillsInputsAndStopsAtOneWithoutDefault() {
		// Defaults supply Smith and 30 for the unset inputs; SUMMARY also needs TERM, which has no
		// default, so it stops there.
		assertEquals("Hello Smith, age 30", session.computeUsingDefaults("GREETING").getResult());
		VpmsComputeResult summary = session.computeUsingDefaults("SUMMARY");
		assertTrue(summary.isFieldMissing());
		assertEquals("TERM", summary.getRefField());
	}

	@Test
	public void choiceLists() {
		VpmsChoiceResult plans = session.getChoice("PLAN");
		assertArrayEquals(new String[] { "GOLD", "SILVER" }, values(plans));
		assertEquals("Silver plan", plans.getElements().get(1).getDescription());
		assertArrayEquals(new String[] { "30", "65" }, values(session.getChoice("START")));
		// AGE reads "30" although this test never sets it.
		assertEquals("30", session.compute("AGE").getResult());

		VpmsChoiceResult steps = new VpmsChoiceResult();
		// Each call returns 1 while it hands out an element and 0 once the list is exhausted. The
		// call after that returns 1 again, and steps still holds just the two values.
		assertEquals(1, session.choice("PLAN", steps));
		assertEquals(1, session.choice("PLAN", steps));
		assertEquals(0, session.choice("PLAN", steps));
		assertEquals(1, session.choice("PLAN", steps));
		assertArrayEquals(new String[] { "GOLD", "SILVER" }, values(steps));
	}

	/**
	 * Writes a model whose choice list names an unknown value.
	 */
	static String brokenChoiceModel() throws Exception {
		File model = File.createTempFile("broken-choice", ".vpm");
		model.deleteOnExit();
		// The choice list names NOSUCH, which the model never defines.
		Files.write(model.toPath(), "BROKEN=1\nBROKEN.CHOICE={NOSUCH}:broken\n".getBytes("US-ASCII"));
		return model.getPath();
	}

	static void assertBrokenChoiceEnds(IVpmsBaseSession broken) {
		VpmsChoiceResult choices = broken.getChoice("BROKEN");
		// Expects -2 with the unknown name in the message, and the call must return.
		assertEquals(-2, choices.getReturnCode());
		assertEquals("Unknown name: NOSUCH", choices.getMessage());
		broken.close();
	}

	/**
	 * The timeout fails the test if reading the broken list never ends.
	 */
	@Test(timeout = 10000)
	public void choiceListWithUnknownNameEnds() throws Exception {
		assertBrokenChoiceEnds(VpmsRuntime.createSession(brokenChoiceModel()));
		// The global session is separate from created sessions and has no model loaded.
		assertEquals("No product model is loaded", VpmsRuntime.getGlobalSession().getChoice("PLAN").getMessage());
	}

	@Test
	public void availablePrecomputeAndMoreMessages() {
		assertTrue(session.available("AGE", "AGE"));
		assertFalse(session.available("NOPE", "NOPE"));
		session.setAttribute("NAME", "Miller");
		session.setAttribute("AGE", "50");
		assertEquals(0, session.precompute("GREETING"));
		// getMoreMessages hands each message out once, so the second call gets an empty array.
		assertArrayEquals(new String[] { "The greeting uses the insured's name" }, session.getMoreMessages());
		assertEquals(0, session.getMoreMessages().length);
	}

	@Test
	public void attributeAndPropertyNames() {
		// Names come back in model order; the property "$PRODUCT" is listed separately yet
		// computes like an input.
		assertEquals(Arrays.asList("NAME", "AGE", "TERM", "GREETING", "SUMMARY", "CITY", "PLAN"),
				Arrays.asList(session.getAttributeNames()));
		assertArrayEquals(new String[] { "$PRODUCT" }, session.getPropertyNames());
		assertEquals("Demo term life", session.compute("$PRODUCT").getResult());
	}

	/**
	 * The state of session moves into other; a clone keeps its own values; reset drops them.
	 */
	static void assertStateCloneAndReset(IVpmsBaseSession session, IVpmsBaseSession other) {
		session.setAttribute("NAME", "Miller");
		// setState returns 0 and carries NAME into the other session.
		assertEquals(0, other.setState(session.getState()));
		assertEquals("Miller", other.compute("NAME").getResult());
		other.close();

		IVpmsBaseSession clone = session.cloneSession();
		clone.setAttribute("NAME", "Jones");
		assertEquals("Jones", clone.compute("NAME").getResult());
		assertEquals("Miller", session.compute("NAME").getResult());
		clone.close();

		session.reset();
		assertTrue(session.compute("NAME").isFieldMissing());
	}

	@Test
	public void stateCloneAndReset() throws Exception {
		assertStateCloneAndReset(session, VpmsRuntime.createSession(MODEL));
	}

	@Test
	public void closedSessionHasNoId() {
		// A live session has an id other than "0"; after close it reports "0".
		assertFalse("0".equals(session.getVpmsSessionID()));
		session.close();
		assertEquals("0", session.getVpmsSessionID());
	}

	@Test
	public void runtimeOptions() {
		assertTrue(VpmsRuntime.setOption("DEBUG", "2"));
		// The option set as DEBUG is read back as "$DEBUG"; a null name is refused with false.
		assertEquals("2", VpmsRuntime.getOption("$DEBUG"));
		assertFalse(VpmsRuntime.setOption(null, "2"));
		assertEquals("Rules runtime stand-in 1.0", VpmsRuntime.getVersion());
		assertFalse(VpmsRuntime.getJniVersion().startsWith("ERROR"));
		assertTrue(VpmsRuntime.clearCache());
		assertTrue(VpmsRuntime.clearCache(MODEL));
	}

	/**
	 * Writes a session with NAME set and reads it back, as Java serialization does.
	 */
	static void assertSerializedKeepsValues(IVpmsBaseSession session) throws Exception {
		session.setAttribute("NAME", "Miller");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(session);
		// The object read back is usable at once, so deserialization yields a working session that
		// still has NAME set.
		IVpmsBaseSession read = (IVpmsBaseSession) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("Miller", read.compute("NAME").getResult());
		read.close();
	}

	@Test
	public void serializedSessionKeepsItsValues() throws Exception {
		assertSerializedKeepsValues(session);
	}

	@Test
	public void wideEntryPointsCarryNonAsciiText() {
		// The IVpmsJNI made by create(true) carries non-ASCII text both ways: the Zürich value
		// comes from the model, and a name with an umlaut and a CJK character comes back inside
		// the greeting.
		IVpmsJNI jni = VpmsJNI.create(true);
		// loadsession returns a positive value on success.
		assertTrue(jni.loadsession(MODEL) > 0);
		assertEquals("Z\u00fcrich", jni.compute("CITY"));
		assertTrue(jni.setVar("NAME", "J\u00fcrgen \u4e2d"));
		assertEquals("Hello J\u00fcrgen \u4e2d, age 30", jni.computeUsingDefaults("GREETING"));
		// close ends the session before dispose releases the JNI object.
		jni.close();
		jni.dispose();
	}

	@Test
	public void longValueComesBackWhole() {
		char[] name = new char[300];
		Arrays.fill(name, 'x');
		session.setAttribute("NAME", new String(name));
		session.setAttribute("AGE", "1");
		// The greeting is 313 characters long ("Hello ", 300 x's, ", age 1") and must come back
		// uncut.
		assertEquals("Hello " + new String(name) + ", age 1", session.compute("GREETING").getResult());
	}

	@Test
	public void loadFailures() throws Exception {
		try {
			VpmsRuntime.createSession("stubs/models/none.vpm");
			fail();
		} catch (VpmsLoadFailedException e) {
			// A missing file fails with its path in the message.
			assertEquals("The product model file stubs/models/none.vpm does not exist.", e.getMessage());
		}
		File xe = File.createTempFile("xe-model", ".vpm");
		// A file with this content is rejected as an XE model.
		Files.write(xe.toPath(), "XE model".getBytes("US-ASCII"));
		try {
			VpmsRuntime.createSession(xe.getPath());
			fail();
		} catch (VpmsLoadFailedException e) {
			assertEquals("A classic runtime cannot load an XE product model.", e.getMessage());
		} finally {
			xe.delete();
		}
		try {
			// A library that cannot be loaded surfaces as an IllegalArgumentException naming it.
			new VpmsJniSessionFactory("libnone.so").create();
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("libnone.so"));
		}
	}
}
