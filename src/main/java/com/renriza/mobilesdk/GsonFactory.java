package com.renriza.mobilesdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Hands out the one Gson the SDK models are read and written with; Dates travel as ISO 8601 strings.
 */
public class GsonFactory {

	// Gson is thread-safe, so one instance is shared.
	private static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(Date.class, new IsoDateAdapter().nullSafe())
			.create();

	public static Gson getGson() {
		return GSON;
	}

	/**
	 * A string that does not parse reads as a null Date.
	 */
	private static class IsoDateAdapter extends TypeAdapter<Date> {
		@Override
		public void write(JsonWriter out, Date value) throws IOException {
			out.value(ISO8601DateFormat.format(value));
		}

		@Override
		public Date read(JsonReader in) throws IOException {
			if (in.peek() != JsonToken.STRING) {
				in.skipValue();
				return null;
			}
			return ISO8601DateFormat.parse(in.nextString());
		}
	}
}
