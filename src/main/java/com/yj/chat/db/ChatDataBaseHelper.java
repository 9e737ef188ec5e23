/*
 * Defines the SQLite schema of the chat store and migrates it between versions. The schema is one
 * database file with four tables: messages, attachments, conversations and user info. onCreate
 * runs the four create statements on a fresh install. onUpgrade handles only an old version of 1
 * moving to 2, by rebuilding the message table so it gains its composite primary key. The adapters
 * synchronize every open, query and close on the static lock.
 */
package com.yj.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.yj.chat.util.CLog;

public class ChatDataBaseHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 2;
	private static final String DBNAME = "leanchat.db";

	/**
	 * Message rows are keyed by the pair of message id and owner uid, so one message id can be
	 * stored once per local account. Column names come from ChatMessageDbAdapter.COLUMNS, so the
	 * schema and the adapter's queries use the same identifiers.
	 */
	public static final String CREATE_CHAT_MESSAGE_SQL = "create table if not exists message ( "
			+ ChatMessageDbAdapter.COLUMNS.MSG_ID
			+ " TEXT, "
			+ ChatMessageDbAdapter.COLUMNS.CONV_ID
			+ " TEXT, "
			+ ChatMessageDbAdapter.COLUMNS.FROM
			+ " TEXT, "
			+ ChatMessageDbAdapter.COLUMNS.TO
			+ " TEXT, "
			+ ChatMessageDbAdapter.COLUMNS.CONTENT
			+ " TEXT, "
			+ ChatMessageDbAdapter.COLUMNS.SENDTIME
			+ " TEXT, "
			+ ChatMessageDbAdapter.COLUMNS.MSG_TYPE
			+ " TEXT, "
			+ ChatMessageDbAdapter.COLUMNS.READ_STATUS
			+ " INTEGER, "
			+ ChatMessageDbAdapter.COLUMNS.SEND_STATUS
			+ " INTEGER, "
			+ ChatMessageDbAdapter.COLUMNS.MY_UID
			+ " TEXT,  primary key ("
			+ ChatMessageDbAdapter.COLUMNS.MSG_ID
			+ ","
			+ ChatMessageDbAdapter.COLUMNS.MY_UID
			+ "));";
	
	public static final String CREATE_ATTACHMENT_DB_SQL = "create table if not exists attachment("
			+ "att_key"
			+ " TEXT, "
			+ "att_draw"
			+ " INTEGER, "
			+ "att_duration"
			+ " TEXT, "
			+ "att_height"
			+ " INTEGER, "
			+ "att_type"
			+ " TEXT, "
			+ "att_width"
			+ " INTEGER, "
			+ "extension"
			+ " TEXT, "
			+ "local_file_path"
			+ " TEXT, "
			+ "msg_id"
			+ " TEXT, "
			+ "primary key ("
			+ "att_key"
			+ ", "
			+ "msg_id"
			+ "));";
	
	public static final String CREATE_THREADS_DB_SQL = "create table if not exists conversation("
			+ "CHAT_TO_UID"
			+ " TEXT, "
			+ "CHAT_TO_NAME"
			+ " TEXT, "
			+ "MY_UID"
			+ " TEXT, "
			+ "LAST_MSG_TEXT"
			+ " TEXT, "
			+ "LAST_UPDATE_TIME"
			+ " TEXT, "
			+ "EXTENSION"
			+ " TEXT, "
			+ "CONVERSATION_ID"
			+ " TEXT, "
			+ "UNREAD_MSG_COUNT"
			+ " INTEGER, "
			+ "primary key ("
			+ "CHAT_TO_UID"
			+ ","
			+ "MY_UID"
			+ "));";
	
	
	public static final String CREATE_AVATAR_DB_SQL="create table if not exists userInfo("
			+"UID"
			+" TEXT, "
			+"UNAME"
			+" TEXT, "
			+"AVATAR_URL"
			+" TEXT "
			+");";
	
	/**
	 * The adapters hold this monitor around each open, query and close cycle, so one thread cannot
	 * close the helper while another thread is using its database.
	 */
	public static final Object sDbLock = new Object();

	public ChatDataBaseHelper(Context context) {
		super(context, DBNAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_CHAT_MESSAGE_SQL);
		db.execSQL(CREATE_ATTACHMENT_DB_SQL);
		db.execSQL(CREATE_THREADS_DB_SQL);
		db.execSQL(CREATE_AVATAR_DB_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch (oldVersion) {
		case 1:
			if (newVersion == 2) {
				// Rebuild the message table through a temporary copy to apply the new primary key
				String tmpTableName = "tmpChatTable";
				// The temporary table lists the same ten columns in the same order as the message
				// table, which both SELECT * copies below rely on. It has no primary key, so the
				// old rows copy in as they are.
				String tmpTableCreateSql = "create table if not exists "
						+ tmpTableName
						+ " ( "
						+ ChatMessageDbAdapter.COLUMNS.MSG_ID
						+ " TEXT, "
						+ ChatMessageDbAdapter.COLUMNS.CONV_ID
						+ " TEXT, "
						+ ChatMessageDbAdapter.COLUMNS.FROM
						+ " TEXT, "
						+ ChatMessageDbAdapter.COLUMNS.TO
						+ " TEXT, "
						+ ChatMessageDbAdapter.COLUMNS.CONTENT
						+ " TEXT, "
						+ ChatMessageDbAdapter.COLUMNS.SENDTIME
						+ " TEXT, "
						+ ChatMessageDbAdapter.COLUMNS.MSG_TYPE
						+ " TEXT, "
						+ ChatMessageDbAdapter.COLUMNS.READ_STATUS
						+ " INTEGER, "
						+ ChatMessageDbAdapter.COLUMNS.SEND_STATUS
						+ " INTEGER, " + ChatMessageDbAdapter.COLUMNS.MY_UID
						+ " TEXT ) ;";

				try {
					db.beginTransaction();
					db.execSQL(tmpTableCreateSql);
					db.execSQL("INSERT INTO " + tmpTableName
							+ " SELECT * FROM message;");
					db.execSQL("DROP TABLE message;");
					db.execSQL(CREATE_CHAT_MESSAGE_SQL);
					// If the old data holds two rows with the same message id and owner uid, this
					// insert breaks the new key and the exception is logged. Because the
					// transaction was never marked successful, ending it rolls back every step and
					// the old table is kept.
					db.execSQL("INSERT INTO message SELECT * FROM "
							+ tmpTableName + ";");
					db.execSQL("DROP TABLE " + tmpTableName + ";");
					db.setTransactionSuccessful();
				} catch (SQLiteException e) {
					CLog.e(e);
				} finally {
					// endTransaction is called only when beginTransaction actually opened a
					// transaction.
					if (db.inTransaction()) {
						db.endTransaction();
					}
				}
			}
		}
	}

}
