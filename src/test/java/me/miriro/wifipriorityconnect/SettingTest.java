/*
 * Opens the settings screen from the launch screen and sets each of its three preferences through
 * the UI as a user would. It then reads the default shared preferences to show the values land
 * under the keys the rest of the app reads. Rows are clicked by list position, so the test relies
 * on the switch, the rule list and the frequency field staying first, second and third.
 */
package me.miriro.wifipriorityconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void settingsScreenEditsTheValuesTheAppReads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings).performClick();
        Setting setting = Robolectric.buildActivity(Setting.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = setting.getListView();

        // The switch, a click on the first row.
        list.performItemClick(null, 0, 0);
        // The rule, a pick in the list dialog of the second row.
        list.performItemClick(null, 1, 1);
        // Runs the main looper so the dialog opened by the click is showing before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rules = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("My preference order", rules.getListView().getAdapter().getItem(1).toString());
        // Picking item 1 of the rule dialog stores the value "2", which is checked below.
        rules.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The scan frequency, typed in the dialog of the third row.
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditTextPreference) setting.findPreference("scanfreq")).getEditText().setText("5");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button saves the typed text as a string, so "5" is read back with
        // getString.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertTrue(preferences.getBoolean("wifipon", false));
        assertEquals("2", preferences.getString("wifirrule", ""));
        assertEquals("5", preferences.getString("scanfreq", "2"));
    }
}
