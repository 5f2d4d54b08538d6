package app.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database file copied in from a backup, as it is: it creates and migrates nothing, so
 * the caller can tell an Android database from an older phone-format one.
 */
public class PlatformDatabaseHelper extends SQLiteOpenHelper {

    public PlatformDatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
