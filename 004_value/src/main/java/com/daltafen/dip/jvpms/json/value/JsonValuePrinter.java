package com.daltafen.dip.jvpms.json.value;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps indent depth and path as instance state, so one printer must not print two values at the
 * same time.
 */
public class JsonValuePrinter extends AbstractJsonValueSwitch<Void>{

	private PrintStream printStream;

	protected int indent = 0;

	protected JsonPath path = new JsonPath();
	boolean isPrettyPrint;

	public JsonValuePrinter(boolean isPrettyPrint){
		this.isPrettyPrint = isPrettyPrint;
	}

	@Override
	public Void doSwitch(JsonArray value){
		print("[");
		// Indent is raised before the newline so the first element starts one level deeper; the
		// closing bracket goes after indent-- so it lines up with the opening one. An empty array
		// prints "[", a blank line, "]" when pretty.
		indent++;
		println();

		List<JsonValue> values = value.getValues();

		int size = values.size();
		int index = 0;
		for(JsonValue v : values){

			path.add(index);

			print(v);
			// Separator only between elements: with size 3, commas follow indexes 0 and 1, not 2.
			if(index++ < size - 1){
				print(", ");
				println();
			}

			path.removeLast();
		}

		indent--;
		println();
		print("]");

		return null;
	}

	@Override
	public Void doSwitch(JsonBoolean jsonBoolean){
		print("" + jsonBoolean.getBoolean());

		return null;
	}

	@Override
	public Void doSwitch(JsonInteger value){
		print("" + value.getInteger());

		return null;
	}

	@Override
	public Void doSwitch(JsonNull value){
		print("null");

		return null;
	}

	@Override
	public Void doSwitch(JsonObject value){
		print("{");
		indent++;
		println();

		Set<Map.Entry<String, JsonValue>> entrySet = value.entrySet();
		int index = 0;
		int size = entrySet.size();
		for(Map.Entry<String, JsonValue> entry : entrySet){

			String key = entry.getKey();
			// Path is pushed before and popped after each member so it always names the value
			// being printed.
			path.add(key);

			print("\"");
			// The key is printed without escaping, unlike string values, which use
			// getEncodedString.
			print(key);
			print("\"");
			print(" : ");
			print(entry.getValue());

			if(index++ < size - 1){
				print(", ");
				println();
			}

			path.removeLast();
		}

		indent--;
		println();
		print("}");

		return null;
	}

	@Override
	public Void doSwitch(JsonString value){
		print("\"");
		print(value.getEncodedString());
		print("\"");

		return null;
	}

	public void printOn(PrintStream out, JsonValue value){
		printStream = out;

		print(value);
	}

	protected void print(JsonValue value){
		value.doSwitch(this);
	}

	protected void print(String str){
		printStream.print(str);
	}

	/**
	 * In compact mode this prints nothing, so all output stays on one line.
	 */
	protected void println(){
		if(isPrettyPrint){
			printStream.println();
			for(int i=0;i<indent;i++){
				printStream.print("  ");
			}
		}
	}

}
