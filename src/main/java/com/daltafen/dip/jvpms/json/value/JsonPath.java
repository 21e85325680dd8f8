/*
 * Records the route from a JSON root to a nested value as a stack of array indexes and object
 * keys, pushed with add and popped with removeLast during a walk. print joins the keys; for
 * example, key "a" followed by index 2 gives ['a'][2]. copy takes a snapshot of the current route.
 */
package com.daltafen.dip.jvpms.json.value;

import java.util.ArrayList;
import java.util.List;

/**
 * JsonPath maintains a list of JsonKeys that represent a path to some value
 * inside a JsonObject composed by JsonObjects and JsonArrays.
 */
public class JsonPath {

	abstract class JsonKey {
		abstract String print();
	}

	class JsonArrayKey extends JsonKey {

		int key;

		public JsonArrayKey(int key) {
			this.key = key;
		}

		@Override
		String print() {
			return "[" + key + "]";
		}
	}

	class JsonObjectKey extends JsonKey {

		String key;

		public JsonObjectKey(String key) {
			this.key = key;
		}

		@Override
		String print() {
			return "['" + key + "']";
		}
	}

	private List<JsonKey> path = new ArrayList<JsonKey>();

	public JsonPath() {
		// NOP
	}

	public void add(int index) {
		this.path.add(new JsonArrayKey(index));
	}

	public void add(String key) {
		this.path.add(new JsonObjectKey(key));
	}

	/**
	 * The copy shares the key objects but has its own list, so a later add or removeLast on either
	 * path leaves the other's length unchanged.
	 */
	public JsonPath copy() {
		JsonPath copy = new JsonPath();
		for (JsonKey key : this.path) {
			copy.add(key);
		}
		return copy;
	}

	/**
	 * Returns null on an empty path.
	 */
	public JsonKey last() {
		int size = this.path.size();
		if (size > 0) {
			return this.path.get(size - 1);
		} else {
			return null;
		}
	}

	public String print() {
		String result = "";
		for (JsonKey e : path) {
			result += e.print();
		}
		return result;
	}

	/**
	 * Does nothing on an empty path, so an extra pop does not throw.
	 */
	public void removeLast() {
		int size = this.path.size();
		if (size > 0) {
			this.path.remove(size - 1);
		}
	}

	private void add(JsonKey key) {
		this.path.add(key);
	}

	@Override
	public String toString() {
		return print();
	}

}
