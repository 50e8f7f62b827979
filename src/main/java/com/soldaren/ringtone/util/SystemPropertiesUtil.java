/*
 * Reads system properties by reflection on android.os.SystemProperties.get, caching both the found
 * method and each returned value. A result is cached even when it is only the default. So for an
 * unset key, every later lookup returns the default given by the first lookup, whatever default it
 * passes.
 */
package com.soldaren.ringtone.util;

import java.lang.reflect.Method;
import java.util.HashMap;

public class SystemPropertiesUtil {
    private SystemPropertiesUtil() {
    }

    private static HashMap<String, String> cache = new HashMap<>();

    /**
     * A value that is not a decimal integer makes Integer.parseInt throw NumberFormatException to
     * the caller.
     */
    public static int getInt(String key, int def) {
        String value = get(key, String.valueOf(def));
        return value != null ? Integer.parseInt(value) : def;
    }

    public static String get(String key, String def) {
        String value = cache.get(key);
        if (value != null) {
            return value;
        }

        try {
            Method getMethod = resolveGetMethod();
            value = (String) getMethod.invoke(null, key, def);
            if (value != null) {
                cache.put(key, value);
            } else {
                value = def;
            }
        } catch (Exception e) {
            value = def;
            e.printStackTrace();
        }

        return value;
    }

    private static Method getPropertyMethod = null;

    private static Method resolveGetMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (getPropertyMethod == null) {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            getPropertyMethod = systemPropertiesClass.getMethod("get", String.class, String.class);
        }
        return getPropertyMethod;
    }
}
