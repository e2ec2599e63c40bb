/*
 * Builds a settings screen on the platform's preference framework. The nested PrefsFragment loads
 * its entries from R.xml.preference and listens for changes to shared preferences. On each change,
 * a text entry's summary is updated to show its current value. The "pref_init" entry opens a
 * confirmation dialog, and a positive answer clears every shared preference and closes the
 * activity.
 */
package com.torbevia.ligazmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

public class Activity_Settings_old extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
    }

    public static class PrefsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preference);

            // The fragment is registered as listener here so that onSharedPreferenceChanged can
            // keep the summaries current.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

            // The summary is set once at creation as well, because the listener fires only on
            // later changes.
            SetEditTextPrefSummary(findPreference("edittext_preference"));

            Preference button = findPreference("pref_init");
            button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle("Initialisation");
                    alertDialog.setMessage("Restaurer les param\u00ef\u00bf\u00bdtres par d\u00ef\u00bf\u00bdfaut :\r\nConfirmer ?");
                    alertDialog.setPositiveButton("Yes", dialogClearClickListener);
                    alertDialog.setNegativeButton("No", dialogClearClickListener);
                    alertDialog.show();
                    // Returning false leaves any further handling of the click to the preference
                    // framework.
                    return false;
                }
            });

        }

        DialogInterface.OnClickListener dialogClearClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        ClearPrefs();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        private void ClearPrefs(){
            // Clearing removes every key in the fragment's shared preferences; commit writes
            // synchronously before the activity is closed.
            getPreferenceScreen().getSharedPreferences().edit().clear().commit();
            getActivity().finish();
        }

        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Preference pref = findPreference(key);

            // Only text entries get a summary update; changes to other preference types are
            // ignored.
            if (pref instanceof EditTextPreference) {
                SetEditTextPrefSummary(pref);
            }
        }

        private void SetEditTextPrefSummary(Preference pref) {
            EditTextPreference textPref = (EditTextPreference) pref;
            String strValue = textPref.getText();

            // A null or empty value is shown as the fallback text "aucune valeur" rather than as a
            // blank summary.
            if (strValue == null || strValue.isEmpty())
                strValue = "aucune valeur";
            pref.setSummary(strValue);

        }
    }
}
