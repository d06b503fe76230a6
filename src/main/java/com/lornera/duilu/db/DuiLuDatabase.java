/*
 * Base for the database controllers: each instance pairs one SQLiteOpenHelper with an Executor,
 * and execute and executeAsync hand a DbTransaction to that executor, which runs it on the
 * writable database and calls an optional listener only when the transaction reports success. The
 * nested DbHelper is one shared helper per process: it runs the create-table SQL from UserControl,
 * SystemMsgControl and FilterControl on first creation and applies stepwise migrations in
 * onUpgrade. The static appContext is overwritten by every constructor and read by onCreate to
 * reach SystemMsgControl.
 */
package com.lornera.duilu.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lornera.duilu.MainApplication;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.Executor;

public class DuiLuDatabase implements Closeable {

    public static final boolean DEBUG = MainApplication.DEBUG;

    public static final int DB_VERSION = 2;

    /**
     * Shared by all instances; DbHelper.onCreate reads it, so a controller must be constructed
     * before the database is first opened.
     */
    protected static Context appContext;
    protected final Executor executor;
    protected final SQLiteOpenHelper dbHelper;

    public interface OnCompleteListener {
        void onComplete();
    }

    protected DuiLuDatabase(Context context, Executor executor, SQLiteOpenHelper dbHelper) {
        appContext = context;
        this.executor = executor;
        this.dbHelper = dbHelper;
    }

    /**
     * 用指定的参数执行事务，将在写入模式打开的数据库上运行
     */
    protected void execute(DbTransaction transaction) {
        // The work still goes through the executor, so this returns before the transaction has
        // run.
        executeAsync(transaction, null);
    }

    protected void executeAsync(final DbTransaction transaction,
                                final OnCompleteListener listener) {
        executor.execute(new Runnable() {

            public void run() {
                // getWritableDatabase is called on the executor thread, so the first call also
                // runs onCreate or onUpgrade there.
                transaction.run(dbHelper.getWritableDatabase());
                if (transaction.isSucceeded() && listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    public void close() throws IOException {
        dbHelper.close();
    }

    public static final class DbHelper extends SQLiteOpenHelper {

        private String dbPath;
        private static DbHelper sInstance = null;

        /**
         * Lazy creation under a class lock; once created, later calls ignore their name and
         * version arguments and return the first helper.
         */
        public static DbHelper getInstance(Context context, String name, int version, Executor executor) {
            if (sInstance == null) {
                synchronized (DbHelper.class) {
                    if (sInstance == null) {
                        sInstance = new DbHelper(context, name, version, executor);
                    }
                }
            }
            if (DEBUG) Log.i("DBControl", "current  db version = " + DB_VERSION);
            return sInstance;
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            this.dbPath = db.getPath();
        }

        private DbHelper(Context context, String name, int version, Executor executor) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createUserTable(db);
            createSystemMsgTable(db);
            createFilterTable(db);
            SystemMsgControl.getInstance(appContext).createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (DEBUG) Log.i("DBControl", "DB new version= " + newVersion + "DB old version=" + oldVersion);
            // apply each migration step from the old version up to the new one
            for (int version = oldVersion; version < newVersion; version++) {
                switch (version) {
                    case 1:
                        addHeadPicColumn(db);
                        break;
                }
            }
        }

        /**
         * E.g. yields "ALTER TABLE duilu_user_table ADD headPic TEXT".
         */
        private String buildAddColumnSql(String tableName, String addingColumn, String type) {
            StringBuffer sb = new StringBuffer();
            sb.append("ALTER TABLE");
            sb.append(" ");
            sb.append(tableName);
            sb.append(" ");
            sb.append("ADD");
            sb.append(" ");
            sb.append(addingColumn);
            sb.append(" ");
            sb.append(type);
            return sb.toString();
        }

        private void createUserTable(SQLiteDatabase db) {
            db.execSQL(UserControl.getCreateTableSql());
        }

        private void createSystemMsgTable(SQLiteDatabase db) {
            db.execSQL(SystemMsgControl.getCreateTableSql());
        }

        public void createFilterTable(SQLiteDatabase db) {
            db.execSQL(FilterControl.getCreateTableSql());
        }

        private void addHeadPicColumn(SQLiteDatabase db) {
            String addHeadPicSql = buildAddColumnSql(UserControl.UserItemColumn.TABLE_NAME, UserControl.UserItemColumn.headPic.name(), "TEXT");
            // A failing ALTER is printed and swallowed, so onUpgrade returns normally and the
            // helper still records the new version.
            try {
                db.execSQL(addHeadPicSql);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
