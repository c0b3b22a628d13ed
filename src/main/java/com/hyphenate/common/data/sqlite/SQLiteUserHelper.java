/*
 * Stores per-user data in one SQLite table keyed by uuid, reached through the shared database from
 * EpinSQLiteHelper: the User object as JSON text and two integer counters. Every write tries an
 * UPDATE first and inserts a new row only when no row matched, so the info and counter columns can
 * be written in any order without duplicating a uuid. Reads take at most the first row and close
 * the cursor in a finally block.
 */
package com.hyphenate.common.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.JsonUtil;

/**
 * One row per job seeker uuid: the user JSON plus the in-chat and resume-post counters.
 */
public class SQLiteUserHelper {
    public static final String TABLE_NAME = "user";
    /**
     * Created when the class loads; getInstance returns this field.
     */
    public static SQLiteUserHelper INSTANCE = new SQLiteUserHelper();

    public static SQLiteUserHelper getInstance() {
        return INSTANCE;
    }

    public final void onCreate(SQLiteDatabase db) {
        Log.i("SQLITE", "onCreate user");
        // uuid is the primary key, so there is at most one row per user.
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(uuid VARCHAR(64), info TEXT, inChatNum INTEGER, "
                + " resumePostNum INTEGER, PRIMARY KEY (uuid))");
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("SQLITE", "onUpgrade user");
        // An upgrade drops the table and rebuilds it empty, so stored user JSON and counters are
        // not carried over.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    //插入或更新用户基本数据
    public long insertOrUpdate(User user, String uuid) {
        SQLiteDatabase db = EpinSQLiteHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("info", JsonUtil.toJson(user));
        // update returns the number of changed rows; 0 means this uuid has no row yet.
        long result = db.update(TABLE_NAME, values, "uuid = ?", new String[]{uuid});
        if (result <= 0) {
            // The uuid is added only for the insert path; a row created here leaves both counter
            // columns NULL.
            values.put("uuid", uuid);
            // insert returns the new row id, or -1 on failure, so the caller gets a row count from
            // the update branch or a row id from the insert branch.
            result = db.insert(TABLE_NAME, null, values);
        }
        return result;
    }

    //查询用户基本信息
    public User queryInfo(String uuid) {
        User info = null;
        Cursor cursor = EpinSQLiteHelper.getInstance().getReadableDatabase()
                .query(TABLE_NAME, new String[]{"info"},
                        "uuid = ? ", new String[]{uuid}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                String infoJson = cursor.getString(cursor.getColumnIndexOrThrow("info"));
                // No row, or an empty info column, leaves the result null.
                if (!TextUtils.isEmpty(infoJson)) {
                    info = JsonUtil.getEntity(infoJson, User.class);
                }
            }
        } finally {
            cursor.close();
        }
        return info;
    }

    //查询正在沟通的职位数
    public int queryInChatNum(String uuid) {
        return queryNumByColumnName(uuid, "inChatNum");
    }

    //查询投递过简历的职位数
    public int queryResumePostNumNum(String uuid) {
        return queryNumByColumnName(uuid, "resumePostNum");
    }

    //更新正在沟通的职位数
    public void updateInChatNum(String uuid, int inChatNum) {
        updateNumByColumnName(uuid, "inChatNum", inChatNum);
    }

    //更新投递过简历的职位数
    public void updateResumePostNumNum(String uuid, int resumePostNum) {
        updateNumByColumnName(uuid, "resumePostNum", resumePostNum);
    }

    private int queryNumByColumnName(String uuid, String columnName) {
        Cursor cursor = EpinSQLiteHelper.getInstance().getReadableDatabase()
                .query(TABLE_NAME, new String[]{columnName},
                        "uuid = ? ", new String[]{uuid}, null, null, null);
        try {
            // Returns the first row's value; with no row for the uuid the method falls through to
            // 0.
            if (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
            }
        } finally {
            cursor.close();
        }
        return 0;
    }

    //列名只取本类的常量，值作为参数传入
    private void updateNumByColumnName(String uuid, String columnName, int num) {
        SQLiteDatabase db = EpinSQLiteHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(columnName, num);
        int rows = db.update(TABLE_NAME, values, "uuid = ?", new String[]{uuid});
        // Same update-then-insert pattern as insertOrUpdate; a row created here has a NULL info
        // column, so queryInfo returns null for it until insertOrUpdate runs.
        if (rows <= 0) {
            values.put("uuid", uuid);
            db.insert(TABLE_NAME, null, values);
        }
    }
}
