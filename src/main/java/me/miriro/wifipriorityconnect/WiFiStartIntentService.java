package me.miriro.wifipriorityconnect;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * The "autostart" job scheduled by MainActivity. It starts WifiFixerService under the same rules
 * as the launch screen: "wifipon" on, the service not running, phone state and fine location
 * granted.
 */
public class WiFiStartIntentService extends JobService {
    String TAG = "WiFiStart";

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.i(TAG, "Job " + job.getTag());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (sharedPreferences.getBoolean("wifipon", false)
                && !MainActivity.isMyServiceRunning(WifiFixerService.class, getApplicationContext())
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // startForegroundService from API 26, startService before it.
            ContextCompat.startForegroundService(this, new Intent(getApplicationContext(), WifiFixerService.class));
        }
        // The work is done, so the job is finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
