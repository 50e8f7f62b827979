package com.melnodex.duonewslib.utils.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The library's one Gson. Bean fields are camelCase; their JSON keys are the snake_case forms
 * (articleUrl - article_url).
 */
public class JsonParser {

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    private static final JsonParser INSTANCE = new JsonParser();

    private JsonParser() {
    }

    public static JsonParser getInstance() {
        return INSTANCE;
    }

    public static Gson getGson() {
        return GSON;
    }

    public String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
