/*
 * Opens the app's single SQLite database and hands table creation and upgrades to the table
 * helpers, which reach the database through the instance kept here. init must run once with a
 * Context before any helper is used, because getInstance only returns what init stored.
 */
package com.hyphenate.common.data.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.hyphenate.easeui.R;

public class EpinSQLiteHelper extends SQLiteOpenHelper {
    public static final String TAG = "EpinSQLiteHelper";

    public static final String DATABASE_NAME = "epin";
    public static EpinSQLiteHelper INSTANCE;

    /**
     * The schema version comes from the db_version string resource. Integer.valueOf throws if it
     * is not a plain integer, and raising it makes SQLiteOpenHelper call onUpgrade on the next
     * open.
     */
    public EpinSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null,
                Integer.valueOf(context.getString(R.string.db_version)));
    }

    public static EpinSQLiteHelper getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE = new EpinSQLiteHelper(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate");
        //创建招聘者信息表
        SQLiteRecruiterHelper.getInstance().onCreate(db);
        //创建会话表
        SQLiteConversationHelper.getInstance().onCreate(db);
        //创建user表
        SQLiteUserHelper.getInstance().onCreate(db);
        //创建未同步的已读消息表
        SQLiteUnSyncReadMsgHelper.getInstance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The conversation, recruiter and unsynced-read-message helpers drop and recreate their
        // tables here, so their rows are discarded rather than migrated.
        Log.i(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);
        //更新招聘者信息表
        SQLiteRecruiterHelper.getInstance().onUpgrade(db, oldVersion,
                newVersion);
        //更新会话表
        SQLiteConversationHelper.getInstance().onUpgrade(db, oldVersion,
                newVersion);
        //更新user表
        SQLiteUserHelper.getInstance().onUpgrade(db, oldVersion, newVersion);
        //更新未同步的已读消息表
        SQLiteUnSyncReadMsgHelper.getInstance().onUpgrade(db, oldVersion,
                newVersion);
    }
}
