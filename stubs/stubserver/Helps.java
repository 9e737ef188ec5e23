// Stand-in for the app's backend API: help requests with cash rewards (areas, publish, list, book, comment,
// split the reward) and the cash balance (subsidy settings, withdrawal) (/api/help, /api/help_comment,
// /api/areas, /api/user/extract_cash).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer.Req;
import stubserver.ApiServer.Route;
import stubserver.Places.City;
import stubserver.State.Comment;
import stubserver.State.Help;
import stubserver.State.Rob;
import stubserver.State.User;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.obj;
import static stubserver.ApiServer.ok;

class Helps {

	/** Help comments on view_help's first page. */
	static final int FIRST_COMMENTS = 10;

	private final State st;

	Helps(State st) {
		this.st = st;
	}

	void routes(Map<String, Route> m) {
		m.put("/api/areas/get_all_areas", this::areas);
		m.put("/api/help/list_help_info", this::list);
		m.put("/api/help/read_help_memcached", this::newest);
		m.put("/api/help/view_help", this::view);
		m.put("/api/help/update_help", this::update);
		m.put("/api/help/publish_help", r -> publish(r, false));
		m.put("/api/help/publish_help11", r -> publish(r, true));
		m.put("/api/help/get_cash_subsidy", this::cash);
		m.put("/api/help/get_cash_subsidy11", this::cash);
		m.put("/api/help/add_rob_help", this::rob);
		m.put("/api/help/view_rob_users", this::robbers);
		m.put("/api/help/send_prize", this::sendPrize);
		m.put("/api/help/list_help_by_uid", r -> byUser(r, false));
		m.put("/api/help/get_rob_by_uid", r -> byUser(r, true));
		m.put("/api/help_comment/add_help_comment", this::comment);
		m.put("/api/help_comment/list_help_comment", this::comments);
		m.put("/api/user/extract_cash", this::extract);
	}

	private Help help(String uhId) {
		return uhId == null ? null : st.helps.get(uhId);
	}

	private List<Rob> robsOf(Help h) {
		List<Rob> l = new ArrayList<>();
		for (Rob b : st.robs)
			if (b.uhId.equals(h.id))
				l.add(b);
		return l;
	}

	private Rob robOf(Help h, String uId) {
		for (Rob b : robsOf(h))
			if (b.uId.equals(uId))
				return b;
		return null;
	}

	/** HelpInfoModel (the help tab). */
	private JsonObject infoJson(Help h) {
		User u = st.user(h.uId);
		return obj("u_id", u.id, "u_name", u.name, "u_avatar_path", u.avatar, "uh_id", h.id,
				"uh_description", h.desc, "uh_money", State.yuan(h.money), "uh_sys_money", State.yuan(h.sys));
	}

	/** HelpModel; robbed = when the user of a get_rob_by_uid row booked it, else null. */
	private JsonObject helpJson(Help h, Rob robbed) {
		User u = st.user(h.uId);
		City city = Places.byCode(h.code);
		return obj("u_id", u.id, "u_name", u.name, "u_avatar_path", u.avatar, "uh_id", h.id,
				"uh_description", h.desc, "uh_money", State.yuan(h.money), "uh_sys_money", State.yuan(h.sys),
				"uh_creatd", h.time + "", "uh_city", city == null ? "" : city.name, "uh_city_code", h.code,
				"uh_status", h.status, "uhr_created", robbed == null ? "" : robbed.time + "");
	}

	private JsonObject commentJson(Comment k) {
		User u = st.user(k.uId);
		User re = st.user(k.reU);
		return obj("uhc_id", k.id, "uh_id", k.targetId, "u_id", u.id, "u_name", u.name, "u_avatar_path", u.avatar,
				"uhc_message", k.msg, "uhc_re_u_id", k.reU, "uhc_re_uhc_id", k.reId, "uhc_created", k.time + "",
				"re_u_name", re == null ? "" : re.name);
	}

	private JsonObject areas(Req r) {
		JsonArray a = new JsonArray();
		for (City c : Places.CITIES)
			a.add(obj("ar_code", c.code, "ar_name", c.name));
		return ok(a);
	}

	/** Helps in the area (uh_city "0" = all), newest first. */
	private List<Help> inArea(Req r) {
		String code = r.s("uh_city");
		List<Help> l = new ArrayList<>();
		for (Help h : st.helps.values())
			if (code == null || "0".equals(code) || h.code.equals(code))
				l.add(h);
		return State.page(l, 1, Integer.MAX_VALUE);
	}

	/** First page by page/prepage; next pages by the cursor uh_id (the rows after it). */
	private JsonObject list(Req r) {
		List<Help> l = inArea(r);
		int size = r.i("prepage", 20);
		if (size < 1)
			size = 20;
		int from;
		if (r.s("uh_id") != null) {
			from = l.size();
			for (int i = 0; i < l.size(); i++)
				if (l.get(i).id.equals(r.s("uh_id")))
					from = i + 1;
		} else {
			from = Math.min(l.size(), (Math.max(1, r.i("page", 1)) - 1) * size);
		}
		JsonArray a = new JsonArray();
		for (Help h : l.subList(from, Math.min(l.size(), from + size)))
			a.add(infoJson(h));
		return ok(obj("list", a));
	}

	/** The newest help in the area; a non-zero code when there is none. */
	private JsonObject newest(Req r) {
		List<Help> l = inArea(r);
		if (l.isEmpty())
			return fail(1, "暂无新的求助");
		return ok(infoJson(l.get(0)));
	}

	private JsonObject view(Req r) {
		Help h = help(r.s("uh_id"));
		if (h == null)
			return fail(1, "该求助不存在");
		JsonArray comments = new JsonArray();
		for (Comment k : State.page(commentsOf(h), 1, FIRST_COMMENTS))
			comments.add(commentJson(k));
		JsonObject data = obj("robflg", robOf(h, r.s("u_id")) != null ? "1" : "2", "info", helpJson(h, null),
				"comment", comments);
		List<Rob> robs = robsOf(h);
		if (!robs.isEmpty()) {
			JsonArray a = new JsonArray();
			for (Rob b : robs) {
				User u = st.user(b.uId);
				a.add(obj("u_id", u.id, "u_name", u.name, "u_avatar_path", u.avatar));
			}
			data.add("roblist", a);
		}
		return ok(data);
	}

	/** The owner edits area and text while nobody has booked; uh_money (when sent) changes the reward. */
	private JsonObject update(Req r) {
		Help h = help(r.s("uh_id"));
		User u = st.user(r.s("u_id"));
		if (h == null)
			return fail(1, "该求助不存在");
		if (u == null || !h.uId.equals(u.id))
			return fail(1, "只能修改自己的求助");
		if (h.status.equals("3"))
			return fail(1, "该求助已完成，不能修改");
		if (!robsOf(h).isEmpty())
			return fail(1, "已有人抢单，不能修改");
		if (r.s("uh_city") != null && Places.byCode(r.s("uh_city")) == null)
			return fail(1, "请选择城市");
		if (r.s("uh_description") == null)
			return fail(1, "请填写求助内容");
		if (r.s("uh_money") != null) {
			long money = State.fen(r.s("uh_money"));
			if (money <= 0 || money > st.maxhelpmoney * 100L)
				return fail(1, "悬赏金额应在1到" + st.maxhelpmoney + "元之间");
			if (money - h.money > u.cash)
				return fail(5, "账户余额不足");
			u.cash -= money - h.money;
			h.money = money;
		}
		if (r.s("uh_city") != null)
			h.code = r.s("uh_city");
		h.desc = r.s("uh_description");
		return ok(helpJson(h, null), "修改成功");
	}

	/**
	 * Takes the reward from the publisher's balance (code 5 when it falls short). publish_help11 needs a
	 * publishid from get_cash_subsidy11 and gets the platform subsidy on top; publish_help gets none.
	 */
	private JsonObject publish(Req r, boolean withSubsidy) {
		User u = st.user(r.s("u_id"));
		if (u == null)
			return fail(1, "请先登录");
		if (Places.byCode(r.s("uh_city")) == null)
			return fail(1, "请选择城市");
		if (r.s("uh_description") == null)
			return fail(1, "请填写求助内容");
		long money = r.s("uh_money") == null ? -1 : State.fen(r.s("uh_money"));
		if (money <= 0 || money > st.maxhelpmoney * 100L)
			return fail(1, "悬赏金额应在1到" + st.maxhelpmoney + "元之间");
		if (withSubsidy && !u.id.equals(st.publishIds.get(r.s("publishid"))))
			return fail(1, "发布已失效，请重新发布");
		if (money > u.cash)
			return fail(5, "账户余额不足");
		if (withSubsidy)
			st.publishIds.remove(r.s("publishid"));
		u.cash -= money;
		Help h = new Help();
		h.id = st.nextId("help");
		h.uId = u.id;
		h.code = r.s("uh_city");
		h.desc = r.s("uh_description");
		h.money = money;
		h.sys = withSubsidy ? Math.min(money / 100 * st.subsidy / 100, st.maxmoney) * 100 : 0;
		h.time = State.now();
		st.helps.put(h.id, h);
		st.feed(u.id, "2", h.id, "", "发布了求助：" + h.desc);
		return ok(helpJson(h, null), "发布成功");
	}

	/** The balance and the subsidy settings, with a new publishid for the next publish_help11. */
	private JsonObject cash(Req r) {
		User u = st.user(r.s("u_id"));
		if (u == null)
			return fail(1, "请先登录");
		String publishId = "pub" + st.nextId("publish");
		st.publishIds.put(publishId, u.id);
		return ok(obj("u_cash", State.cash(u.cash), "subsidy", st.subsidy + "", "maxmoney", st.maxmoney,
				"publishid", publishId, "maxhelpmoney", st.maxhelpmoney));
	}

	/** Books the help for the user and tells the owner. */
	private JsonObject rob(Req r) {
		Help h = help(r.s("uh_id"));
		User u = st.user(r.s("u_id"));
		if (u == null)
			return fail(1, "请先登录");
		if (h == null)
			return fail(1, "该求助不存在");
		if (h.uId.equals(u.id))
			return fail(1, "不能抢自己的求助");
		if (h.status.equals("3"))
			return fail(1, "该求助已完成");
		if (robOf(h, u.id) != null)
			return fail(1, "您已经抢过这个单了");
		Rob b = new Rob();
		b.uhId = h.id;
		b.uId = u.id;
		b.time = State.now();
		st.robs.add(b);
		h.status = "2";
		st.notice(h.uId, u.id, "1", h.id, u.name + "抢了你的求助：" + h.desc);
		st.feed(u.id, "2", h.id, "", "抢了求助：" + h.desc);
		return ok(obj("uh_id", h.id), "抢单成功");
	}

	private JsonObject robbers(Req r) {
		Help h = help(r.s("uh_id"));
		if (h == null)
			return fail(1, "该求助不存在");
		JsonArray a = new JsonArray();
		for (Rob b : robsOf(h)) {
			User u = st.user(b.uId);
			a.add(obj("u_id", u.id, "u_name", u.name, "u_avatar_path", u.avatar, "prize", b.prize));
		}
		return ok(a);
	}

	/**
	 * prizeinfo "u_id,fraction|...": fractions of the reward (uh_money + uh_sys_money) for users who booked
	 * the help, totalling 1; each share goes into that user's balance and the help is finished.
	 */
	private JsonObject sendPrize(Req r) {
		Help h = help(r.s("uh_id"));
		User owner = st.user(r.s("u_id"));
		if (h == null)
			return fail(1, "该求助不存在");
		if (owner == null || !h.uId.equals(owner.id))
			return fail(1, "只能由发布者发放奖金");
		if (h.status.equals("3"))
			return fail(1, "奖金已经发放过了");
		Map<Rob, Double> shares = new LinkedHashMap<>();
		double total = 0;
		for (String rec : (r.s("prizeinfo") == null ? "" : r.s("prizeinfo")).split("\\|")) {
			if (rec.trim().isEmpty())
				continue;
			String[] f = rec.split(",");
			Rob b = robOf(h, f[0].trim());
			Double part = State.number(f.length > 1 ? f[1] : null);
			if (b == null || part == null || part < 0)
				return fail(1, "奖金分配有误");
			shares.put(b, part);
			total += part;
		}
		if (shares.isEmpty() || Math.abs(total - 1) > 0.001)
			return fail(1, "奖金分配比例之和必须为100%");
		long pool = h.money + h.sys, paid = 0;
		Rob biggest = null;
		Map<Rob, Long> pay = new LinkedHashMap<>();
		for (Map.Entry<Rob, Double> e : shares.entrySet()) {
			long fen = Math.round(pool * e.getValue());
			pay.put(e.getKey(), fen);
			paid += fen;
			if (biggest == null || e.getValue() > shares.get(biggest))
				biggest = e.getKey();
		}
		pay.put(biggest, pay.get(biggest) + pool - paid);
		for (Map.Entry<Rob, Long> e : pay.entrySet()) {
			Rob b = e.getKey();
			b.prize = (int) Math.round(shares.get(b) * 100);
			st.user(b.uId).cash += e.getValue();
			if (e.getValue() > 0)
				st.notice(b.uId, owner.id, "3", h.id,
						owner.name + "给你发放了悬赏奖金" + State.yuan(e.getValue()) + "元，已存入你的账户");
		}
		h.status = "3";
		return ok(obj("uh_id", h.id), "奖金发放成功");
	}

	/** data.list: helps the user published, or (robbed) booked; newest first. */
	private JsonObject byUser(Req r, boolean robbed) {
		User u = st.user(r.s("u_id"));
		if (u == null)
			return fail(1, "用户不存在");
		List<JsonObject> rows = new ArrayList<>();
		if (robbed) {
			for (Rob b : st.robs)
				if (b.uId.equals(u.id))
					rows.add(helpJson(help(b.uhId), b));
		} else {
			for (Help h : st.helps.values())
				if (h.uId.equals(u.id))
					rows.add(helpJson(h, null));
		}
		JsonArray a = new JsonArray();
		for (JsonObject o : State.page(rows, r.i("page", 1), r.i("perpage", 10)))
			a.add(o);
		return ok(obj("list", a));
	}

	private List<Comment> commentsOf(Help h) {
		List<Comment> l = new ArrayList<>();
		for (Comment k : st.helpComments)
			if (k.targetId.equals(h.id))
				l.add(k);
		return l;
	}

	/** A comment, or a reply (uhc_re_u_id, uhc_re_uhc_id); a plain one is stored with "0" for both. */
	private JsonObject comment(Req r) {
		User u = st.user(r.s("u_id"));
		Help h = help(r.s("uh_id"));
		if (u == null)
			return fail(1, "请先登录");
		if (h == null)
			return fail(1, "该求助不存在");
		if (r.s("uhc_message") == null)
			return fail(1, "请填写评论内容");
		User re = st.user(r.s("uhc_re_u_id"));
		Comment k = new Comment();
		k.id = st.nextId("help_comment");
		k.targetId = h.id;
		k.uId = u.id;
		k.msg = r.s("uhc_message");
		k.reU = re == null ? "0" : re.id;
		k.reId = re == null || r.s("uhc_re_uhc_id") == null ? "0" : r.s("uhc_re_uhc_id");
		k.time = State.now();
		st.helpComments.add(k);
		if (re != null && re != u)
			st.notice(re.id, u.id, "1", h.id, u.name + "回复了你：" + k.msg);
		if (!h.uId.equals(u.id) && !h.uId.equals(k.reU))
			st.notice(h.uId, u.id, "1", h.id, u.name + "评论了你的求助：" + k.msg);
		st.feed(u.id, "2", h.id, "", "评论了求助：" + k.msg);
		return ok(commentJson(k), "评论成功");
	}

	/** Comments newest first; page 1 is the one view_help carries. */
	private JsonObject comments(Req r) {
		Help h = help(r.s("uh_id"));
		if (h == null)
			return fail(1, "该求助不存在");
		JsonArray a = new JsonArray();
		for (Comment k : State.page(commentsOf(h), r.i("page", 1), r.i("perpage", 10)))
			a.add(commentJson(k));
		return ok(a);
	}

	/** Takes account_money from the balance for a transfer to the given account. */
	private JsonObject extract(Req r) {
		User u = st.user(r.s("u_id"));
		if (u == null)
			return fail(1, "请先登录");
		if (r.s("account_id") == null || r.s("account_name") == null)
			return fail(1, "账号和姓名不能为空");
		long money = r.s("account_money") == null ? -1 : State.fen(r.s("account_money"));
		if (money <= 0)
			return fail(1, "请选择提现金额");
		if (money > u.cash)
			return fail(1, "余额不足，当前余额" + State.cash(u.cash) + "元");
		u.cash -= money;
		st.withdrawals.add(new String[] { u.id, r.s("account_type"), r.s("account_id"), r.s("account_name"),
				money + "", State.now() + "" });
		return ok(obj("u_cash", State.cash(u.cash)),
				"提现申请已提交，" + State.yuan(money) + "元将转入账户" + r.s("account_id"));
	}
}
