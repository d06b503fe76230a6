/*
 * Keeps a capped list of system messages in system_msg_table of DuiLu.db behind one shared
 * instance. The four write methods (insert, delete, clear, mark all read) each wrap their SQL in a
 * DbTransaction passed to execute. If that SQL finishes without an exception, they call
 * notifyChanged so observers obtained through getObservable hear about it. The read methods
 * getUnreadCount and queryMessages query through dbHelper on the calling thread. An AFTER INSERT
 * trigger, installed by createTable, trims the oldest rows once the count passes MAX_RECORD_COUNT.
 */
package com.lornera.duilu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lornera.duilu.rongyun.activity.ObservableHolder;
import com.lornera.duilu.rongyun.SystemMsgItem;
import com.lornera.duilu.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SystemMsgControl extends DuiLuDatabase {

    /**
     * Limit checked by the insert trigger: it fires only when the row count after an insert is
     * greater than this value.
     */
    public final static int MAX_RECORD_COUNT = 200;
    /**
     * (int)(200 * 0.1f) is 20, the number of rows deleted each time the trigger fires. It follows
     * MAX_RECORD_COUNT, and any limit below 10 would make it 0, so the trigger would delete
     * nothing.
     */
    public final static int RELEASE_COUNT = (int) (MAX_RECORD_COUNT * 0.1f);

    private static volatile SystemMsgControl instance = null;

    /**
     * Created lazily by getObservable and null until then. notifyChanged does nothing while it is
     * null, so writes made before the first getObservable call notify no one.
     */
    private volatile ObservableHolder msgObservable;

    /**
     * Constant names are the column names used in SQL. read and displayed are INTEGER columns, and
     * getUnreadCount treats read = 0 as unread.
     */
    public enum SystemMsgItemColumn {
        _id,
        msg_type,
        content,
        all_content,
        icon_url,
        time,
        read,
        displayed,
        extra;

        public static final String TABLE_NAME = "system_msg_table";
        public static final String INSERT_TRIGGER_NAME = "system_msg_table_insert";
    }

    /**
     * Builds its own single-thread executor, separate from the one FilterControl builds, and
     * passes it to DbHelper.getInstance with DuiLu.db and DB_VERSION. Only the first call does
     * this; later calls return the same instance.
     */
    public static SystemMsgControl getInstance(Context context) {
        if (instance == null) {
            synchronized (SystemMsgControl.class) {
                if (instance == null) {
                    Context app = context.getApplicationContext();
                    ThreadFactory factory = Executors.defaultThreadFactory();
                    Executor executor = Executors.newSingleThreadExecutor(factory);

                    SQLiteOpenHelper dbHelper = DbHelper.getInstance(app, "DuiLu.db", DB_VERSION, executor);
                    instance = new SystemMsgControl(app, executor, dbHelper);
                }
            }
        }
        return instance;
    }

    protected SystemMsgControl(Context app, Executor executor, SQLiteOpenHelper dbHelper) {
        super(app, executor, dbHelper);
    }

    /**
     * Plain CREATE TABLE without IF NOT EXISTS, so running it where the table already exists
     * throws. insertMessages never sets _id, so SQLite assigns it. The trigger relies on a smaller
     * _id meaning an older row.
     */
    public static String getCreateTableSql() {
        return "CREATE TABLE " + SystemMsgItemColumn.TABLE_NAME + " ("
                + SystemMsgItemColumn._id + " INTEGER PRIMARY KEY,"
                + SystemMsgItemColumn.msg_type + " TEXT,"
                + SystemMsgItemColumn.content + " TEXT,"
                + SystemMsgItemColumn.all_content + " TEXT,"
                + SystemMsgItemColumn.icon_url + " TEXT,"
                + SystemMsgItemColumn.time + " INTEGER,"
                + SystemMsgItemColumn.read + " INTEGER,"
                + SystemMsgItemColumn.displayed + " INTEGER,"
                + SystemMsgItemColumn.extra + " TEXT );";
    }

    /**
     * Runs only the trigger SQL; the table from getCreateTableSql must already exist or CREATE
     * TRIGGER fails. Any error, including a trigger that already exists, is printed and swallowed.
     */
    public void createTable(SQLiteDatabase db) {
        try {
            db.execSQL(getInsertTriggerSql());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever items is non-null, as soon as the transaction is handed to execute,
     * whatever its outcome; a null list returns false and schedules nothing. An empty list still
     * runs a transaction that inserts nothing and notifies observers.
     */
    public boolean insertMessages(final List<SystemMsgItem> items) {
        boolean bRet = false;
        if (items != null) {

            DbTransaction dbTransac = new DbTransaction() {
                @Override
                protected boolean doInTransaction(SQLiteDatabase db) {
                    boolean bSuccessed = false;

                    String msgType = SystemMsgItemColumn.msg_type.name();
                    String content = SystemMsgItemColumn.content.name();
                    String allContent = SystemMsgItemColumn.all_content.name();
                    String iconUrl = SystemMsgItemColumn.icon_url.name();
                    String time = SystemMsgItemColumn.time.name();
                    String read = SystemMsgItemColumn.read.name();
                    String displayed = SystemMsgItemColumn.displayed.name();
                    String extra = SystemMsgItemColumn.extra.name();
                    try {
                        for (SystemMsgItem item: items) {
                            ContentValues cv = new ContentValues();
                            cv.put(msgType, item.getMsgType());
                            cv.put(content, item.getMsgContent());
                            cv.put(allContent, item.getMsgAllContent());
                            cv.put(iconUrl, item.getMsgIconUrl());
                            cv.put(time, item.getMsgTime());
                            cv.put(read, item.getMsgRead());
                            cv.put(displayed, item.getMsgDisplayed());
                            cv.put(extra, item.getMsgExtra());

                            // Each insert can fire the trim trigger. Inserting 5 items into 198
                            // rows fires it on the third item, when the count reaches 201, leaving
                            // 181 rows; the last two inserts bring the table to 183.
                            db.insert(SystemMsgItemColumn.TABLE_NAME, null, cv);
                        }
                        // Observers are notified once per batch, not once per row, and only if no
                        // SQLException broke the loop.
                        notifyChanged();
                        bSuccessed = true;
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return bSuccessed;
                }
            };

            execute(dbTransac);

            bRet = true;
        }
        return bRet;
    }

    /**
     * Rows are matched by the string id that queryMessages reads from _id. Items with a null or
     * empty id are skipped silently. Nothing is returned, so the caller learns of the change only
     * through observers.
     */
    public void deleteMessages(final List<SystemMsgItem> items) {
        if (items != null) {
            DbTransaction dbTransac = new DbTransaction() {
                @Override
                protected boolean doInTransaction(SQLiteDatabase db) {
                    boolean bSuccessed = false;
                    try {
                        for (SystemMsgItem item : items) {
                            String id = item.getId();
                            if (!TextUtils.isEmpty(id)) {
                                String whereClause = SystemMsgItemColumn._id + "=?";
                                String whereArgs[] = new String[] { id };
                                db.delete(SystemMsgItemColumn.TABLE_NAME, whereClause, whereArgs);
                            }
                        }
                        notifyChanged();
                        bSuccessed = true;
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return bSuccessed;
                }
            };

            execute(dbTransac);
        }
    }

    /**
     * Deletes every row. The insert trigger stays in place.
     */
    public void clearMessages() {
        DbTransaction dbTransac = new DbTransaction() {
            @Override
            protected boolean doInTransaction(SQLiteDatabase db) {
                boolean bSuccessed = false;
                try {
                    db.delete(SystemMsgItemColumn.TABLE_NAME, null, null);
                    notifyChanged();
                    bSuccessed = true;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return bSuccessed;
            }
        };

        execute(dbTransac);
    }

    /**
     * Scans every row on the calling thread and counts those whose read column is 0; with 200 rows
     * of which 3 have read = 0 it returns 3. If an exception occurs it is printed and the count
     * reached so far is returned, which is 0 when the query itself fails.
     */
    public int getUnreadCount() {
        int unreadCount = 0;

        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {
                SystemMsgItemColumn._id.name(),
                SystemMsgItemColumn.msg_type.name(),
                SystemMsgItemColumn.content.name(),
                SystemMsgItemColumn.all_content.name(),
                SystemMsgItemColumn.icon_url.name(),
                SystemMsgItemColumn.time.name(),
                SystemMsgItemColumn.read.name(),
                SystemMsgItemColumn.displayed.name(),
                SystemMsgItemColumn.extra.name()
        };

        try {
            cursor = db.query(SystemMsgItemColumn.TABLE_NAME, columns, null,
                    null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int idReadIdx = cursor.getColumnIndex(SystemMsgItemColumn.read.name());
                    int msgRead = cursor.getInt(idReadIdx);

                    if (msgRead == 0) {
                        unreadCount++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(cursor);
        }
        return unreadCount;
    }

    /**
     * Selects every row's _id and sets read = 1 for each one, all inside one DbTransaction. If no
     * exception occurs, every row ends up read and getUnreadCount then returns 0.
     */
    public void markAllRead() {
        DbTransaction dbTransac = new DbTransaction() {
            @Override
            protected boolean doInTransaction(SQLiteDatabase db) {
                boolean bSuccessed = false;

                Cursor cursor = null;
                String[] columns = {
                        SystemMsgItemColumn._id.name(),
                        SystemMsgItemColumn.msg_type.name(),
                        SystemMsgItemColumn.content.name(),
                        SystemMsgItemColumn.all_content.name(),
                        SystemMsgItemColumn.icon_url.name(),
                        SystemMsgItemColumn.time.name(),
                        SystemMsgItemColumn.read.name(),
                        SystemMsgItemColumn.displayed.name(),
                        SystemMsgItemColumn.extra.name()
                };
                try {
                    cursor = db.query(SystemMsgItemColumn.TABLE_NAME, columns, null,
                            null, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int idIdx = cursor.getColumnIndex(SystemMsgItemColumn._id.name());
                            String id = cursor.getString(idIdx);

                            ContentValues cv = new ContentValues();
                            cv.put(SystemMsgItemColumn.read.name(), 1);

                            String whereClause = SystemMsgItemColumn._id.name() + " = " + id;
                            db.update(SystemMsgItemColumn.TABLE_NAME, cv, whereClause, null);
                        }
                    }
                    notifyChanged();
                    bSuccessed = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AppUtils.closeQuietly(cursor);
                }
                return bSuccessed;
            }
        };

        execute(dbTransac);
    }

    /**
     * Returns all stored messages as a new list in whatever order SQLite yields, since no ORDER BY
     * is given; on an exception the rows read so far are returned. _id is read as a string to fit
     * SystemMsgItem's string id, which deleteMessages later matches, and msg_type, declared TEXT,
     * is read with getInt.
     */
    public List<SystemMsgItem> queryMessages() {
        final List<SystemMsgItem> items = new ArrayList<SystemMsgItem>();

        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {
                SystemMsgItemColumn._id.name(),
                SystemMsgItemColumn.msg_type.name(),
                SystemMsgItemColumn.content.name(),
                SystemMsgItemColumn.all_content.name(),
                SystemMsgItemColumn.icon_url.name(),
                SystemMsgItemColumn.time.name(),
                SystemMsgItemColumn.read.name(),
                SystemMsgItemColumn.displayed.name(),
                SystemMsgItemColumn.extra.name()
        };
        try {
            cursor = db.query(SystemMsgItemColumn.TABLE_NAME, columns, null,
                    null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int idIdx = cursor.getColumnIndex(SystemMsgItemColumn._id.name());
                    int typeIdx = cursor.getColumnIndex(SystemMsgItemColumn.msg_type.name());
                    int contentIdx = cursor.getColumnIndex(SystemMsgItemColumn.content.name());
                    int allContentIdx = cursor.getColumnIndex(SystemMsgItemColumn.all_content.name());
                    int iconIdx = cursor.getColumnIndex(SystemMsgItemColumn.icon_url.name());
                    int timeIdx = cursor.getColumnIndex(SystemMsgItemColumn.time.name());
                    int readIdx = cursor.getColumnIndex(SystemMsgItemColumn.read.name());
                    int displayedIdx = cursor.getColumnIndex(SystemMsgItemColumn.displayed.name());
                    int extraIdx = cursor.getColumnIndex(SystemMsgItemColumn.extra.name());

                    SystemMsgItem item = new SystemMsgItem();
                    item.setId(cursor.getString(idIdx));
                    item.setMsgType(cursor.getInt(typeIdx));
                    item.setMsgContent(cursor.getString(contentIdx));
                    item.setMsgAllContent(cursor.getString(allContentIdx));
                    item.setMsgIconUrl(cursor.getString(iconIdx));
                    item.setMsgTime(cursor.getLong(timeIdx));
                    item.setMsgRead(cursor.getInt(readIdx));
                    item.setMsgDisplayed(cursor.getInt(displayedIdx));
                    item.setMsgExtra(cursor.getString(extraIdx));

                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(cursor);
        }
        return items;
    }

    /**
     * After each insert, the trigger counts the rows; when there are more than 200 it deletes the
     * 20 with the smallest _id, so the insert that makes 201 rows leaves 181. The name is fixed
     * and there is no IF NOT EXISTS, so creating it a second time fails.
     */
    public static String getInsertTriggerSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TRIGGER ")
                .append(SystemMsgItemColumn.INSERT_TRIGGER_NAME)
                .append(" AFTER INSERT ON ")
                .append(SystemMsgItemColumn.TABLE_NAME)
                .append(" WHEN ( SELECT count(*) FROM ")
                .append(SystemMsgItemColumn.TABLE_NAME).append(") > ")
                .append(MAX_RECORD_COUNT) .append(" BEGIN ")
                .append(" DELETE FROM ").append(SystemMsgItemColumn.TABLE_NAME)
                .append(" WHERE ").append(SystemMsgItemColumn._id).append(" in ")
                .append(" ( ")
                .append(" SELECT ")
                .append(SystemMsgItemColumn._id)
                .append(" FROM ").append(SystemMsgItemColumn.TABLE_NAME)
                .append(" ORDER BY ").append(SystemMsgItemColumn._id)
                .append(" LIMIT ").append(RELEASE_COUNT).append(" ); ")
                .append(" END ");
        return sb.toString();
    }

    /**
     * Creates the holder under the class lock, the same lock getInstance uses. volatile lets the
     * unsynchronized first check see a fully built holder.
     */
    public ObservableHolder getObservable() {
        if (msgObservable == null) {
            synchronized (SystemMsgControl.class) {
                if (msgObservable == null) {
                    msgObservable = new ObservableHolder();
                }
            }
        }
        return msgObservable;
    }

    /**
     * Called from inside each write transaction, so observers run on whichever thread runs
     * doInTransaction, not necessarily the UI thread.
     */
    private void notifyChanged() {
        if (msgObservable != null) {
            msgObservable.getObservable().notifyObservers();
        }
    }
}
