/*
 * Three unrelated callbacks share the same fields and read them differently. apply adds eventTime
 * to a counter row keyed by log source and reason. b queues a TransportContextWriter for a time
 * derived from eventTime. done passes a JSON server result to SiegeTargetPicker, together with the
 * captured activity, eventTime and callback.
 */
package com.mivovex;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

/**
 * Shared holder of two captured objects and a long; each implemented callback interprets them
 * in its own way.
 */
public final class LogEventDroppedWriter implements PvpWorldManager.Callback, a3.b_2, z2.e_2 {
    public final long eventTime;
    public final Object source;
    public final Object resultMessage;

    /**
     * Used for apply and b; source and message must already have the types those methods cast to.
     */
    public LogEventDroppedWriter(long eventTime, Object source, Object message) {
        this.source = source;
        this.resultMessage = message;
        this.eventTime = eventTime;
    }

    /** Adds the dropped-event count for a log source and reason, inserting the row if it is missing. */
    @Override
    public Object apply(Object db) {
        int exists;
        String key = (String) source;
        v2.c_2 reason = (v2.c_2) resultMessage;
        SQLiteDatabase database = (SQLiteDatabase) db;
        // Looks up the pair first, so a repeat report adds to the existing row instead of
        // inserting a second one.
        Cursor existenceCursor = database.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", new String[]{key, Integer.toString(reason.a)});
        try {
            if (existenceCursor.getCount() <= 0) {
                exists = 0;
            } else {
                exists = 1;
            }
        } finally {
            existenceCursor.close();
        }
        if (exists == 0) {
            ContentValues values = new ContentValues();
            values.put("log_source", key);
            values.put("reason", Integer.valueOf(reason.a));
            // A new row starts at eventTime; for example, 3 gives events_dropped_count 3.
            values.put("events_dropped_count", Long.valueOf(this.eventTime));
            database.insert("log_event_dropped", (String) null, values);
        } else {
            // eventTime is appended as digits; for example, adding 3 to a stored count of 5 leaves
            // 8.
            StringBuilder sb = new StringBuilder("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ");
            sb.append(this.eventTime);
            sb.append(" WHERE log_source = ? AND reason = ?");
            database.execSQL(sb.toString(), new String[]{key, Integer.toString(reason.a)});
        }
        return null;
    }

    @Override
    public Object b() {
        com.google.android.gms.internal.consent_sdk.d_2 scheduler = (com.google.android.gms.internal.consent_sdk.d_2) source;
        s2.i_2 call = (s2.i_2) resultMessage;
        z2.d_2 queue = (z2.d_2) scheduler.c;
        // Sums the value from the scheduler's g.a() and eventTime; for example, 1000 + 500 = 1500.
        long msToRun = ((b3.a_2) scheduler.g).a() + this.eventTime;
        z2.g executor = (z2.g) queue;
        executor.d(new TransportContextWriter(msToRun, call));
        return null;
    }

    @Override
    public void done(JSONObject body, boolean isOk, String error) {
        SiegeTargetPicker.pickOnUiThread((Activity) source, this.eventTime, (SiegeTargetPicker.Callback) resultMessage, body, isOk, error);
    }

    /**
     * Form used by done: source is the activity and resultMessage is the picker callback.
     */
    public LogEventDroppedWriter(Activity activity, long eventTime, SiegeTargetPicker.Callback cb) {
        this.source = activity;
        this.eventTime = eventTime;
        this.resultMessage = cb;
    }
}
