package com.yj.chat.bean;

/**
 * 聊天对象的昵称和头像
 */
public class UserInfo
{
	private String uId;
	private String uName;
	private String avatarUrl;// 头像的七牛key

	public UserInfo()
	{
	}

	public UserInfo(String uId, String uName, String avatarUrl)
	{
		this.uId = uId;
		this.uName = uName;
		this.avatarUrl = avatarUrl;
	}

	public String getuId()
	{
		return uId;
	}

	public String getuName()
	{
		return uName;
	}

	public void setuName(String uName)
	{
		this.uName = uName;
	}

	public String getAvatarUrl()
	{
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl)
	{
		this.avatarUrl = avatarUrl;
	}
}
