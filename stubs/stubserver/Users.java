// Stand-in for the app's backend API: accounts (SMS code, register, login, password reset), profiles and
// settings, tags, follows, wishes, feeds, feedback and the chat-id lookup (/api/user, /api/user_attention,
// /api/user_dream).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubserver.ApiServer.Req;
import stubserver.ApiServer.Route;
import stubserver.State.Feed;
import stubserver.State.Follow;
import stubserver.State.User;
import stubserver.State.Wish;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.obj;
import static stubserver.ApiServer.ok;

class Users {

	/** The tag catalogue: ut_id, ut_name. */
	static final String[][] TAGS = {
			{ "1", "摄影" }, { "2", "美食" }, { "3", "徒步" }, { "4", "自驾" }, { "5", "背包客" }, { "6", "登山" },
			{ "7", "骑行" }, { "8", "潜水" }, { "9", "露营" }, { "10", "古镇" }, { "11", "博物馆" }, { "12", "海岛" },
	};

	private final State st;
	private final Random random = new Random();

	Users(State st) {
		this.st = st;
	}

	void routes(Map<String, Route> m) {
		m.put("/api/user/get_sms_code", this::smsCode);
		m.put("/api/user/register", this::register);
		m.put("/api/user/login", this::login);
		m.put("/api/user/reset_psw", this::resetPassword);
		m.put("/api/user/view_by_uid", this::view);
		m.put("/api/user/get_users_taglibs", this::tags);
		m.put("/api/user/update_user_info", this::update);
		m.put("/api/user/operate_is_guide", r -> flag(r, "u_is_guide"));
		m.put("/api/user/operate_is_apns_enable", r -> flag(r, "u_is_apns_enable"));
		m.put("/api/user/add_feedback", this::feedback);
		m.put("/api/user/list_user_feed", r -> feed(r, false));
		m.put("/api/user/list_user_attention_feed", r -> feed(r, true));
		m.put("/api/user/get_avatar_name_path", this::chatUsers);
		m.put("/api/user_attention/operate_attention", this::follow);
		m.put("/api/user_attention/list_my_attention", r -> follows(r, r.s("u_id"), true));
		m.put("/api/user_attention/list_my_by_attention", r -> follows(r, r.s("u_id"), false));
		m.put("/api/user_attention/list_u_attention", r -> follows(r, r.s("look_u_id"), true));
		m.put("/api/user_attention/list_u_by_attention", r -> follows(r, r.s("look_u_id"), false));
		m.put("/api/user_dream/list_dream_by_uid", this::wishes);
	}

	private static boolean isMobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	private static boolean goodPassword(String s) {
		return s != null && s.length() >= 6 && s.length() <= 16;
	}

	/** No SMS gateway: the code is kept per phone and printed to the log. */
	private JsonObject smsCode(Req r) {
		String mobile = r.s("mobile");
		if (!isMobile(mobile))
			return fail(1, "请输入正确的手机号");
		String code = String.format("%06d", random.nextInt(1000000));
		st.smsCodes.put(mobile, code);
		System.out.println("stubserver: SMS code for " + mobile + ": " + code);
		return ok(obj("mobile", mobile), "验证码已发送");
	}

	private JsonObject register(Req r) {
		String mobile = r.s("u_mobile");
		if (!isMobile(mobile))
			return fail(1, "请输入正确的手机号");
		if (st.byMobile(mobile) != null)
			return fail(1, "该手机号已注册");
		if (r.s("smscode") == null || !r.s("smscode").equals(st.smsCodes.get(mobile)))
			return fail(1, "验证码错误");
		if (!goodPassword(r.s("u_login_pwd")))
			return fail(1, "密码长度应为6-16位");
		st.smsCodes.remove(mobile);
		User u = st.newUser(mobile);
		u.pwd = r.s("u_login_pwd");
		return ok(st.userJson(u, null), "注册成功");
	}

	/**
	 * Phone and password; or a platform identity ("qq" / "weibo" / "weixin" = the platform's user id,
	 * "accesskey"), which signs in the account bound to it, made on first use.
	 */
	private JsonObject login(Req r) {
		for (String platform : new String[] { "qq", "weibo", "weixin" }) {
			String id = r.s(platform);
			if (id != null) {
				String uId = st.platformIds.get(platform + ":" + id);
				User u = st.user(uId);
				if (u == null) {
					u = st.newUser(null);
					st.platformIds.put(platform + ":" + id, u.id);
				}
				return ok(st.userJson(u, null), "登录成功");
			}
		}
		User u = st.byMobile(r.s("u_mobile") == null ? "" : r.s("u_mobile"));
		if (u == null || u.pwd == null || !u.pwd.equals(r.s("u_login_pwd")))
			return fail(1, "手机号或密码错误");
		return ok(st.userJson(u, null), "登录成功");
	}

	private JsonObject resetPassword(Req r) {
		String mobile = r.s("mobile");
		User u = mobile == null ? null : st.byMobile(mobile);
		if (u == null)
			return fail(1, "该手机号未注册");
		if (r.s("smscode") == null || !r.s("smscode").equals(st.smsCodes.get(mobile)))
			return fail(1, "验证码错误");
		if (!goodPassword(r.s("u_login_pwd")))
			return fail(1, "密码长度应为6-16位");
		st.smsCodes.remove(mobile);
		u.pwd = r.s("u_login_pwd");
		return ok(obj("u_id", u.id), "密码已重置，请登录");
	}

	private JsonObject view(Req r) {
		User u = st.user(r.s("u_id"));
		if (u == null)
			return fail(1, "用户不存在");
		User login = st.user(r.s("loginid"));
		return ok(st.userJson(u, login == null ? null : login.id));
	}

	private JsonObject tags(Req r) {
		JsonArray a = new JsonArray();
		for (String[] t : TAGS)
			a.add(obj("ut_id", t[0], "ut_name", t[1]));
		return ok(a);
	}

	/**
	 * Params not sent keep their value; "null" (the app's text for a value it never loaded) too. A new
	 * non-empty u_dream becomes the user's newest wish.
	 */
	private JsonObject update(Req r) {
		User u = st.user(r.s("u_id"));
		if (u == null)
			return fail(1, "请先登录");
		if (r.s("u_name") != null)
			u.name = r.s("u_name");
		if (r.s("u_sex") != null)
			u.sex = r.s("u_sex");
		String avatar = r.raw("u_avatar_path");
		if (avatar != null && !"null".equals(avatar)) {
			String old = r.s("u_avatar_path_old");
			if (old != null && !old.equals(avatar.trim()))
				st.images.remove(old);
			u.avatar = avatar.trim();
		}
		String kinds = r.raw("u_kinds");
		if (kinds != null && !"null".equals(kinds))
			u.kinds = kinds.replace(" ", "");
		String birthday = r.raw("u_birthday");
		if (birthday != null && !"null".equals(birthday))
			u.birthday = birthday.trim();
		String dream = r.raw("u_dream");
		if (dream != null && !"null".equals(dream) && !dream.trim().equals(u.dream)) {
			u.dream = dream.trim();
			if (!u.dream.isEmpty()) {
				Wish w = new Wish();
				w.id = st.nextId("wish");
				w.uId = u.id;
				w.text = u.dream;
				w.time = State.now();
				st.wishes.add(w);
				st.feed(u.id, "3", u.id, "", "许下了新愿望：" + u.dream);
			}
		}
		return ok(st.userJson(u, null), "修改成功");
	}

	private JsonObject flag(Req r, String key) {
		User u = st.user(r.s("u_id"));
		if (u == null)
			return fail(1, "请先登录");
		String v = r.s(key);
		if (!"1".equals(v) && !"2".equals(v))
			return fail(1, "参数错误");
		if (key.equals("u_is_guide"))
			u.guide = v;
		else
			u.apns = v;
		return ok(obj(key, v), "设置成功");
	}

	private JsonObject feedback(Req r) {
		User u = st.user(r.s("u_id"));
		if (u == null)
			return fail(1, "请先登录");
		if (r.s("uf_description") == null)
			return fail(1, "请填写反馈内容");
		st.feedback.add(new String[] { u.id, r.s("uf_description"), State.now() + "" });
		return ok(obj("uf_id", st.feedback.size() + ""), "感谢您的反馈");
	}

	/** TrendModel rows: what u_id did, or (attention) what the users u_id follows did; newest first. */
	private JsonObject feed(Req r, boolean attention) {
		User who = st.user(r.s("u_id"));
		if (who == null)
			return fail(1, "用户不存在");
		List<Feed> rows = new ArrayList<>();
		for (Feed f : st.feed) {
			if (attention ? !st.follows(who.id, f.uId) : !f.uId.equals(who.id))
				continue;
			if (f.flg.equals("1") && (st.cards.get(f.id) == null || st.cards.get(f.id).deleted))
				continue;
			rows.add(f);
		}
		JsonArray a = new JsonArray();
		for (Feed f : State.page(rows, r.i("page", 1), r.i("perpage", 10))) {
			User u = st.user(f.uId);
			a.add(obj("flg", f.flg, "p_id", f.id, "u_id", u.id, "u_name", u.name, "u_avatar_path", u.avatar,
					"time", f.time + "", "msg", f.msg, "p_image_path", f.image));
		}
		return ok(a);
	}

	/** Names and avatars by chat id ("a|b|c"); ids of no user are left out. */
	private JsonObject chatUsers(Req r) {
		JsonArray a = new JsonArray();
		if (r.s("u_access_id") != null) {
			for (String id : r.s("u_access_id").split("\\|")) {
				User u = st.user(id);
				if (u != null)
					a.add(obj("u_access_id", id, "u_name", u.name, "u_avatar_path", u.avatar));
			}
		}
		return ok(a);
	}

	private JsonObject follow(Req r) {
		User u = st.user(r.s("u_id"));
		User to = st.user(r.s("ua_u_id"));
		if (u == null)
			return fail(1, "请先登录");
		if (to == null)
			return fail(1, "用户不存在");
		if (u == to)
			return fail(1, "不能关注自己");
		boolean on = st.follows(u.id, to.id);
		if ("1".equals(r.s("attentionflg")) && !on) {
			Follow f = new Follow();
			f.from = u.id;
			f.to = to.id;
			f.time = State.now();
			st.follows.add(f);
			st.feed(u.id, "3", to.id, "", "关注了 " + to.name);
		} else if ("2".equals(r.s("attentionflg")) && on) {
			st.follows.removeIf(f -> f.from.equals(u.id) && f.to.equals(to.id));
		} else if (!"1".equals(r.s("attentionflg")) && !"2".equals(r.s("attentionflg"))) {
			return fail(1, "参数错误");
		}
		boolean now = st.follows(u.id, to.id);
		return ok(obj("attention_flg", now ? "1" : "2"), now ? "关注成功" : "已取消关注");
	}

	/** AttentionModel rows: whom who follows (following) or who follows who; flg relative to u_id. */
	private JsonObject follows(Req r, String whoId, boolean following) {
		User who = st.user(whoId);
		if (who == null)
			return fail(1, "用户不存在");
		String login = r.s("u_id") == null ? "" : r.s("u_id");
		List<Follow> rows = new ArrayList<>();
		for (Follow f : st.follows)
			if ((following ? f.from : f.to).equals(who.id))
				rows.add(f);
		JsonArray a = new JsonArray();
		for (Follow f : State.page(rows, r.i("page", 1), r.i("perpage", 10))) {
			User u = st.user(following ? f.to : f.from);
			a.add(obj("u_id", u.id, "u_name", u.name, "u_avatar_path", u.avatar, "u_dream", u.dream,
					"flg", st.follows(login, u.id) ? "1" : "2"));
		}
		return ok(a);
	}

	private JsonObject wishes(Req r) {
		User who = st.user(r.s("u_id"));
		if (who == null)
			return fail(1, "用户不存在");
		List<Wish> rows = new ArrayList<>();
		for (Wish w : st.wishes)
			if (w.uId.equals(who.id))
				rows.add(w);
		JsonArray a = new JsonArray();
		for (Wish w : State.page(rows, r.i("page", 1), r.i("perpage", 10)))
			a.add(obj("u_id", w.uId, "u_name", st.user(w.uId).name, "ud_id", w.id, "ud_description", w.text,
					"ud_creatd", w.time + ""));
		return ok(a);
	}
}
