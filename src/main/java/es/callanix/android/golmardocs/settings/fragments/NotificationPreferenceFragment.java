package es.callanix.android.golmardocs.settings.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.SettingsActivity;

/**
 * This fragment shows notification preferences only.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NotificationPreferenceFragment extends PreferenceFragment {
    /**
     * Loads the notification preferences. Only the sound preference has its value bound as its
     * summary.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_notification);

        setHasOptionsMenu(true);

        // Bind the summaries of EditText/List/Dialog/Ringtone preferences
        // to their values. When their values change, their summaries are
        // updated to reflect the new value, per the Android Design
        // guidelines.
        SettingsActivity activity = (SettingsActivity) getActivity();

        // This literal equals SettingsStorage's private notify sound key, "settings_" + "notify_"
        // + "sound", so both must change together.
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("settings_notify_sound"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up returns to the previous settings screen by popping the back stack.
            getActivity().getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
