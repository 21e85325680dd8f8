/*
 * Counts the differences between two JSON trees by serving as the visitor that
 * JsonValueCompareIterator calls for each mismatch, optionally printing each one to standard
 * output. compare runs the walk and returns the running tally.
 */
package com.daltafen.dip.jvpms.json.value;

public class JsonComparator implements JsonValueCompareVisitor {

	public JsonComparator() {
		this(false);
	}
	
	public JsonComparator( boolean log ) {
		this.log = log;
	}
	
	boolean typeDiffFound = false;
	/**
	 * Never reset, so calling compare twice on one instance adds the second count to the first.
	 */
	int numberOfDiffs;
	boolean log = false;
	
	@Override
	public void typeDiff(JsonPath path, JsonValue value1, JsonValue value2) {
		typeDiffFound = true;
		numberOfDiffs++;
	}
	
	@Override
	public void keyMissing(JsonPath path1, JsonPath path2) {
		log("Key missing", path1, path2 );
		numberOfDiffs++;
	}	
	@Override
	public void arraySizeDiff(JsonPath path, JsonArray array1, JsonArray array2) {
		log("Array Size", path, array1.size(), array2.size() );
		numberOfDiffs++;
	}

	@Override
	public void stringDiff(JsonPath path, String string1, String string2) {
		log("String", path, string1, string2 );
		numberOfDiffs++;
	}

	@Override
	public void integerDiff(JsonPath path, Integer integer1, Integer integer2)  {
		log("Integer", path, integer1, integer2 );
		numberOfDiffs++;
	}

	@Override
	public void booleanDiff(JsonPath path, JsonBoolean bool1, JsonBoolean bool2) {
		log("Bool", path, bool1, bool2 );
		numberOfDiffs++;
	}

	public int compare(JsonValue v1, JsonValue v2) {
		new JsonValueCompareIterator().diff(v1, v2, this );
		return this.numberOfDiffs;
	}
	
	/**
	 * Prints the message, then each argument on its own line through toString, and only when
	 * logging was enabled at construction.
	 */
	private void log(String msg, Object ...args) {
		if (this.log) {
			System.out.println("-- " + msg);
			for ( Object arg: args) {
				System.out.println( arg );
			}
		}
	}
}
