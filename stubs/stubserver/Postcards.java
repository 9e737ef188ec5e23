// Stand-in for the app's backend API: postcards (add, deal out, pass on, like, comment, list, delete) and
// reverse geocoding of photo coordinates (/api/postcard, /api/postcard_comment).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer.Req;
import stubserver.ApiServer.Route;
import stubserver.Places.City;
import stubserver.State.Card;
import stubserver.State.Comment;
import stubserver.State.Pass;
import stubserver.State.User;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.obj;
import static stubserver.ApiServer.ok;

class Postcards {

	/** Cards dealt per read_postcard call. */
	static final int DEAL = 5;

	private final State st;

	Postcards(State st) {
		this.st = st;
	}

	void routes(Map<String, Route> m) {
		m.put("/api/postcard/read_postcard", this::read);
		m.put("/api/postcard/veiw_card_by_id", this::view);
		m.put("/api/postcard/operation_postcard", this::operate);
		m.put("/api/postcard/operate_card_praise", this::praise);
		m.put("/api/postcard/add_postcard", this::add);
		m.put("/api/postcard/list_postcard", this::list);
		m.put("/api/postcard/delete_postcard", this::delete);
		m.put("/api/postcard/regeocoder", this::regeocoder);
		m.put("/api/postcard_comment/add_postcard_comment", this::comment);
	}

	private List<Pass> passedOn(Card c) {
		List<Pass> l = new ArrayList<>();
		for (Pass p : st.passes)
			if (p.pId.equals(c.id) && p.status.equals("1"))
				l.add(p);
		return l;
	}

	/** km along the card's way: its own place, then each pass-on place that has coordinates. */
	private long distance(Card c) {
		Double lon = c.lon, lat = c.lat;
		double km = 0;
		for (Pass p : passedOn(c)) {
			if (p.lon == null || p.lat == null)
				continue;
			if (lon != null && lat != null)
				km += Places.km(lon, lat, p.lon, p.lat);
			lon = p.lon;
			lat = p.lat;
		}
		return Math.round(km);
	}

	/** PostcardModel; the flags are relative to viewer. */
	private JsonObject cardJson(Card c, String viewer) {
		User a = st.user(c.uId);
		int comments = 0, likes = 0;
		for (Comment k : st.cardComments)
			if (k.targetId.equals(c.id))
				comments++;
		for (String l : st.likes)
			if (l.startsWith(c.id + "|"))
				likes++;
		return obj("p_id", c.id, "p_image_path", c.image, "p_time", c.time + "", "p_city", c.city,
				"u_avatar_path", a.avatar, "u_id", a.id, "u_name", a.name,
				"attentionflg", viewer != null && st.follows(viewer, a.id) ? "1" : "2",
				"commentcount", comments + "", "favournum", likes + "",
				"favourflg", st.likes.contains(c.id + "|" + viewer) ? "1" : "2",
				"diffdistance", distance(c) + "", "diffcount", passedOn(c).size() + "", "sharenum", "0");
	}

	/** PostcardShowModel: the card, its comments (newest first) and its way (first pass first). */
	private JsonObject showJson(Card c, String viewer) {
		JsonArray comments = new JsonArray();
		for (Comment k : State.page(commentsOf(c), 1, Integer.MAX_VALUE)) {
			User u = st.user(k.uId);
			User re = st.user(k.reU);
			comments.add(obj("p_id", c.id, "pc_id", k.id, "pc_message", k.msg, "pc_re_u_id", k.reU,
					"pc_re_pc_id", k.reId, "u_id", u.id, "u_name", u.name, "u_avatar_path", u.avatar,
					"pc_created", k.time + "", "re_u_name", re == null ? "" : re.name));
		}
		JsonArray way = new JsonArray();
		for (Pass p : passedOn(c)) {
			User u = st.user(p.uId);
			way.add(obj("u_id", u.id, "u_name", u.name, "u_avatar_path", u.avatar, "city", p.city,
					"posttime", p.time + ""));
		}
		return obj("cardinfo", cardJson(c, viewer), "commentlist", comments, "diffinfo", way);
	}

	private List<Comment> commentsOf(Card c) {
		List<Comment> l = new ArrayList<>();
		for (Comment k : st.cardComments)
			if (k.targetId.equals(c.id))
				l.add(k);
		return l;
	}

	private Card card(String pId) {
		Card c = pId == null ? null : st.cards.get(pId);
		return c == null || c.deleted ? null : c;
	}

	/** Deals up to DEAL cards, newest first, each at most once per u_id ("" = nobody logged in), never one's own. */
	private JsonObject read(Req r) {
		String who = r.s("u_id") == null ? "" : r.s("u_id");
		java.util.Set<String> got = st.delivered.computeIfAbsent(who, k -> new HashSet<>());
		JsonArray a = new JsonArray();
		for (Card c : State.page(new ArrayList<>(st.cards.values()), 1, Integer.MAX_VALUE)) {
			if (a.size() == DEAL)
				break;
			if (c.deleted || c.uId.equals(who) || got.contains(c.id))
				continue;
			got.add(c.id);
			a.add(showJson(c, who));
		}
		return ok(a);
	}

	private JsonObject view(Req r) {
		Card c = card(r.s("p_id"));
		if (c == null)
			return fail(1, "该明信片不存在或已删除");
		return ok(showJson(c, r.s("u_id")));
	}

	/** Records where the user sent the card on (op_status 1) or put it away (2); one record per user and card. */
	private JsonObject operate(Req r) {
		User u = st.user(r.s("u_id"));
		Card c = card(r.s("p_id"));
		if (u == null)
			return fail(1, "请先登录");
		if (c == null)
			return fail(1, "该明信片不存在或已删除");
		String status = r.s("op_status");
		if (!"1".equals(status) && !"2".equals(status))
			return fail(1, "参数错误");
		if (!c.uId.equals(u.id)) {
			st.passes.removeIf(p -> p.pId.equals(c.id) && p.uId.equals(u.id));
			Pass p = new Pass();
			p.pId = c.id;
			p.uId = u.id;
			p.status = status;
			p.lon = State.number(r.s("pp_longitude"));
			p.lat = State.number(r.s("pp_latitude"));
			City city = Places.nearest(p.lon, p.lat);
			p.city = city == null ? "" : city.name;
			p.time = State.now();
			st.passes.add(p);
			if (p.lon != null && p.lat != null) {
				u.lon = p.lon + "";
				u.lat = p.lat + "";
				u.city = p.city;
				u.locUpdated = p.time + "";
			}
			if (status.equals("1"))
				st.feed(u.id, "1", c.id, c.image, p.city.isEmpty() ? "传递了一张明信片" : "在" + p.city + "传递了一张明信片");
		}
		return ok(obj("p_id", c.id, "diffcount", passedOn(c).size() + "", "diffdistance", distance(c) + ""));
	}

	private JsonObject praise(Req r) {
		User u = st.user(r.s("u_id"));
		Card c = card(r.s("p_id"));
		if (u == null)
			return fail(1, "请先登录");
		if (c == null)
			return fail(1, "该明信片不存在或已删除");
		if ("1".equals(r.s("praise_flg")))
			st.likes.add(c.id + "|" + u.id);
		else if ("2".equals(r.s("praise_flg")))
			st.likes.remove(c.id + "|" + u.id);
		else
			return fail(1, "参数错误");
		JsonObject card = cardJson(c, u.id);
		return ok(obj("favournum", card.get("favournum"), "favourflg", card.get("favourflg")));
	}

	/** imageinfostr: "<key>,<secs>,<lon>,<lat>|" per photo; one card per photo, its city from the coordinates. */
	private JsonObject add(Req r) {
		User u = st.user(r.s("u_id"));
		if (u == null)
			return fail(1, "请先登录");
		List<Card> made = new ArrayList<>();
		for (String rec : (r.s("imageinfostr") == null ? "" : r.s("imageinfostr")).split("\\|")) {
			String[] f = rec.split(",", -1);
			if (f[0].trim().isEmpty())
				continue;
			Card c = new Card();
			c.id = st.nextId("card");
			c.uId = u.id;
			c.image = f[0].trim();
			Double secs = State.number(f.length > 1 ? f[1] : null);
			c.time = secs == null ? State.now() : secs.longValue();
			c.lon = State.number(f.length > 2 ? f[2] : null);
			c.lat = State.number(f.length > 3 ? f[3] : null);
			City city = Places.nearest(c.lon, c.lat);
			c.city = city == null ? "" : city.name;
			made.add(c);
		}
		if (made.isEmpty())
			return fail(1, "没有可上传的照片");
		JsonArray a = new JsonArray();
		for (Card c : made) {
			st.cards.put(c.id, c);
			st.feed(u.id, "1", c.id, c.image, c.city.isEmpty() ? "发布了一张明信片" : "在" + c.city + "发布了一张明信片");
			a.add(cardJson(c, u.id));
		}
		return ok(a, "上传成功");
	}

	/** The user's own cards, newest first: data.list. */
	private JsonObject list(Req r) {
		User u = st.user(r.s("u_id"));
		if (u == null)
			return fail(1, "用户不存在");
		List<Card> own = new ArrayList<>();
		for (Card c : st.cards.values())
			if (c.uId.equals(u.id) && !c.deleted)
				own.add(c);
		JsonArray a = new JsonArray();
		for (Card c : State.page(own, r.i("page", 1), r.i("perpage", 10)))
			a.add(cardJson(c, u.id));
		return ok(obj("list", a));
	}

	private JsonObject delete(Req r) {
		User u = st.user(r.s("u_id"));
		Card c = card(r.s("p_id"));
		if (u == null)
			return fail(1, "请先登录");
		if (c == null)
			return fail(1, "该明信片不存在或已删除");
		if (!c.uId.equals(u.id))
			return fail(1, "只能删除自己的明信片");
		c.deleted = true;
		st.images.remove(c.image);
		return ok(obj("p_id", c.id), "删除成功");
	}

	/**
	 * lonandlat "lon,lat;lon,lat;...": one SogouPlaceModel per pair, in order. A pair near no known city
	 * gets an entry without city and province (the app files it under "其他").
	 */
	private JsonObject regeocoder(Req r) {
		JsonArray a = new JsonArray();
		String all = r.s("lonandlat");
		if (all != null) {
			for (String pair : all.split(";", -1)) {
				String[] f = pair.split(",", -1);
				City c = f.length < 2 ? null : Places.nearest(State.number(f[0]), State.number(f[1]));
				a.add(c == null ? new JsonObject() : obj("city", c.name, "province", c.province));
			}
		}
		return ok(a);
	}

	private JsonObject comment(Req r) {
		User u = st.user(r.s("u_id"));
		Card c = card(r.s("p_id"));
		if (u == null)
			return fail(1, "请先登录");
		if (c == null)
			return fail(1, "该明信片不存在或已删除");
		if (r.s("pc_message") == null)
			return fail(1, "请填写留言内容");
		User re = st.user(r.s("pc_re_u_id"));
		Comment k = new Comment();
		k.id = st.nextId("card_comment");
		k.targetId = c.id;
		k.uId = u.id;
		k.msg = r.s("pc_message");
		k.reU = re == null ? "" : re.id;
		k.reId = re == null || r.s("pc_re_pc_id") == null ? "" : r.s("pc_re_pc_id");
		k.time = State.now();
		st.cardComments.add(k);
		if (re != null && re != u)
			st.notice(re.id, u.id, "2", c.id, u.name + "回复了你：" + k.msg);
		if (!c.uId.equals(u.id) && !c.uId.equals(k.reU))
			st.notice(c.uId, u.id, "2", c.id, u.name + "评论了你的明信片：" + k.msg);
		st.feed(u.id, "1", c.id, c.image, "评论了明信片：" + k.msg);
		return ok(obj("pc_id", k.id), "留言成功");
	}
}
