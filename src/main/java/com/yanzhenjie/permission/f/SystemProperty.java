/*
 * Reads Android system properties by reflection on android.os.SystemProperties.get(String,
 * String). The resolved Method and each non-null result are kept in static fields, and any
 * reflective failure falls back to the caller's default.
 */
package com.yanzhenjie.permission.f;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * <p>System properties.</p>
 */

public class SystemProperty {

    private static HashMap<String, String> cache = new HashMap<>();

    private SystemProperty() {
    }

    public static int getInt(String key, int def) {
        // The default travels as text, so a failed lookup still parses back to def, while a
        // non-numeric property value makes parseInt throw.
        String value = get(key, String.valueOf(def));
        if (value != null) {
            return Integer.parseInt(value);
        }
        return def;
    }

    public static String get(String key, String def) {
        String value = cache.get(key);
        // A cached value is returned without re-reading the property or consulting def.
        if (value != null) return value;
        try {
            Method method = resolveGetMethod();
            value = (String) method.invoke(null, key, def);
            if (value != null) {
                cache.put(key, value);
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    private static Method method;

    private static Method resolveGetMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (method == null) {
            Class clazz = Class.forName("android.os.SystemProperties");
            method = clazz.getMethod("get", String.class, String.class);
        }
        return method;
    }
}
