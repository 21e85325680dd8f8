package com.daltafen.dip.jvpms.json.value;

import java.io.IOException;

/**
 * Unchecked wrapper for the IOException of a JsonParser, thrown by JsonValue.read.
 */
public class JsonParseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JsonParseException(IOException cause) {
		// The cause's message is reused, so callers see the parser's own text.
		super(cause.getMessage(), cause);
	}
}
