/*
 * Turns JSON rule documents into runtime rules. parseRule reads the rule's numbers, builds a
 * condition tree through parseCondition and a component list through parseLines, then wraps both
 * in a SimpleAmbientSpeechRule. parseCondition recurses through all_of, any_of and inverted nodes
 * down to memory leaves, and the leaf parsers convert expected values to the memory key's declared
 * value type so later comparisons see matching Java types. Malformed input ends parsing with an
 * exception, and no partial rule is returned.
 */
package com.renrevik.nekomusume.client.ambient.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.renrevik.nekomusume.client.NekomusumeClientResourceLocations;
import com.renrevik.nekomusume.client.ambient.AmbientSpeechLine;
import com.renrevik.nekomusume.client.ambient.AmbientSpeechRule;
import com.renrevik.nekomusume.client.ambient.SimpleAmbientSpeechRule;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusMemoryKey;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusMemoryKeyRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/**
 * Parser for client ambient speech JSON rules.
 */
public final class AmbientSpeechRuleJsonParser {
	/**
	 * Parse one rule json object into a {@link AmbientSpeechRule}.
	 *
	 * @param id rule id defined as resource location
	 * @param json json for defining the rule.
	 * @return The rule
	 */
	public static AmbientSpeechRule parseRule(ResourceLocation id, JsonElement json) {
		Objects.requireNonNull(id, "id");
		JsonObject object = GsonHelper.convertToJsonObject(json, "ambient speech rule");
		// Missing priority, duration_seconds and cooldown_millis fall back to 0, 6 and 10 000;
		// out-of-range duration or cooldown is clamped later by the AmbientSpeechLine constructor.
		int priority = GsonHelper.getAsInt(object, "priority", 0);
		int durationSeconds = GsonHelper.getAsInt(object, "duration_seconds", 6);
		long cooldownMillis = GsonHelper.getAsLong(object, "cooldown_millis", 10_000L);
		AmbientSpeechRuleCondition condition = parseCondition(GsonHelper.getAsJsonObject(object, "condition"));
		List<Component> lines = parseLines(GsonHelper.getAsJsonArray(object, "lines"));
		// Rejecting an empty lines array here means the line factory never indexes an empty list.
		if (lines.isEmpty()) {
			throw new JsonParseException("Ambient speech rule " + id + " must define at least one line.");
		}
		// The lambda captures the parsed list, and each call picks one entry at random and copies
		// it into a fresh line; with three lines, for example, selectIndex(3) returns 0, 1 or 2.
		return new SimpleAmbientSpeechRule(id, priority, condition::matches, context -> {
			Component component = lines.get(context.selectIndex(lines.size()));
			return AmbientSpeechLine.component(component, durationSeconds, cooldownMillis);
		});
	}

	/**
	 * Parse nested json object into node, and leaves will be parsed here directly.
	 *
	 * @param object json that could be node or leaf json
	 * @return The node or leaf found
	 */
	public static AmbientSpeechRuleCondition parseCondition(JsonObject object) {
		// type defaults to nekomusume:memory, so an object without a type is read as a memory
		// leaf; only types whose namespace and path spell one of the four cases below are
		// accepted.
		ResourceLocation type = parseType(GsonHelper.getAsString(object, "type", "nekomusume:memory"));
		return switch (type.getNamespace() + ":" + type.getPath()) {
			case "nekomusume:memory" -> parseMemoryCondition(object);
			case "nekomusume:all_of" -> new AmbientSpeechAllOfCondition(parseTerms(object));
			case "nekomusume:any_of" -> new AmbientSpeechAnyOfCondition(parseTerms(object));
			// a single term whose result is negated
			case "nekomusume:inverted" -> new AmbientSpeechInvertedCondition(parseCondition(GsonHelper.getAsJsonObject(object, "term")));
			default -> throw new JsonParseException("Unknown ambient speech condition type: " + type);
		};
	}

	public static List<AmbientSpeechRuleCondition> parseTerms(JsonObject object) {
		// terms must be an array of objects, and each element is parsed recursively with
		// parseCondition.
		JsonArray array = GsonHelper.getAsJsonArray(object, "terms");
		List<AmbientSpeechRuleCondition> terms = new ArrayList<>();
		for (JsonElement element : array) {
			terms.add(parseCondition(GsonHelper.convertToJsonObject(element, "term")));
		}
		return terms;
	}

	public static AmbientSpeechMemoryCondition parseMemoryCondition(JsonObject object) {
		// memory must name a registered status key; an unregistered id fails parsing rather than
		// producing a condition that never matches.
		ResourceLocation memoryId = parseResourceLocation(GsonHelper.getAsString(object, "memory"));
		ClientPlayerStatusMemoryKey<?> key = ClientPlayerStatusMemoryKeyRegistry.find(memoryId)
				.orElseThrow(() -> new JsonParseException("Unknown client status memory key: " + memoryId));
		// Each optional field is parsed on its own, so several may be given at once, but the
		// condition then honours only the first in the order present, range, values, value.
		Boolean present = object.has("present") ? GsonHelper.getAsBoolean(object, "present") : null;
		AmbientSpeechNumberRange range = object.has("range") ? parseRange(key, object.get("range")) : null;
		Object expectedValue = object.has("value") ? parseExpectedValue(key, object.get("value")) : null;
		List<Object> expectedValues = object.has("values")
				? parseExpectedValues(key, GsonHelper.getAsJsonArray(object, "values"))
				: List.of();
		// A leaf with no check is rejected, since it would otherwise match any recalled value.
		if (present == null && range == null && expectedValue == null && expectedValues.isEmpty()) {
			throw new JsonParseException("Memory condition for " + key.id() + " must define present, value, values, or range.");
		}
		return new AmbientSpeechMemoryCondition(key, present, expectedValue, expectedValues, range);
	}

	public static AmbientSpeechNumberRange parseRange(ClientPlayerStatusMemoryKey<?> key, JsonElement json) {
		// range is allowed only when the key's value type is a Number subclass such as Integer or
		// Double.
		if (!Number.class.isAssignableFrom(key.valueType())) {
			throw new JsonParseException("Memory key " + key.id() + " is not numeric and cannot use range.");
		}
		return AmbientSpeechNumberRange.parse(json);
	}

	public static List<Object> parseExpectedValues(ClientPlayerStatusMemoryKey<?> key, JsonArray array) {
		// Each entry follows the same conversion as value; an empty array yields an empty list,
		// which counts as not set.
		List<Object> values = new ArrayList<>();
		for (JsonElement element : array) {
			values.add(parseExpectedValue(key, element));
		}
		return values;
	}

	public static Object parseExpectedValue(ClientPlayerStatusMemoryKey<?> key, JsonElement json) {
		Class<?> valueType = key.valueType();
		// Values become exactly the key's value type; a JSON 3 becomes Integer 3 for an Integer
		// key or Float 3.0 for a Float key. Keys of any other type cannot use value or values.
		if (valueType.equals(Boolean.class)) {
			return GsonHelper.convertToBoolean(json, "value");
		}
		if (valueType.equals(String.class)) {
			return GsonHelper.convertToString(json, "value");
		}
		if (valueType.equals(Integer.class)) {
			return GsonHelper.convertToInt(json, "value");
		}
		if (valueType.equals(Long.class)) {
			return GsonHelper.convertToLong(json, "value");
		}
		if (valueType.equals(Float.class)) {
			return GsonHelper.convertToFloat(json, "value");
		}
		if (valueType.equals(Double.class)) {
			return GsonHelper.convertToDouble(json, "value");
		}
		throw new JsonParseException("Unsupported client status memory value type for " + key.id() + ": " + valueType.getName());
	}

	public static List<Component> parseLines(JsonArray array) {
		List<Component> lines = new ArrayList<>();
		for (JsonElement element : array) {
			lines.add(parseLine(element));
		}
		return lines;
	}

	/**
	 * Parsing one line of dialog displaying in the rules.
	 *
	 * <p>A line could either be:
	 * <ul>
	 *     <li>a plain string, used as a translation key</li>
	 *     <li>an object with {@code "translate": "key"} or {@code "text": "Hello"}</li>
	 * </ul>
	 *
	 * @param element json for defining text
	 * @return The component for the text
	 */
	public static Component parseLine(JsonElement element) {
		// A bare JSON string is always a translation key, never literal text; in an object,
		// translate is checked first, so an object with both fields becomes translatable.
		if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
			return Component.translatable(element.getAsString());
		}
		JsonObject object = GsonHelper.convertToJsonObject(element, "line");
		if (object.has("translate")) {
			return Component.translatable(GsonHelper.getAsString(object, "translate"));
		}
		if (object.has("text")) {
			return Component.literal(GsonHelper.getAsString(object, "text"));
		}
		throw new JsonParseException("Ambient speech line must define translate or text.");
	}

	public static ResourceLocation parseType(String value) {
		return parseResourceLocation(value);
	}

	public static ResourceLocation parseResourceLocation(String value) {
		// An id with a colon is parsed as a full resource location; any other value goes to
		// NekomusumeClientResourceLocations.location.
		if (value.contains(":")) {
			return ResourceLocation.parse(value);
		}
		return NekomusumeClientResourceLocations.location(value);
	}
}
