package com.lornera.duilu.utils;

public class NumberUtils {

    /** The whole part of the value. */
    public static int toInt(float value) {
        return (int) value;
    }
}
