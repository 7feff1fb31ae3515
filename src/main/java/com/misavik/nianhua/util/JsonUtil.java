/*
 * Reads typed values from org.json objects or raw JSON text without letting a JSONException
 * escape, so each lookup gives either the key's value or the caller's default. For each type, a
 * JSONObject method does the lookup, a String method parses the text into a new JSONObject and
 * passes it on, and primitive overloads box their default and call the boxed form. A null object,
 * a key or text that StringUtil.isEmpty rejects, a missing key, a value of the wrong type and
 * unparsable text all give the default. The caught exception is printed only while logErrors is
 * true.
 */
package com.misavik.nianhua.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Shared by every method here. Setting it to false silences the printed stack traces but
     * changes no returned value.
     */
    public static boolean logErrors = true;

    private JsonUtil() {
        // Thrown so the class can't be instantiated, even through reflection. Every member is
        // static.
        throw new AssertionError();
    }

    //long===============

    public static Long optLong(JSONObject jsonObject, String key, Long defaultValue) {
        // A null object or empty key skips the lookup and returns the default without printing
        // anything.
        if (jsonObject != null && !StringUtil.isEmpty(key)) {
            try {
                // getLong throws JSONException when the key is absent or its value can't be
                // converted to a long, and the catch below turns that into the default.
                return jsonObject.getLong(key);
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    public static Long optLong(String jsonString, String key, Long defaultValue) {
        // The text is parsed into a new JSONObject on every call, so reading several keys from one
        // string parses it once per key.
        if (!StringUtil.isEmpty(jsonString)) {
            try {
                // Only a parse failure from the JSONObject constructor reaches this catch. Lookup
                // failures are already caught and replaced by the default inside the called
                // method.
                return optLong(new JSONObject(jsonString), key, defaultValue);
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    public static long optLong(JSONObject jsonObject, String key, long defaultValue) {
        // The boxed default is never null here, so unboxing the result can't throw. For example,
        // optLong(obj, "id", -1L) with no id key returns -1. Passing a null default selects the
        // Long overload instead, which can return null.
        return optLong(jsonObject, key, Long.valueOf(defaultValue));
    }

    public static long optLong(String jsonString, String key, long defaultValue) {
        return optLong(jsonString, key, Long.valueOf(defaultValue));
    }

    //int===============

    public static Integer optInteger(JSONObject jsonObject, String key, Integer defaultValue) {
        if (jsonObject != null && !StringUtil.isEmpty(key)) {
            try {
                // Same rules as optLong: a missing key, or a value getInt rejects, gives the
                // default.
                return jsonObject.getInt(key);
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    public static Integer optInteger(String jsonString, String key, Integer defaultValue) {
        if (!StringUtil.isEmpty(jsonString)) {
            try {
                return optInteger(new JSONObject(jsonString), key, defaultValue);
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    public static int optInt(JSONObject jsonObject, String key, int defaultValue) {
        // Unboxing is safe for the same reason as in the long overload: the default was boxed from
        // a primitive.
        return optInteger(jsonObject, key, Integer.valueOf(defaultValue));
    }

    public static int optInt(String jsonString, String key, int defaultValue) {
        return optInteger(jsonString, key, Integer.valueOf(defaultValue));
    }

    //double===============

    public static Double optDouble(JSONObject jsonObject, String key, Double defaultValue) {
        if (jsonObject != null && !StringUtil.isEmpty(key)) {
            try {
                return jsonObject.getDouble(key);
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    public static Double optDouble(String jsonString, String key, Double defaultValue) {
        if (!StringUtil.isEmpty(jsonString)) {
            try {
                return optDouble(new JSONObject(jsonString), key, defaultValue);
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    public static double optDouble(JSONObject jsonObject, String key, double defaultValue) {
        return optDouble(jsonObject, key, Double.valueOf(defaultValue));
    }

    public static double optDouble(String jsonString, String key, double defaultValue) {
        return optDouble(jsonString, key, Double.valueOf(defaultValue));
    }

    //string===============

    public static String optString(JSONObject jsonObject, String key, String defaultValue) {
        if (jsonObject != null && !StringUtil.isEmpty(key)) {
            try {
                // getString decides which values count as strings, and anything it rejects gives
                // the default.
                return jsonObject.getString(key);
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    public static String optString(String jsonString, String key, String defaultValue) {
        if (!StringUtil.isEmpty(jsonString)) {
            try {
                return optString(new JSONObject(jsonString), key, defaultValue);
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    /**
     * Follows a path of keys through nested JSON text. Each key is looked up in the current text,
     * and the string found becomes the text searched with the next key.
     */
    public static String optString(String jsonString, String defaultValue, String... keys) {
        if (!StringUtil.isEmpty(jsonString)) {
            String object = jsonString;
            for (String key : keys) {
                // Example: if key a holds the JSON text of an object whose b is x, the keys a then
                // b return x. A failed step returns defaultValue, which becomes the text for the
                // next key, so a non-null default that isn't JSON text makes every later parse
                // fail and the default is the result.
                object = optString(object, key, defaultValue);
                // With a null default, the first failed step ends the walk here, because a failed
                // lookup returns that null.
                if (object == null) {
                    return defaultValue;
                }
            }
            // With no keys the loop never runs and the input text comes back unchanged.
            return object;
        }
        return defaultValue;
    }

    public static String[] optStringArray(JSONObject jsonObject, String key, String[] defaultValue) {
        if (jsonObject != null && !StringUtil.isEmpty(key)) {
            try {
                JSONArray array = jsonObject.getJSONArray(key);
                if (array != null) {
                    // The result is sized from the JSON array before copying, so a successful call
                    // returns exactly one string per element.
                    String[] strings = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        // If getString throws for any element, the return is skipped and the whole
                        // call gives the default, never a partly filled array.
                        strings[i] = array.getString(i);
                    }
                    return strings;
                }
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    public static String[] optStringArray(String jsonString, String key, String[] defaultValue) {
        if (!StringUtil.isEmpty(jsonString)) {
            try {
                return optStringArray(new JSONObject(jsonString), key, defaultValue);
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    public static List<String> optStringList(JSONObject jsonObject, String key, List<String> defaultValue) {
        if (jsonObject != null && !StringUtil.isEmpty(key)) {
            try {
                JSONArray array = jsonObject.getJSONArray(key);
                if (array != null) {
                    // A new list is built on each successful call. The same all-or-nothing rule as
                    // the array version applies when an element is rejected.
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getString(i));
                    }
                    return list;
                }
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    public static List<String> optStringList(String jsonString, String key, List<String> defaultValue) {
        if (!StringUtil.isEmpty(jsonString)) {
            try {
                return optStringList(new JSONObject(jsonString), key, defaultValue);
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    //JSONObject===============

    public static JSONObject optJSONObject(JSONObject jsonObject, String key, JSONObject defaultValue) {
        if (jsonObject != null && !StringUtil.isEmpty(key)) {
            try {
                // getJSONObject throws when the value is missing or isn't an object, so a scalar
                // stored under the key also gives the default.
                return jsonObject.getJSONObject(key);
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    public static JSONObject optJSONObject(String jsonString, String key, JSONObject defaultValue) {
        if (!StringUtil.isEmpty(jsonString)) {
            try {
                return optJSONObject(new JSONObject(jsonString), key, defaultValue);
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    //JSONArray===============

    public static JSONArray optJSONArray(JSONObject jsonObject, String key, JSONArray defaultValue) {
        if (jsonObject != null && !StringUtil.isEmpty(key)) {
            try {
                return jsonObject.getJSONArray(key);
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    public static JSONArray optJSONArray(String jsonString, String key, JSONArray defaultValue) {
        if (!StringUtil.isEmpty(jsonString)) {
            try {
                return optJSONArray(new JSONObject(jsonString), key, defaultValue);
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    //boolean===============

    public static boolean optBoolean(JSONObject jsonObject, String key, Boolean defaultValue) {
        if (jsonObject != null && !StringUtil.isEmpty(key)) {
            try {
                return jsonObject.getBoolean(key);
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        // The Boolean default becomes a primitive: both null and FALSE give false, so callers
        // never get a third state back.
        return Boolean.TRUE.equals(defaultValue);
    }

    public static boolean optBoolean(String jsonString, String key, Boolean defaultValue) {
        if (!StringUtil.isEmpty(jsonString)) {
            try {
                return optBoolean(new JSONObject(jsonString), key, defaultValue);
            } catch (JSONException e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
        return Boolean.TRUE.equals(defaultValue);
    }
}
