/*
 * Shows the user's saved WiFi networks as a list ordered by priority number, where each number can
 * be edited and each entry deleted. onCreate first matches the DatabaseHandling table against the
 * networks WifiManager reports as configured: missing names are inserted with their list index as
 * the starting position, and stored names that are no longer configured are removed when both
 * lists are non-empty. It then loads all rows into WifiListEncap objects, sorts them by position
 * and gives them to ListAdapter. A row's delete button removes that SSID and calls refresh(),
 * which rebuilds the list the same way; an edited number is saved when its field loses focus.
 */
package me.miriro.wifipriorityconnect;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyPreference extends AppCompatActivity {
    ListAdapter adapter;
    Cursor cursor;
    WifiManager wifiManager;
    List<WifiConfiguration> wifilist = new ArrayList<>();
    List<WifiListEncap> savedlist = new ArrayList<>();
    ListView listView;
    DatabaseHandling databaseHandling;
    List<String> storedssids = new ArrayList<>();
    String tempssid;
String realssid;
    String TAG = "MyPref";

    List<String> configuredssids = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifilist);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifilist = wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks can return null, for example when WiFi is off; an empty list makes
        // the loops below run zero times.
        if (wifilist == null) {
            wifilist = new ArrayList<>();
        }
        databaseHandling = DatabaseHandling.getInstance(getApplicationContext());
        cursor = databaseHandling.getwifidata();
        listView = findViewById(R.id.wifilist);
        setTitle("My WiFi Preferences");

        //if last time data available do not add again


        if (cursor.getCount() > 0) {

            // A table that already has rows only gets the configured networks it lacks.
            storedssids.addAll(databaseHandling.ssid());
            for (int i = 0; i < wifilist.size(); i++) {
          tempssid = wifilist.get(i).SSID;
               // Configured SSIDs are wrapped in double quotes, so the first and last characters
               // are cut off: "\"Home\"" becomes "Home".
               realssid = tempssid.substring(1,tempssid.length()-1);
                if (storedssids.contains(realssid)) {
                    Log.i(TAG, "Already in db");
                } else {
                    Log.i(TAG, "Adding " + realssid);

                    // Names that are empty or the literal text null once the quotes are removed
                    // are not inserted.
                    if (!realssid.equalsIgnoreCase("null") && !realssid.equalsIgnoreCase("")){
                        // The new row's position is its index in the configured list, so the third
                        // network starts at pos 2, even if another row already has that number.
                        databaseHandling.insertpref(realssid,
                                wifilist.get(i).networkId, i);
                    }
                }
            }

            // The names are read again so that rows inserted just above count as stored in the
            // removal pass.
            storedssids.clear();
            storedssids.addAll(databaseHandling.ssid());
            //if already added some entry in db and user remove them from setting then remove corresponding rec in db
            if (storedssids.size() > 0 && wifilist.size() > 0) {

                for (int i = 0; i < wifilist.size(); i++) {
                    tempssid = wifilist.get(i).SSID;
                    realssid = tempssid.substring(1,tempssid.length()-1);
                    configuredssids.add(realssid);


                }

                // Any stored SSID missing from the configured list is deleted. An empty system
                // list (WiFi off) removes nothing, so the stored priorities stay.
                for (int i = 0; i < storedssids.size(); i++) {
                    if (!configuredssids.contains(storedssids.get(i))) {
                        databaseHandling.removeitem(storedssids.get(i));
                    }
                }
            }
        } else {

            // On an empty table every configured network is inserted in system order with
            // positions 0, 1, 2 and so on; unlike the branch above, no names are filtered out.
            for (int i = 0; i < wifilist.size(); i++) {
                tempssid = wifilist.get(i).SSID;
                realssid = tempssid.substring(1,tempssid.length()-1);
                databaseHandling.insertpref(realssid,
                        wifilist.get(i).networkId, i);
            }

        }

        // The first cursor was only used for its row count; a new one is opened so the list shows
        // the inserts and deletes made above.
        cursor.close();
        cursor = databaseHandling.getwifidata();
        while (cursor != null && cursor.moveToNext()) {
            // Each row becomes one WifiListEncap carrying its network id, name and position.
            WifiListEncap wifiListEncap = new WifiListEncap(cursor.getPosition());
            wifiListEncap.setNetwork(cursor.getInt(cursor.getColumnIndex("netId")));
            wifiListEncap.setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
            wifiListEncap.setPos(cursor.getInt(cursor.getColumnIndex("pos")));
            savedlist.add(wifiListEncap);
        }
        cursor.close();
        // Sorts by ascending pos, so positions 3, 0, 1 are listed as 0, 1, 3; Collections.sort is
        // stable, so rows with equal positions keep their table order.
        Collections.sort(savedlist, new Comparator<WifiListEncap>() {
            @Override
            public int compare(WifiListEncap lhs, WifiListEncap rhs) {
                return lhs.getPos() - rhs.getPos();
            }
        });
        adapter = new ListAdapter(savedlist, getApplicationContext());
        listView.setAdapter(adapter);



    }

    /**
     * Rebuilds savedlist from the table with the same read and sort as onCreate, then sets a new
     * adapter so the ListView redraws. It does not match the table against the system networks
     * again.
     */
    private void refresh() {

        cursor = databaseHandling.getwifidata();
        savedlist.clear();
        while (cursor.moveToNext()) {

            WifiListEncap wifiListEncap = new WifiListEncap(cursor.getPosition());
            wifiListEncap.setNetwork(cursor.getInt(cursor.getColumnIndex("netId")));
            wifiListEncap.setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
            wifiListEncap.setPos(cursor.getInt(cursor.getColumnIndex("pos")));
            savedlist.add(wifiListEncap);
        }
        cursor.close();

        Collections.sort(savedlist, new Comparator<WifiListEncap>() {
            @Override
            public int compare(WifiListEncap lhs, WifiListEncap rhs) {
                return lhs.getPos() - rhs.getPos();
            }
        });
        // The new adapter is built on the same savedlist object that was cleared and refilled
        // above.
        adapter = new ListAdapter(savedlist, getApplicationContext());
        listView.setAdapter(adapter);
    }


    /**
     * Holds a reference to savedlist itself, not a copy, so clearing savedlist in refresh also
     * empties this adapter's data.
     */
    public class ListAdapter extends BaseAdapter {
        List<WifiListEncap> wifiListEncaps = new ArrayList<>();
        Context context;
        LayoutInflater layoutInflater;
        VH vh;
        DatabaseHandling databaseHandling;
/**
 * Shared by every row's focus listener; it holds the last position number parsed.
 */
int newvalue;
        /**
         * A row's index in the list doubles as its id.
         */
        public long getItemId(int position) {
            return position;
        }


        ListAdapter(List<WifiListEncap> wifiListEncaps, Context context) {
            this.wifiListEncaps = wifiListEncaps;
            this.context = context;
        }

        @Override
        public int getCount() {
            return wifiListEncaps.size();
        }

        @Override
        public Object getItem(int position) {
            return wifiListEncaps.get(position);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            // The inflater is fetched once, on the first getView call.
            if (layoutInflater == null) {
                layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            }

            // Row views are reused: a new view gets a VH holder stored in its tag, and a reused
            // one takes its holder back from the tag, so findViewById is not repeated.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.customlistview, null);
                vh = new VH(view);
                view.setTag(vh);
            } else {
                vh = (VH) view.getTag();

            }

            databaseHandling = DatabaseHandling.getInstance(getApplicationContext());
            final WifiListEncap wifiListEncap = wifiListEncaps.get(position);
            vh.wifiname.setText(wifiListEncap.getSsid());


            // The position is shown as text in the editable number field.
            vh.squ.setText(String.valueOf(wifiListEncap.getPos()));




                // The listener is set again on every bind, so a reused row view always deletes the
                // item at the position it now shows.
                vh.del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        new MaterialDialog.Builder(MyPreference.this)
                                .title("Confirm Delete")
                                .titleColor(Color.RED)
                                .content("Are you Sure to Remove " + wifiListEncaps.get(position).getSsid() + " from My Preference List. " + "Further, We strongly recommend to " +
                                        "remove this Network from your saved Network list using your WiFi Settings else this Network will come back here. ")
                                .positiveText("Delete")
                                .negativeText("Cancel")
                                .positiveColor(Color.RED)
                                .neutralColor(Color.BLACK)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();

                                        //remove from database code
                                        databaseHandling.removeitem(wifiListEncaps.get(position).getSsid());
                                        Toast.makeText(getApplicationContext(), wifiListEncaps.get(position).getSsid() +
                                                " has been deleted", Toast.LENGTH_SHORT).show();
                                        // Runs after the toast, because refresh clears this same
                                        // list and the name at this position could no longer be
                                        // read.
                                        refresh();


                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();


                    }
                });




            // Saves an edit when the field loses focus rather than on each keystroke.
            vh.squ.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (!hasFocus) {
                        Log.i(TAG, "Focus Left" + position);
                        EditText et = (EditText) v;

                        // Ignore input that is not a valid number, e.g. an emptied field
                        try {
                            newvalue = Integer.parseInt(et.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Updates the item in memory so a rebound row shows the new number; the
                        // list is not sorted again until refresh runs or the activity is
                        // recreated.
                        wifiListEncap.setPos(newvalue);

                        Log.i(TAG, wifiListEncap.getSsid() + newvalue + "Ready" );
                        // The update is keyed by SSID, so every stored row with this name gets the
                        // new position.
                        databaseHandling.updatepos(wifiListEncap.getSsid(), wifiListEncap.getPos());
                    }
                }
            });


            return view;
        }

        /**
         * Holds the name label, the number field and the delete icon of one row layout.
         */
        private class VH {
            TextView wifiname;

            EditText squ;
            ImageView del;

            VH(View view) {

                wifiname = view.findViewById(R.id.networkname);

                squ = view.findViewById(R.id.networksqu);

                del = view.findViewById(R.id.delitem);

            }
        }
    }


}
