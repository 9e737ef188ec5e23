/*
 * Stores and reads chat messages in the message table through one lazily created instance. Each
 * public method takes the shared lock from ChatDataBaseHelper, opens the writable database, runs
 * one insert, update, delete or query, and then closes the helper, so no connection stays open
 * between calls. Most methods catch SQLException, log it, and return false, zero, or an empty or
 * null list. Readers turn each cursor row into a ChatMessage using QUERY_COLUMNS with the matching
 * INDEX positions. For audio and image messages they also fetch the attachment by message id from
 * AttachmentDbAdapter.
 */
package com.yj.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.yj.chat.bean.Attachment;
import com.yj.chat.bean.ChatMessage;
import com.yj.chat.bean.MessageType;
import com.yj.chat.imbase.APPDataBridge;
import com.yj.chat.util.CLog;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageDbAdapter {
	/**
	 * Every insert writes READ_STATUS as UNREAD_STATUS, whatever the message holds; only
	 * updateAllChatMessageAsRead later sets it to READ_STATUS.
	 */
	private static final int UNREAD_STATUS = 0;
	private static final int READ_STATUS = 1;
	private static final int SENDING_STATUS = 0;
	private static final int SENDED_STATUS = 1;
	/**
	 * Created on the first getInstance call, which needs APPDataBridge.getContext() to be
	 * available by then.
	 */
	private static ChatMessageDbAdapter sInstance;
	public static final String TABLE_NAME = "message";
	/**
	 * The order here must match INDEX, because readers fetch values by position. For example,
	 * CONTENT is fifth here and INDEX.CONTENT is 4.
	 */
	private static final String[] QUERY_COLUMNS = { COLUMNS.MSG_ID, COLUMNS.CONV_ID,
		COLUMNS.FROM, COLUMNS.TO, COLUMNS.CONTENT, COLUMNS.SENDTIME,
		COLUMNS.MSG_TYPE,COLUMNS.READ_STATUS,COLUMNS.SEND_STATUS,
		COLUMNS.MY_UID };
	private static final int READ_PAGE = 20;

	private SQLiteDatabase mSqlDb;
	private final ChatDataBaseHelper mDbHelper;

	private ChatMessageDbAdapter() {
		mDbHelper = new ChatDataBaseHelper(APPDataBridge.getContext());
	}

	public static ChatMessageDbAdapter getInstance() {
		if (sInstance == null) {
			sInstance = new ChatMessageDbAdapter();
		}
		return sInstance;
	}

	/**
	 * Asks the helper for the writable database on every call, because closeDb closes the helper
	 * after each operation. Opening failures come back from getWritableDatabase as exceptions
	 * rather than a false result.
	 */
	private boolean openDb() {
		mSqlDb = mDbHelper.getWritableDatabase();
		return mSqlDb != null;
	}

	private void closeDb() {
		mDbHelper.close();
	}

	/**
	 * Stores the message type as its toString text. Returns the new row id, or -1 when the insert
	 * fails, for example on a duplicate pair of message id and owner uid.
	 */
	private long insert(ChatMessage chatMessage) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS.MSG_ID, chatMessage.getMsgId());
		values.put(COLUMNS.CONV_ID, chatMessage.getConvId());
		values.put(COLUMNS.FROM, chatMessage.getFrom());
		values.put(COLUMNS.TO, chatMessage.getTo());
		values.put(COLUMNS.CONTENT, chatMessage.getContent());
		values.put(COLUMNS.MSG_TYPE, chatMessage.getMessageType().toString());
		values.put(COLUMNS.SENDTIME, chatMessage.getSendTime());
		values.put(COLUMNS.READ_STATUS, UNREAD_STATUS);
		values.put(COLUMNS.SEND_STATUS, chatMessage.getSendStatus());
		values.put(COLUMNS.MY_UID, chatMessage.getMyUID());
		return mSqlDb.insert(TABLE_NAME, null, values);
	}
	
	/**
	 * Changes only send time and send status. Rows are matched by message id alone, so every copy
	 * of that id across owner uids is updated. The result is the number of rows changed.
	 */
	private long update(ChatMessage msg){
		ContentValues values = new ContentValues();
		values.put(COLUMNS.SENDTIME, msg.getSendTime());
		values.put(COLUMNS.SEND_STATUS, msg.getSendStatus());
		String whereClause = COLUMNS.MSG_ID + " =? ";
		String[] whereArgs = new String[]{msg.getMsgId()};
		return mSqlDb.update(TABLE_NAME, values, whereClause, whereArgs);
	}

	/**
	 * 插入单条消息，首次插入时用。
	 */
	public boolean insertChatMessage(ChatMessage msg) {
		synchronized (ChatDataBaseHelper.sDbLock) {
			boolean bret = false;
			if (msg != null) {
				try {
					if (openDb()) {
						// A failed insert returns -1 and a successful one a positive row id, so
						// this maps any failure to false.
						bret = (insert(msg) > 0) ? true : false;
					}
				} catch (SQLException e) {
					CLog.e(e);
				}
				// Runs whether or not the insert threw, so the helper is closed before the lock is
				// released.
				closeDb();
			}
			return bret;
		}
	}
	
	/**
	 * 更新单条消息，主要用来更新发送状态时用。
	 */
	public boolean updateChatMessage(ChatMessage msg) {
		synchronized (ChatDataBaseHelper.sDbLock) {
			boolean bret = false;
			if (msg != null) {
				try {
					if (openDb()) {
						bret = (update(msg) > 0) ? true : false;
					}
				} catch (SQLException e) {
					CLog.e(e);
				}
				closeDb();
			}
			return bret;
		}
	}
	
	/**
	 * 更新单人的消息为已读状态
	 * @param fromUid 设置消息为已读的对方uid
	 * @param myUid 当前用户uid
	 */
	public boolean updateAllChatMessageAsRead(String fromUid,String myUid){
		synchronized (ChatDataBaseHelper.sDbLock) {
			boolean ret=false;
			if (!TextUtils.isEmpty(fromUid)) {
				if (openDb()) {
					ContentValues values = new ContentValues();
					values.put(COLUMNS.READ_STATUS, READ_STATUS);
					// Marks every message from fromUid owned by myUid as read, including ones
					// already read. The result is therefore true whenever at least one row
					// matches, even if none were unread.
					String whereClause = COLUMNS.FROM + " =? AND "+COLUMNS.MY_UID+" =? ";
					String[] whereArgs = new String[]{fromUid,myUid};
					ret = (mSqlDb.update(TABLE_NAME, values, whereClause, whereArgs) > 0) ? true : false;
				}
				closeDb();
			}
			return ret;
		}
	}

	/**
	 * 删除某个人的所有消息记录
	 * 
	 * @param toUid
	 *            对方用户标识
	 */
	public boolean deleteChatMsgsOfAccount(String toUid,String myUid) {
		boolean bret = false;
		if (!TextUtils.isEmpty(toUid)) {
			synchronized (ChatDataBaseHelper.sDbLock) {
				try {
					if (openDb()) {
						// Matches messages in both directions between the two users, limited to
						// the current owner's rows.
						String where = "("+COLUMNS.FROM + "=?" + " OR " + COLUMNS.TO + "=?) and "+COLUMNS.MY_UID+"=?";
						String[] args = { toUid, toUid,myUid };
						bret = (mSqlDb.delete(TABLE_NAME, where, args) > 0) ? true : false;
					}
				} catch (SQLException e) {
					CLog.e(e);
				}
				closeDb();
			}
		}
		return bret;
	}

	/**
	 * 删除某条消息
	 */
	public boolean deleteChatMsgs(String msgId) {
		boolean bret = false;
		if (!TextUtils.isEmpty(msgId)) {
			synchronized (ChatDataBaseHelper.sDbLock) {
				try {
					if (openDb()) {
						// Matches by message id alone, so copies stored under any owner uid are
						// removed.
						String where = COLUMNS.MSG_ID + "=?";
						String[] args = { msgId };
						bret = (mSqlDb.delete(TABLE_NAME, where, args) > 0) ? true
								: false;
					}
				} catch (SQLException e) {
					CLog.e(e);
				}
				closeDb();
			}
		}
		return bret;
	}

	/**
	 * 删除所有消息记录
	 */
	public Boolean delete() {
		synchronized (ChatDataBaseHelper.sDbLock) {
			boolean bret = false;
			if (openDb()) {
				// With a null where clause every row of every owner is deleted. The result is
				// false when the table was already empty.
				bret = mSqlDb.delete(TABLE_NAME, null, null) > 0 ? true : false;
			}
			closeDb();
			return bret;
		}
	}

	/**
	 * 获取与对方的聊天消息
	 * 
	 * @param account
	 *            对方用户标识
	 * @param offset
	 *            分页查询时，开始条数
	 */
	public List<ChatMessage> getChatMsgsOfAccountOrderByTime(String account, int offset,String myUid) {
		List<ChatMessage> retList = new ArrayList<ChatMessage>();
		if (!TextUtils.isEmpty(account)) {
			synchronized (ChatDataBaseHelper.sDbLock) {
				Cursor c = null;
				try {
					if (openDb()) {
						// Notice messages are left out of the chat history.
						String where = "("+COLUMNS.FROM + "=?" + " OR " + COLUMNS.TO + "=?) and "+COLUMNS.MY_UID+"=? and "+COLUMNS.MSG_TYPE +"<>'notice' ";
						String[] args = {account,account,myUid };
						// Newest first with LIMIT 20 OFFSET offset, so pages go back in time.
						// Offset 0 returns the 20 latest messages, and offset 20 returns the 20
						// before those.
						c = mSqlDb.query(TABLE_NAME, QUERY_COLUMNS, where,
										args, null, null, COLUMNS.SENDTIME + " DESC LIMIT "
												+ READ_PAGE + " OFFSET "
												+ offset);
						if (c.moveToFirst()) {
							// Replaces the empty list made above. When no row matches, the caller
							// still gets that empty list, never null.
							retList = new ArrayList<ChatMessage>();
							do {
								ChatMessage chatMsg = new ChatMessage();
								chatMsg.setMsgId(c.getString(INDEX.MSG_ID));
								chatMsg.setConvId(c.getString(INDEX.CONV_ID));
								chatMsg.setFrom(c.getString(INDEX.FROM));
								chatMsg.setTo(c.getString(INDEX.TO));
								chatMsg.setContent(c.getString(INDEX.CONTENT));
								chatMsg.setSendTime(c.getLong(INDEX.SENDTIME));
								chatMsg.setSendStatus(c.getInt(INDEX.SEND_STATUS));
								// insert stored getMessageType().toString(); this converts the
								// text back by enum constant name.
								chatMsg.setMessageType(MessageType.valueOf(c
										.getString(INDEX.MESSAGE_TYPE)));
								// Only audio and image messages look up an attachment. The lookup
								// runs while this lock is held.
								if (chatMsg.getMessageType() == MessageType.audio
										|| chatMsg.getMessageType() == MessageType.image) {
									Attachment attachment = AttachmentDbAdapter
											.getInstance().queryAttachmentByMsgId(
													chatMsg.getMsgId());
									chatMsg.setAttachment(attachment);
								}
								retList.add(chatMsg);
							} while (c.moveToNext());
						}
					}
				} catch (SQLException e) {
					CLog.e(e);
				} finally {
					if (c != null) {
						c.close();
					}
				}
				closeDb();
			}
		}
		return retList;
	}

	/**
	 * 获取聊天中的图片
	 * 
	 * @param account
	 *            对方用户标识
	 */
	public List<ChatMessage> getChatMsgsOfAccountOnlyImage(String account,String myUid) {
		// Unlike the other list readers, returns null rather than an empty list when account is
		// empty or no image message matches. Rows come oldest first.
		List<ChatMessage> retList = null;
		if (!TextUtils.isEmpty(account)) {
			synchronized (ChatDataBaseHelper.sDbLock) {
				Cursor c = null;
				try {
					if (openDb()) {
						String where = "(" + COLUMNS.FROM + "=?" + " OR " + COLUMNS.TO + "=?" + ") and "+COLUMNS.MY_UID+"=? "
								+ "and message_type= '" + MessageType.image + "' ";
						String[] args = { account, account,myUid };
						c = mSqlDb.query(TABLE_NAME, QUERY_COLUMNS, where,
								args, null, null, COLUMNS.SENDTIME );
						if (c.moveToFirst()) {
							retList = new ArrayList<ChatMessage>();
							do {
								// Only message id, content and attachment are set; the other
								// fields keep their ChatMessage defaults.
								ChatMessage chatMsg = new ChatMessage();
								chatMsg.setMsgId(c.getString(INDEX.MSG_ID));
								chatMsg.setContent(c.getString(INDEX.CONTENT));
								Attachment attachment = AttachmentDbAdapter
										.getInstance().queryAttachmentByMsgId(
												chatMsg.getMsgId());
								chatMsg.setAttachment(attachment);
								retList.add(chatMsg);
							} while (c.moveToNext());
						}
					}
				} catch (SQLException e) {
					CLog.e(e);
				} finally {
					if (c != null) {
						c.close();
					}
				}
				closeDb();
			}
		}
		return retList;
	}

	/**
	 * 获取某个用户发送过来的未读消息的总数
	 * @param fromAccount 发送人
	 * @param myUid 当前用户
	 */
	public int getUnreadChatMsgCount(String fromAccount,String myUid) {
		Cursor c = null;
		int count = 0;
		synchronized (ChatDataBaseHelper.sDbLock) {
			try {
				if (openDb()) {
					// myUid is bound first and fromAccount second, matching the placeholder order.
					// String.valueOf turns a null uid into the text "null", so a null argument
					// matches no rows instead of failing the bind.
					String _sql="select count(*) as count from "+TABLE_NAME+" where "+COLUMNS.MY_UID+"=? and "+COLUMNS.READ_STATUS+" ='0' and "+COLUMNS.FROM+" = ?";
					c = mSqlDb.rawQuery(_sql, new String[]{String.valueOf(myUid), String.valueOf(fromAccount)});
					Log.i("mysql",_sql);
					// count(*) always yields exactly one row. count therefore stays 0 only when
					// nothing matches or the query failed.
					if (c.moveToFirst()) {
						count = c.getInt(0);
					}
				}
			} catch (SQLException e) {
				CLog.e(e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			closeDb();
		}
		return count;
	}

	/**
	 * 获取某个用户发送未读消息
	 * @param fromUid 发送人
	 * @param myUid 当前用户
	 */
	public List<ChatMessage> getAllUnReadChatMsgsOfAccount(String fromUid,String myUid) {
		List<ChatMessage> retList = new ArrayList<ChatMessage>();
		if (!TextUtils.isEmpty(fromUid)) {
			synchronized (ChatDataBaseHelper.sDbLock) {
				Cursor c = null;
				try {
					if (openDb()) {
						// Unread messages from fromUid to this owner, oldest first so they come
						// back in the order they were sent.
						String where = COLUMNS.FROM + "=? and "+COLUMNS.MY_UID+"=? " + "and "+COLUMNS.READ_STATUS+" ='"+UNREAD_STATUS+"'";
						String[] args = { fromUid ,myUid};
						c = mSqlDb.query(TABLE_NAME, QUERY_COLUMNS, where,
								args, null, null, COLUMNS.SENDTIME);
						if (c.moveToFirst()) {
							retList = new ArrayList<ChatMessage>();
							do {
								ChatMessage chatMsg = new ChatMessage();
								chatMsg.setMsgId(c.getString(INDEX.MSG_ID));
								chatMsg.setConvId(c.getString(INDEX.CONV_ID));
								chatMsg.setFrom(c.getString(INDEX.FROM));
								chatMsg.setTo(c.getString(INDEX.TO));
								chatMsg.setContent(c.getString(INDEX.CONTENT));
								chatMsg.setSendTime(c.getLong(INDEX.SENDTIME));
								chatMsg.setSendStatus(c.getInt(INDEX.SEND_STATUS));
								chatMsg.setMessageType(MessageType.valueOf(c
										.getString(INDEX.MESSAGE_TYPE)));
								if (chatMsg.getMessageType() == MessageType.audio
										|| chatMsg.getMessageType() == MessageType.image) {
									Attachment attachment = AttachmentDbAdapter
											.getInstance().queryAttachmentByMsgId(
													chatMsg.getMsgId());
									chatMsg.setAttachment(attachment);
								}
								retList.add(chatMsg);
							} while (c.moveToNext());
						}
					}
				} catch (SQLException e) {
					CLog.e(e);
				} finally {
					if (c != null) {
						c.close();
					}
				}
				closeDb();
			}
		}
		return retList;
	}

	/**
	 * These column names are shared with ChatDataBaseHelper's create statements. Some SQL
	 * identifiers differ from the constant names; for example, FROM maps to FROM_UID and MSG_TYPE
	 * to MESSAGE_TYPE.
	 */
	public static final class COLUMNS {
		public static final String MSG_ID = "MSG_ID";
		public static final String CONV_ID = "CONV_ID";
		public static final String FROM = "FROM_UID";
		public static final String TO = "TO_UID";
		public static final String CONTENT = "CONTENT";
		public static final String MSG_TYPE="MESSAGE_TYPE";
		public static final String SENDTIME = "SEND_TIME";
		public static final String READ_STATUS = "READ_STATUS";
		/**
		 * 是否发送成功的标记字段 0表示发送中 1表示发送成功
		 */
		public static final String SEND_STATUS = "SEND_STATUS";
		/**
		 * 用户标记此消息属于哪个用户的，方便查询指定用户的消息
		 */
		public static final String MY_UID="MY_UID";

	}

	/**
	 * Cursor positions of the columns as listed in QUERY_COLUMNS; changing either list means
	 * changing the other.
	 */
	private static final class INDEX {
		private static final int MSG_ID = 0;
		private static final int CONV_ID = 1;
		private static final int FROM = 2;
		private static final int TO = 3;
		private static final int CONTENT = 4;
		private static final int SENDTIME = 5;
		private static final int MESSAGE_TYPE=6;
		private static final int READ_STATUS=7;
		private static final int SEND_STATUS=8;
		private static final int MY_UID=9;
	}
}
