/*
 * Stores shown push notifications as rows of a single SQLite table. getInstance lazily creates one
 * process-wide instance, which holds a DBHelper built on the application context. save copies the
 * fields of an XGNotification into ContentValues and inserts them as a new row. The table is
 * created when the database is first opened. A version change drops the table and creates it
 * again, discarding the stored rows.
 */
package com.eldera.bdbk.android.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the shown push notifications in a local SQLite database.
 */
public class NotificationService {
    private static final String DB_NAME = "notification.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "notification";

    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static NotificationService instance;
    private final DBHelper dbHelper;

    private NotificationService(Context context) {
        // The application context is kept instead of the caller's, so this long-lived instance
        // holds no activity or service.
        dbHelper = new DBHelper(context.getApplicationContext());
    }

    /**
     * synchronized so two threads making the first call at once cannot build two instances.
     */
    public static synchronized NotificationService getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationService(context);
        }
        return instance;
    }

    /**
     * Stores one notification; returns its row id, or -1 when it could not be stored.
     */
    public long save(XGNotification notification) {
        ContentValues values = new ContentValues();
        values.put("msg_id", notification.getMsg_id());
        values.put("title", notification.getTitle());
        values.put("content", notification.getContent());
        values.put("notificationActionType", notification.getNotificationActionType());
        values.put("activity", notification.getActivity());
        values.put("update_time", notification.getUpdate_time());
        // The helper opens the database on first use, running onCreate if the file is new, and
        // reuses that open database on later calls.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // msg_id has no unique constraint, so saving the same notification twice stores two rows
        // with different ids.
        return db.insert(TABLE, null, values);
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "msg_id INTEGER, "
                    + "title TEXT, "
                    + "content TEXT, "
                    + "notificationActionType INTEGER, "
                    + "activity TEXT, "
                    + "update_time TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any change of DB_VERSION erases every stored notification rather than migrating it.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
