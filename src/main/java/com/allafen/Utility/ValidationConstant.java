/*
 * True for null, empty or whitespace-only text such as "  ".
 */
package com.allafen.Utility;

public class ValidationConstant {
    public static boolean isStringNullOrBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
