/*
 * Stores one summary row per conversation between a local account (MY_UID) and a peer
 * (CHAT_TO_UID) in the conversation table, and reads those rows back for the conversation list and
 * the unread total. Every public method takes ChatDataBaseHelper.sDbLock, opens a writable
 * database into the shared mSqlDb field, does its work and then closes the helper. The private
 * helpers insert, update and isExist therefore assume the caller already holds the lock and an
 * open database. insertOrUpdate wraps the existence check and the write in one transaction, and
 * failures are logged and reported as false, zero or an empty list rather than thrown.
 */
package com.yj.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.yj.chat.bean.Conversation;
import com.yj.chat.imbase.APPDataBridge;
import com.yj.chat.util.CLog;
import com.yj.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationDbAdapter {

	/**
	 * Supplies the database on each openDb call and is shared by all calls on the single instance.
	 */
	private final ChatDataBaseHelper mDbHelper;
	/**
	 * Set by every openDb and used by the private helpers, so it is only valid between openDb and
	 * closeDb inside the lock.
	 */
	private SQLiteDatabase mSqlDb;

	private static ConversationDbAdapter sInstance;
	public final static String THREADS_TABLE_NAME = "conversation";

	public static final class COLUMNS {
		public final static String CHAT_TO_UID = "CHAT_TO_UID";
		public final static String CHAT_TO_NAME = "CHAT_TO_NAME";
		public final static String MY_UID = "MY_UID";
		public final static String LAST_MSG_TEXT = "LAST_MSG_TEXT";
		public final static String LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
		public final static String UNREAD_MSG_COUNT = "UNREAD_MSG_COUNT";
		public final static String EXTENSION = "EXTENSION";
		public final static String CONVERSATION_ID = "CONVERSATION_ID";
	}

	/**
	 * Positions of each column in the table itself, used when reading rows from a select *. They
	 * must follow the table's column order, not the COLUMNS order above, which is why EXTENSION
	 * sits at 5 and UNREAD_MSG_COUNT at 7.
	 */
	private static final class INDEX {
		static final int CHAT_TO_UID = 0;
		static final int CHAT_TO_NAME = 1;
		static final int MY_UID = 2;
		static final int LAST_MSG_TEXT = 3;
		static final int LAST_UPDATE_TIME = 4;
		static final int EXTENSION = 5;
		static final int CONVERSATION_ID = 6;
		static final int UNREAD_MSG_COUNT = 7;
	}

	private ConversationDbAdapter() {
		mDbHelper = new ChatDataBaseHelper(APPDataBridge.getContext());
	}

	/**
	 * Creates the adapter lazily on the first call and returns the same object afterwards.
	 */
	public static ConversationDbAdapter getInstance() {
		if (sInstance == null) {
			sInstance = new ConversationDbAdapter();
		}
		return sInstance;
	}

	private boolean openDb() {
		mSqlDb = mDbHelper.getWritableDatabase();
		return mSqlDb != null;
	}

	private void closeDb() {
		// Closes the helper's database, so each public method opens it again on its next call.
		mDbHelper.close();
	}

	private boolean insert(Conversation con) {
		boolean bret = false;
		if (con == null)
			return false;
		ContentValues cv = new ContentValues();
		cv.put(COLUMNS.CHAT_TO_UID, con.getChatToUID());
		cv.put(COLUMNS.CHAT_TO_NAME, con.getChatToUName());
		cv.put(COLUMNS.MY_UID, con.getMyUID());
		cv.put(COLUMNS.EXTENSION, con.getExtension());
		cv.put(COLUMNS.LAST_MSG_TEXT, con.getLastMsgText());
		cv.put(COLUMNS.LAST_UPDATE_TIME, con.getLastMsgTime());
		cv.put(COLUMNS.CONVERSATION_ID, con.getConversationId());
		cv.put(COLUMNS.UNREAD_MSG_COUNT, con.getUnreadCount());

		// SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a positive id
		// counts as success.
		if (mSqlDb.insert(THREADS_TABLE_NAME, null, cv) > 0)
			bret = true;
		else
			bret = false;

		return bret;
	}

	private boolean update(Conversation con) {
		boolean bret = false;
		if (con == null)
			return false;
		// The unread count is added to rather than replaced: a stored count of 3 and an incoming
		// count of 2 leave 5. The other listed fields are overwritten, and the row is found by the
		// peer and account pair.
		String sqlStr = "update " + THREADS_TABLE_NAME + " set "
				+ COLUMNS.CONVERSATION_ID + "=?," + COLUMNS.EXTENSION + "=?,"
				+ COLUMNS.LAST_MSG_TEXT + "=?," + COLUMNS.LAST_UPDATE_TIME
				+ "=?," + COLUMNS.UNREAD_MSG_COUNT + "="
				+ COLUMNS.UNREAD_MSG_COUNT + "+?," + COLUMNS.CHAT_TO_NAME
				+ "=? where " + COLUMNS.CHAT_TO_UID + "=? and "
				+ COLUMNS.MY_UID + "=?";
		mSqlDb.execSQL(sqlStr, new String[]{con.getConversationId(),con.getExtension(), con.getLastMsgText(),
				String.valueOf(con.getLastMsgTime()),
				String.valueOf(con.getUnreadCount()), con.getChatToUName(),
				con.getChatToUID(), con.getMyUID()});
		// execSQL returns nothing, so success is assumed once it does not throw, even if no row
		// matched; insertOrUpdate only calls this after isExist has found the row.
		bret = true;
		return bret;
	}
	
	public boolean updateAsRead(Conversation con) {

		boolean bret = false;

		// Both ids must be non-empty, otherwise the database is not touched and false is returned.
		if (StringUtil.isNotEmpty(con.getChatToUID())
				&& StringUtil.isNotEmpty(con.getMyUID())) {
			ContentValues cv = new ContentValues();
			cv.put(ConversationDbAdapter.COLUMNS.UNREAD_MSG_COUNT, 0);
			String where;
			String[] selectionArgs;

			where = COLUMNS.CHAT_TO_UID + "= ? and " + COLUMNS.MY_UID+ " = ?";
			selectionArgs = new String[] { con.getChatToUID(), con.getMyUID() };

			synchronized (ChatDataBaseHelper.sDbLock) {
				try {
					if (openDb()) {
						// Returns true only when at least one matching row had its count reset to
						// 0.
						if (mSqlDb.update(THREADS_TABLE_NAME, cv, where,
								selectionArgs) > 0)
							bret = true;
						else
							bret = false;
					}
				} catch (SQLiteException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeDb();
				}
			}
		}

		return bret;
	}

	private boolean isExist(String chatToAccount, String myAccount) {
		// 在本地数据库中查询是否存在
		Cursor c = mSqlDb.query(THREADS_TABLE_NAME,
				new String[] { COLUMNS.CHAT_TO_UID }, COLUMNS.CHAT_TO_UID
						+ "=? and " + COLUMNS.MY_UID + "=?", new String[] {
						chatToAccount, myAccount }, null, null, null);
		boolean bret;
		// Only the number of matches matters; the single selected column is never read.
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

	public boolean insertOrUpdate(Conversation con) {
		boolean bret = false;
		synchronized (ChatDataBaseHelper.sDbLock) {
			if (openDb()) {
				// The check and the write run in one transaction so that the row cannot appear
				// between isExist and insert.
				mSqlDb.beginTransaction();
				try {
					if (isExist(con.getChatToUID(), con.getMyUID()))
						bret = update(con);
					else
						bret = insert(con);
					// Reached only without an exception; if one is thrown the transaction ends
					// without this mark, is rolled back, and false is returned.
					mSqlDb.setTransactionSuccessful();
				} catch (SQLiteException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (mSqlDb.inTransaction())
						mSqlDb.endTransaction();
					closeDb();
				}
			}
		}
		return bret;
	}

	public List<Conversation> getConversationsSortByTime(String myAccount) {
		List<Conversation> retList = new ArrayList<Conversation>();
		synchronized (ChatDataBaseHelper.sDbLock) {
			Cursor c = null;
			try {
				if (openDb()) {
					// 按照最后更新时间倒序排列
					c = mSqlDb
							.rawQuery("select * from "
									+ THREADS_TABLE_NAME
									+ " where " + COLUMNS.MY_UID
									+ " = ? order by last_update_time desc ",
									new String[] { myAccount });
					// With no rows, or after an SQLException, the empty list created above is
					// returned, never null.
					if (c.moveToFirst()) {
						retList  = new ArrayList<Conversation>();
						do {
							Conversation con = new Conversation();
							con.setChatToUID(c.getString(INDEX.CHAT_TO_UID));
							con.setChatToUName(c.getString(INDEX.CHAT_TO_NAME));
							con.setMyUID(c.getString(INDEX.MY_UID));
							con.setExtension(c.getString(INDEX.EXTENSION));
							con.setLastMsgText(c.getString(INDEX.LAST_MSG_TEXT));
							con.setLastMsgTime(c.getLong(INDEX.LAST_UPDATE_TIME));
							con.setUnreadCount(c.getInt(INDEX.UNREAD_MSG_COUNT));
							con.setConversationId(c.getString(INDEX.CONVERSATION_ID));
							retList .add(con);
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
		return retList;
	}

	public int getUnreadChatMsgAll(String myAccount) {
		int count = 0;
		synchronized (ChatDataBaseHelper.sDbLock) {
			Cursor c = null;
			try {
				if (openDb()) {
					c = mSqlDb
							.rawQuery(
									"select sum(UNREAD_MSG_COUNT) from "
											+ THREADS_TABLE_NAME
											+ " where " + COLUMNS.MY_UID
											+ " = ?",
									new String[] { myAccount });
					if (c.moveToFirst()) {
						count = c.getInt(0);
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
		return count;
	}

	public Boolean deleteAll() {
		boolean retn = false;
		synchronized (ChatDataBaseHelper.sDbLock) {
			if (openDb()) {
				// Removes every row for all accounts and returns true only if at least one was
				// deleted, so an already empty table gives false.
				if (mSqlDb.delete(THREADS_TABLE_NAME, null, null) > 0) {
					retn = true;
				}
				closeDb();
			}
		}
		return retn;
	}

	public boolean deleteChatMsgsOfAccount(Conversation con) {
		boolean bret = false;
		if (con != null) {
			synchronized (ChatDataBaseHelper.sDbLock) {
				try {
					if (openDb()) {
						String where = COLUMNS.CHAT_TO_UID + "=? and "
								+ COLUMNS.MY_UID + "=?";
						String[] args = new String[] { con.getChatToUID(),
								con.getMyUID() };
						// Deletes only the conversation row for this peer and account pair,
						// returning true when a row was removed.
						if (mSqlDb.delete(THREADS_TABLE_NAME, where, args) > 0)
							bret = true;
						else
							bret = false;
					}
				} catch (SQLException e) {
					CLog.e(e);
				}
				// Runs after the try, so the database is closed whether the delete succeeded or
				// threw.
				closeDb();
			}
		}
		return bret;
	}
}
