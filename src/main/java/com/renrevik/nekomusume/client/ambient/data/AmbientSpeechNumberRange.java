/*
 * Inclusive numeric bound where either end may be left open. In JSON it is either a bare number,
 * meaning an exact match, or an object with min, max or both.
 */
package com.renrevik.nekomusume.client.ambient.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.util.GsonHelper;

public record AmbientSpeechNumberRange(Double min, Double max) {
	public AmbientSpeechNumberRange {
		// Only min above max is rejected; equal bounds are allowed and give an exact match.
		if (min != null && max != null && min > max) {
			throw new IllegalArgumentException("Ambient speech number range min cannot be greater than max.");
		}
	}

	public boolean matches(Number value) {
		double number = value.doubleValue();
		// Comparison is done in doubles, so with min 2 and max 5 both 2 and 5 match, while 1.9 and
		// 5.1 fail.
		if (this.min != null && number < this.min) {
			return false;
		}
		return this.max == null || number <= this.max;
	}

	public static AmbientSpeechNumberRange exact(double value) {
		return new AmbientSpeechNumberRange(value, value);
	}

	public static AmbientSpeechNumberRange parse(JsonElement json) {
		if (json == null || json.isJsonNull()) {
			throw new JsonParseException("Numeric range cannot be null.");
		}
		if (GsonHelper.isNumberValue(json)) {
			return exact(json.getAsDouble());
		}
		JsonObject object = GsonHelper.convertToJsonObject(json, "range");
		Double min = object.has("min") ? GsonHelper.convertToDouble(object.get("min"), "min") : null;
		Double max = object.has("max") ? GsonHelper.convertToDouble(object.get("max"), "max") : null;
		if (min == null && max == null) {
			throw new JsonParseException("Numeric range must define min, max, or an exact number.");
		}
		return new AmbientSpeechNumberRange(min, max);
	}
}
