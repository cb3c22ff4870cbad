package es.callanix.android.golmardocs.settings.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.SettingsActivity;
import es.callanix.android.golmardocs.settings.storage.SettingsStorage;

/**
 * This fragment shows data and sync preferences only.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DataSyncPreferenceFragment extends PreferenceFragment {
    /**
     * Loads the data and sync preferences and shows the current value of each bound preference as
     * its summary.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_data_sync);

        setHasOptionsMenu(true);

        // Bind the summaries of EditText/List/Dialog/Ringtone preferences
        // to their values. When their values change, their summaries are
        // updated to reflect the new value, per the Android Design
        // guidelines.
        SettingsActivity activity = (SettingsActivity) getActivity();

        // Keys come from SettingsStorage so that these lookups match what the rest of the app
        // reads. They must equal the keys in pref_data_sync.
        SettingsActivity.bindPreferenceSummaryToValue(findPreference(SettingsStorage.SETTINGS_PREF_SYNC_FREQUENCY));
        SettingsActivity.bindPreferenceSummaryToValue(findPreference(SettingsStorage.SETTINGS_PREF_SYNC_ACTION_ON_NEW_DATA));
        SettingsActivity.bindPreferenceSummaryToValue(findPreference(SettingsStorage.SETTINGS_PREF_SYNC_MIN_DATA_LENGTH_TO_GO_WIFI));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up pops this fragment off the back stack instead of finishing the settings activity.
            getActivity().getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
