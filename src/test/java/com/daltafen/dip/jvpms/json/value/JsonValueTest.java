package com.daltafen.dip.jvpms.json.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JsonValueTest {

	private static final String TEXT = "{\"q\\\"k\" : \"a\\\\b\\n\\u0001\", \"z\" : -12, \"a\" : [true, null, {\"x\" : [1, 2]}]}";

	@Test
	public void readAndPrintKeepEscapesNestingAndKeyOrder() {
		JsonValue value = JsonValue.read(TEXT);
		assertEquals("q\"k", ((JsonObject) value).keySet().iterator().next());
		assertEquals("a\\b\n\u0001", ((JsonObject) value).getString("q\"k"));
		assertEquals("{\"q\\\"k\" : \"a\\\\b\\n\\u0001\", \"z\" : -12, \"a\" : [true, null, {\"x\" : [1, 2]}]}",
				value.printString());
		String nl = System.lineSeparator();
		assertEquals("{" + nl + "  \"q\\\"k\" : \"a\\\\b\\n\\u0001\", " + nl + "  \"z\" : -12, " + nl
				+ "  \"a\" : [" + nl + "    true, " + nl + "    null, " + nl + "    {" + nl + "      \"x\" : ["
				+ nl + "        1, " + nl + "        2" + nl + "      ]" + nl + "    }" + nl + "  ]" + nl + "}",
				value.printPrettyString());
		assertEquals("{" + nl + "  \"q\\\"k\" : \"a\\\\b\\n\\u0001\"," + nl + "  \"z\" : -12," + nl
				+ "  \"a\" : [true, null, {\"x\" : [1, 2]}]" + nl + "}", value.printPrettyString(1));
		assertEquals(0, new JsonComparator().compare(value, JsonValue.read(value.printPrettyString())));
	}

	@Test
	public void comparatorCountsEachDifference() {
		JsonValue v1 = JsonValue.read("{\"s\":\"a\", \"i\":1, \"only1\":1, \"arr\":[1,2], \"o\":{\"b\":false}, \"t\":{\"b\":true}}");
		JsonValue v2 = JsonValue.read("{\"s\":\"b\", \"i\":2, \"only2\":1, \"arr\":[1], \"o\":{\"b\":false}, \"t\":3}");
		assertEquals(6, new JsonComparator().compare(v1, v2));
	}

	@Test
	public void syntaxErrorsAndNonIntegersThrow() {
		String[] bad = { "{\"a\" 1}", "[1, 2", "1.5", "12345678901", "tru", "\"\\x\"" };
		for (String text : bad) {
			try {
				JsonValue.read(text);
				fail(text);
			} catch (JsonParseException e) {
				assertTrue(e.getCause() instanceof java.io.IOException);
			}
		}
	}
}
