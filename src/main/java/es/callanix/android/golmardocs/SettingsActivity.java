/*
 * Shows the headers from pref_headers, each opening a preference fragment that isValidFragment
 * allows. bindPreferenceSummaryToValue attaches the shared listener and fires it once with the
 * stored value. The summary is therefore right from the start and follows later changes.
 */
package es.callanix.android.golmardocs;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;

import es.callanix.android.golmardocs.settings.fragments.DataSyncPreferenceFragment;
import es.callanix.android.golmardocs.settings.fragments.NotificationPreferenceFragment;

import java.util.List;

/**
 * Settings: a list of headers, each opening one of the preference fragments.
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * Shows the new value as the summary: the entry for a list, the ringtone title for a sound,
     * the plain value otherwise.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // A null value would throw here; values from bindPreferenceSummaryToValue default to
            // "" and are never null.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // For entries {"Never", "Daily"} with values {"0", "1"}, the value "1" gives index
                // 1 and the summary "Daily". A value not in the list gives -1 and clears the
                // summary.
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else if (preference instanceof RingtonePreference) {
                // An empty value shows the silent label.
                if (TextUtils.isEmpty(stringValue)) {
                    preference.setSummary(R.string.pref_ringtone_silent);
                } else {
                    Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));
                    // When no ringtone comes back for the URI, the summary is cleared.
                    preference.setSummary(ringtone == null ? null : ringtone.getTitle(preference.getContext()));
                }
            } else {
                preference.setSummary(stringValue);
            }
            // Returning true lets the preference store the new value.
            return true;
        }
    };

    /**
     * Keeps the preference's summary showing its value. Only for preferences stored as strings.
     */
    public static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // The listener fires only on changes, so this call shows the stored value now. With
        // nothing stored the value is "", which clears a list preference's summary.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these three fragment class names may be opened from a header; any other name is
        // refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || NotificationPreferenceFragment.class.getName().equals(fragmentName)
                || DataSyncPreferenceFragment.class.getName().equals(fragmentName);
    }
}
