/*
 * Callbacks for each kind of difference found when two JSON trees are walked side by side; the
 * paths locate the mismatch in the tree or trees involved.
 */
package com.daltafen.dip.jvpms.json.value;

public interface JsonValueCompareVisitor {
	
	void typeDiff(JsonPath path, JsonValue value1, JsonValue value2);

	void keyMissing(JsonPath path1, JsonPath path2);

	void arraySizeDiff(JsonPath path, JsonArray array1, JsonArray array2);

	void stringDiff(JsonPath path, String string1, String string2);

	void integerDiff(JsonPath path, Integer integer1, Integer integer2);

	void booleanDiff(JsonPath path, JsonBoolean bool1, JsonBoolean bool2);

}
