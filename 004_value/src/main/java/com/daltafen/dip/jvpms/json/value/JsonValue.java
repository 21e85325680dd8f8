package com.daltafen.dip.jvpms.json.value;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;

public abstract class JsonValue{

	/**
	 * Must be set before asJson or asObject is called, or they throw
	 * UnsupportedOperationException; it is a shared static, so setting it affects every caller.
	 */
	public static IJsonObjectMapper mapper = null;
	public static final JsonBoolean FALSE = new JsonBoolean(false);
	public static final JsonNull NULL = new JsonNull();
	public static final JsonBoolean TRUE = new JsonBoolean(true);

	public static JsonValue asJson(Object obj){
		if(mapper == null){
			throw new UnsupportedOperationException("ObejctMapper not initialized");
		}
		return mapper.asJson(obj);
	}

	static <T> T asObject(JsonValue value, Class<T> clazz){
		if(mapper == null){
			throw new UnsupportedOperationException("ObejctMapper not initialized");
		}
		return mapper.asObject(value, clazz);
	}

	/**
	 * IOException from the parser is rethrown as JsonParseException, so callers see only that
	 * exception type.
	 */
	public static JsonValue read(Reader reader){
		try{
			return new JsonParser(reader).parse();
		}catch(IOException e){
			throw new JsonParseException(e);
		}
	}

	public static JsonValue read(String string){
		try{
			return new JsonParser(string).parse();
		}catch(IOException e){
			throw new JsonParseException(e);
		}
	}

	public abstract Object doSwitch(JsonValueSwitch<?> valueSwitch);

	/**
	 * Base accessors throw; check the matching is-method before calling them on a value of unknown
	 * type.
	 */
	public Integer getInteger(){
		throw new UnsupportedOperationException();
	}

	public String getString(){
		throw new UnsupportedOperationException();
	}

	public boolean isInteger(){
		return false;
	}

	public boolean isJsonArray(){
		return false;
	}

	public boolean isJsonObject(){
		return false;
	}

	public boolean isString(){
		return false;
	}

	public boolean isBoolean(){
		return false;
	}

	public boolean isNull(){
		return false;
	}

	public void printOn(PrintStream stream){
		new JsonValuePrinter(false).printOn(stream, this);
	}

	public void printPrettyOn(PrintStream stream){
		new JsonValuePrinter(true).printOn(stream, this);
	}

	public String printPrettyString(){
		return printString(true);
	}

	public final String printString(){
		return printString(false);
	}

	/**
	 * Uses the platform default charset for both the PrintStream and baos.toString, so the two
	 * conversions match.
	 */
	public final String printString(boolean pretty){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream stream = new PrintStream(baos);
		new JsonValuePrinter(pretty).printOn(stream, this);

		return baos.toString();
	}

	/**
	 * toString is the pretty form, so it contains line breaks and indentation.
	 */
	@Override
	public final String toString(){
		return printPrettyString();
	}

}
