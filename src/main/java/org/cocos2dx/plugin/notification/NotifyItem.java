/*
 * A typed view over a ContentValues map keyed by column name. NotifyAdapter inserts and fills this
 * map directly, so keys must match the table's columns, and the getters turn a missing value into
 * null, 0 or false.
 */
package org.cocos2dx.plugin.notification;

import android.content.ContentValues;

/** One stored notification: its values by column name. */
public class NotifyItem {
    final ContentValues values = new ContentValues();

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void set(String key, long value) {
        values.put(key, value);
    }

    public void set(String key, int value) {
        values.put(key, value);
    }

    public void set(String key, boolean value) {
        values.put(key, value);
    }

    /** Returns null when the column holds no value. */
    public String getString(String key) {
        return values.getAsString(key);
    }

    public long getLong(String key) {
        Long value = values.getAsLong(key);
        // Rows read back by NotifyAdapter hold their numbers as strings, which getAsLong parses,
        // so "1500" becomes 1500. A missing or unparsable value reads as 0.
        return value != null ? value : 0;
    }

    public int getInt(String key) {
        Integer value = values.getAsInteger(key);
        return value != null ? value : 0;
    }

    public boolean getBoolean(String key) {
        Boolean value = values.getAsBoolean(key);
        // A missing value reads as false, which leaves vibration off.
        return value != null && value;
    }
}
