package com.alvefen.news.network.service;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a Double from a number or a numeric string; null, an empty or blank string read as null.
 */
public class DoubleTypeAdapter extends TypeAdapter<Double> {

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        // JsonWriter writes null for a null value.
        out.value(value);
    }

    @Override
    public Double read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // nextString also takes a number token as its text, so 7, "7" and " 7 " all read as 7.0.
        // Text that is not a number makes Double.valueOf throw, and the parse fails.
        String value = in.nextString().trim();
        return value.isEmpty() ? null : Double.valueOf(value);
    }
}
