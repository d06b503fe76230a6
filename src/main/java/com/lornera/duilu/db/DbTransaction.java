/*
 * Template for one SQLite transaction: run opens a transaction, commits only when the subclass's
 * doInTransaction returns true, and always ends it, while isSucceeded reports whether the most
 * recent run committed.
 */
package com.lornera.duilu.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class DbTransaction {

    private boolean succeeded = false;

    public void run(SQLiteDatabase db) {
        succeeded = false;
        db.beginTransaction();
        try {
            if (doInTransaction(db)) {
                db.setTransactionSuccessful();
                succeeded = true;
            }
        } catch (RuntimeException e) {
            // Debug builds rethrow after finally ends the transaction; other builds only log, so
            // succeeded stays false.
            if (DuiLuDatabase.DEBUG) throw e;
            else Log.e("DBControl", "SQLiteTransaction.run()", e);
        } finally {
            db.endTransaction();
        }
    }

    protected boolean isSucceeded() {
        return succeeded;
    }

    protected abstract boolean doInTransaction(SQLiteDatabase db);
}
