/*
 * Null-safe emptiness test: null or "" counts as empty, while a single space does not.
 */
package com.brarerio.nim.util.string;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
