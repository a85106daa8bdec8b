/*
 * Doubles as two callbacks that share the same fields. Built with an s2.i_2 request, apply()
 * records nextRequestMs for that request's row in the transport_contexts SQLite table. Built with
 * a GoldTransferActivity, run() calls its runTransfer with the stored long.
 */
package com.mivovex;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class TransportContextWriter implements RoyalDialog.Action, z2.e_2 {
    public final long nextRequestMs;
    public final Object request;

    public TransportContextWriter(long nextRequestMs, s2.i_2 request) {
        this.nextRequestMs = nextRequestMs;
        this.request = request;
    }

    // Updates the next request time for the backend and priority, inserting a row if none exists.
    @Override
    public Object apply(Object o) {
        String[] bindArgs = new String[2];
        s2.i_2 request = (s2.i_2) this.request;
        SQLiteDatabase database = (SQLiteDatabase) o;
        ContentValues values = new ContentValues();
        values.put("next_request_ms", Long.valueOf(nextRequestMs));
        bindArgs[0] = request.a;
        p2.d_2 priority = request.c;
        // Selection arguments must be strings, so the converted priority goes through
        // String.valueOf here, while the insert below stores it as an Integer.
        bindArgs[1] = String.valueOf(c3.a_2.a(priority));
        // update returns the number of affected rows, so fewer than one means no row matched; the
        // insert then adds backend_name and priority to the same values, giving the new row all
        // three columns.
        if (database.update("transport_contexts", values, "backend_name = ? and priority = ?", bindArgs) < 1) {
            values.put("backend_name", request.a);
            values.put("priority", Integer.valueOf(c3.a_2.a(priority)));
            database.insert("transport_contexts", null, values);
        }
        return null;
    }

    @Override
    public void run() {
        GoldTransferActivity.runTransfer((GoldTransferActivity) request, nextRequestMs);
    }

    public TransportContextWriter(GoldTransferActivity request, long nextRequestMs) {
        this.request = request;
        this.nextRequestMs = nextRequestMs;
    }
}
