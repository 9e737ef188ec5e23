/*
 * User-facing prompt and toast texts, grouped by a screen prefix (LOGIN, MAIN, MINE, HELP, PAY).
 * Only constants, no logic; a limit stated in a text has to agree with the check that shows it.
 */
package com.drarilia.common;

/**
 * 提示信息
 */
public class Messages {
	public static final String EXIT_ON_BACK = "再按一次退出程序";

	public static final String LOGIN_PHONE_OR_PASSWORD_ERROR = "手机号或密码错误";
	public static final String LOGIN_PHONE_NEED_FORMAT = "请输入正确的手机号";
	public static final String LOGIN_POSSWORD_NULL = "请输入密码";
	/**
	 * The text states a password length of 6 to 16, so a check that shows it should use those same
	 * bounds.
	 */
	public static final String LOGIN_PASSWORD_IN_6_16 = "密码长度为6-16位";
	/**
	 * The text asks for 11 digits, the length that CommonAndroid.isMobile's pattern accepts.
	 */
	public static final String LOGIN_WRITE_11_NUM = "请输入11位手机号";
	public static final String LOGIN_READ_TOS = "请先阅读并同意服务条款";
	public static final String LOGIN_PASSWORD_HINT = "请设置密码";
	public static final String LOGIN_SECURITY_NUM = "请输入验证码";
	public static final String LOGIN_SECURITY_NUM_ERROR = "验证码只能是数字";
	public static final String LOGIN_MSG_SENDED = "验证码已发送";
	public static final String LOGIN_SUCCESS = "注册成功";
	public static final String LOGIN_POSSWORD_NOMATCH = "两次输入的密码不一致";
	public static final String LOGIN_TO_LOGIN = "密码已重置，请登录";

	public static final String MAIN_CHOOSE_CITY = "请选择区域";
	/**
	 * The same text as HELP_CONTENT.
	 */
	public static final String MAIN_HELP_NULL = "请输入求助内容";
	public static final String MAIN_HELP_500 = "求助内容太长了";

	public static final String MINE_AUTHORIZA_CANEL = "授权已取消";
	public static final String MINE_SHARED_SUCCESS = "分享成功";
	public static final String MINE_SHARED_BE_STOP = "分享被拒绝";
	public static final String MINE_SHARED_CANEL = "分享已取消";
	public static final String MINE_STOP_UNKNOW = "未知错误";
	/**
	 * The text states an 80-character limit for a wish, not an emptiness check.
	 */
	public static final String MINE_DREAM_EMPTY = "愿望不能超过80个字";
	/**
	 * The text states a 140-character limit for feedback.
	 */
	public static final String MINE_HOVER_LONGGER_140 = "反馈内容不能超过140个字";
	public static final String MINE_HOVER_NULL = "请输入反馈内容";
	public static final String MINE_MESSAGE_SUCCESS = "评论成功";
	public static final String MINE_NICKNAME_EMPTY = "昵称不能为空";
	public static final String MINE_NICKNAME_LONG = "昵称太长了";
	public static final String MINE_THX_HOVER = "感谢你的反馈";
	public static final String MINE_UPLOAD_SUCCESS = "上传成功";
	public static final String MINE_WRITE_MESSAGE = "请输入评论内容";

	public static final String HELP_ALTER_SUCCESS = "修改成功";
	public static final String HELP_CONTENT = "请输入求助内容";
	/**
	 * The text states the same 140-character limit as MINE_HOVER_LONGGER_140.
	 */
	public static final String HELP_CONTENT_LONGGER_140 = "内容不能超过140个字";
	public static final String HELP_LIVE_MESSAGE = "请输入留言内容";
	public static final String HELP_NOMONEY = "余额不足";
	public static final String HELP_PRIZE_NUM = "请输入悬赏金额";
	public static final String HELP_SEND_SUCCESS = "赏金已发放";
	public static final String HELP_SUCCESS = "抢单成功";

	/**
	 * The text requires a recharge amount greater than zero.
	 */
	public static final String PAY_0 = "充值金额必须大于0";
}
