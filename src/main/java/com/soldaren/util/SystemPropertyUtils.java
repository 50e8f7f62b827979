/*
 * Reads Android system properties by calling get(String, String) on android.os.SystemProperties
 * through reflection. The Method is looked up once and kept. Every non-null result is cached per
 * key for the life of the process.
 */
package com.soldaren.util;

import java.lang.reflect.Method;
import java.util.HashMap;

//get system property just like adb shell can do
public class SystemPropertyUtils {
    private static Method getMethod;
    
    private static HashMap<String,String> cache = new HashMap<String,String>();
    
    private SystemPropertyUtils(){}
    public static int getInt(String key,int defalutValue){
        String res = get(key,String.valueOf(defalutValue));
        // parseInt throws NumberFormatException if the property holds non-numeric text.
        if (res!=null)
            return Integer.parseInt(res);
        return defalutValue;
    }
    public static String get(String key,String defaultValue){
        //try to get in cache.
        String result = cache.get(key);
        // A cached value wins over the default passed in. A later call with a different default
        // still gets the first answer, which may itself have been a default.
        if (result!=null)
            return result;
        
        String value = defaultValue;
        try {
            value = (String)getGetMethod().invoke(null, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            // Reflection failures return the default without caching it, so the lookup is tried
            // again on the next call.
            return defaultValue;
        }
        if (value!=null) {
            cache.put(key, value);
            return value;
        }
        return defaultValue;
    }
    
    private static Method getGetMethod() throws ClassNotFoundException, NoSuchMethodException{
        if (getMethod==null){
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            getMethod = systemProperties.getMethod("get", String.class, String.class);
        }
        return getMethod;
    }
}
