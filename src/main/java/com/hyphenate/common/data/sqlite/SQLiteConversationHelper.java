/*
 * Stores chat conversations as JSON in one table, keyed by conversation id and tagged with the
 * uuid of the user who owns them. Writers serialize a Conversation with JsonUtil into the content
 * column and readers parse it back, so both sides depend on the same JSON shape. Every call goes
 * through EpinSQLiteHelper.getInstance, so EpinSQLiteHelper.init must have run first.
 */
package com.hyphenate.common.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.easeui.model.chat.chat.Conversation;

import java.util.ArrayList;
import java.util.List;

public class SQLiteConversationHelper {
    public static final String TABLE_NAME = "conversation";
    public static SQLiteConversationHelper INSTANCE = new SQLiteConversationHelper();

    public static SQLiteConversationHelper getInstance() {
        return INSTANCE;
    }

    //方法一、批量插入或替换会话
    public void batchInsertOrReplace(List<Conversation> conversations,
                                     String uuid) {
        SQLiteDatabase db = EpinSQLiteHelper.getInstance().getWritableDatabase();
        // One transaction makes the batch all-or-nothing: if any serialization or insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row. An empty
        // list commits nothing.
        db.beginTransaction();
        try {
            for (Conversation conversation : conversations) {
                ContentValues values = new ContentValues();
                values.put("id", conversation.getId());
                values.put("uuid", uuid);
                values.put("content", JsonUtil.toJson(conversation));
                // replace is INSERT OR REPLACE on the id primary key, so a conversation already
                // stored under another uuid is moved to this one.
                db.replace(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //方法二、根据ID删除此会话
    public void delete(String id) {
        EpinSQLiteHelper.getInstance().getWritableDatabase().delete(TABLE_NAME,
                "id = ?", new String[]{id});
    }

    //方法三、根据UUID删除会话
    public void deleteByUuid(String uuid) {
        EpinSQLiteHelper.getInstance().getWritableDatabase().delete(TABLE_NAME,
                "uuid= ?", new String[]{uuid});
    }

    //方法四、插入或替换一个会话
    public long insertOrReplace(Conversation conversation, String uuid) {
        SQLiteDatabase db = EpinSQLiteHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", conversation.getId());
        values.put("uuid", uuid);
        values.put("content", JsonUtil.toJson(conversation));
        // Returns the new row id, or -1 if SQLite rejects the row, for example a null uuid against
        // the NOT NULL column.
        return db.replace(TABLE_NAME, null, values);
    }

    public void onCreate(SQLiteDatabase db) {
        Log.i("SQLITE", "onCreate conversation");
        // SQLite does not enforce the VARCHAR lengths, so longer JSON is still stored in full.
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(id VARCHAR(64), uuid " +
                "VARCHAR(64) NOT NULL, content VARCHAR(4096),PRIMARY KEY (id))");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("SQLITE", "onUpgrade conversation");
        // Upgrading drops the table and discards every cached conversation, which then has to be
        // written again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    //方法五、根据UUID查询此用户下所有会话
    public List<Conversation> queryConversations(String uuid) {
        Cursor cursor = null;
        try {
            cursor = EpinSQLiteHelper.getInstance().getReadableDatabase()
                    .query(TABLE_NAME, new String[]{"content"},
                            "uuid = ? ", new String[]{uuid}, null, null, null);
            List<Conversation> conversations = new ArrayList<>();
            // Rows whose content is null or empty are skipped, so the list can be shorter than the
            // row count. No matching rows give an empty list, while any exception is logged and
            // the method falls through to return null.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String contentJson = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                    Conversation conversation;
                    if (!TextUtils.isEmpty(contentJson)) {
                        conversation = JsonUtil.getEntity(contentJson, Conversation.class);
                        conversations.add(conversation);
                    }
                }
            }
            System.out.println("获取到会话条数：" + conversations.size());
            return conversations;
        } catch (Exception e) {
            Log.e("SQLITE", "queryConversations failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns a cursor over every row and column; the caller owns it and must close it.
     */
    public Cursor select(CommonDataType type) {
        return EpinSQLiteHelper.getInstance().getReadableDatabase().query
                (TABLE_NAME, null, null, null, null, null, null);
    }
}
