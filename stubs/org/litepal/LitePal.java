/*
 * Stand-in for LitePal (not served): the static calls the app makes (initialize, find, findAll,
 * deleteAll) over one real SQLite file, "litepal.db", through android.database.sqlite.
 */
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.ModelTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the database on the context given to initialize and reads or deletes model rows. Each
 * model class has its own table, made on first use by {@link ModelTable}.
 */
public class LitePal {

    private static final String DB_NAME = "litepal.db";

    private static Context sContext;
    private static SQLiteDatabase sDatabase;

    /**
     * Remembers the context; the database file is opened on first use. A later call (a new
     * application) closes the database opened for the previous one.
     */
    public static synchronized void initialize(Context context) {
        if (sDatabase != null) {
            sDatabase.close();
            sDatabase = null;
        }
        sContext = context;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null || !sDatabase.isOpen()) {
            sDatabase = sContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        return sDatabase;
    }

    /**
     * Returns the row with this id, or null when there is none.
     */
    public static <T> T find(Class<T> modelClass, long id) {
        SQLiteDatabase db = getDatabase();
        String table = ModelTable.ensure(db, modelClass);
        try (Cursor cursor = db.query(table, null, "id = ?", new String[]{String.valueOf(id)},
                null, null, null)) {
            return cursor.moveToFirst() ? ModelTable.read(cursor, modelClass) : null;
        }
    }

    /**
     * Returns every row in id order; an empty list when the table is empty.
     */
    public static <T> List<T> findAll(Class<T> modelClass) {
        SQLiteDatabase db = getDatabase();
        String table = ModelTable.ensure(db, modelClass);
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db.query(table, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                list.add(ModelTable.read(cursor, modelClass));
            }
        }
        return list;
    }

    /**
     * Deletes every row of the model's table. Returns the number of rows deleted.
     */
    public static int deleteAll(Class<?> modelClass) {
        SQLiteDatabase db = getDatabase();
        return db.delete(ModelTable.ensure(db, modelClass), "1", null);
    }
}
