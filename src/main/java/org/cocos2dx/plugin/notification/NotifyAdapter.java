/*
 * Wraps one SQLite table of pending notifications. open() must be called before any read or write,
 * because db stays null until then, and close() when done. NotifyReceiver opens a fresh adapter
 * for each broadcast, reads every row ordered by _time, and deletes each posted row by its _id.
 */
package org.cocos2dx.plugin.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** SQLite store of the local notifications that wait for their time. */
public class NotifyAdapter {
    private static final String DATABASE_NAME = "notification.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "notification";

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public NotifyAdapter(Context context) {
        // Schema version 1 with an empty onUpgrade, so raising DATABASE_VERSION would leave the
        // existing table untouched.
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _text TEXT, "
                        + "_time INTEGER, _smallIcon INTEGER, _sound TEXT, _title TEXT, _info TEXT, "
                        + "_subText TEXT, _useVibration INTEGER, _extraData TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public NotifyAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    public NotifyItem getNewAlarm() {
        return new NotifyItem();
    }

    public long saveNotification(NotifyItem item) {
        // Returns the new row id, or -1 if the insert fails. _id is filled by AUTOINCREMENT when
        // the item leaves it unset.
        return db.insert(TABLE, null, item.values);
    }

    /** Every stored notification, the earliest first. */
    public List<NotifyItem> getAllNotification() {
        List<NotifyItem> items = new ArrayList<NotifyItem>();
        // Sorted by _time ascending, so the first future row NotifyReceiver meets is the earliest
        // one still waiting.
        Cursor cursor = db.query(TABLE, null, null, null, null, null, "_time");
        try {
            while (cursor.moveToNext()) {
                NotifyItem item = new NotifyItem();
                // Copies every column, _id included, so the item can later be deleted with
                // getLong("_id").
                DatabaseUtils.cursorRowToContentValues(cursor, item.values);
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public void deleteNotification(long id) {
        db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAllNotification() {
        db.delete(TABLE, null, null);
    }
}
