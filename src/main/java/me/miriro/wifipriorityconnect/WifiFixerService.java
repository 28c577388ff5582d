/*
 * Keeps the device on the Wi-Fi network picked by a user rule, running as a sticky service that is
 * put in the foreground on Android 8.0 and later. A timer started in onCreate ticks at the user's
 * scan interval. Each tick rebuilds shared lists from cached scan results, saved networks and a
 * stored priority table. Under rule "1" it switches to the strongest visible saved network, and
 * under rule "2" to the highest-ranked visible preferred network. A NetChangeReceiver registered
 * in onStartCommand reruns the decision on each network state change, using the lists from the
 * last tick. The tick and the receiver both lock on the service, so they never interleave, and
 * onDestroy stops the timer and unregisters the receiver.
 */
package me.miriro.wifipriorityconnect;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiFixerService extends Service {
    /**
     * Period of the scan timer in milliseconds. onCreate overwrites the initial 2 before the timer
     * is scheduled, so the preference is read once and a later change applies only when the
     * service is created again.
     */
    int usertime = 2;
    List<WifiConfiguration> configurationList = new ArrayList<WifiConfiguration>();
    /**
     * Names of saved networks with their surrounding quotes removed. topconnection only appends,
     * so the timer clears this list before each rebuild.
     */
    List<String> topcons = new ArrayList<String>();
    /**
     * Every non-blank SSID in the cached scan results. Rule "2" tests preferred names against it,
     * and the receiver reuses whatever the last tick left here.
     */
    List<String> availwlist = new ArrayList<>();
    /**
     * Saved networks seen in the scan, one entry per access point, so a name sent by several
     * access points appears several times. Under rule "1", index 0 holds the strongest after
     * sorting.
     */
    List<ConInfoEncap> avaiwifi = new ArrayList<>();
    Timer timer;
    SharedPreferences sharedPreferences;
    DatabaseHandling databaseHandling;
    WifiConfiguration wifiConfiguration;
    String TAG = "WFS", userscanint,extwifi, prefnet = "";
    WifiManager wifiManager;
    /**
     * Preferred networks loaded from the database, sorted by pos with the lowest first.
     */
    List<WifiListEncap> prefwifi = new ArrayList<>();
    List<ScanResult> awifi = new ArrayList<>();
    private NetChangeReceiver broadcastReceiver;
    public static String notchaname="WiFiPrioritizer";
    public static String notchanId = "3020";
    int imp;
    String message="WiFi Prioritizer service is running to ensure that you are always connected to the WiFi as per your settings.";
    public WifiFixerService() {
    }

    //Notification Channel Creation
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager nManager;
        // Below Android 8.0 no channel or notification is created and the service is not put in
        // the foreground.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            imp = NotificationManager.IMPORTANCE_HIGH;
            nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nManager.createNotificationChannel(new NotificationChannel(notchanId, notchaname, imp));
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notchanId);
            builder.setSmallIcon(R.drawable.wific);
            builder.setContentTitle("WiFi Priortizer")
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText("WiFi Priortizer service is running to ensure you are always connected to WiFi as per your settings"))
                    .setContentText(message);
            Log.i(TAG,"Firing Message "+message);
            // notify and startForeground share id 1000, so the foreground call takes over the
            // notification just posted rather than adding a second one.
            nManager.notify(1000, builder.build());
            startForeground(1000, builder.build());
            // After the first start, later start commands post the notification with empty content
            // text and only the big text.
            message="";
        }
        //Registering network state change Intent
        if (broadcastReceiver == null) {
            broadcastReceiver = new NetChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(broadcastReceiver, intentFilter);
        }
        // START_STICKY makes the system restart the service after it is killed. Only the first
        // start command registers the receiver.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //Wifi Scan Frequence
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        userscanint = sharedPreferences.getString("scanfreq", "2");
        // The preference holds minutes as a string, so "2" becomes 2 * 60 * 1000 = 120000 ms
        // between scans. A blank or non-numeric value keeps the default of 2 minutes.
        try {
            usertime = (Integer.parseInt(userscanint)) * 60 * 1000;
        } catch (NumberFormatException e) {
            usertime = 2 * 60 * 1000;
        }
        // Holds the user's ranked networks, read by rule "2" on every tick and every broadcast.
        databaseHandling = DatabaseHandling.getInstance(getApplicationContext());
        wifiConfiguration = new WifiConfiguration();
        //Searching for Available Wifi at user's scan time interval
        timer = new Timer();
        // The first tick comes after one second, then one every usertime ms, on the Timer's own
        // background thread. scheduleAtFixedRate needs a positive period, so a preference of zero
        // or fewer minutes would throw here.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The receiver reads the same lists, so a tick and a broadcast take turns.
                synchronized (WifiFixerService.this) {
                Log.i(TAG, "Timer Triggered");
                awifi.clear();
                availwlist.clear();
                avaiwifi.clear();
                topcons.clear();
                prefwifi.clear();
                // Turning the radio on does not hold up the tick, which carries on at once with
                // whatever cached results exist.
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                // Fills availwlist and avaiwifi from the cached scan. The second pair of calls in
                // the condition below reads the scan again: avaiwifi is rebuilt, while availwlist
                // and topcons get the same names a second time, which leaves their contains checks
                // unchanged.
                avialablewifilist();
                availablewifi();

                if (avialablewifilist().size() > 0 && availablewifi().size() > 0) {
                    String rule = sharedPreferences.getString("wifirrule", "");
                    Log.i(TAG, rule + " Client Choice");

                    //IF User is using Signal Weightage
                        if (rule.equalsIgnoreCase("1")) {
                        // Levels are negative dBm, so sorting by absolute value puts the strongest
                        // first: -45 gives 45 and -70 gives 70, so the -45 network lands at index
                        // 0.
                        Collections.sort(avaiwifi, new Comparator<ConInfoEncap>() {
                            @Override
                            public int compare(ConInfoEncap o1, ConInfoEncap o2) {
                                return Math.abs(o1.getLevel()) - Math.abs(o2.getLevel());
                            }
                        });

                        Log.e(TAG, "Final Size " + avaiwifi.size());
                        for (ConInfoEncap c : avaiwifi) {
                            Log.i(TAG, "Final Available Net " + c.getSsid() + c.getLevel());
                        }
                        if (!existingwifi().equalsIgnoreCase(avaiwifi.get(0).getSsid())) {
                            // Saved SSIDs carry quotes, so each is trimmed before the
                            // case-insensitive match against the strongest name.
                            for (WifiConfiguration wifiConfiguration1 : wifiManager.getConfiguredNetworks()) {
                                Log.i(TAG, wifiConfiguration1.SSID);
                                String netcon = wifiConfiguration1.SSID;
                                netcon = netcon.substring(1, netcon.length() - 1);
                                if (avaiwifi.size() > 0) {
                                    if (netcon.equalsIgnoreCase(avaiwifi.get(0).getSsid())) {
                                        Log.e(TAG, "Match");
                                        wifiManager.disconnect();
                                        // Passing true asks the system to connect to this saved
                                        // network. The disconnect before it and the reconnect
                                        // after it drive the switch away from the current network.
                                        wifiManager.enableNetwork(wifiConfiguration1.networkId, true);
                                        wifiManager.reconnect();
                                        break;
                                    } else {
                                        Log.i(TAG, "Not Best");
                                    }
                                }

                            }
                        }
                        else
                        {
                            Log.i(TAG,"Already Connected to Best");
                            //Best performing Network is already connected
                        }
                    }
                    //If User is using his preferred network
                    else if(rule.equalsIgnoreCase("2"))
                    {
                        // Rebuilds prefwifi from the stored table, then walks it by rank.
                        Cursor cursor=databaseHandling.getwifidata();
                        if(cursor.getCount()>0) {
                            while (cursor.moveToNext()) {
                                WifiListEncap wifiListEncap = new WifiListEncap(1);
                                wifiListEncap.setPos(cursor.getInt(cursor.getColumnIndex("pos")));
                                wifiListEncap.setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
                                prefwifi.add(wifiListEncap);
                            }
                        }
                        cursor.close();
                        Collections.sort(prefwifi, new Comparator<WifiListEncap>() {
                            @Override
                            public int compare(WifiListEncap o1, WifiListEncap o2) {
                                return o1.getPos() - o2.getPos();
                            }
                        });
                        // The walk stops at the first rank that is either the current network or
                        // visible. Example with A at pos 1, B at 2 and C at 3, connected to C with
                        // only B and C visible: A is neither, B is visible, so the service
                        // switches to B. Connected to B with A out of range, the walk stops at B
                        // and nothing changes.
                        for(int i=0;i<prefwifi.size();i++){
                            Log.i(TAG,existingwifi()+prefwifi.get(i).getSsid()+"Matching...");
                            if(existingwifi().equalsIgnoreCase(prefwifi.get(i).getSsid())){
                                Log.i(TAG,"Already Connected to User's 1st Preferred Network");
                                break;
                            }
                            if(availwlist.contains(prefwifi.get(i).getSsid())){
                                Log.i(TAG,"Call for Wifi Change as Best Available to Connect as per User");
                                setwifiPref(prefwifi.get(i).getSsid());
                                break;
                            }
                            else {
                                Log.i(TAG,"Check For other with existing");
                            }
                        }

                    }

                } else {
                    Log.i(TAG, "No Wifi Available");
                    // With no scan results or no saved network in range, Wi-Fi is turned off and
                    // on again to start fresh before the next tick.
                    wifiManager.setWifiEnabled(false);
                    wifiManager.setWifiEnabled(true);
                }
                }
            }
        }, 1000, usertime);

    }
    //To get active WiFi connection
    private String existingwifi() {
        // getSSID wraps the name in quotes, so the first and last characters are cut: a quoted
        // Home becomes Home. The result is also kept in extwifi.
        String netcon = wifiManager.getConnectionInfo().getSSID();
        extwifi=netcon.substring(1, netcon.length() - 1);
        return extwifi;
    }

    //To get the names of all configured networks
    private List<String> topconnection() {
        // getConfiguredNetworks can return null, which leaves topcons as it was.
        configurationList = wifiManager.getConfiguredNetworks();
        if (configurationList != null) {//only if at least one network is configured
            if (configurationList.size() > 0) {
                for (WifiConfiguration wc : configurationList) {
                    String netcon = wc.SSID;
                    netcon = netcon.substring(1, netcon.length() - 1);
                    topcons.add(netcon);
                }
            }
        }
        return topcons;
    }

    //To fetch Available WiFi List
    private List<String> avialablewifilist() {
        awifi.clear();
        // getScanResults gives the results of the last scan the system made. Nothing in this
        // service starts a new scan.
        awifi = wifiManager.getScanResults();
        for (ScanResult con : awifi) {
            // Hidden networks report a blank SSID and are skipped.
            if(con.SSID!=null) {
                if(!con.SSID.isEmpty()) {
                    String net = con.SSID;
                    Log.e(TAG,con.SSID+","+net.length());
                    String netcon = net;
                    //Scan results are normally unquoted; strip quotes only when present
                    if (net.length() >= 2 && net.startsWith("\"") && net.endsWith("\"")) {
                        netcon = net.substring(1, net.length() - 1);
                    }
                    // Appends without clearing, so callers clear availwlist first.
                    availwlist.add(netcon);
                }
            }
        }
        return availwlist;
    }
    //find if user connected any network is available Now
    private List<ConInfoEncap> availablewifi() {
        topconnection();
        awifi.clear();
        avaiwifi.clear();
        if(topcons!=null) {
            if (topcons.size() > 0) {
                awifi = wifiManager.getScanResults();
                Log.i(TAG,"Scanned Count "+awifi.size());
                for (ScanResult con : awifi) {
                    ConInfoEncap conInfoEncap = new ConInfoEncap();
                    Log.i(TAG, "Scan Net " + con.SSID);
                    // An exact, case-sensitive match of the raw scan SSID against saved names,
                    // unlike the case-insensitive comparisons used when switching.
                    if (topcons.contains(con.SSID)) {
                        conInfoEncap.setSsid(con.SSID);
                        conInfoEncap.setLevel(con.level);
                        Log.i(TAG, "Adding " + con.SSID + " Level " + con.level);
                        avaiwifi.add(conInfoEncap);
                    } else {
                        Log.i(TAG, "Not Contained in Config " + con.SSID);
                    }
                }
                Log.e(TAG," Disp. Final Size "+avaiwifi.size());
            } else {
                Log.i(TAG, "No Configured Network");
                }
        }
        return avaiwifi;
    }
    //Disconnect the WiFi and Call with ID for Connection
    private void connectStrongest() {
        // Makes the same switch as rule "1" in the timer, driven by index 0 of avaiwifi as last
        // sorted there. The target is the network that was strongest at that tick.
        for (WifiConfiguration wifiConfiguration1 : wifiManager.getConfiguredNetworks()) {
            Log.i(TAG, wifiConfiguration1.SSID);
            String netcon = wifiConfiguration1.SSID;
            netcon = netcon.substring(1, netcon.length() - 1);
            if (avaiwifi.size() > 0) {
                if(!netcon.equalsIgnoreCase(avaiwifi.get(0).getSsid())){
                    Log.i(TAG, "Not Best");
                }
                else {
                    Log.e(TAG, "Match");
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(wifiConfiguration1.networkId, true);
                    wifiManager.reconnect();
                    break;
                }

            }

        }
    }


    //Broadcast Receiver to Listen network state change and call for Max Network  change if available
    public class NetChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread. Holding the service lock keeps a timer tick from changing
            // the lists mid-decision.
            synchronized (WifiFixerService.this) {
            String rule = sharedPreferences.getString("wifirrule", "");
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(rule.equalsIgnoreCase("1")) {
                if (avaiwifi != null) {
                    if (avaiwifi.size() > 0) {
                        Log.i(TAG, "Wifi Name at Receiver " + wifiManager.getConnectionInfo().getSSID());
                        // The raw getSSID value is quoted, so the stored name is wrapped in quotes
                        // before the case-insensitive compare.
                        if (!wifiManager.getConnectionInfo().getSSID().equalsIgnoreCase("\"" + avaiwifi.get(0).getSsid() + "\"")) {
                            Log.i(TAG, "Wifi Name Need to Change " + wifiManager.getConnectionInfo().getSSID());
                            connectStrongest();
                        }
                        Log.i(TAG, intent.getAction());
                    }
                }
            }
            else if(rule.equalsIgnoreCase("2")){
                Log.e(TAG,"existing "+existingwifi());
                Cursor cursor=databaseHandling.getwifidata();
                if(cursor.getCount()>0) {
                    while (cursor.moveToNext()) {
                        WifiListEncap wifiListEncap = new WifiListEncap(1);
                        wifiListEncap.setPos(cursor.getInt(cursor.getColumnIndex("pos")));
                        wifiListEncap.setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
                        // Appends without clearing, so prefwifi grows with each broadcast until
                        // the next tick clears it. Sorting keeps copies of a rank next to each
                        // other and the walk stops at its first decision, so the chosen network is
                        // the same.
                        prefwifi.add(wifiListEncap);
                    }
                }
                cursor.close();
                Collections.sort(prefwifi, new Comparator<WifiListEncap>() {
                    @Override
                    public int compare(WifiListEncap o1, WifiListEncap o2) {
                        return o1.getPos() - o2.getPos();
                    }
                });
                for(int i=0;i<prefwifi.size();i++){
                    if(existingwifi().equalsIgnoreCase(prefwifi.get(i).getSsid())){
                        Log.i(TAG,"Already Connected to User's 1st Preferred Network");
                        break;
                    }
                    // Visibility comes from availwlist as the last tick left it. The receiver does
                    // not read the scan again.
                    if(availwlist.contains(prefwifi.get(i).getSsid())){
                        Log.i(TAG,"Call for Wifi Change as Best Available to Connect as per User");
                        setwifiPref(prefwifi.get(i).getSsid());
                        break;
                    }
                    else {
                        Log.i(TAG,"Check For other with existing");
                    }
                }
            }
            }
        }

    }

    //To connect available wifi base on priorities
    private void setwifiPref(String ssid){
        // Connects to the first saved network whose trimmed name matches ignoring case, and
        // records it in prefnet. If none matches, nothing changes.
        for (WifiConfiguration wc : wifiManager.getConfiguredNetworks()) {
            String newn=wc.SSID;
            newn=newn.substring(1, newn.length() - 1);
            if (!newn.equalsIgnoreCase(ssid)) {
                Log.i(TAG, newn + " Not Found trying with next network");
            } else {
                Log.e(TAG, newn + " Matched , Connecting");
                prefnet=newn;
                wifiManager.disconnect();
                wifiManager.enableNetwork(wc.networkId, true);
                wifiManager.reconnect();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancelling stops further ticks, and a tick already running finishes.
            timer.cancel();
        }
        unregisterReceiver(broadcastReceiver);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only and does not support binding.
        return null;
    }
}
