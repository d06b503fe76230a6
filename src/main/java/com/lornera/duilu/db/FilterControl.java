/*
 * Stores sub-filter rows in duilu_subfilter_table of DuiLu.db through one shared instance. Writes
 * go through insertFilters. It builds a DbTransaction that either updates or inserts a row for
 * each SubFilterBean, picking between them by calling hasFilter with the bean's id, and hands the
 * transaction to executeAsync. When the listener's onComplete runs, a local broadcast with the
 * update-filter action is sent so receivers can reload. Reads go through querySubFilters, which
 * returns every row whose p_id equals a given parent id.
 */
package com.lornera.duilu.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lornera.duilu.MainApplication;
import com.lornera.duilu.model.SubFilterBean;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class FilterControl extends DuiLuDatabase {

    /**
     * Published by double-checked locking in getInstance; volatile guarantees that a thread seeing
     * the non-null reference also sees a fully constructed object.
     */
    private volatile static FilterControl instance = null;

    private FilterControl(Context app, Executor executor, SQLiteOpenHelper dbHelper) {
        super(app, executor, dbHelper);
    }

    /**
     * Only the first call builds anything. It keeps the application context rather than the
     * caller's, creates a single-thread executor, and opens DuiLu.db at DB_VERSION through
     * DbHelper with that executor. Later calls return the same instance whatever context they
     * pass.
     */
    public static FilterControl getInstance(Context context) {
        if (instance == null) {
            synchronized (FilterControl.class) {
                if (instance == null) {
                    Context app = context.getApplicationContext();
                    ThreadFactory factory = Executors.defaultThreadFactory();
                    Executor executor = Executors.newSingleThreadExecutor(factory);
                    SQLiteOpenHelper dbHelper = DbHelper.getInstance(app, "DuiLu.db", DB_VERSION, executor);
                    instance = new FilterControl(app, executor, dbHelper);
                }
            }
        }
        return instance;
    }

    /**
     * Constant names are the column names, because the create SQL and every query use them through
     * name() or string concatenation; renaming a constant renames the column.
     */
    public enum FilterItemColumn {
        _id,
        p_id,
        text,
        value,
        search_state,
        preference_state;  // 偏好

        public static final String TABLE_NAME = "duilu_subfilter_table";
    }

    /**
     * IF NOT EXISTS lets this run when the table is already present without an error. _id is the
     * INTEGER PRIMARY KEY and is filled from each filter's own id on insert.
     */
    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + FilterItemColumn.TABLE_NAME + " ("
                + FilterItemColumn._id + " INTEGER PRIMARY KEY,"
                + FilterItemColumn.p_id + " INTEGER,"
                +  FilterItemColumn.text + " TEXT,"
                + FilterItemColumn.value + " TEXT,"
                + FilterItemColumn.search_state + " TEXT,"
                + FilterItemColumn.preference_state + " TEXT );";
    }

    /**
     * Returns false only for a null or empty list, and then nothing is scheduled. Otherwise it
     * returns true at once, before the transaction has run, so the result does not report whether
     * rows were written; the update-filter broadcast sent from the listener is the later signal.
     */
    public boolean insertFilters(final List<SubFilterBean> list) {
        boolean bRet = true;
        if (CollectionUtils.isEmpty(list)) {
            bRet = false;
        } else {
            if (DEBUG) Log.d("DBControl", "insertUserInfoToDB start at:" + System.currentTimeMillis());

            DbTransaction dbTransac = new DbTransaction() {
                @Override
                protected boolean doInTransaction(SQLiteDatabase db) {
                    String p_id = FilterItemColumn.p_id.name();
                    String text = FilterItemColumn.text.name();
                    String filterValue = FilterItemColumn.value.name();
                    String searchState = FilterItemColumn.search_state.name();
                    String prefState = FilterItemColumn.preference_state.name();
                    try {
                        for (SubFilterBean filter : list) {
                            // Every column except _id is set here; an existing row is matched by
                            // the filter's id, and a new row takes the filter's id as its _id.
                            ContentValues cv = new ContentValues();
                            cv.put(p_id, filter.getParentId());
                            cv.put(text, filter.getText());
                            cv.put(filterValue, filter.getValue());
                            cv.put(searchState, filter.getSearchType());
                            cv.put(prefState, filter.getPreferenceType());

                            if (hasFilter(filter.getId())) {
                                db.update(FilterItemColumn.TABLE_NAME, cv, FilterItemColumn._id + " =" + filter.getId(), null);
                            }else {
                                cv.put(FilterItemColumn._id.name(), filter.getId());
                                db.insert(FilterItemColumn.TABLE_NAME, null, cv);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return false;
                    }
                    if (DEBUG) Log.d("DBControl", "insertUserInfoToDB end at:" + System.currentTimeMillis());
                    return true;
                }
            };

            // The intent carries no extras, so receivers only learn that the filter table changed
            // and must query it again.
            OnCompleteListener listener = new OnCompleteListener() {
                @Override
                public void onComplete() {
                    Intent intent = new Intent("com.lornera.duilu.update.filter");
                    LocalBroadcastManager.getInstance(MainApplication.getAppContext()).sendBroadcast(intent);
                }
            };
            executeAsync(dbTransac, listener);
        }
        return bRet;
    }

    /**
     * Returns true when at least one row has this _id. Any exception is printed and treated as
     * absent, which in insertFilters leads to an insert for that bean.
     */
    private boolean hasFilter(int filterId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from " + FilterItemColumn.TABLE_NAME + " where " + FilterItemColumn._id + " =" + filterId;
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                AppUtils.closeQuietly(cursor);
            }
        }
        return false;
    }

    /**
     * Always returns a new list, empty when no row has this p_id or when the query throws; the
     * exception is printed, not rethrown. The parent id is bound as an argument, so parentId 3
     * becomes whereArgs {"3"}. With no ORDER BY, row order is whatever SQLite returns.
     */
    public List<SubFilterBean> querySubFilters(int parentId) {
        final List<SubFilterBean> items = new ArrayList<SubFilterBean>();
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {
                FilterItemColumn._id.name(),
                FilterItemColumn.p_id.name(),
                FilterItemColumn.text.name(),
                FilterItemColumn.value.name(),
                FilterItemColumn.search_state.name(),
                FilterItemColumn.preference_state.name()
        };
        String whereClause = FilterItemColumn.p_id.name() + "=?";
        String[] whereArgs = {String.valueOf(parentId)};
        try {
            cursor = db.query(FilterItemColumn.TABLE_NAME, columns, whereClause,
                    whereArgs, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The projection is fixed, so these indexes are the same on every row even
                    // though they are looked up each time.
                    int idIdx = cursor.getColumnIndex(FilterItemColumn._id.name());
                    int pIdIdx = cursor.getColumnIndex(FilterItemColumn.p_id.name());
                    int textIdx = cursor.getColumnIndex(FilterItemColumn.text.name());
                    int valueIdx = cursor.getColumnIndex(FilterItemColumn.value.name());
                    int searchStateIdx = cursor.getColumnIndex(FilterItemColumn.search_state.name());
                    int prefStateIdx = cursor.getColumnIndex(FilterItemColumn.preference_state.name());
                    SubFilterBean filter = new SubFilterBean();
                    filter.setId(cursor.getInt(idIdx));
                    filter.setParentId(cursor.getInt(pIdIdx));
                    filter.setText(cursor.getString(textIdx));
                    filter.setValue(cursor.getString(valueIdx));
                    filter.setSearchType(cursor.getString(searchStateIdx));
                    filter.setPreferenceType(cursor.getString(prefStateIdx));

                    items.add(filter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(cursor);
        }
        return items;
    }
}
