// Stands for DataTransport's SQLiteEventStore (R8-renamed): d() runs a function on the event database inside one transaction.
package z2;

import android.database.sqlite.SQLiteDatabase;

public final class g implements d_2 {
    private final SQLiteDatabase db;

    public g(SQLiteDatabase db) {
        this.db = db;
    }

    public Object d(e_2 function) {
        db.beginTransaction();
        try {
            Object result = function.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }
}
