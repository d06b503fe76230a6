/*
 * Null-safe emptiness checks for raw collections, where null counts as empty.
 */
package com.lornera.duilu.utils;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection coll) {
        return (coll == null || coll.isEmpty());
    }

    public static boolean isNotEmpty(Collection coll) {
        return !CollectionUtils.isEmpty(coll);
    }
}
