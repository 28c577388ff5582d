/*
 * Acts as the launch screen. It asks for WiFi and network permissions, schedules a repeating
 * background job, and starts WifiFixerService when the "wifipon" preference is on, the service is
 * not running and the needed permissions are granted. Permission requests are chained by request
 * code in onRequestPermissionsResult: code 1 leads to the location request (2), granted location
 * leads to the phone-state request (3), and granted phone state retries the service start. Three
 * text views open a store page, MyPreference or Setting. A receiver for WiFi network state
 * broadcasts is registered in onCreate and unregistered in onDestroy, and it only logs.
 */
package me.miriro.wifipriorityconnect;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity {
    TextView openapp;
    TextView mychoice;
    TextView setting;
    SharedPreferences sharedPreferences;
    WifiManager wifiManager;
    String TAG = "MainAct";

    /**
     * Registered in onCreate and unregistered in onDestroy, so each activity instance pairs one
     * register with one unregister.
     */
    private WifiStateReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Answers());
        setContentView(R.layout.launchpage);
        // Request code 1 starts the permission chain: whatever the user answers, the handler then
        // asks for location.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_MULTICAST_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE}, 1);
        // FOREGROUND_SERVICE exists from API 28, so the check runs only there; the answer to
        // request code 4 is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Have FG Service Permission");
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.FOREGROUND_SERVICE}, 4);


            }

        }

        // Runs WiFiStartIntentService only on an unmetered network. Because of setReplaceCurrent
        // and the fixed tag "autostart", each new onCreate replaces the earlier job instead of
        // adding another. Lifetime.FOREVER keeps the job across reboots. mustSchedule throws if
        // the job cannot be scheduled.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));

        Job myJob = dispatcher.newJobBuilder()
                .setConstraints(Constraint.ON_UNMETERED_NETWORK)

                .setLifetime(Lifetime.FOREVER)
                .setReplaceCurrent(true)
                .setTag("autostart")
                .setService(WiFiStartIntentService.class)


                // Run between 0 and 1000 seconds from now.
                .setTrigger(Trigger.executionWindow(0, 1000))

                .build();

        dispatcher.mustSchedule(myJob);


        openapp = findViewById(R.id.appopen);
        mychoice = findViewById(R.id.mypref);
        setting = findViewById(R.id.settings);
        // Opens an external store listing with an ACTION_VIEW intent.
        openapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=jss.smartapp"));
               startActivity(intent);

            }
        });



        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Starts the fixer service only when the user switched it on in preferences and
        // isMyServiceRunning finds no running copy, so the service is not started twice.
        if ((sharedPreferences.getBoolean("wifipon", false))&&!isMyServiceRunning(WifiFixerService.class,getApplicationContext())) {
            // From API 26 a service started this way must be a foreground service, so
            // startForegroundService is used there and the service has to call startForeground
            // soon after it starts.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Phone-state and fine-location permissions must both be granted already. On a
                // first launch they usually are not yet granted, and the start is retried in the
                // code-3 handler.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Application can use phone

                    startForegroundService(new Intent(getApplicationContext(), WifiFixerService.class));
                }
            } else {
                // Before API 26 a plain startService is enough, with the same two permission
                // checks.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    startService(new Intent(getApplicationContext(), WifiFixerService.class));
                }
            }
        }


        mychoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), MyPreference.class));
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Setting.class));
            }
        });


        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        broadcastReceiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // This action string is the system broadcast for a changed WiFi network state; the
        // receiver only logs it.
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // grantResults is not checked here, so even if the first batch is refused, the flow
            // still goes on to location.
            case 1: {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 2);


            }
            break;
            case 2: {
                // Only the first result, fine location, is checked; the coarse-location result has
                // no effect.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 3);

                } else {
                    // The dialog appears only when the system says a rationale should be shown.
                    // After "don't ask again" this is false, nothing is shown, and the chain stops
                    // at location.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        new MaterialDialog.Builder(this)
                                .title("Important Info")
                                .content("Location Permissions required to Know Nearby WiFi Network")
                                .positiveText("Allow Permissions")
                                .positiveColor(Color.BLUE)
                                .negativeColor(Color.RED)
                                .negativeText("Quit App")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Sends request code 2 again, so this same case runs on
                                        // the new answer.
                                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION}, 2);

                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Sends the user to the home screen, finishes this
                                        // activity and then ends the process with System.exit.
                                        dialog.dismiss();
                                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(homeIntent);
                                        finish();
                                        System.exit(0);


                                    }
                                })
                                .show();
                    }
                }
            }
            break;

            case 3: {

                // Only after phone state is granted can both permission checks below pass on a
                // first launch, so the service start from onCreate is tried again here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (sharedPreferences.getBoolean("wifipon", false)) {

                        if (sharedPreferences.getBoolean("wifipon", false) && !isMyServiceRunning(WifiFixerService.class, getApplicationContext())) {
                            // This is the same API-level split and the same permission checks as
                            // in onCreate.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                                        && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    // Application can use phone

                                    startForegroundService(new Intent(getApplicationContext(), WifiFixerService.class));
                                }
                            } else {
                                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                                        && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    startService(new Intent(getApplicationContext(), WifiFixerService.class));
                                }
                            }
                        }

                    }
                } else {
                    // As for location, the dialog appears only if a rationale is due; otherwise a
                    // refusal ends the chain silently.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        new MaterialDialog.Builder(this)
                                .title("Important Info")
                                .content("Read Phone Permissions required to establish WiFi Connection")
                                .positiveText("Allow Permissions")
                                .positiveColor(Color.BLUE)
                                .negativeColor(Color.RED)
                                .negativeText("Quit App")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Sends request code 3 again, so case 3 runs on the new
                                        // answer.
                                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 3);

                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Same exit path as the location dialog: go to the home
                                        // screen, finish, then end the process.
                                        dialog.dismiss();
                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        intent.addCategory(Intent.CATEGORY_HOME);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                        System.exit(0);


                                    }
                                })
                                .show();
                    }

                }


            }
            break;
            // The foreground-service answer is only logged, whether it was granted or not.
            case 4: {
                Log.i(TAG, "ForeGround Permission Available");
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; if it were left out, the destroyed activity's
        // receiver would stay registered.
        unregisterReceiver(broadcastReceiver);

    }

    /**
     * An inner class so it can use the activity's TAG; it logs the action of each broadcast it
     * gets.
     */
    public class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i(TAG, intent.getAction());

        }
    }

    /**
     * Walks the running services that ActivityManager reports and compares full class names,
     * returning true on the first match and false if none match. From API 26 the system reports
     * only the caller's own services, which is still enough here because the app checks its own
     * service.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
