// Stand-in for DataTransport's SQLite event store (SchemaManager), renamed.
package transport;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class EventDatabase extends SQLiteOpenHelper {
    public static int SCHEMA_VERSION = 7;

    public EventDatabase(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Creates no tables, unlike DataTransport's schema manager, which builds its schema here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
