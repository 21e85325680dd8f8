/*
 * Base of the in-memory JSON tree: subclasses override the is... flags and getters they support,
 * while the defaults answer false or throw UnsupportedOperationException. Static helpers parse
 * text through JsonParser, wrapping IOException in JsonParseException, and convert to and from
 * Java objects through the global mapper. Every printing method runs a JsonValuePrinter, and
 * toString gives the pretty form.
 */
package com.daltafen.dip.jvpms.json.value;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;

/**
 * A JSON value in memory.
 */
public abstract class JsonValue {
 	/**
 	 * Process-wide and unset by default; asJson and asObject throw UnsupportedOperationException
 	 * until a mapper is assigned.
 	 */
 	public static IJsonObjectMapper mapper = null;

	/**
	 * Shared constants; JsonObject.put stores NULL when given a null value.
	 */
	public static final JsonBoolean FALSE = new JsonBoolean(false);
	public static final JsonNull NULL = new JsonNull();
	public static final JsonBoolean TRUE = new JsonBoolean(true);

	public static JsonValue asJson(Object obj) {
		if (mapper == null)
			throw new UnsupportedOperationException("ObejctMapper not initialized");
		return mapper.asJson(obj);
	}
	
	static <T> T asObject( JsonValue value, Class<T> clazz) {
		if (mapper == null)
			throw new UnsupportedOperationException("ObejctMapper not initialized");
		return mapper.asObject(value,clazz);
	}

	public static JsonValue read(Reader reader) {
		try {
			return new JsonParser(reader).parse();
		} catch (IOException e) {
			throw new JsonParseException(e);
		}
	}

	public static JsonValue read(String string) {
		try {
			return new JsonParser(string).parse();
		} catch (IOException e) {
			throw new JsonParseException(e);
		}
	}

	public JsonValue() {
		// NOP
	}

	/**
	 * Invoke the appropriate "doSwitch(..)" method in the JsonValueSwitch of
	 * the client's choice.
	 * 
	 * @param jsonSwitch
	 *            an object of a client JsonValueSwitch<T> class
	 * 
	 * @return the value returned by the switch
	 */
	public abstract Object doSwitch(JsonValueSwitch<?> jsonSwitch);

	/**
	 * Default for kinds without an integer form; JsonInteger and JsonNull override it.
	 */
	public Integer getInteger() {
		throw new UnsupportedOperationException();
	}

	public String getString() {
		throw new UnsupportedOperationException();
	}

	public boolean isInteger() {
		return false;
	}
	
	public boolean isJsonArray() {
		return false;
	}

	public boolean isJsonObject() {
		return false;
	}

	public boolean isString() {
		return false;
	}
	
	public boolean isBoolean() {
		return false;
	}

	public boolean isNull() {
		return false;
	}

	public void printOn(PrintStream stream) {
		new JsonValuePrinter(false).printOn(stream, this);
	}

	public void printPrettyOn(PrintStream stream) {
		new JsonValuePrinter(true).printOn(stream, this);
	}

	public void printPrettyOn(PrintStream stream, int maxIndentLevel) {
		new JsonValuePrinter(true, maxIndentLevel).printOn(stream, this);
	}

	public String printPrettyString() {
		return printString(true);
	}

	public String printPrettyString(int maxIndentLevel) {
		return printString(true,maxIndentLevel);
	}
	
	public final String printString() {
		return printString(false);
	}
	
	public final String printString(boolean pretty) {
		return printString( pretty, JsonValuePrinter.NO_MAX_INDENT_LEVEL );
	}

	/**
	 * Prints into an in-memory buffer and decodes it with the platform default charset; a
	 * maxIndentLevel of NO_MAX_INDENT_LEVEL (-1) means no depth limit.
	 */
	public final String printString(boolean pretty, int maxIndentLevel) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream stream = new PrintStream(baos);
		new JsonValuePrinter(pretty,maxIndentLevel).printOn(stream, this);
		return baos.toString();
	}

	/**
	 * Final, so the string form of every subclass is the pretty printing, which walks the whole
	 * tree.
	 */
	@Override
	public final String toString() {
		return printPrettyString();
	}

}
