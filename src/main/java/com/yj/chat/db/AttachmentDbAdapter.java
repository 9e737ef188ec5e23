/*
 * Stores Attachment objects in a SQLite table and reads them back by attachment key, by message
 * id, or by both. Most public methods follow the same sequence: open a writable database into the
 * mSqlDb field, run one statement, catch and log SQLiteException, then close the helper. The read
 * methods turn the first matching row into a new Attachment, using QUERY_COLUMNS and the INDEX
 * positions. insertAttachment works as an upsert: inside a transaction it checks for an existing
 * msg_id, then chooses update or insert. The mSqlDb field is shared state and is valid only
 * between openDb and closeDb.
 */
package com.yj.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.yj.chat.bean.Attachment;
import com.yj.chat.bean.MessageType;
import com.yj.chat.imbase.APPDataBridge;
import com.yj.chat.util.CLog;

/**
 * Reads and writes the attachment table, one row per message id. Each public method holds
 * ChatDataBaseHelper.sDbLock and closes the helper before returning.
 */
public class AttachmentDbAdapter
{
	public static final String ATTACHMENT_TABLE_NAME = "attachment";
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static AttachmentDbAdapter sInstance;

	private final ChatDataBaseHelper mDbHelper;
	/**
	 * Set by openDb and used by the private helpers, which assume it is open. It is only
	 * meaningful while the caller holds sDbLock.
	 */
	private SQLiteDatabase mSqlDb;

	private AttachmentDbAdapter()
	{
		mDbHelper = new ChatDataBaseHelper(APPDataBridge.getContext());
	}

	public static AttachmentDbAdapter getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new AttachmentDbAdapter();
		}
		return sInstance;
	}

	/**
	 * 打开数据库
	 * 
	 * @return true 打开成功；false 打开失败
	 */
	private boolean openDb()
	{
		mSqlDb = mDbHelper.getWritableDatabase();
		return mSqlDb != null;
	}

	/**
	 * 关闭数据库
	 */
	private void closeDb()
	{
		// Called after every public operation, so no database stays open between calls.
		mDbHelper.close();
	}

	/**
	 * @param msgId
	 * @return true:当前msgId已经存在; false:当前msgId不存在
	 */
	private boolean isExistAttOfMsgId(String msgId)
	{
		// Fetches only msg_id, with a bound argument; any row found means the message already has
		// an attachment.
		Cursor c = mSqlDb.query(ATTACHMENT_TABLE_NAME, new String[]
		{ COLUMNS.MSG_ID }, COLUMNS.MSG_ID + "=?", new String[]
		{ msgId }, null, null, null);
		boolean bret = (c != null && c.getCount() > 0);
		if (c != null)
		{
			c.close();
		}
		return bret;
	}

	/**
	 * 插入一条附件
	 * 
	 * @param att
	 *            待插入的附件
	 * @return true 插入成功； false 插入失败
	 */
	private boolean insert(Attachment att)
	{
		boolean bret = false;
		if (att != null)
		{
			ContentValues cv = new ContentValues();
			cv.put(COLUMNS.ATT_DRAW, att.getDraw());
			cv.put(COLUMNS.ATT_DURATION, att.getDuration());
			cv.put(COLUMNS.ATT_HEIGHT, att.getHeight());
			cv.put(COLUMNS.ATT_KEY, att.getAttKey());
			// The type is stored as the enum name. The read methods convert it back with
			// MessageType.valueOf, which throws IllegalArgumentException on any other text.
			cv.put(COLUMNS.ATT_TYPE, att.getAttType().toString());
			cv.put(COLUMNS.ATT_WIDTH, att.getWidth());
			cv.put(COLUMNS.EXTENSION, att.getExtension());
			cv.put(COLUMNS.LOCAL_FILE_PATH, att.getLocalFilePath());
			cv.put(COLUMNS.MSG_ID, att.getMsgId());
			// SQLiteDatabase.insert returns the new row id, or -1 on error, so any positive id
			// counts as success.
			bret = mSqlDb.insert(ATTACHMENT_TABLE_NAME, null, cv) > 0 ? true : false;
		}
		return bret;
	}

	/**
	 * 更新一条附件
	 * 
	 * @param att
	 *            待更新的附件
	 * @return true 更新成功； false 更新失败
	 */
	private boolean update(Attachment att)
	{
		boolean bret = false;
		if (att != null)
		{
			ContentValues cv = new ContentValues();
			cv.put(COLUMNS.ATT_DRAW, att.getDraw());
			cv.put(COLUMNS.ATT_DURATION, att.getDuration());
			cv.put(COLUMNS.ATT_HEIGHT, att.getHeight());
			cv.put(COLUMNS.ATT_KEY, att.getAttKey());
			cv.put(COLUMNS.ATT_TYPE, att.getAttType().toString());
			cv.put(COLUMNS.ATT_WIDTH, att.getWidth());
			cv.put(COLUMNS.EXTENSION, att.getExtension());
			cv.put(COLUMNS.LOCAL_FILE_PATH, att.getLocalFilePath());
			cv.put(COLUMNS.MSG_ID, att.getMsgId());

			String where = COLUMNS.MSG_ID + "=?";
			String[] whereArgs = new String[]
			{ att.getMsgId() };
			// update returns the number of rows changed; if no row has this msg_id, that is zero
			// and the result is false.
			bret = mSqlDb.update(ATTACHMENT_TABLE_NAME, cv, where, whereArgs) > 0 ? true : false;
		}
		return bret;
	}

	/**
	 * 向附件数据库中插入一条附件；若该消息的附件已存在则更新
	 * 
	 * @param att
	 *            待插入的附件
	 * @return true 插入成功； false 插入失败
	 */
	public boolean insertAttachment(Attachment att)
	{
		synchronized (ChatDataBaseHelper.sDbLock)
		{
			boolean bret = false;
			try
			{
				if (openDb())
				{
					// The transaction is marked successful even when insert or update returned
					// false; bret alone reports whether the write succeeded.
					mSqlDb.beginTransaction();
					// att must be non-null here: unlike insert and update, this line dereferences
					// it with no check.
					if (isExistAttOfMsgId(att.getMsgId()))
					{
						bret = update(att);
					}
					else
					{
						bret = insert(att);
					}
					mSqlDb.setTransactionSuccessful();
				}
			}
			catch (SQLiteException e)
			{
				CLog.e(e);
			}
			finally
			{
				// Ends only a transaction that was begun, on a handle that openDb left open.
				// Without setTransactionSuccessful, endTransaction rolls back.
				if (mSqlDb != null && mSqlDb.isOpen() && mSqlDb.inTransaction())
				{
					mSqlDb.endTransaction();
				}
			}
			// Runs after the finally block, so the helper is closed both on success and after a
			// caught SQLiteException.
			closeDb();
			return bret;
		}
	}

	/**
	 * 向附件数据库中更新一条附件
	 * 
	 * @param att
	 *            待更新的附件内容
	 * @return true 更新成功；false 更新失败
	 */
	public boolean updateAttachment(Attachment att)
	{
		synchronized (ChatDataBaseHelper.sDbLock)
		{
			boolean bret = false;
			try
			{
				if (openDb())
				{
					// A plain update with no transaction and no insert fallback; it returns false
					// when no row has this msg_id.
					bret = update(att);
				}
			}
			catch (SQLiteException e)
			{
				CLog.e(e);
			}
			closeDb();
			return bret;
		}
	}

	/**
	 * Column positions within QUERY_COLUMNS. Each constant must match that column's place in the
	 * array, or the reads fill the wrong fields.
	 */
	private static final class INDEX
	{
		static final int ATT_KEY = 0;
		static final int ATT_TYPE = 1;
		static final int ATT_WIDTH = 2;
		static final int ATT_HEIGHT = 3;
		static final int ATT_DRAW = 4;
		static final int ATT_DURATION = 5;
		static final int MSG_ID = 6;
		static final int LOCAL_FILE_PATH = 7;
		static final int EXTENSION = 8;
	}

	public static final class COLUMNS
	{
		public static final String ATT_KEY = "att_key";
		public static final String ATT_TYPE = "att_type";
		public static final String ATT_WIDTH = "att_width";
		public static final String ATT_HEIGHT = "att_height";
		public static final String ATT_DRAW = "att_draw";
		public static final String ATT_DURATION = "att_duration";
		public static final String MSG_ID = "msg_id";
		public static final String LOCAL_FILE_PATH = "local_file_path";
		public static final String EXTENSION = "extension";
	}

	/**
	 * This order fixes the cursor column positions that the read methods use through INDEX.
	 */
	private static final String[] QUERY_COLUMNS =
	{ COLUMNS.ATT_KEY, COLUMNS.ATT_TYPE, COLUMNS.ATT_WIDTH, COLUMNS.ATT_HEIGHT, COLUMNS.ATT_DRAW, COLUMNS.ATT_DURATION, COLUMNS.MSG_ID,
			COLUMNS.LOCAL_FILE_PATH, COLUMNS.EXTENSION };

	/**
	 * @param attKey
	 * @param msgId
	 * @return Attachment
	 */
	public Attachment queryAttByAttKeyAndMsgId(String attKey, String msgId)
	{
		synchronized (ChatDataBaseHelper.sDbLock)
		{
			Attachment att = null;
			Cursor c = null;
			try
			{
				if (openDb())
				{
					// Both the key and the message id must match. If several rows match, only the
					// first one the cursor returns is used.
					String where = COLUMNS.ATT_KEY + "=? " + "AND " + COLUMNS.MSG_ID + "=?";
					String[] whereArgs = new String[]
					{ attKey, msgId };
					c = mSqlDb.query(ATTACHMENT_TABLE_NAME, QUERY_COLUMNS, where, whereArgs, null, null, null);
					if (c.moveToFirst())
					{
						att = new Attachment();
						att.setAttKey(c.getString(INDEX.ATT_KEY));
						att.setAttType(MessageType.valueOf(c.getString(INDEX.ATT_TYPE)));
						att.setDraw(c.getInt(INDEX.ATT_DRAW));
						att.setWidth(c.getInt(INDEX.ATT_WIDTH));
						att.setHeight(c.getInt(INDEX.ATT_HEIGHT));
						// Duration is read as a float; width, height and draw are read as ints.
						att.setDuration(c.getFloat(INDEX.ATT_DURATION));
						att.setExtension(c.getString(INDEX.EXTENSION));
						att.setLocalFilePath(c.getString(INDEX.LOCAL_FILE_PATH));
						att.setMsgId(c.getString(INDEX.MSG_ID));
					}
				}
			}
			catch (SQLiteException e)
			{
				CLog.e(e);
			}
			finally
			{
				if (c != null)
				{
					c.close();
				}
			}
			closeDb();
			return att;
		}
	}

	/**
	 * @param attKey
	 * @return Attachment
	 */
	public Attachment queryAttachmentByAttKey(String attKey)
	{
		synchronized (ChatDataBaseHelper.sDbLock)
		{
			Attachment att = null;
			Cursor c = null;
			try
			{
				if (openDb())
				{
					// Matches on the attachment key alone. If several messages share the key, the
					// first row returned is used, since no order is given.
					String where = COLUMNS.ATT_KEY + "=?";
					String[] whereArgs = new String[]
					{ attKey };
					c = mSqlDb.query(ATTACHMENT_TABLE_NAME, QUERY_COLUMNS, where, whereArgs, null, null, null);
					if (c.moveToFirst())
					{
						att = new Attachment();
						att.setAttKey(c.getString(INDEX.ATT_KEY));
						att.setAttType(MessageType.valueOf(c.getString(INDEX.ATT_TYPE)));
						att.setDraw(c.getInt(INDEX.ATT_DRAW));
						att.setWidth(c.getInt(INDEX.ATT_WIDTH));
						att.setHeight(c.getInt(INDEX.ATT_HEIGHT));
						att.setDuration(c.getFloat(INDEX.ATT_DURATION));
						att.setExtension(c.getString(INDEX.EXTENSION));
						att.setLocalFilePath(c.getString(INDEX.LOCAL_FILE_PATH));
						att.setMsgId(c.getString(INDEX.MSG_ID));
					}
				}
			}
			catch (SQLiteException e)
			{
				CLog.e(e);
			}
			finally
			{
				if (c != null)
				{
					c.close();
				}
			}
			closeDb();
			return att;
		}
	}

	/**
	 * @param msgId
	 * @return Attachment
	 */
	public Attachment queryAttachmentByMsgId(String msgId)
	{
		synchronized (ChatDataBaseHelper.sDbLock)
		{
			Attachment att = null;
			Cursor c = null;
			try
			{
				if (openDb())
				{
					// Returns null when no row matches, when openDb fails, or when a
					// SQLiteException is caught.
					String where = COLUMNS.MSG_ID + "=?";
					String[] whereArgs = new String[]
					{ msgId };
					c = mSqlDb.query(ATTACHMENT_TABLE_NAME, QUERY_COLUMNS, where, whereArgs, null, null, null);
					if (c.moveToFirst())
					{
						att = new Attachment();
						att.setAttKey(c.getString(INDEX.ATT_KEY));
						att.setAttType(MessageType.valueOf(c.getString(INDEX.ATT_TYPE)));
						att.setDraw(c.getInt(INDEX.ATT_DRAW));
						att.setWidth(c.getInt(INDEX.ATT_WIDTH));
						att.setHeight(c.getInt(INDEX.ATT_HEIGHT));
						att.setDuration(c.getFloat(INDEX.ATT_DURATION));
						att.setExtension(c.getString(INDEX.EXTENSION));
						att.setLocalFilePath(c.getString(INDEX.LOCAL_FILE_PATH));
						att.setMsgId(c.getString(INDEX.MSG_ID));
					}
				}
			}
			catch (SQLiteException e)
			{
				CLog.e(e);
			}
			finally
			{
				if (c != null)
				{
					c.close();
				}
			}
			closeDb();
			return att;
		}
	}

	public boolean deleteAttOfMsg(String msgId)
	{
		synchronized (ChatDataBaseHelper.sDbLock)
		{
			boolean bret = false;
			try
			{
				if (openDb())
				{
					String where = COLUMNS.MSG_ID + "=?";
					String[] whereArgs = new String[]
					{ msgId };
					// delete returns the number of rows removed; false means no attachment row had
					// this msg_id.
					bret = mSqlDb.delete(ATTACHMENT_TABLE_NAME, where, whereArgs) > 0 ? true : false;
				}
			}
			catch (SQLiteException e)
			{
				CLog.e(e);
			}
			closeDb();
			return bret;
		}
	}

	/**
	 * 删除表中所有条目
	 * 
	 * @return true 清空表中的所有条目成功；false 清空表中的所有条目失败
	 */
	public Boolean delete()
	{
		synchronized (ChatDataBaseHelper.sDbLock)
		{
			// A null where clause deletes every row and returns their count, so an already empty
			// table gives false. This method does not catch SQLiteException, so it reaches the
			// caller.
			Boolean bret = openDb() ? (mSqlDb.delete(ATTACHMENT_TABLE_NAME, null, null) > 0 ? true : false) : false;
			closeDb();
			return bret;
		}
	}
}
