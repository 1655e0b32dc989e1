/*
 * Stand-in for LitePal (not served): base class of the stored models; save() inserts or updates
 * the model's row, delete() removes it, in real SQLite (see org.litepal.LitePal).
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

/**
 * A model's row id lives here, not in the model, so JSON of a model does not carry it (no public
 * getter). 0 means not saved yet.
 */
public class LitePalSupport {

    long id;

    /**
     * Inserts the model as a new row, or updates its row when it was saved or read before.
     */
    public boolean save() {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = ModelTable.ensure(db, getClass());
        ContentValues values = ModelTable.values(this);
        if (id > 0) {
            return db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0;
        }
        long rowId = db.insert(table, "id", values);
        if (rowId == -1) {
            return false;
        }
        id = rowId;
        return true;
    }

    /**
     * Deletes the model's row when it was saved or read before. Returns the number of rows deleted.
     */
    public int delete() {
        if (id <= 0) {
            return 0;
        }
        SQLiteDatabase db = LitePal.getDatabase();
        int rows = db.delete(ModelTable.ensure(db, getClass()), "id = ?", new String[]{String.valueOf(id)});
        id = 0;
        return rows;
    }
}
