/*
 * Drives JsonRootHandler with JSON command batches against the models under stubs/models and
 * checks the printed result array. A batch is either an array of commands or an object holding
 * them under "cmds". Each command is an array whose first element names the handler, and each
 * command adds one element to the result. The loaded session outlives a single batch, which is why
 * every test ends by sending the close command. One test swaps in a TCP session factory, and
 * another runs the template processor directly.
 */
package com.daltafen.dip.jvpms.json.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.daltafen.dip.jvpms.json.cmd.JsonHandler;
import com.daltafen.dip.jvpms.json.cmd.JsonHandlerContext;
import com.daltafen.dip.jvpms.json.j2j.JsonTemplateExecutor;
import com.daltafen.dip.jvpms.json.j2j.JsonTemplateProcessor;
import com.daltafen.dip.jvpms.json.value.JsonArray;
import com.daltafen.dip.jvpms.json.value.JsonInteger;
import com.daltafen.dip.jvpms.json.value.JsonPath;
import com.daltafen.dip.jvpms.json.value.JsonValue;
import com.daltafen.dip.jvpms.runtime.base.VpmsTcpSessionFactory;
import com.daltafen.dip.jvpms.runtime.base.VpmsTcpSessionTest;

public class JsonRootHandlerTest {

	private static final String ROOT = new File("stubs/models").getAbsolutePath();

	/**
	 * Each test gets a fresh handler, since JUnit builds a new instance for every test method.
	 */
	private JsonRootHandler root = JsonRootHandlerFactory.INSTANCE.create(null, ROOT, null);

	@After
	public void close() throws Exception {
		// Closes the session the test loaded so that it does not outlive the test.
		run("[[\"]\"]]");
	}

	private String run(String commands) throws Exception {
		return root.execute(null, JsonValue.read(commands)).printString();
	}

	@Test
	public void loadSetAndCompute() throws Exception {
		// "[" answers the session id, and "!" answers 1 for a known input and 0 for NOPE. "?"
		// computes without defaults and reports AGE missing, while "?=" fills in defaults, giving
		// age 30. "!*" AGE 44 answers ["44"], and "%" and ";1" each answer true.
		String result = run("{\"cmds\": [[\"[\", \"demo.vpm\"], [\"!\", \"NAME\", \"Miller\"], [\"!\", \"NOPE\", \"1\"],"
				+ " [\"?\", \"GREETING\"], [\"?=\", \"GREETING\"], [\"!*\", \"AGE\", \"44\"], [\"%\", \"GREETING\"],"
				+ " [\";1\", \"utf-8\"]]}");
		// A compute result prints as four elements: the result text, the return code, the message
		// and the missing field.
		assertTrue(result, result.matches("\\[\"\\d+\", 1, 0, \\[\"\", -1, \"Input is missing: AGE\", \"AGE\"\\], "
				+ "\\[\"Hello Miller, age 30\", 0, \"\", \"\"\\], \\[\"44\"\\], true, true\\]"));
	}

	@Test
	public void choicesAndTemplateCommands() throws Exception {
		// After "*", a get of NAME answers "Smith", the name the defaults supply, so "*" drops the
		// "Jones" set before it.
		String result = run("[[\"[\", \"demo.vpm\"], [\"?#\", \"PLAN\"], [\"?#\", \"PLAN\", \"SILVER\"],"
				+ " [\"getChoice\", \"START\"], [\"set\", \"NAME\", \"Jones\"], [\"get\", \"GREETING\"], [\"*\"],"
				+ " [\"get\", \"NAME\"]]");
		// The number before each choice list is the command's code: 0 and 1 for PLAN, and -1 for
		// START, whose list still prints.
		assertTrue(result, result.endsWith(", [0, [[\"GOLD\", \"Gold plan\"], [\"SILVER\", \"Silver plan\"]]], "
				+ "[1, [[\"GOLD\", \"Gold plan\"], [\"SILVER\", \"Silver plan\"]]], "
				+ "[-1, [[\"30\", \"Start at 30\"], [\"65\", \"Start at 65\"]]], \"Jones\", \"Hello Jones, age 30\", true, \"Smith\"]"));
	}

	@Test
	public void closeGivesStateThatLoadsBack() throws Exception {
		JsonArray closed = (JsonArray) root.execute(null, JsonValue.read(
				"[[\"[\", \"demo.vpm\"], [\"!\", \"NAME\", \"Miller\"], [\"]\", 1]]"));
		// Element 2 of the close answer is the saved state text; passed back as the fourth
		// argument of "[", it loads a session that already holds NAME Miller.
		String state = closed.getString(2);
		// The regex strips the new session id, so only the "!*" answer is compared.
		assertEquals("[[\"Miller\"]]", run("[[\"[\", \"demo.vpm\", 1, \"" + state + "\"], [\"!*\", \"NAME\", null]]")
				.replaceFirst("^\\[\"\\d+\", ", "["));
	}

	@Test
	public void nestedBatchAndOldExecCommand() throws Exception {
		// ";117" runs the batch text in its string argument and answers [1, nested results]. The
		// "?" form with a "$/v1/exec/" path runs the embedded get command and answers "9".
		String result = run("[[\"[\", \"demo.vpm\"], [\";117\", \"{\\\"cmds\\\": [[\\\"!\\\", \\\"AGE\\\", \\\"9\\\"], [\\\"?\\\", \\\"AGE\\\"]]\"],"
				+ " [\"?\", \"$/v1/exec/[\\\"get\\\", \\\"AGE\\\"]\"]]");
		assertTrue(result, result.endsWith(", [1, [\"9\", 0, \"\", \"\"]], \"9\"]"));
	}

	@Test
	public void unknownCommandsAndMissingSession() throws Exception {
		// An unknown command and a set with no loaded session each leave an ERROR string in place
		// of a result, and the batch keeps running after the first one.
		assertEquals("[\"ERROR: No handler found: [\\\"nope\\\"]\", \"ERROR <[\\\"!\\\", \\\"NAME\\\", \\\"x\\\"]>\"]",
				run("[[\"nope\"], [\"!\", \"NAME\", \"x\"]]"));
	}

	@Test
	public void removingAProviderKeepsTheHandlersThatItDidNotAdd() throws Exception {
		// The provider offers a second "?" handler; registered receives an empty list because the
		// name is already taken, so none of its handlers is added.
		JsonHandlerProvider clashing = new JsonHandlerProvider() {
			@Override
			public List<JsonHandler> register() {
				return Collections.<JsonHandler>singletonList(new JsonHandler() {
					@Override
					public String getCommandName() {
						return "?";
					}

					@Override
					public JsonValue execute(JsonHandlerContext context, JsonValue... value) {
						return null;
					}
				});
			}

			@Override
			public void registered(List<JsonHandler> registeredHandler) {
				assertEquals(0, registeredHandler.size());
			}
		};
		JsonHandlerRegistry.addJsonHandlerProvider(clashing);
		// The registry is static, so removing the provider restores it for the other tests.
		JsonHandlerRegistry.removeJsonHandlerProvider(clashing);
		// A handler built after the removal must still answer "?" with the original compute
		// handler, here for the $PRODUCT property.
		root = JsonRootHandlerFactory.INSTANCE.create(null, ROOT, null);
		assertTrue(run("[[\"[\", \"demo.vpm\"], [\"?\", \"$PRODUCT\"]]").endsWith(", [\"Demo term life\", 0, \"\", \"\"]]"));
	}

	@Test
	public void batchOverTcp() throws Exception {
		JsonHandlerContext context = new JsonHandlerContext();
		context.setVpmRootDir(ROOT);
		// Points the context at the server shared with VpmsTcpSessionTest, so the same kind of
		// batch runs over a socket.
		context.setSessionFactory(new VpmsTcpSessionFactory("127.0.0.1", VpmsTcpSessionTest.startServer()));
		JsonValue result = root.execute(context, JsonValue.read(
				"[[\"[\", \"demo.vpm\"], [\"!\", \"NAME\", \"Miller\"], [\"?=\", \"GREETING\"], [\"]\"]]"));
		// With no argument, the close command answers an empty string where closing with argument
		// 1 gave the saved state.
		assertTrue(result.printString(), result.printString().endsWith(", 1, [\"Hello Miller, age 30\", 0, \"\", \"\"], \"\"]"));
	}

	@Test
	public void templateCommandsWriteIntoTheInput() {
		// Template arrays that start with "@name" are commands, and each matching input value is
		// replaced by what the executor returns. Here "o" and the literal "plan" leave the input
		// unchanged.
		JsonValue template = JsonValue.read("{\"o\": {\"a\": 1}, \"name\": [\"@upper\"], \"list\": [{\"v\": [\"@times\", 10]}],"
				+ " \"tags\": [\"@size\"], \"plan\": \"x\"}");
		JsonValue input = JsonValue.read("{\"o\": {\"a\": 1}, \"name\": \"miller\", \"list\": [{\"v\": 1}, {\"v\": 2}],"
				+ " \"tags\": [7, 8], \"plan\": \"GOLD\"}");
		final List<String> calls = new ArrayList<String>();
		new JsonTemplateProcessor().process(template, input, new JsonTemplateExecutor() {
			@Override
			public JsonValue processCommand(JsonPath locationPath, List<Integer> indexPath, JsonValue[] parameters) {
				calls.add(locationPath.print() + indexPath);
				// The input value at the location arrives as the last parameter, with the
				// template's own arguments before it, so @times 10 on v=2 gives 20 and @size on
				// [7, 8] gives 2.
				JsonValue last = parameters[parameters.length - 1];
				if (last.isJsonArray()) {
					return new JsonInteger(((JsonArray) last).size());
				}
				return last.isString() ? JsonValue.read("\"" + last.getString().toUpperCase() + "\"")
						: new JsonInteger(last.getInteger() * parameters[0].getInteger());
			}

			@Override
			public void load(String filename) {
			}
		});
		assertEquals("{\"o\" : {\"a\" : 1}, \"name\" : \"MILLER\", \"list\" : [{\"v\" : 10}, {\"v\" : 20}], \"tags\" : 2,"
				+ " \"plan\" : \"GOLD\"}", input.printString());
		// Each call reports the JSON path and the array indexes passed on the way, so the two list
		// entries carry [0] and [1].
		assertEquals("[['name'][], ['list'][0]['v'][0], ['list'][1]['v'][1], ['tags'][]]", calls.toString());
	}
}
