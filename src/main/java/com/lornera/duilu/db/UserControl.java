/*
 * Data access for the user table on top of DuiLuDatabase. getInstance builds one lazily created
 * controller with its own single-thread executor and the shared DbHelper, so writes from it run
 * one at a time off the caller's thread. insertUsers, deleteUsersByAge and resetUserNames wrap
 * their SQL in DbTransaction subclasses and return as soon as the work is queued, and insertUsers
 * also sends a local broadcast once its insert commits. queryUsers instead reads synchronously on
 * the calling thread through the readable database. getCreateTableSql supplies the schema that
 * DbHelper.onCreate executes.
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
import com.lornera.duilu.model.User;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class UserControl extends DuiLuDatabase {

    /**
     * Constant names double as column names through name() and toString(), so renaming a constant
     * renames a column and needs a migration step.
     */
    public enum UserItemColumn {
        _id, userId, userName, sex, age, headPic;
        public static final String TABLE_NAME = "duilu_user_table";
    }

    private static volatile UserControl sInstance = null;

    public static UserControl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UserControl.class) {
                if (sInstance == null) {
                    // Only the application context is kept, so the singleton never holds on to an
                    // activity.
                    context = context.getApplicationContext();
                    ThreadFactory threadFactory = Executors.defaultThreadFactory();
                    // One worker thread runs every transaction from this instance in submission
                    // order.
                    Executor executor = Executors.newSingleThreadExecutor(threadFactory);
                    SQLiteOpenHelper dbHelper = DbHelper.getInstance(context, "DuiLu.db", DB_VERSION, executor);
                    sInstance = new UserControl(context, executor, dbHelper);
                }
            }
        }
        return sInstance;
    }

    private UserControl(Context context, Executor executor, SQLiteOpenHelper dbHelper) {
        super(context, executor, dbHelper);
    }

    public static String getCreateTableSql() {
        // Produces "CREATE TABLE IF NOT EXISTS duilu_user_table (_id INTEGER PRIMARY KEY,userId
        // INTEGER,userName TEXT,sex INTEGER,age INTEGER,headPic TEXT );"; _id is left out of
        // inserts, so SQLite assigns it.
        return new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(UserItemColumn.TABLE_NAME)
                .append(" (").append(UserItemColumn._id).append(" INTEGER PRIMARY KEY,")
                .append(UserItemColumn.userId).append(" INTEGER,")
                .append(UserItemColumn.userName).append(" TEXT,")
                .append(UserItemColumn.sex).append(" INTEGER,")
                .append(UserItemColumn.age).append(" INTEGER,")
                .append(UserItemColumn.headPic).append(" TEXT )")
                .append(";").toString();
    }

    /**
     * Returns true once a list that CollectionUtils does not report empty has been queued, and
     * false otherwise; the result says nothing about rows actually written.
     */
    public boolean insertUsers(final List<User> userList) {
        boolean result = false;
        if (!CollectionUtils.isEmpty(userList)) {
            if (DEBUG) {
                Log.d("DBControl", "insertUserInfoToDB start at:" + System.currentTimeMillis());
            }
            DbTransaction transaction = new DbTransaction() {
                @Override
                protected boolean doInTransaction(SQLiteDatabase db) {
                    String _userId = UserItemColumn.userId.name();
                    String _userName = UserItemColumn.userName.name();
                    String _sex = UserItemColumn.sex.name();
                    String _age = UserItemColumn.age.name();
                    String _headPic = UserItemColumn.headPic.name();
                    try {
                        // All rows share one transaction; a thrown SQLException returns false,
                        // which rolls back the whole batch and suppresses the broadcast.
                        for (User user : userList) {
                            ContentValues values = new ContentValues();
                            values.put(_userId, user.getUserId());
                            values.put(_userName, user.getUserName());
                            values.put(_sex, user.getSex());
                            values.put(_age, user.getAge());
                            values.put(_headPic, user.getHeadPic());
                            db.insert(UserItemColumn.TABLE_NAME, null, values);
                        }
                    } catch (SQLException exception) {
                        exception.printStackTrace();
                        return false;
                    }

                    if (DEBUG) {
                        Log.d("DBControl", "insertUserInfoToDB end at:" + System.currentTimeMillis());
                    }
                    return true;
                }
            };
            // Runs on the executor thread after the commit, sending a local broadcast with this
            // action so registered receivers can reload.
            executeAsync(transaction, new OnCompleteListener() {
                @Override
                public void onComplete() {
                    Intent intent = new Intent("com.lornera.duilu.update.listview");
                    LocalBroadcastManager.getInstance(MainApplication.getAppContext()).sendBroadcast(intent);
                }
            });
            result = true;
        }
        return result;
    }

    public List<User> queryUsers() {
        List<User> userList = new ArrayList<User>();
        Cursor cursor = null;
        // Reads on the calling thread, so the result includes only writes whose queued
        // transactions have already committed.
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {UserItemColumn._id.name(), UserItemColumn.userId.name(),
                UserItemColumn.userName.name(), UserItemColumn.sex.name(), UserItemColumn.age.name()
                , UserItemColumn.headPic.name()};
        // Selection is "sex=? AND age<=?" with args 0 and 26, ordered by age descending; limit "0,
        // 10" skips no rows and returns at most 10, e.g. 15 matches yield the 10 highest ages.
        String selection = new StringBuilder().append(UserItemColumn.sex.name()).append("=?")
                .append(" AND ").append(UserItemColumn.age.name()).append("<=?").toString();
        String[] selectionArgs = {String.valueOf(0), String.valueOf(26)};
        String groupBy = null;
        String groupFilter = null;
        String sortOrder = new StringBuilder().append(UserItemColumn.age.name()).append(" DESC").toString();
        String limit = "0, 10";
        try {
            cursor = db.query(UserItemColumn.TABLE_NAME, columns, selection, selectionArgs, groupBy,
                    groupFilter, sortOrder, limit);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int _userIdIndex = cursor.getColumnIndex(UserItemColumn.userId.name());
                    int _userNameIndex = cursor.getColumnIndex(UserItemColumn.userName.name());
                    int _sexIndex = cursor.getColumnIndex(UserItemColumn.sex.name());
                    int _ageIndex = cursor.getColumnIndex(UserItemColumn.age.name());
                    int _headPicIndex = cursor.getColumnIndex(UserItemColumn.headPic.name());
                    User user = new User();
                    user.setUserId(cursor.getInt(_userIdIndex));
                    user.setUserName(cursor.getString(_userNameIndex));
                    user.setSex(cursor.getInt(_sexIndex));
                    user.setAge(cursor.getInt(_ageIndex));
                    user.setHeadPic(cursor.getString(_headPicIndex));
                    userList.add(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return userList;
    }

    /**
     * Queues deletion of every row with age <= 30 and returns true at once, before the delete
     * runs; a runtime failure inside is handled by DbTransaction.run.
     */
    public boolean deleteUsersByAge() {
        final String selection = new StringBuilder(UserItemColumn.age.name()).append("<=?").toString();
        final String[] selectionArgs = {String.valueOf(30)};
        execute(new DbTransaction() {
            @Override
            protected boolean doInTransaction(SQLiteDatabase db) {
                db.delete(UserItemColumn.TABLE_NAME, selection, selectionArgs);
                return true;
            }
        });
        return true;
    }

    /**
     * Queues setting userName to "zhangsan" for rows with age <= 24; the returned true only means
     * the work was queued.
     */
    public boolean resetUserNames() {
        final String selection = new StringBuilder(UserItemColumn.age.name()).append("<=?").toString();
        final String[] selectionArgs = {String.valueOf(24)};
        execute(new DbTransaction() {
            @Override
            protected boolean doInTransaction(SQLiteDatabase db) {
                boolean succeeded = false;
                String _name = UserItemColumn.userName.name();
                String zhangsan = "zhangsan";
                ContentValues values = new ContentValues();
                values.put(_name, zhangsan);
                try {
                    db.update(UserItemColumn.TABLE_NAME, values, selection, selectionArgs);
                    succeeded = true;
                } catch (SQLException exception) {
                    exception.printStackTrace();
                }
                return succeeded;
            }
        });
        return true;
    }

}
