/*
 * Wraps one SharedPreferences file and a files directory in process-wide static state. The first
 * getInstance(Context) builds the store from the application context, which assigns the static
 * preferences, editor and directory, and also fetches the DatabaseHelper. Getters read the
 * preferences directly, and every put goes through the shared editor with apply, except
 * putStringCommit. Maps and CachedFieldStack boxes are stored as Gson JSON strings, and files go
 * through FileStorage with a saved flag and timestamp kept in preferences. getInstance() without a
 * context returns null until the context variant has run.
 */
package p.haeg.mediation;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PreferenceStore {

    public static PreferenceStore instance;
    public static DatabaseHelper sdkInstance;
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public static String filesDir;

    /**
     * Each construction reassigns the statics, so every instance reads and writes through
     * whichever preferences and editor were bound last.
     */
    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("com_geoedge_storage", Context.MODE_PRIVATE);
        editor = preferences.edit();
        filesDir = context.getFilesDir() + "/GEFiles";
    }

    static public PreferenceStore getInstance() {
        return instance;
    }

    static public PreferenceStore getInstance(Context context) {
        // Only the first call creates the store; later calls return it and ignore their context.
        if (instance == null) {
            instance = new Builder(context).build();
            sdkInstance = DatabaseHelper.getInstance(context);
        }
        return instance;
    }

    static public DatabaseHelper getSdk() {
        return sdkInstance;
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }


    /**
     * Any read exception gives "". The FILE_CORRUPTED event is sent only when isSavedKey is true,
     * meaning the file was recorded as saved; a file that was never saved is only logged.
     */
    public String readFile(String savedFileName, String isSavedKey) {
        try {
            return FileStorage.read(filesDir, savedFileName);
        } catch (Exception e) {
            if (getBoolean(isSavedKey, false)) {
                EventReporter.sendEvent(ErrorType.FILE_CORRUPTED, "Couldn't read local file: '" + filesDir + "/" + savedFileName + "'\n" + e.getMessage());
            }
            ErrorLogger.logException(e);
            return "";
        }
    }

    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> getMap(String key, Class<K> keyClass, Class<V> valueClass) {
        // Starts as an empty HashMap, which is returned when the key is absent or its JSON is
        // malformed. The stored JSON is parsed as a HashMap of the given key and value classes.
        Map<K, V> map = new HashMap<>();
        try {
            Gson gson = new GsonBuilder().create();
            String json = preferences.getString(key, null);
            if (json != null) {
                Type type = GsonTypes.getParameterizedMapType(HashMap.class, keyClass, valueClass);
                map = gson.fromJson(json, type);
            }
        } catch (JsonSyntaxException jsonEx) {
            ErrorLogger.logException(jsonEx);
            map = new HashMap<>();
        }
        return map;
    }

    @SuppressWarnings({"unchecked", "unused"})
    public <T> CachedFieldStack<T> getBox(String key, Class<T> classOfT) {
        CachedFieldStack<T> box = new CachedFieldStack<>();
        try {
            // A JsonSyntaxException or JsonIOException triggers one more identical parse. If that
            // also throws, the outer catch logs and reports it and the empty box is returned.
            try {
                Gson gson = new GsonBuilder().create();
                String json = preferences.getString(key, null);
                if (json != null) {
                    Type type = GsonTypes.getParameterizedType(CachedFieldStack.class, classOfT);
                    box = gson.fromJson(json, type);
                }
            } catch (JsonSyntaxException | JsonIOException je) {
                Gson gson = new GsonBuilder().create();
                String json = preferences.getString(key, null);
                if (json != null) {
                    Type type = GsonTypes.getParameterizedType(CachedFieldStack.class, classOfT);
                    box = gson.fromJson(json, type);
                }
            }
        } catch (RuntimeException e) {
            ErrorLogger.logException(e);
            EventReporter.sendEvent(ErrorType.DEBUG, AdUtils.stackTraceToString(e));
        }
        return box;
    }

    public void remove(String key) {
        editor.remove(key).apply();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public void putDouble(String key, Double value) {
        // A null value is stored as 0.0. The value is kept as a float, so precision drops; for
        // example 0.1d reads back as 0.1f, not 0.1d.
        if (value == null) {
            value = 0.0d;
        }
        editor.putFloat(key, value.floatValue()).apply();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public void putString(String key, String val) {
        editor.putString(key, val).apply();
    }

    public void putStringCommit(String key, String val) {
        // Writes synchronously, unlike the other puts, and discards commit's result.
        editor.putString(key, val).commit();
    }

    public <T> void putObject(String key, T val, Type type) {
        try {
            // Putting a null string is treated by SharedPreferences as a removal of the key.
            if (val == null) {
                editor.putString(key, null).apply();
                return;
            }
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(val, type);
            putString(key, json);
        } catch (JsonIOException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Writes the file, then sets the saved flag and timestamp only if it holds the content. Otherwise
     * both keys stay unchanged.
     */
    public void markFileDownloaded(String jsonStr, String fileName, String isSavedKey, String savedTimeKey) {
        if (FileStorage.write(filesDir, fileName, jsonStr) && FileStorage.exists(filesDir, fileName, jsonStr)) {
            putBoolean(isSavedKey, true);
            putLong(savedTimeKey, System.currentTimeMillis());
        }
    }

    public <K, V> void putMap(String key, Map<K, V> val, Class<K> keyClass, Class<V> valueClass) {
        Type type = TypeToken.getParameterized(Map.class, keyClass, valueClass).getType();
        // A non-HashMap map is copied so what is stored matches the HashMap form that getMap
        // parses back.
        if (!(val instanceof HashMap))
            val = new HashMap<>(val);
        putObject(key, val, type);
    }

    @SuppressWarnings({"unused"})
    public <I> void putBox(String key, CachedFieldStack<I> box, Class<I> clazz) {
        try {
            putObject(key, box, TypeToken.getParameterized(CachedFieldStack.class, clazz).getType());
        } catch (RuntimeException e) {
            ErrorLogger.logException(e);
        }
    }

    public void removeAll(String... keys) {
        // No keys is a no-op; otherwise all removals are applied together in one apply.
        if (keys.length < 1) {
            return;
        }

        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public static class Builder {
        /**
         * The application context is held weakly so the builder does not keep it alive; a null
         * context is rejected with IllegalArgumentException.
         */
        public final WeakReference<Context> contextRef;


        public Builder(final Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            contextRef = new WeakReference<>(context.getApplicationContext());
        }

        /**
         * Creates an {@link PreferenceStore} with the current configuration.
         *
         */
        public PreferenceStore build() {
            return new PreferenceStore(contextRef.get());
        }
    }
}
