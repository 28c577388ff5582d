package me.miriro.wifipriorityconnect;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test shadow: hands out a fresh copy of the scan on each call, as a device does (the service
 * clears the list it gets), and records each setWifiEnabled call. Also the tests' small helpers.
 */
@Implements(WifiManager.class)
public class FreshScanWifiManager extends ShadowWifiManager {
    final List<Boolean> enabledCalls = Collections.synchronizedList(new ArrayList<Boolean>());

    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        return new ArrayList<>(super.getScanResults());
    }

    @Implementation
    @Override
    protected boolean setWifiEnabled(boolean enabled) {
        enabledCalls.add(enabled);
        return super.setWifiEnabled(enabled);
    }

    static int addNetwork(WifiManager wifiManager, String ssid) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"" + ssid + "\"";
        return wifiManager.addNetwork(configuration);
    }

    static ScanResult scan(String ssid, int level) {
        return ShadowScanResult.newInstance(ssid, "00:00:00:00:00:0" + Math.abs(level % 10), "", level, 2412);
    }

    /** DatabaseHandling keeps a static instance, which outlives a test under Robolectric. */
    static void resetDatabase() throws Exception {
        Field instance = DatabaseHandling.class.getDeclaredField("databaseHandling");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
