/*
 * Saves one Java-serialized object in the private preference file user_info under the key
 * user_info and reads it back, through a double-checked singleton shared by every element type.
 * The serialized bytes become a string through ISO-8859-1, one char per byte, and that string is
 * then URL-encoded; load reverses those steps.
 */
package app.core;

import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class PreferenceObjectStore<T> {

    private static final Object LOCK = new Object();

    private static PreferenceObjectStore instance;
    private T value;

    public static PreferenceObjectStore getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new PreferenceObjectStore();
                }
            }
        }
        return instance;
    }

    private String serialize(T value) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(value);
        String str = baos.toString("ISO-8859-1");
        String encoded = URLEncoder.encode(str, "UTF-8");
        oos.close();
        baos.close();
        return encoded;
    }

    @SuppressWarnings("unchecked")
    public T load() {
        T value = null;
        try {
            SharedPreferences preference = ApiSession.getInstance().getPreferences("user_info");
            // 判断是否保存
            if (preference != null && preference.contains("user_info")) {
                String encoded = preference.getString("user_info", null);
                String str = URLDecoder.decode(encoded, "UTF-8");
                ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
                ObjectInputStream ois = new ObjectInputStream(bais);
                value = (T) ois.readObject();
                ois.close();
                bais.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so a load right
     * after this call already sees the new string.
     */
    protected void save(T value) {
        try {
            String serialized = serialize(value);
            SharedPreferences.Editor editor = ApiSession.getInstance().getPreferences("user_info").edit();
            editor.putString("user_info", serialized);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void clear() {
        ApiSession.getInstance().getPreferences("user_info").edit().remove("user_info").apply();
    }
}
