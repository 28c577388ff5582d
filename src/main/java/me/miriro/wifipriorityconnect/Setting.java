package me.miriro.wifipriorityconnect;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. It edits the default shared preferences that the app reads: "wifipon" (the
 * service on or off), "wifirrule" ("1" strongest signal, "2" my order) and "scanfreq" (minutes).
 */
public class Setting extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
