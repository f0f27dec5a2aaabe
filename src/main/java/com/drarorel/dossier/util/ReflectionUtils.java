package com.drarorel.dossier.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods that the public API hides.
 */
public class ReflectionUtils {

    /**
     * The method of that name and parameter types declared by the class or one of its
     * superclasses, made accessible; null when there is none.
     */
    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        for (Class<?> type = clazz; type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    /** Invokes the method on target (null for a static one). */
    public static Object invokeMethod(Method method, Object target, Object... args)
            throws InvocationTargetException, IllegalAccessException {
        if (method == null) {
            throw new IllegalArgumentException("no such method");
        }
        return method.invoke(target, args);
    }
}
