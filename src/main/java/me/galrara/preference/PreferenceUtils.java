/*
 * Static helpers for walking and editing a preference hierarchy. flatten collects every descendant
 * in order. Each getter finds a preference by key using the group's own lookup and, when asked,
 * creates one of the matching class, sets its key and appends it to the given group. The
 * two-argument overloads are lookups that never create.
 */
package me.galrara.preference;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;

import java.util.List;

public class PreferenceUtils {
    /**
     * Depth-first pre-order append: each group comes before its children, and the list is added to
     * rather than cleared. Example: [A, Cat[B, C], D] yields A, Cat, B, C, D.
     */
    public static void flatten(@NonNull List<Preference> list,
                               @NonNull PreferenceGroup group) {
        for (int i = 0, count = group.getPreferenceCount(); i < count; i++) {
            Preference pref = group.getPreference(i);
            list.add(pref);
            if (pref instanceof PreferenceGroup)
                flatten(list, (PreferenceGroup) pref);
        }
    }

    public static PreferenceCategory getCategory(@NonNull PreferenceGroup group,
                                                 @NonNull String key) {
        return getCategory(group, key, false);
    }

    public static PreferenceCategory getCategory(@NonNull PreferenceGroup group,
                                                 @NonNull String key,
                                                 boolean create) {
        // The cast throws ClassCastException if the key belongs to a preference that is not a
        // PreferenceCategory.
        PreferenceCategory category
                = (PreferenceCategory) group.findPreference(key);
        // A category is created only when none is found and create is true, and it is added
        // directly to group.
        if (create && category == null) {
            category = new PreferenceCategory(group.getContext());
            category.setKey(key);
            group.addPreference(category);
        }
        return category;
    }

    public static PreferenceCategory getCategoryCompat(@NonNull PreferenceGroup group,
                                                 @NonNull String key) {
        return getCategoryCompat(group, key, false);
    }

    public static PreferenceCategory getCategoryCompat(@NonNull PreferenceGroup group,
                                                 @NonNull String key,
                                                 boolean create) {
        // The lookup must find a PreferenceCategoryCompat or nothing; a plain PreferenceCategory
        // under the key makes this cast fail.
        PreferenceCategoryCompat category
                = (PreferenceCategoryCompat) group.findPreference(key);
        if (create && category == null) {
            // The result is returned as PreferenceCategory, so callers that need setData or
            // setBindViewDelegate must cast it back.
            category = new PreferenceCategoryCompat(group.getContext());
            category.setKey(key);
            group.addPreference(category);
        }
        return category;
    }

    public static Preference getPreference(@NonNull PreferenceGroup group,
                                           @NonNull String key) {
        return getPreference(group, key, false);
    }

    public static Preference getPreference(@NonNull PreferenceGroup group,
                                           @NonNull String key,
                                           boolean create) {
        Preference result = group.findPreference(key);
        if (create && result == null) {
            // A plain Preference with only its key set; the title and other attributes are left to
            // the caller.
            result = new Preference(group.getContext());
            result.setKey(key);
            group.addPreference(result);
        }
        return result;
    }

    public static PreferenceCompat getPreferenceCompat(@NonNull PreferenceGroup group,
                                                       @NonNull String key) {
        return getPreferenceCompat(group, key, false);
    }

    public static PreferenceCompat getPreferenceCompat(@NonNull PreferenceGroup group,
                                                       @NonNull String key,
                                                       boolean create) {
        // Same rule as getCategoryCompat: any preference under the key that is not a
        // PreferenceCompat makes this cast fail.
        PreferenceCompat result = (PreferenceCompat) group.findPreference(key);
        if (create && result == null) {
            result = new PreferenceCompat(group.getContext());
            result.setKey(key);
            group.addPreference(result);
        }
        return result;
    }
}
