/*
 * Runs WifiFixerService under Robolectric with FreshScanWifiManager shadowing WifiManager. Each
 * test sets configured networks, scan results and the current connection, starts the service, and
 * reads which network it enabled. Home and Work are configured in setUp after DatabaseHandling is
 * cleared. Rule "1" picks by signal level and rule "2" by stored pos. Decisions run on the
 * service's timer thread, so tests wait for its first tick, while network-change broadcasts run on
 * the main looper. tearDown destroys any service still running.
 */
package me.miriro.wifipriorityconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FreshScanWifiManager.class)
public class WifiFixerServiceTest {
    private Application app;
    private WifiManager wifiManager;
    private FreshScanWifiManager wifi;
    private ServiceController<WifiFixerService> controller;
    private int home;
    private int work;

    @Before
    public void setUp() throws Exception {
        FreshScanWifiManager.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        wifiManager = app.getSystemService(WifiManager.class);
        // The shadow behind this manager gives access to scan results, the connection info and the
        // recorded enable calls.
        wifi = Shadow.extract(wifiManager);
        home = FreshScanWifiManager.addNetwork(wifiManager, "Home");
        work = FreshScanWifiManager.addNetwork(wifiManager, "Work");
    }

    @After
    public void tearDown() {
        // A test that destroys the service itself sets controller to null, so it is not destroyed
        // twice.
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Sets the SSID that the service sees as the current connection.
     */
    private void connectedTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        wifi.setConnectionInfo(info);
    }

    /** Starts the service as the app does, under the given rule. */
    private WifiFixerService start(String rule) {
        // commit writes the rule synchronously, before the service is created and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("wifirrule", rule).commit();
        controller = Robolectric.buildService(WifiFixerService.class).create().startCommand(0, 1);
        return controller.get();
    }

    /** Waits for the first tick, 1 s after onCreate: a task queued behind it on the same timer. */
    private static void firstTick(WifiFixerService service) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // Scheduled at 1100 ms, this task falls after the first tick due at 1000 ms. A
        // java.util.Timer runs its tasks one at a time on one thread, so when this one runs the
        // tick has finished.
        service.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                done.countDown();
            }
        }, 1100);
        // The ten-second bound makes a stalled timer fail the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void startPostsForegroundNotificationAndListensForNetworkChanges() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("scanfreq", "5").commit();
        WifiFixerService service = start("1");
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        // Starting creates notification channel "3020" and goes foreground with the app's small
        // icon.
        assertNotNull(notificationManager.getNotificationChannel("3020"));
        assertEquals(R.drawable.wific, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        Intent networkChange = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        assertTrue(shadowOf(app).hasReceiverForIntent(networkChange));
        // scanfreq is in minutes, so 5 becomes 5 * 60 * 1000 = 300000 ms.
        assertEquals(5 * 60 * 1000, service.usertime);

        // A second start command, then destroy: no receiver is left behind.
        controller.startCommand(0, 2).destroy();
        // This controller is already destroyed, so tearDown must skip it.
        controller = null;
        assertFalse(shadowOf(app).hasReceiverForIntent(networkChange));

        // An emptied frequency field starts with the default of 2 minutes.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("scanfreq", "").commit();
        // The empty string falls back to 2 minutes, which is 120000 ms.
        assertEquals(2 * 60 * 1000, start("1").usertime);
    }

    @Test
    public void strongestRuleMovesToTheStrongestSavedNetwork() throws Exception {
        // Work at -40 dBm is stronger than Home at -80, so rule 1 should move from Home to Work.
        wifi.setScanResults(Arrays.asList(FreshScanWifiManager.scan("Home", -80), FreshScanWifiManager.scan("Work", -40)));
        connectedTo("Home");
        firstTick(start("1"));
        // getLastEnabledNetwork records the last enableNetwork call, and first holds its network
        // id.
        assertEquals(work, (int) wifi.getLastEnabledNetwork().first);
    }

    @Test
    public void strongestRuleStaysOnTheStrongest() throws Exception {
        wifi.setScanResults(Arrays.asList(FreshScanWifiManager.scan("Home", -80), FreshScanWifiManager.scan("Work", -40)));
        connectedTo("Work");
        firstTick(start("1"));
        // Already on the strongest network, so no network is enabled at all.
        assertNull(wifi.getLastEnabledNetwork());
    }

    /** Rows: Cafe (pos 0, not in range), Work (1), Home (2); Home is the stronger in range. */
    private void orderRows() {
        DatabaseHandling table = DatabaseHandling.getInstance(app);
        // Cafe comes first by pos but has no scan result, so the order rule must pass over it.
        table.insertpref("Cafe", 7, 0);
        // Rows are inserted out of pos order, so the rule must sort by pos rather than follow
        // insertion order.
        table.insertpref("Home", home, 2);
        table.insertpref("Work", work, 1);
        // Home is the stronger here, so rule 2 choosing Work shows that pos outranks signal.
        wifi.setScanResults(Arrays.asList(FreshScanWifiManager.scan("Home", -40), FreshScanWifiManager.scan("Work", -80)));
    }

    @Test
    public void orderRuleMovesToTheFirstInRangeByPos() throws Exception {
        orderRows();
        connectedTo("Home");
        firstTick(start("2"));
        // Work, pos 1, is the first saved network in range, so the service moves off Home even
        // though Home is stronger.
        assertEquals(work, (int) wifi.getLastEnabledNetwork().first);
    }

    @Test
    public void orderRuleStaysOnTheFirstInRange() throws Exception {
        orderRows();
        connectedTo("Work");
        firstTick(start("2"));
        assertNull(wifi.getLastEnabledNetwork());
    }

    @Test
    public void nothingSavedInRangeTurnsWifiOffAndOn() throws Exception {
        // Only an unsaved network is in range, so WiFi is turned off and then on, in that order.
        wifi.setScanResults(Arrays.asList(FreshScanWifiManager.scan("Cafe", -30)));
        firstTick(start("1"));
        assertEquals(Arrays.asList(false, true), wifi.enabledCalls);
    }

    @Test
    public void networkChangeReappliesEitherRuleFromTheLastScan() throws Exception {
        DatabaseHandling table = DatabaseHandling.getInstance(app);
        // Pos order puts Home first while signal puts Work first, so the two rules give different
        // answers.
        table.insertpref("Home", home, 0);
        table.insertpref("Work", work, 1);
        wifi.setScanResults(Arrays.asList(FreshScanWifiManager.scan("Home", -80), FreshScanWifiManager.scan("Work", -40)));
        connectedTo("Work");
        firstTick(start("1"));
        assertNull(wifi.getLastEnabledNetwork());

        connectedTo("Home");
        // The receiver only gets the broadcast once the main looper runs, hence the idle call.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Under rule 1, Work is the strongest, so the change away from it is undone.
        assertEquals(work, (int) wifi.getLastEnabledNetwork().first);

        // The rule is read again on a network change with no new tick, so switching to 2 makes
        // Home, pos 0, the target.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("wifirrule", "2").commit();
        connectedTo("Work");
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home, (int) wifi.getLastEnabledNetwork().first);
    }
}
