package com.lornera.duilu.utils;

import java.lang.reflect.Field;

public class ReflectUtils {

    /**
     * The value of the named field of target, looked up in clazz (the target's class when null)
     * and its superclasses; null when there is no such field.
     */
    public static Object getFieldValue(Object target, Class<?> clazz, String name) {
        for (Class<?> c = clazz != null ? clazz : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
