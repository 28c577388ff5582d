/*
 * Checks the autostart path end to end under Robolectric. Launching MainActivity with both
 * permissions granted starts the job service. That job starts WifiFixerService only once "wifipon"
 * is true. Each getNextStartedService call takes one entry off the application's started-service
 * queue, so every assertion sees only what the step before it started.
 */
package me.miriro.wifipriorityconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AutostartJobTest {

    @Test
    public void launchSchedulesTheJobWhichStartsTheServiceWhenOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first started service is the job itself, and its intent is reused below to run the
        // job twice.
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(WiFiStartIntentService.class.getName(), job.getComponent().getClassName());
        // With "wifipon" still unset, the launch starts nothing besides the job.
        assertNull(shadowOf(app).getNextStartedService());

        // "wifipon" off: the job ends without starting the service.
        ServiceController<WiFiStartIntentService> off = Robolectric.buildService(WiFiStartIntentService.class, job).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedService());
        // The job finishes at once and the service stops itself, with nothing started.
        assertTrue(shadowOf(off.get()).isStoppedBySelf());

        // commit writes synchronously, so the value is in place before the second run reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wifipon", true).commit();
        Robolectric.buildService(WiFiStartIntentService.class, job).create().startCommand(0, 2);
        assertEquals(WifiFixerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
