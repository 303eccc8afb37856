/*
 * Derives sort keys and index letters for names from ContactLocaleUtils, treating a key as
 * Western-style when it starts with a Latin letter. Keys that are not Western-style get a
 * caller-chosen prefix, or are replaced by a caller-chosen fallback character, so they group apart
 * from A–Z entries.
 */
package me.galrara.utils.contacts;

import android.text.TextUtils;

public class ContactNameUtils {

    public static String getSortKey(String str, char defaultSortKey) {
        ContactLocaleUtils localeUtils = ContactLocaleUtils.getIntance();
        String sortKey = localeUtils.getSortKey(str, 3);
        if (!isWesternStyleSortKey(sortKey)) {
            // Non-Western sort keys are prefixed with the given character.
            return defaultSortKey + sortKey;
        }
        return sortKey;
    }

    public static char getFirstLetterOfSortKey(String str, char defaultChar) {
        String trimmed = str.trim();
        if (TextUtils.isEmpty(trimmed)) {
            return defaultChar;
        }
        String sortKey;
        // A name already starting with a Latin letter skips the locale lookup; otherwise the
        // looked-up key must itself start with one, or the default is returned.
        if (isWesternStyleSortKey(trimmed)) {
            sortKey = trimmed;
        } else {
            ContactLocaleUtils util = ContactLocaleUtils.getIntance();
            sortKey = util.getSortKey(str, 3);
            if (!isWesternStyleSortKey(sortKey)) {
                return defaultChar;
            }
        }
        // Only the first character is upper-cased, so "bob" gives 'B'.
        return sortKey.substring(0, 1).toUpperCase().charAt(0);
    }

    private static boolean isWesternStyleSortKey(String sortKey) {
        // A sort key is Western-style if its first character is a Latin letter.
        return sortKey.substring(0, 1).matches("[A-Za-z]");
    }
}
