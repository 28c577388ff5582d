/*
 * Keeps the saved WiFi priority list in one SQLite table whose rows hold an SSID, a network id and
 * a position number. Callers share a single helper from getInstance, whose constructor opens a
 * writable database once; every insert, update, query and delete then runs on that one connection.
 * The table is created on the first open, and ssid() reads every stored name back through
 * getwifidata().
 */
package me.miriro.wifipriorityconnect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandling extends SQLiteOpenHelper {
    private static final String dbname = "wifidb.db";
    private static final int db_ver = 1;
    /**
     * Created lazily; getInstance is synchronized so two threads cannot each build an instance.
     */
    private static DatabaseHandling databaseHandling;
    private String wifitable = "wifipre";
    private  SQLiteDatabase sqLiteDatabase;

    String TAG = "DB";

    private DatabaseHandling(Context context) {
        super(context, dbname, null, db_ver);
        sqLiteDatabase = this.getWritableDatabase();
    }


    public static synchronized DatabaseHandling getInstance(Context context) {
        if (databaseHandling == null) {
            // The application context is kept, so the shared helper does not hold on to whichever
            // activity called first.
            databaseHandling = new DatabaseHandling(context.getApplicationContext());
        }
        return databaseHandling;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Id is assigned automatically and nothing makes ssid unique, so inserting the same name
        // twice gives two rows.
        sqLiteDatabase.execSQL("Create table if not exists " + wifitable +
                " (Id INTEGER PRIMARY KEY autoincrement not null,ssid text, netId integer,pos integer)");
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }


    public void insertpref(String ssid, int netId, int pos) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ssid", ssid);
        contentValues.put("netId", netId);
        contentValues.put("pos", pos);
        sqLiteDatabase.insert(wifitable, null, contentValues);
    }

    public void updatepos(String ssid, int pos){
        Log.i(TAG,ssid);
        // Rows are matched by SSID text, so every row with that name gets the new position.
        sqLiteDatabase.execSQL("update "+wifitable+" SET pos = "+pos+" where ssid = ?", new Object[]{String.valueOf(ssid)});
    }

    public void updatepos(int netid,int pos){
        sqLiteDatabase.execSQL("update "+wifitable+" SET pos = "+pos+" where netId = "+netid);
    }

    /**
     * Returns an open cursor over all rows; the caller must close it.
     */
    public Cursor getwifidata() {
        return sqLiteDatabase.rawQuery("Select * from " + wifitable, null);
    }

    public void removeitem(String ssid) {
        // Deletes every row with this SSID.
        sqLiteDatabase.delete(wifitable, "ssid = ?", new String[]{String.valueOf(ssid)});
    }

    public List<String> ssid() {
        List<String> stringList = new ArrayList<>();
        Cursor cursor = getwifidata();
        // Names come in table order; an empty table gives an empty list.
        while (cursor.moveToNext()) {
            stringList.add(cursor.getString(cursor.getColumnIndex("ssid")));
        }
        cursor.close();
        return stringList;
    }

}
