/*
 * Keeps a local cache of user profiles (id, name and avatar address) in the userInfo table, keyed
 * by UID. insertOrUpdate takes ChatDataBaseHelper.sDbLock, checks whether the UID is already
 * stored, and then updates or inserts inside one transaction. getAll loads the whole table into a
 * map. Each public call opens a writable database into the shared mSqlDb field and closes the
 * helper when done, so the private helpers rely on the caller holding the lock and an open
 * database.
 */
package com.yj.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.yj.chat.bean.UserInfo;
import com.yj.chat.imbase.APPDataBridge;
import com.yj.chat.util.CLog;

import java.util.HashMap;
import java.util.Map;

public class UserInfoDbAdapter {

    private final ChatDataBaseHelper mDbHelper;
    private SQLiteDatabase mSqlDb;
    private static UserInfoDbAdapter sInstance;
    public final static String TABLE_NAME = "userInfo";

    public static final class COLUMNS {
        public final static String UID = "UID";
        public final static String UNAME = "UNAME";
        public final static String AVATAR_URL = "AVATAR_URL";
    }

    /**
     * Positions in the explicit projection used by getAll, so they follow that query's column list
     * rather than the table's layout.
     */
    private static final class INDEX {
        static final int UID = 0;
        static final int UNAME = 1;
        static final int AVATAR_URL = 2;
    }

    private UserInfoDbAdapter() {
        mDbHelper = new ChatDataBaseHelper(APPDataBridge.getContext());
    }

    /**
     * Lazily creates a single shared adapter on the first call.
     */
    public static UserInfoDbAdapter getInstance() {
        if (sInstance == null) {
            sInstance = new UserInfoDbAdapter();
        }
        return sInstance;
    }

    private boolean openDb() {
        mSqlDb = mDbHelper.getWritableDatabase();
        return mSqlDb != null;
    }

    private void closeDb() {
        mDbHelper.close();
    }

    private boolean insert(UserInfo userInfo) {
        boolean bret = false;

        // A profile missing its id, name or avatar address is not stored; false is returned and no
        // insert is attempted.
        if (TextUtils.isEmpty(userInfo.getuId()) || TextUtils.isEmpty(userInfo.getuName()) || TextUtils.isEmpty(userInfo.getAvatarUrl()))
            return bret;
        ContentValues cv = new ContentValues();
        cv.put(COLUMNS.UID, userInfo.getuId());
        cv.put(COLUMNS.UNAME, userInfo.getuName());
        cv.put(COLUMNS.AVATAR_URL, userInfo.getAvatarUrl());

        if (mSqlDb.insert(TABLE_NAME, null, cv) > 0)
            bret = true;
        else
            bret = false;

        return bret;
    }

    private boolean update(UserInfo userInfo) {
        boolean bret = false;
        // Applies the same completeness rule as insert, so an incomplete profile never overwrites
        // a stored one.
        if (TextUtils.isEmpty(userInfo.getuId()) || TextUtils.isEmpty(userInfo.getuName()) || TextUtils.isEmpty(userInfo.getAvatarUrl()))
            return bret;
        // Matches on UID alone and replaces the name and avatar; true is returned once execSQL
        // does not throw.
        String sqlStr = "update " + TABLE_NAME + " set "
                + COLUMNS.UNAME + "=?,"
                + COLUMNS.AVATAR_URL + "=?"
                + " where " + COLUMNS.UID + "=?"
                + " ";

        mSqlDb.execSQL(sqlStr, new String[]{userInfo.getuName(),userInfo.getAvatarUrl(), userInfo.getuId()});
        bret = true;
        return bret;
    }


    private boolean isExist(String uId) {
        // 在本地数据库中查询是否存在
        Cursor c = mSqlDb.query(TABLE_NAME,
                new String[]{COLUMNS.UID}, COLUMNS.UID
                        + "=? ", new String[]{uId}, null, null, null);
        boolean bret;
        // Only the count of rows with this UID matters.
        if (c != null && c.getCount() > 0) {
            bret = true;
        } else {
            bret = false;
        }
        if (c != null) {
            c.close();
        }
        return bret;
    }


    public boolean insertOrUpdate(UserInfo userInfo) {
        boolean bret = false;
        synchronized (ChatDataBaseHelper.sDbLock) {
            if (openDb()) {
                mSqlDb.beginTransaction();
                try {
                    // When insert or update rejects an incomplete profile, the transaction still
                    // commits with nothing written, and false is returned.
                    if (isExist(userInfo.getuId()))
                        bret = update(userInfo);
                    else
                        bret = insert(userInfo);
                    mSqlDb.setTransactionSuccessful();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // On an exception setTransactionSuccessful is skipped, so ending the
                    // transaction here rolls back any partial write.
                    if (mSqlDb.inTransaction())
                        mSqlDb.endTransaction();
                    closeDb();
                }
            }
        }
        return bret;
    }

    public Map<String, UserInfo> getAll() {
        Map<String, UserInfo> map = new HashMap<>();
        synchronized (ChatDataBaseHelper.sDbLock) {
            Cursor c = null;
            try {
                if (openDb()) {
                    c = mSqlDb.query(TABLE_NAME,
                            new String[]{COLUMNS.UID, COLUMNS.UNAME, COLUMNS.AVATAR_URL},
                            null, null, null, null, null);
                    if (c.moveToFirst()) {
                        do {
                            // The UID serves only as the map key; each UserInfo gets its name and
                            // avatar set, but not its id.
                            UserInfo userInfo = new UserInfo();
                            userInfo.setuName(c.getString(INDEX.UNAME));
                            userInfo.setAvatarUrl(c.getString(INDEX.AVATAR_URL));
                            // If two rows share a UID, the row read later replaces the earlier map
                            // entry.
                            map.put(c.getString(INDEX.UID),userInfo );
                        } while (c.moveToNext());
                    }
                }
            } catch (SQLException e) {
                CLog.e(e);
            } finally {
                if (c != null)
                    c.close();
                closeDb();
            }
        }
        // The map is empty when the table has no rows or the query failed.
        return map;
    }


}
