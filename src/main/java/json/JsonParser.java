package json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson wrapper used to decode server replies and encode request bodies.
 */
public class JsonParser {

    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    /**
     * Decodes {@code json} into the type carried by {@code type}.
     *
     * @throws com.google.gson.JsonSyntaxException when the text is not valid JSON for that type
     */
    public static <T> T fromJson(String json, TypeToken<T> type) {
        return GSON.fromJson(json, type.getType());
    }

    /**
     * Encodes {@code object} as JSON text ("null" for null).
     */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
