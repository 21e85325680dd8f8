/*
 * Turns JSON text into JsonValue trees by recursive descent. parse reads the first non-blank
 * character and hands off to parseObject, parseArray, parseString or parseInteger, and the object
 * and array readers call parse again for each member. All readers share one PushbackReader, so
 * each reader leaves the stream just after its value and the caller reads the next separator from
 * there. Every syntax problem, including end of input inside a value, surfaces as an IOException.
 */
package com.daltafen.dip.jvpms.json.value;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;

/**
 * Reads one JSON value and nothing after it. Numbers must be Java ints; any syntax error throws
 * IOException.
 */
public class JsonParser {

	/**
	 * PushbackReader with its default one-character buffer; each unread in this class is followed
	 * by a read before the next unread, so one slot is enough.
	 */
	private PushbackReader reader;

	public JsonParser(Reader reader) {
		this.reader = new PushbackReader(reader);
	}

	public JsonParser(String string) {
		this(new StringReader(string));
	}

	public JsonValue parse() throws IOException {
		int c = nextNonBlank();
		switch (c) {
		case '{':
			return parseObject();
		case '[':
			return parseArray();
		case '"':
			return new JsonString(parseString());
		case 't':
			expect("rue");
			return JsonValue.TRUE;
		case 'f':
			expect("alse");
			return JsonValue.FALSE;
		case 'n':
			expect("ull");
			return JsonValue.NULL;
		default:
			// Only '-' or a digit starts a number; a leading '+' or '.' falls through to error.
			if (c == '-' || (c >= '0' && c <= '9')) {
				return parseInteger(c);
			}
			throw error(c);
		}
	}

	private JsonObject parseObject() throws IOException {
		JsonObject result = new JsonObject();
		int c = nextNonBlank();
		if (c == '}') {
			return result;
		}
		while (true) {
			// After the first member, each pass starts with the character read after a comma, so a
			// trailing comma as in {"a":1,} fails here.
			if (c != '"') {
				throw error(c);
			}
			String key = parseString();
			c = nextNonBlank();
			if (c != ':') {
				throw error(c);
			}
			result.put(key, parse());
			c = nextNonBlank();
			if (c == '}') {
				return result;
			}
			if (c != ',') {
				throw error(c);
			}
			c = nextNonBlank();
		}
	}

	private JsonArray parseArray() throws IOException {
		JsonArray result = new JsonArray();
		int c = nextNonBlank();
		if (c == ']') {
			return result;
		}
		// Pushes the first character back so that parse can dispatch on it; without this the first
		// element would lose its opening character.
		reader.unread(c);
		while (true) {
			// A trailing comma such as [1,] reaches parse with ']' and fails there.
			result.add(parse());
			c = nextNonBlank();
			if (c == ']') {
				return result;
			}
			if (c != ',') {
				throw error(c);
			}
		}
	}

	private String parseString() throws IOException {
		StringBuilder result = new StringBuilder();
		while (true) {
			// Uses next rather than reader.read, so text that ends inside a string throws
			// "Unexpected end of JSON text".
			int c = next();
			if (c == '"') {
				return result.toString();
			}
			if (c == '\\') {
				c = next();
				switch (c) {
				case 'b':
					c = '\b';
					break;
				case 'f':
					c = '\f';
					break;
				case 'n':
					c = '\n';
					break;
				case 'r':
					c = '\r';
					break;
				case 't':
					c = '\t';
					break;
				case 'u':
					char[] hex = new char[4];
					for (int i = 0; i < 4; i++) {
						hex[i] = (char) next();
					}
					try {
						c = Integer.parseInt(new String(hex), 16);
					} catch (NumberFormatException e) {
						throw new IOException("Invalid escape: \\u" + new String(hex));
					}
					break;
				// These three escapes keep the character just read, which is the literal character
				// itself.
				case '"':
				case '\\':
				case '/':
					break;
				default:
					throw error(c);
				}
			}
			result.append((char) c);
		}
	}

	private JsonInteger parseInteger(int first) throws IOException {
		StringBuilder digits = new StringBuilder();
		digits.append((char) first);
		// Reads with reader.read, not next, because a number may legally end the input, as in the
		// top-level text -12.
		int c = reader.read();
		while (c >= '0' && c <= '9') {
			digits.append((char) c);
			c = reader.read();
		}
		// A fraction or an exponent is rejected outright: for 1.5 the message is "Not an integer:
		// 1.".
		if (c == '.' || c == 'e' || c == 'E') {
			throw new IOException("Not an integer: " + digits + (char) c);
		}
		// Skipping end of input keeps -1 from being pushed back as a character; a real terminator
		// such as ',' or ']' is left for the caller.
		if (c != -1) {
			reader.unread(c);
		}
		try {
			return new JsonInteger(Integer.parseInt(digits.toString()));
		} catch (NumberFormatException e) {
			throw new IOException("Not an integer: " + digits);
		}
	}

	private void expect(String rest) throws IOException {
		for (int i = 0; i < rest.length(); i++) {
			int c = next();
			if (c != rest.charAt(i)) {
				throw error(c);
			}
		}
	}

	private int next() throws IOException {
		int c = reader.read();
		if (c == -1) {
			throw new IOException("Unexpected end of JSON text");
		}
		return c;
	}

	private int nextNonBlank() throws IOException {
		int c = next();
		while (Character.isWhitespace(c)) {
			c = next();
		}
		return c;
	}

	private IOException error(int c) {
		return new IOException("Unexpected character: '" + (char) c + "'");
	}
}
