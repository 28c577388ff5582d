/*
 * Checks the network-priority list screen under Robolectric: which saved networks it lists and
 * with what pos, how a typed pos is saved when its field loses focus, and the
 * confirm-before-delete flow. Each test clears the static DatabaseHandling instance and adds two
 * configured networks, Home then Work, to the WifiManager. Rows are read back through the list
 * adapter as "ssid:pos", so order and numbers are compared in one assertion.
 */
package me.miriro.wifipriorityconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyPreferenceTest {
    private WifiManager wifiManager;
    private int home;
    private int work;

    @Before
    public void setUp() throws Exception {
        FreshScanWifiManager.resetDatabase();
        Application app = RuntimeEnvironment.getApplication();
        wifiManager = app.getSystemService(WifiManager.class);
        home = FreshScanWifiManager.addNetwork(wifiManager, "Home");
        work = FreshScanWifiManager.addNetwork(wifiManager, "Work");
    }

    /**
     * Builds a fresh screen on each call. Reopening is how the tests see what was stored.
     */
    private static MyPreference open() {
        return Robolectric.buildActivity(MyPreference.class).setup().get();
    }

    /** The listed rows as "ssid:pos", in list order. */
    private static List<String> rows(MyPreference activity) {
        ListView listView = activity.findViewById(R.id.wifilist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            WifiListEncap entry = (WifiListEncap) listView.getAdapter().getItem(i);
            rows.add(entry.getSsid() + ":" + entry.getPos());
        }
        return rows;
    }

    /**
     * Builds the row view straight from the adapter, with no old view to recycle.
     */
    private static View row(MyPreference activity, int position) {
        ListView listView = activity.findViewById(R.id.wifilist);
        return listView.getAdapter().getView(position, null, listView);
    }

    @Test
    public void firstOpeningFromLaunchScreenListsEveryConfiguredNetwork() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mypref).performClick();
        MyPreference activity = Robolectric.buildActivity(MyPreference.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // On first opening, pos follows the configured order from 0: Home, added first, gets 0 and
        // Work gets 1.
        assertEquals(Arrays.asList("Home:0", "Work:1"), rows(activity));
        View workRow = row(activity, 1);
        assertEquals("Work", ((TextView) workRow.findViewById(R.id.networkname)).getText().toString());
        assertEquals("1", ((EditText) workRow.findViewById(R.id.networksqu)).getText().toString());
    }

    @Test
    public void laterOpeningAddsNewAndDropsGoneNetworks() {
        open();
        // Between openings Work is removed and Cafe is added. The second opening keeps Home at 0,
        // drops Work and lists Cafe with pos 1.
        int cafe = FreshScanWifiManager.addNetwork(wifiManager, "Cafe");
        wifiManager.removeNetwork(work);
        assertEquals(Arrays.asList("Home:0", "Cafe:1"), rows(open()));
        // With WiFi off the configured list comes back empty: the stored priorities stay.
        wifiManager.removeNetwork(home);
        wifiManager.removeNetwork(cafe);
        assertEquals(Arrays.asList("Home:0", "Cafe:1"), rows(open()));
    }

    @Test
    public void leavingThePositionFieldSavesANumberOnly() {
        MyPreference activity = open();
        EditText home = row(activity, 0).findViewById(R.id.networksqu);
        home.setText("5");
        // Calls the focus listener directly with hasFocus false, as leaving the field would.
        home.getOnFocusChangeListener().onFocusChange(home, false);
        EditText workField = row(activity, 1).findViewById(R.id.networksqu);
        // An empty field is not a number, so Work keeps its pos of 1.
        workField.setText("");
        workField.getOnFocusChangeListener().onFocusChange(workField, false);
        // The reopened list is in pos order, so Home at 5 now comes after Work at 1.
        assertEquals(Arrays.asList("Work:1", "Home:5"), rows(open()));
    }

    @Test
    public void deleteAsksThenRemovesTheRowOrKeepsIt() {
        MyPreference activity = open();
        row(activity, 0).findViewById(R.id.delitem).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm Delete", dialog.getTitleView().getText().toString());
        // Cancelling the dialog leaves both rows in place.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(Arrays.asList("Home:0", "Work:1"), rows(activity));

        row(activity, 0).findViewById(R.id.delitem).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Home has been deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Work:1"), rows(activity));
    }
}
