package me.galrara.utils;

import android.text.TextUtils;

/**
 * Argument checks that fail fast and hand the checked value back.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Throws NullPointerException with the given message when the reference is null.
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /**
     * Throws IllegalArgumentException when the string is null or empty.
     */
    public static String checkStringNotEmpty(String string) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException("Given string is empty or null");
        }
        return string;
    }
}
