/*
 * Pluggable conversion between plain Java objects and JsonValue trees, installed through
 * JsonValue.mapper.
 */
package com.daltafen.dip.jvpms.json.value;

public interface IJsonObjectMapper {
	JsonValue asJson(Object obj);
	<T> T asObject(JsonValue jsonValue, Class<T> clazz);
}
