package com.daltafen.dip.jvpms.json.value;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keys keep insertion order, so printing lists members in the order they were put; putting an
 * existing key replaces its value but keeps its original position.
 */
public class JsonObject extends JsonValue{
	
	private LinkedHashMap<String,JsonValue> valueMap = new LinkedHashMap<String,JsonValue>();

	public <T> T asObject(Class<T> clazz){
		return JsonValue.asObject(this, clazz);
	}

	@Override
	public Object doSwitch(JsonValueSwitch<?> valueSwitch){
		return valueSwitch.doSwitch(this);
	}

	public Set<Map.Entry<String,JsonValue>> entrySet(){
		return valueMap.entrySet();
	}

	public JsonValue get(String key){
		return valueMap.get(key);
	}

	public JsonArray getJsonArray(String key){
		JsonValue jsonValue = get(key);
		if(jsonValue != null && jsonValue.isJsonArray()){
			return (JsonArray)jsonValue;
		}

		return null;
	}

	/**
	 * Returns the array under key, creating and storing an empty one when the key is absent or
	 * holds a non-array; any non-array value there is overwritten.
	 */
	public JsonArray getJsonArrayOrCreate(String key){
		JsonArray result = getJsonArray(key);
		if(result == null){
			result = new JsonArray();
			put(key, result);
		}

		return result;
	}

	public JsonObject getJsonObject(String key){
		JsonValue jsonValue = get(key);
		if(jsonValue != null && jsonValue.isJsonObject()){
			return (JsonObject)jsonValue;
		}

		return null;
	}

	public JsonObject getJsonObjectOrCreate(String key){
		JsonObject result = getJsonObject(key);
		if(result == null){
			result = new JsonObject();
			put(key, result);
		}

		return result;
	}

	/**
	 * Returns null only when the key is absent; a present value that is not a string goes to its
	 * own getString, which throws UnsupportedOperationException unless that type overrides it.
	 */
	public String getString(String key){
		JsonValue value = valueMap.get(key);

		return value == null
				? null
				: value.getString();
	}

	public Integer getInteger(String key){
		JsonValue value = valueMap.get(key);

		return value == null
				? null
				: value.getInteger();
	}

	/**
	 * Unlike getString and getInteger, a present value of another type yields null here instead of
	 * throwing.
	 */
	public Boolean getBoolean(String key){
		JsonValue value = valueMap.get(key);
		if(value == null){
			return null;
		}

		return value.isBoolean()
				? ((JsonBoolean)value).getBoolean()
				: null;
	}

	@Override
	public boolean isJsonObject(){
		return true;
	}

	public Set<String> keySet(){
		return valueMap.keySet();
	}

	public void put(String key, int integer){
		valueMap.put(key, new JsonInteger(integer));
	}

	/**
	 * A null value is stored as JsonValue.NULL, so get never returns null for a key that was put.
	 */
	public void put(String key, JsonValue value) {
		if(value == null){
			valueMap.put(key, JsonValue.NULL);
		}else{
			valueMap.put(key, value);
		}
	}

	public void put(String key, String string){
		valueMap.put(key, new JsonString(string));
	}

}
