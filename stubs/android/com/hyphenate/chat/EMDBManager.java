// Stand-in for the chat SDK's local store, written from the app's callers: the SQLite database that
// keeps one user's conversations and messages (a file under the app's databases when a user and a
// Context are known, else an in-memory database).
package com.hyphenate.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class EMDBManager {

    private static final String TAG = "EMDBManager";

    private static final String COLUMNS =
            "msgid, from_id, to_id, msgtime, type, direct, status, chattype, unread, body, attrs";

    private final SQLiteDatabase db;

    EMDBManager(Context context, String user) {
        if (context != null && user != null) {
            db = context.openOrCreateDatabase("em_" + user + ".db", Context.MODE_PRIVATE, null);
        } else {
            db = SQLiteDatabase.create(null);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS conversation (id TEXT PRIMARY KEY, type TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS message (msgid TEXT PRIMARY KEY, conversation TEXT NOT NULL,"
                + " from_id TEXT, to_id TEXT, msgtime INTEGER NOT NULL, type TEXT NOT NULL, direct TEXT NOT NULL,"
                + " status TEXT NOT NULL, chattype TEXT NOT NULL, unread INTEGER NOT NULL, body TEXT, attrs TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS message_conversation_time ON message (conversation, msgtime)");
    }

    // conversations

    /** Each stored conversation as {id, type name}. */
    List<String[]> loadConversations() {
        List<String[]> list = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT id, type FROM conversation", null);
        try {
            while (c.moveToNext()) {
                list.add(new String[]{c.getString(0), c.getString(1)});
            }
        } finally {
            c.close();
        }
        return list;
    }

    void saveConversation(String id, EMConversation.EMConversationType type) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", type.name());
        db.insertWithOnConflict("conversation", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    boolean deleteConversation(String id) {
        return db.delete("conversation", "id = ?", new String[]{id}) > 0;
    }

    // messages

    void insertMessage(String conversationId, EMMessage message) {
        ContentValues values = toValues(message);
        values.put("msgid", message.getMsgId());
        values.put("conversation", conversationId);
        db.insertWithOnConflict("message", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    boolean updateMessage(EMMessage message) {
        return db.update("message", toValues(message), "msgid = ?", new String[]{message.getMsgId()}) > 0;
    }

    void deleteMessage(String conversationId, String msgId) {
        db.delete("message", "conversation = ? AND msgid = ?", new String[]{conversationId, msgId});
    }

    void deleteMessages(String conversationId) {
        db.delete("message", "conversation = ?", new String[]{conversationId});
    }

    void markRead(String conversationId, String msgId) {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        db.update("message", values, "conversation = ? AND msgid = ?", new String[]{conversationId, msgId});
    }

    void markAllRead(String conversationId) {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        db.update("message", values, "conversation = ? AND unread = 1", new String[]{conversationId});
    }

    EMMessage getMessage(String conversationId, String msgId) {
        List<EMMessage> list = query("SELECT " + COLUMNS + " FROM message WHERE conversation = ? AND msgid = ?",
                new String[]{conversationId, msgId});
        return list.isEmpty() ? null : list.get(0);
    }

    EMMessage lastMessage(String conversationId) {
        List<EMMessage> list = query("SELECT " + COLUMNS + " FROM message WHERE conversation = ?"
                + " ORDER BY msgtime DESC, rowid DESC LIMIT 1", new String[]{conversationId});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Up to count messages of the conversation older than startMsgId (the newest ones when
     * startMsgId is empty or unknown), oldest first.
     */
    List<EMMessage> loadMessages(String conversationId, String startMsgId, int count) {
        List<EMMessage> list = null;
        if (startMsgId != null && !startMsgId.isEmpty()) {
            Cursor c = db.rawQuery("SELECT msgtime, rowid FROM message WHERE conversation = ? AND msgid = ?",
                    new String[]{conversationId, startMsgId});
            try {
                if (c.moveToFirst()) {
                    String time = String.valueOf(c.getLong(0));
                    String rowid = String.valueOf(c.getLong(1));
                    list = query("SELECT " + COLUMNS + " FROM message WHERE conversation = ?"
                                    + " AND (msgtime < ? OR (msgtime = ? AND rowid < ?))"
                                    + " ORDER BY msgtime DESC, rowid DESC LIMIT ?",
                            new String[]{conversationId, time, time, rowid, String.valueOf(count)});
                }
            } finally {
                c.close();
            }
        }
        if (list == null) {
            list = query("SELECT " + COLUMNS + " FROM message WHERE conversation = ?"
                    + " ORDER BY msgtime DESC, rowid DESC LIMIT ?", new String[]{conversationId, String.valueOf(count)});
        }
        Collections.reverse(list);
        return list;
    }

    int countMessages(String conversationId) {
        return count("SELECT COUNT(*) FROM message WHERE conversation = ?", new String[]{conversationId});
    }

    int countUnread(String conversationId) {
        return count("SELECT COUNT(*) FROM message WHERE conversation = ? AND unread = 1", new String[]{conversationId});
    }

    /** Unread messages over all stored conversations. */
    int countAllUnread() {
        return count("SELECT COUNT(*) FROM message WHERE unread = 1"
                + " AND conversation IN (SELECT id FROM conversation)", null);
    }

    private int count(String sql, String[] args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private static ContentValues toValues(EMMessage message) {
        ContentValues values = new ContentValues();
        values.put("from_id", message.getFrom());
        values.put("to_id", message.getTo());
        values.put("msgtime", message.getMsgTime());
        values.put("type", message.getType().name());
        values.put("direct", message.direct().name());
        values.put("status", message.status().name());
        values.put("chattype", message.getChatType().name());
        values.put("unread", message.isUnread() ? 1 : 0);
        try {
            if (message.getBody() != null) {
                JSONObject body = new JSONObject();
                message.getBody().write(body);
                values.put("body", body.toString());
            } else {
                values.putNull("body");
            }
            JSONObject attrs = new JSONObject();
            synchronized (message) {
                for (Map.Entry<String, Object> e : message.attributes.entrySet()) {
                    attrs.put(e.getKey(), e.getValue());
                }
            }
            values.put("attrs", attrs.toString());
        } catch (JSONException e) {
            Log.e(TAG, "cannot store message " + message.getMsgId(), e);
        }
        return values;
    }

    private List<EMMessage> query(String sql, String[] args) {
        List<EMMessage> list = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static EMMessage fromCursor(Cursor c) {
        EMMessage.Type type = EMMessage.Type.valueOf(c.getString(4));
        EMMessageBody body = null;
        try {
            if (!c.isNull(9)) {
                body = EMMessageBody.read(type, new JSONObject(c.getString(9)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad body of message " + c.getString(0), e);
        }
        EMMessage message = EMMessage.restore(c.getString(0), c.getString(1), c.getString(2), c.getLong(3), type,
                EMMessage.Direct.valueOf(c.getString(5)), EMMessage.Status.valueOf(c.getString(6)),
                EMMessage.ChatType.valueOf(c.getString(7)), c.getInt(8) != 0, body);
        try {
            if (!c.isNull(10)) {
                JSONObject attrs = new JSONObject(c.getString(10));
                Iterator<String> keys = attrs.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    message.attributes.put(key, attrs.get(key));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad attributes of message " + c.getString(0), e);
        }
        return message;
    }
}
