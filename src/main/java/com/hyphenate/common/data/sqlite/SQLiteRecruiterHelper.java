/*
 * Caches one recruiter profile per uuid, keeping the profile, company and position list as JSON
 * text and three counters as integers in the same row. insertOrUpdate is the only method that can
 * create a row. The company, position and counter updates only change an existing row, so
 * insertOrUpdate must run first for a uuid or those writes affect nothing. Reads return null or 0
 * when no row or value exists. All access goes through EpinSQLiteHelper.getInstance, which needs
 * EpinSQLiteHelper.init beforehand.
 */
package com.hyphenate.common.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.utils.JsonUtil;

import java.util.List;

public class SQLiteRecruiterHelper {
    public static final String TABLE_NAME = "recruiter";
    public static SQLiteRecruiterHelper INSTANCE = new SQLiteRecruiterHelper();

    public static SQLiteRecruiterHelper getInstance() {
        return INSTANCE;
    }

    //方法、根据列名查询招聘者的某项人数
    private int queryNumByColumnName(String uuid, String columnName) {
        Cursor cursor = EpinSQLiteHelper.getInstance().getReadableDatabase()
                .query(TABLE_NAME, new String[]{columnName},
                        "uuid = ? ", new String[]{uuid}, null, null, null);
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
                }
            }
        } finally {
            cursor.close();
        }
        return 0;
    }

    //方法一、根据ID删除此招聘者(没有ID列，不能使用)
    public void delete(String id) {
        EpinSQLiteHelper.getInstance().getWritableDatabase().delete(TABLE_NAME,
                "id = ?", new String[]{id});
    }

    //方法二、插入或更新招聘者基本数据
    public long insertOrUpdate(Recruiter recruiter, String uuid) {
        SQLiteDatabase db = EpinSQLiteHelper.getInstance().getWritableDatabase();
        String content = JsonUtil.toJson(recruiter);
        String[] whereArgs = new String[1];
        whereArgs[0] = uuid;
        ContentValues values = new ContentValues();
        values.put("info", content);
        // Updating first keeps the other columns of an existing row. Only when no row matched
        // (result 0) does it insert a row with just uuid and info, leaving company, positionList
        // and the counters null. For a new uuid "u1" the update returns 0, so a row is inserted
        // and its row id, or -1 on failure, is returned; for an existing one the result is 1.
        long result = db.update(TABLE_NAME, values, "uuid = ?", whereArgs);
        if (result <= 0) {
            values = new ContentValues();
            values.put("uuid", uuid);
            values.put("info", JsonUtil.toJson(recruiter));
            result = db.insert(TABLE_NAME, null, values);
        }
        return result;
    }

    public final void onCreate(SQLiteDatabase db) {
        Log.i("SQLITE", "onCreate recruiter");
        // uuid is the primary key, which lets insertOrUpdate and every query treat a uuid as
        // matching at most one row.
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(uuid VARCHAR(64), info TEXT, company TEXT, positionList TEXT, inChatNum INTEGER, "
                + " favorNum INTEGER, " + " interviewNum INTEGER, PRIMARY KEY (uuid))");
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("SQLITE", "onUpgrade recruiter");
        // Upgrading drops the table, so all cached recruiter data and counters are lost and must
        // be written again through insertOrUpdate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    //方法五、查询公司信息
    public Company queryCompany(String uuid) {
        Company company = null;
        Cursor cursor = EpinSQLiteHelper.getInstance().getReadableDatabase()
                .query(TABLE_NAME, new String[]{"company"},
                        "uuid = ? ", new String[]{uuid}, null, null, null);
        Company comp;
        // Only the first row is read; a missing row, a null company column or an empty string all
        // return null.
        if (cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                String companyJson = cursor.getString(cursor.getColumnIndexOrThrow("company"));
                if (!TextUtils.isEmpty(companyJson)) {
                    comp = JsonUtil.getEntity(companyJson, Company.class);
                    company = comp;
                }
            }
        }
        cursor.close();
        return company;
    }

    //方法六、查询TA收藏的人数
    public int queryFavorNum(String uuid) {
        return queryNumByColumnName(uuid, "favorNum");
    }

    //方法三、查询正在沟通的人数
    public int queryInChatNum(String uuid) {
        return queryNumByColumnName(uuid, "inChatNum");
    }

    //方法七、查询招聘者基本信息
    public Recruiter queryInfo(String uuid) {
        Recruiter info = null;
        Cursor cursor = EpinSQLiteHelper.getInstance().getReadableDatabase()
                .query(TABLE_NAME, new String[]{"info"},
                        "uuid = ? ", new String[]{uuid}, null, null, null);
        // Same pattern as queryCompany: null when the row or its info JSON is missing.
        if (cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                String infoJson = cursor.getString(cursor.getColumnIndexOrThrow("info"));
                if (!TextUtils.isEmpty(infoJson)) {
                    info = JsonUtil.getEntity(infoJson, Recruiter.class);
                }
            }
        }
        cursor.close();
        return info;
    }


    //方法四、查询TA邀请的人数
    public int queryInterviewNum(String uuid) {
        return queryNumByColumnName(uuid, "interviewNum");
    }

    //方法八、查询TA发布的职位
    public List<PositionShortInfo> queryPositions(String uuid) {
        List<PositionShortInfo> positions = null;
        Cursor cursor = null;
        try {
            cursor = EpinSQLiteHelper.getInstance().getReadableDatabase()
                    .query(TABLE_NAME, new String[]{"positionList"},
                            "uuid = ? ", new String[]{uuid}, null
                            , null, null);
            // Any exception, including a JSON parse failure, is swallowed by the empty catch. A
            // null result can therefore mean no row, an empty positionList, or a failed read.
            if (cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    String positionJson = cursor.getString(cursor.getColumnIndexOrThrow("positionList"));
                    if (!TextUtils.isEmpty(positionJson)) {
                        positions =
                                JsonUtil.getEntityList(positionJson,
                                        PositionShortInfo.class);
                    }
                }
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return positions;
    }

    /**
     * Returns a cursor over every row and column; the caller must close it.
     */
    public Cursor select(CommonDataType type) {
        return EpinSQLiteHelper.getInstance().getReadableDatabase().query
                (TABLE_NAME, null, null, null, null, null, null);
    }

    //方法、更新TA所在公司信息
    public void updateCompany(String uuid, Company company) {
        String companyJson = JsonUtil.toJson(company);
        SQLiteDatabase db = EpinSQLiteHelper.getInstance().getWritableDatabase();
        String[] whereArgs = new String[1];
        whereArgs[0] = uuid;
        ContentValues values = new ContentValues();
        values.put("company", companyJson);
        // Only the company column changes. With no row for uuid nothing is written and no error is
        // raised.
        db.update(TABLE_NAME, values, "uuid = ?", whereArgs);
    }

    //方法、更新招聘者收藏人数
    public void updateFavorNum(String uuid, int favorNum) {
        SQLiteDatabase db = EpinSQLiteHelper.getInstance().getWritableDatabase();
        String[] whereArgs = new String[1];
        whereArgs[0] = uuid;
        ContentValues values = new ContentValues();
        values.put("favorNum", favorNum);
        // The count of changed rows is discarded. Writing a count for a uuid without a row, for
        // example updateFavorNum("u2", 5) before insertOrUpdate for "u2", stores nothing, and
        // queryFavorNum("u2") still returns 0.
        db.update(TABLE_NAME, values, "uuid = ?", whereArgs);
    }

    //方法、更新招聘者正在沟通人数
    public void updateInChatNum(String uuid, int inChatNum) {
        SQLiteDatabase db = EpinSQLiteHelper.getInstance().getWritableDatabase();
        String[] whereArgs = new String[1];
        whereArgs[0] = uuid;
        ContentValues values = new ContentValues();
        values.put("inChatNum", inChatNum);
        db.update(TABLE_NAME, values, "uuid = ?", whereArgs);
    }

    //方法、更新招聘者邀请人数
    public void updateInterviewNum(String uuid, int interviewNum) {
        SQLiteDatabase db = EpinSQLiteHelper.getInstance().getWritableDatabase();
        String[] whereArgs = new String[1];
        whereArgs[0] = uuid;
        ContentValues values = new ContentValues();
        values.put("interviewNum", interviewNum);
        // The printed result is 1 when the uuid's row exists and 0 when it does not.
        int result = db.update(TABLE_NAME, values, "uuid = ?", whereArgs);
        System.out.println("更新了：" + result + "条," + uuid + ",interviewNum=" + interviewNum);
    }

    //方法、更新招聘者发布的职位
    public void updatePositionList(String uuid,
                                   List<PositionShortInfo> positions) {
        // The whole list is serialized as one JSON array, replacing any earlier list rather than
        // merging into it; queryPositions parses it back with getEntityList.
        String positionJson = JsonUtil.toJson(positions);
        SQLiteDatabase db = EpinSQLiteHelper.getInstance().getWritableDatabase();
        String[] whereArgs = new String[1];
        whereArgs[0] = uuid;
        ContentValues values = new ContentValues();
        values.put("positionList", positionJson);
        db.update(TABLE_NAME, values, "uuid = ?", whereArgs);
    }

}
