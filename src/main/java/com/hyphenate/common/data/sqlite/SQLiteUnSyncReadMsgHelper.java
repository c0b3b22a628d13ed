/*
 * Stores read-message records that are not yet synced, one row per message id with sender,
 * receiver and start time. Rows are written by insertOrReplace, listed in full by
 * queryUnsyncReadMsgs and removed by id with delete. Unlike the JSON-based helpers, each field has
 * its own column. EpinSQLiteHelper.init must have run before any call.
 */
package com.hyphenate.common.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.hyphenate.common.model.UnSyncReadMsg;

import java.util.ArrayList;
import java.util.List;

public class SQLiteUnSyncReadMsgHelper{
    public static final String TABLE_NAME = "unsync_read_msg";
    public static SQLiteUnSyncReadMsgHelper INSTANCE = new SQLiteUnSyncReadMsgHelper();

    public static SQLiteUnSyncReadMsgHelper getInstance() {
        return INSTANCE;
    }

    //方法二、根据ID删除此未同步的已读消息
    public void delete(String id) {
        EpinSQLiteHelper.getInstance().getWritableDatabase().delete(TABLE_NAME,
                "id = ?", new String[]{id});
    }

    //方法四、插入或替换一条未同步的已读消息
    public long insertOrReplace(UnSyncReadMsg readMsg) {
        SQLiteDatabase db = EpinSQLiteHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", readMsg.getMsgId());
        values.put("from_user", readMsg.getFromUser());
        values.put("to_user", readMsg.getToUser());
        values.put("start_time", readMsg.getStartTime());
        // Replacing on the id primary key keeps one row per message, so recording the same message
        // twice overwrites it. A null from_user or to_user violates NOT NULL, and replace then
        // returns -1.
        return db.replace(TABLE_NAME, null, values);
    }

    public void onCreate(SQLiteDatabase db) {
        Log.i("SQLITE", "onCreate unsync_read_msg");
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(id VARCHAR(64), from_user " +
                "VARCHAR(64) NOT NULL, to_user VARCHAR(64) NOT NULL, " +
                "start_time INTEGER,PRIMARY KEY (id))");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("SQLITE", "onUpgrade conversation");
        // Upgrading drops the table, so any records still unsynced at that point are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    //方法六、查询所有未同步的已读消息
    public List<UnSyncReadMsg> queryUnsyncReadMsgs() {
        // try-with-resources closes the cursor on every path. An empty table gives an empty list,
        // while any exception is logged and the method returns null, so callers must handle both.
        try (Cursor cursor = EpinSQLiteHelper.getInstance().getReadableDatabase()
                    .query(TABLE_NAME, null, null, null, null, null, null)) {
            List<UnSyncReadMsg> msgs = new ArrayList<>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    msgs.add(UnSyncReadMsg.create(cursor.getString(cursor.getColumnIndexOrThrow("id")),
                                    cursor.getString(cursor.getColumnIndexOrThrow("from_user")),
                                    cursor.getString(cursor.getColumnIndexOrThrow("to_user")),
                                    cursor.getLong(cursor.getColumnIndexOrThrow("start_time"))));
                }
            }
            System.out.println("获取到未同步的已读消息：" + msgs.size());
            return msgs;
        } catch (Exception e) {
            Log.e("test", "test", e);
        }
        return null;
    }
}
