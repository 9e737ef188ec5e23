/*
 * Keeps chat messages in memory as an ordered list plus a map from message id to message, and uses
 * the map to refuse duplicate ids. Adding, updating, removing, destroying and sorting all hold one
 * private lock, so the list and map change together. addMsgList calls addMsg once per element and
 * takes the lock each time. updateMsg changes the cached object in place and then re-sorts by send
 * time. getMsgList and getMsgMap return the live collections, so callers see every later change.
 */
package com.yj.chat.bean;

import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class ChatMessagesList
{
	/**
	 * The Vector and ConcurrentHashMap are each thread-safe alone, but the check-then-add and
	 * remove sequences below touch both, so they need this shared lock.
	 */
	private final Object LOCK = new Object();

	private Comparator<ChatMessage> mComparator = new Comparator<ChatMessage>()
	{

		@Override
		public int compare(ChatMessage lhs, ChatMessage rhs)
		{
			// Orders by ascending send time: times 5 and 9 give -1, so the earlier message sorts
			// first. Equal times give 0, and because Collections.sort is stable, such messages
			// keep their current order.
			return lhs.getSendTime() > rhs.getSendTime() ? 1 : (lhs.getSendTime() < rhs.getSendTime() ? -1 : 0);
		}
	};

	/**
	 * 缓存消息在当前列表中的位置序列
	 */
	private Vector<ChatMessage> mMsgList = new Vector<ChatMessage>();

	/**
	 * 缓存消息映射，防止数据添加，重复
	 */
	private Map<String, ChatMessage> mMsgMap = new ConcurrentHashMap<String, ChatMessage>();

	/**
	 * 添加消息到缓存列表中；当前添加消息的位置为列表尾部
	 * 
	 * @param msg
	 *            当前需要添加到缓存列表中的消息
	 * @return true 添加成功；false 添加失败
	 */
	public boolean addMsg(ChatMessage msg)
	{
		synchronized (LOCK)
		{
			boolean bret = false;
			if (msg != null)
			{
				String key = msg.getMsgId();
				// Duplicates are found by id: a second message whose id is already cached is only
				// logged, and the call returns false.
				if (!mMsgMap.containsKey(key))
				{
					mMsgMap.put(key, msg);
					if (!mMsgList.contains(msg))
					{
						mMsgList.add(msg);
						bret = true;
					}
				}
				else
				{
					Log.d(ChatMessagesList.class.getName(), "消息已经存在：key=" + key + ",msg=" + msg.toString());
				}
			}
			return bret;
		}
	}

	/**
	 * Returns false when newMsg is null or oldMsgId is not cached. Otherwise it copies newMsg's
	 * fields onto the cached object and re-sorts, because the new send time may move the message.
	 */
	public boolean updateMsg(String oldMsgId, ChatMessage newMsg)
	{
		synchronized (LOCK)
		{
			boolean bret = false;
			if (newMsg != null)
			{
				if (mMsgMap.containsKey(oldMsgId))
				{
					// The cached object is changed in place, so the list keeps the same element.
					// The map entry moves to the new id.
					ChatMessage oldMsg = mMsgMap.remove(oldMsgId);
					oldMsg.setAttachment(newMsg.getAttachment());
					oldMsg.setContent(newMsg.getContent());
					oldMsg.setConvId(newMsg.getConvId());
					oldMsg.setFrom(newMsg.getFrom());
					oldMsg.setMessageType(newMsg.getMessageType());
					oldMsg.setMsgId(newMsg.getMsgId());
					oldMsg.setSendStatus(newMsg.getSendStatus());
					oldMsg.setSendTime(newMsg.getSendTime());
					oldMsg.setTo(newMsg.getTo());
					mMsgMap.put(oldMsg.getMsgId(), oldMsg);
					bret = true;
					// sortMsgList takes LOCK again; this works because Java monitors are
					// reentrant.
					sortMsgList();
				}
			}
			return bret;
		}
	}

	/**
	 * 添加消息到缓存列表中；当前添加消息的位置为列表指定位置
	 * 
	 * @param msg
	 *            当前需要添加到缓存列表中的消息
	 * @return true 添加成功；false 添加失败
	 */
	public boolean addMsg(int location, ChatMessage msg)
	{
		synchronized (LOCK)
		{
			boolean bret = false;
			if (msg != null)
			{
				String key = msg.getMsgId();
				if (!mMsgMap.containsKey(key))
				{
					mMsgMap.put(key, msg);
					if (!mMsgList.contains(msg))
					{
						// location must lie between 0 and size(); any other value makes Vector.add
						// throw ArrayIndexOutOfBoundsException.
						mMsgList.add(location, msg);
						bret = true;
					}
				}
				else
				{
					Log.d(ChatMessagesList.class.getName(), "消息已经存在：key=" + key + ",msg=" + msg.toString());
				}
			}
			return bret;
		}
	}

	/**
	 * 删除指定的消息
	 * 
	 * @param msg
	 *            当前需要删除的消息
	 * @return true 删除成功；false 删除失败
	 */
	public boolean removeMsg(ChatMessage msg)
	{
		synchronized (LOCK)
		{
			if (msg != null)
			{
				String key = msg.getMsgId();
				if (mMsgMap.containsKey(key))
				{
					// The caller's object and the cached one may be different instances with the
					// same id, so both are removed from the list. The result is true whenever the
					// id was cached.
					ChatMessage cachedMsg = mMsgMap.remove(key);
					if (mMsgList.contains(msg))
					{
						mMsgList.remove(msg);
					}
					if (mMsgList.contains(cachedMsg))
					{
						mMsgList.remove(cachedMsg);
					}
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 批量添加消息到缓存列表中；当前添加消息的位置为列表尾部
	 * 
	 * @param msgList
	 *            当前需要添加到缓存列表中的消息集合
	 */
	public void addMsgList(List<ChatMessage> msgList)
	{
		// Null or empty input does nothing. Each element is added by its own addMsg call, so
		// duplicates in the batch are skipped one at a time and the batch is not atomic.
		if (msgList != null && msgList.size() > 0)
		{
			for (ChatMessage msg : msgList)
			{
				addMsg(msg);
			}
		}
	}

	/**
	 * 
	 * @return 当前所有消息列表
	 */
	public List<ChatMessage> getMsgList()
	{
		synchronized (LOCK)
		{
			// This is the live Vector, not a copy. The lock covers only taking the reference, so a
			// caller that iterates it later is not guarded by LOCK.
			return mMsgList;
		}
	}

	/**
	 * 
	 * @return 当前所有消息映射
	 */
	public Map<String, ChatMessage> getMsgMap()
	{
		synchronized (LOCK)
		{
			return mMsgMap;
		}
	}

	/**
	 * 
	 * @return 当前所有消息列表的总消息数
	 */
	public int size()
	{
		// Reads without LOCK; Vector.size is synchronized on its own.
		return mMsgList.size();
	}

	/**
	 * 消息销毁：1 清空消息列表；2 清空消息映射列表
	 */
	public void destroy()
	{
		synchronized (LOCK)
		{
			mMsgList.clear();
			mMsgMap.clear();
		}
	}

	/**
	 * 消息排序
	 */
	public void sortMsgList()
	{
		synchronized (LOCK)
		{
			Collections.sort(mMsgList, mComparator);
		}
	}
}
