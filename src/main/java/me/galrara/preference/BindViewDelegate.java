/*
 * Hook called during view binding, receiving the preference, its view holder and its attached
 * data.
 */
package me.galrara.preference;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public interface BindViewDelegate {
    void onBindViewHolder(Preference preference,
                          PreferenceViewHolder holder, Object data);
}
