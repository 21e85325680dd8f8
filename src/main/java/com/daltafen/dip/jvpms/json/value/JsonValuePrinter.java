/*
 * Writes a JsonValue tree as JSON text to a PrintStream by dispatching on each node's kind and
 * recursing into arrays and objects. In pretty mode each element goes on a new line, indented two
 * spaces per level. maxIndentLevel caps the depth that still gets line breaks, and deeper content
 * stays on one line. The path field tracks the current position while printing.
 */
package com.daltafen.dip.jvpms.json.value;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonValuePrinter extends AbstractJsonValueSwitch<Void> {
	
	/**
	 * Sentinel -1 meaning no depth limit.
	 */
	public static final int NO_MAX_INDENT_LEVEL = -1;

	private PrintStream printStream;

	protected int indent = 0;
	
	protected int maxIndentLevel = NO_MAX_INDENT_LEVEL;

	protected JsonPath path = new JsonPath();

	boolean isPrettyPrint;

	public JsonValuePrinter(boolean isPrettyPrint) {
		this(isPrettyPrint,NO_MAX_INDENT_LEVEL);
	}

	public JsonValuePrinter(boolean isPrettyPrint, int maxIndentLevel) {
		this.isPrettyPrint = isPrettyPrint;
		this.maxIndentLevel = maxIndentLevel;
	}

	@Override
	public Void doSwitch(JsonArray value) {
		print("[");
		indent++;
		println();
		List<JsonValue> values = value.getValues();
		int size = values.size();
		int index = 0;
		for (JsonValue v : values) {
			path.add(index);
			print(v);
			// index++ compares before it increments, so a separator follows every element except
			// the last; e.g. size 3 gives separators after indexes 0 and 1.
			if (index++ < size - 1) {
				// Uses a bare comma when a line break will follow at this depth, and a comma plus
				// space when elements stay inline.
				if (maxIndentLevel != NO_MAX_INDENT_LEVEL && maxIndentLevel >= indent) {
					print(",");
				} else {
					print(", ");
				}
				println();
			}
			path.removeLast();
		}
		indent--;
		// indent + 1 is the level of the elements just closed, so the break before the bracket
		// appears only if they were broken onto lines; e.g. maxIndentLevel 1 breaks inside the top
		// level but not inside its nested containers.
		if (maxIndentLevel == NO_MAX_INDENT_LEVEL || maxIndentLevel >= (indent + 1)) {
			println();
		}
		print("]");
		return null;
	}
	
	@Override
	public Void doSwitch(JsonBoolean jsonBoolean) {
		print("" + jsonBoolean.getBoolean());
		return null;
	}

	@Override
	public Void doSwitch(JsonInteger value) {
		print("" + value.getInteger());
		return null;
	}

	@Override
	public Void doSwitch(JsonNull value) {
		print("null");
		return null;
	}

	@Override
	public Void doSwitch(JsonObject value) {
		print("{");
		indent++;
		println();
		Set<Map.Entry<String, JsonValue>> entrySet = value.entrySet();
		int index = 0;
		int size = entrySet.size();
		for (Map.Entry<String, JsonValue> entry : entrySet) {
			String key = entry.getKey();
			path.add(key);
			print("\"");
			print(JsonString.encode(key));
			print("\"");
			print(" : ");
			print(entry.getValue());
			if (index++ < size - 1) {
				if (maxIndentLevel != NO_MAX_INDENT_LEVEL && maxIndentLevel >= indent) {
					print(",");
				} else {
					print(", ");
				}
				println();
			}
			path.removeLast();
		}
		indent--;
		if (maxIndentLevel == NO_MAX_INDENT_LEVEL || maxIndentLevel >= (indent + 1)) {
			println();
		}
		print("}");
		return null;
	}

	@Override
	public Void doSwitch(JsonString value) {
		print("\"");
		print(value.getEncodedString());
		print("\"");
		return null;
	}

	/**
	 * Sets the target stream for this call and every nested call; indent and path return to their
	 * starting values after a complete print because each push is matched by a pop.
	 */
	public void printOn(PrintStream out, JsonValue value) {
		printStream = out;
		print(value);
	}

	protected void print(JsonValue value) {
		value.doSwitch(this);
	}
	
	protected void print(String str) {
		printStream.print(str);
	}
	
	protected void println() {
		// Non-pretty output never breaks lines; in pretty mode a break is skipped once indent
		// exceeds maxIndentLevel.
		if (isPrettyPrint && (maxIndentLevel == NO_MAX_INDENT_LEVEL || maxIndentLevel >= indent)) {
			printStream.println();
			for (int i = 0; i < indent; i++) {
				printStream.print("  ");
			}
		}
	}
}
