/*
 * Drives the launch screen under Robolectric: its three entries, the network-state receiver it
 * registers and unregisters, the chain of runtime-permission requests with their explanation
 * dialogs, and the rules for starting WifiFixerService. Permission results are fed by calling
 * onRequestPermissionsResult directly with the request codes the activity uses, and the shadow
 * package manager decides whether a rationale is due. Preferences and grants are set on the shared
 * application before an activity is built, because the launch itself decides whether the service
 * starts.
 */
package me.miriro.wifipriorityconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Result arrays for two-permission requests such as the location pair, with both entries
     * carrying the same result.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the switch synchronously so MainActivity reads the new value when it is built.
     */
    private void wifipon(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wifipon", on).commit();
    }

    /**
     * Class names of every service started on the application so far, in start order. Unlike
     * getNextStartedService this consumes nothing, so a check covers every start in the test.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void launchShowsEntriesOpensScreensAndRegistersReceiver() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("My WiFi Preferences", ((TextView) activity.findViewById(R.id.mypref)).getText().toString());
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.settings)).getText().toString());
        // This action string is the value of WifiManager.NETWORK_STATE_CHANGED_ACTION, which the
        // registered receiver must match.
        Intent stateChange = new Intent("android.net.wifi.STATE_CHANGE");
        assertTrue(shadowOf(app).hasReceiverForIntent(stateChange));

        activity.findViewById(R.id.mypref).performClick();
        assertEquals(MyPreference.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.settings).performClick();
        assertEquals(Setting.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Destroying the activity must unregister the receiver, so the application no longer holds
        // one for this action.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(stateChange));
    }

    @Test
    public void openAppEntryViewsTheStorePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The third entry starts an ACTION_VIEW intent for the store page rather than an activity
        // of this app.
        activity.findViewById(R.id.appopen).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=jss.smartapp", intent.getDataString());
    }

    @Test
    public void permissionChainAsksLocationThenPhoneState() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The request made during launch carries code 4. From here the chain is driven by hand,
        // starting from code 1.
        assertEquals(4, shadow.getLastRequestedPermission().requestCode);

        // A grant under code 1 leads to the location request, code 2, whose permissions include
        // fine location.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_WIFI_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Both location permissions granted under code 2 lead to the phone-state request, code 3,
        // the last link of the chain.
        activity.onRequestPermissionsResult(2, shadow.getLastRequestedPermission().requestedPermissions, GRANTED);
        assertEquals(3, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadow.getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void locationDenialExplainsThenAsksAgainOrQuits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Without a rationale due ("don't ask again") the denial is silent.
        activity.onRequestPermissionsResult(2, location, DENIED);
        assertNull(ShadowDialog.getLatestDialog());

        // Once a rationale is due for fine location, the same denial opens the explanation dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        activity.onRequestPermissionsResult(2, location, DENIED);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Important Info", dialog.getTitleView().getText().toString());
        assertEquals("Allow Permissions", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        // "Allow Permissions" asks again under the same code, 2.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        // "Quit App" goes home, finishes and ends the process: the exit is caught here.
        SecurityManager before = System.getSecurityManager();
        // Installs a security manager so that System.exit throws instead of ending the test run.
        // checkPermission is left empty so that every other check, including restoring the
        // manager, still passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message so the test can check that exit is called with
                // 0.
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        } catch (SecurityException expected) {
            exit = expected.getMessage();
        } finally {
            // Restored in finally so the throwing manager never carries over into later tests,
            // whatever the click throws.
            System.setSecurityManager(before);
        }
        assertEquals("exit 0", exit);
        // The home intent and the finish both happened before the exit call, since the exception
        // from checkExit would have stopped anything after it.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneStateDenialExplainsAndAsksAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a rationale due for phone state, a denial under code 3 shows its own message, and
        // Allow asks again under code 3.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Read Phone Permissions required to establish WiFi Connection", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void serviceStartsWhenOnAndBothPermissionsGranted() {
        // Both the switch and the permissions are in place before setup, so the launch alone
        // starts the service.
        wifipon(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(startedServices().contains(WifiFixerService.class.getName()));
    }

    @Test
    public void serviceStaysOffWhenSwitchedOffOrAPermissionIsMissing() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // Both permissions are granted but the switch is unset, so nothing is started.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(startedServices().contains(WifiFixerService.class.getName()));

        wifipon(true);
        // With the switch on but phone state denied, the service still stays off, because both
        // permissions are needed.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(startedServices().contains(WifiFixerService.class.getName()));

        // The grant of the last permission (request 3) starts it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // startedServices spans both launches and the result call, so this start comes from the
        // code 3 grant.
        assertTrue(startedServices().contains(WifiFixerService.class.getName()));
    }
}
