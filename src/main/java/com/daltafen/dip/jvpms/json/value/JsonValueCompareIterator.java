package com.daltafen.dip.jvpms.json.value;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Walks two JSON trees in parallel and reports differences to a visitor. It is not reentrant,
 * because the current pair is kept in fields.
 */
public class JsonValueCompareIterator {

	class DiffSwitch implements JsonValueSwitch<Void> {

		@Override
		public Void doSwitch(JsonObject o1) {
			// Safe because diff has already made sure both values are the same class.
			JsonObject o2 = (JsonObject) v2;

			// Keys of o2 that are not matched in o1 stay in this list and are reported as missing
			// afterwards.
			List<String> keySetV2 = new ArrayList<String>();
			keySetV2.addAll(o2.keySet());

			Set<Map.Entry<String, JsonValue>> entrySet = o1.entrySet();
			for (Map.Entry<String, JsonValue> entry : entrySet) {
				String k1 = entry.getKey();
				p1.add(k1);

				JsonValue value2 = o2.get(k1);
				if (value2 == null) { // Key on second object is missing
					// p2 does not include k1 here, so path2 points to the parent object.
					keyMissing(p1,p2);
				} else {
					keySetV2.remove(k1);
					p2.add(k1);
					diff(entry.getValue(), value2);
					p2.removeLast();
				}
				p1.removeLast();
			}
			
			// Now go through the remaining keys from o2 that are missing from o1
			// and
			// log keyMissing
			for (String key : keySetV2) {
				p2.add(key);
				keyMissing(p1,p2);
				p2.removeLast();
			}

			return null;
		}

		/**
		 * Paths are copied because p1 and p2 keep changing as the walk goes on.
		 */
		private void keyMissing(JsonPath path1, JsonPath path2) {
			visitor.keyMissing(path1.copy(), path2.copy());
		}

		@Override
		public Void doSwitch(JsonArray a1) {
			JsonArray a2 = (JsonArray) v2;
			int size1 = a1.size();
			int size2 = a2.size();
			// Elements of arrays with different sizes are not compared.
			if (size1 != size2) {
				visitor.arraySizeDiff(p1.copy(), a1, a2);
				return null;
			} else {
				for (int i = 0; i < size1; i++) {
					p1.add(i);
					p2.add(i);
					diff(a1.get(i), a2.get(i));
					p1.removeLast();
					p2.removeLast();
				}
			}
			return null;
		}

		@Override
		public Void doSwitch(JsonString value) {
			if (!value.getString().equals(v2.getString())) {
				// Reports p1 itself, not a copy, so a visitor that keeps it sees it change later.
				visitor.stringDiff(p1, value.getString(), v2.getString());
			}
			return null;
		}

		@Override
		public Void doSwitch(JsonInteger value) {
			if (!value.getInteger().equals(v2.getInteger())) {
				visitor.integerDiff(p1, value.getInteger(), v2.getInteger());
			}
			return null;
		}

		@Override
		public Void doSwitch(JsonNull value) {
			// Value is null so any type diff will already have been checked
			return null;
		}
		
		@Override
		public Void doSwitch(JsonBoolean value) {
			JsonBoolean b2 = (JsonBoolean) v2;
			if (value.getBoolean() != b2.getBoolean()) {
				visitor.booleanDiff(p1, value, b2);
			}
			return null;
		}

	}
	JsonValue v1;
	JsonValue v2;
	JsonPath p1;
	JsonPath p2;
	private JsonValueCompareVisitor visitor;
	private DiffSwitch diffSwitch;

	public JsonValueCompareIterator() {
		
	}
	
	public void diff(JsonValue v1, JsonValue v2, JsonValueCompareVisitor visitor) {
		this.p1 = new JsonPath();
		this.p2 = new JsonPath();
		this.visitor = visitor;
		this.diffSwitch = new DiffSwitch();
		diff( v1, v2 );
	}

	private void diff(JsonValue v1, JsonValue v2) {
		this.v1 = v1;
		this.v2 = v2;
		// A type difference is reported alone; the cases below cast v2 to the class of v1.
		if ( ! v1.getClass().equals( v2.getClass() )) {
			visitor.typeDiff(p1, v1, v2);
			return;
		}
		// The recursive calls overwrite v1 and v2, so each case must read v2 before it descends.
		v1.doSwitch(this.diffSwitch);
	}
}
