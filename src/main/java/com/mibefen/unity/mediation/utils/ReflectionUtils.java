/*
 * A static facade over the SDK's reflection helpers. Each method delegates straight to one helper
 * and adds no caching or error handling.
 */
package com.mibefen.unity.mediation.utils;

import p.haeg.mediation.AdUtils;
import p.haeg.mediation.ReflectionUtils2;

/**
 * The reflection the Unity plug-in needs to reach LevelPlay's Unity bridge, over the SDK's own
 * reflection helpers.
 */
public final class ReflectionUtils {

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private ReflectionUtils() {
    }

    /**
     * The result of the static no-argument method methodName of packageName.className, such as a
     * getInstance(); null when the class or method is missing.
     */
    public static Object getSingletonObject(String packageName, String className, String methodName) {
        return ReflectionUtils2.createInstance(packageName, className, methodName);
    }

    /**
     * Pure delegation, so whatever name format AdUtils.classExists accepts applies here too.
     */
    public static boolean hasClass(String className) {
        return AdUtils.classExists(className);
    }

    /**
     * The value of obj's field fieldName (declared in its class or a superclass) when it is an
     * instance of clazz, else null.
     */
    public static <T> T getObjectUsingParameterName(Object obj, String fieldName, Class<T> clazz) {
        // The type parameter only shapes the return type; the instance check itself happens in the
        // helper.
        return ReflectionUtils2.getFieldValue(obj, fieldName, clazz);
    }
}
