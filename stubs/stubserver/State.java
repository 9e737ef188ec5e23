// Stand-in for the app's backend API: the in-memory state behind every answer (users, cards, helps,
// comments, follows, notices, feed, images) and the views shared by several areas.
package stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.ApiServer.obj;

class State {

	static class User {
		String id, accessId, mobile, pwd, name, avatar = "", sex = "", birthday = "", kinds = "", dream = "";
		String city = "", lon = "", lat = "", locUpdated = "";
		String guide = "2", apns = "1";
		long cash; // in fen
	}

	static class Card {
		String id, uId, image, city;
		long time;
		Double lon, lat;
		boolean deleted;
	}

	/** A card leaving a user's deck: status "1" passed on (swiped up), "2" swiped down. */
	static class Pass {
		String pId, uId, status, city;
		Double lon, lat;
		long time;
	}

	static class Comment {
		String id, targetId, uId, msg, reU, reId;
		long time;
	}

	static class Help {
		String id, uId, code, desc, status = "1";
		long money, sys; // in fen
		long time;
	}

	static class Rob {
		String uhId, uId;
		int prize;
		long time;
	}

	static class Notice {
		String id, to, from, type, jump, body, read = "1";
		long time;
	}

	static class Feed {
		String uId, flg, id, image, msg;
		long time;
	}

	static class Wish {
		String id, uId, text;
		long time;
	}

	static class Follow {
		String from, to;
		long time;
	}

	private final Map<String, Integer> seqs = new HashMap<>();

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<String, String> platformIds = new HashMap<>(); // "qq:<id>" → u_id
	final List<Follow> follows = new ArrayList<>();
	final List<Wish> wishes = new ArrayList<>();
	final List<Feed> feed = new ArrayList<>();
	final List<String[]> feedback = new ArrayList<>();
	final List<String[]> withdrawals = new ArrayList<>();

	final Map<String, Card> cards = new LinkedHashMap<>();
	final List<Pass> passes = new ArrayList<>();
	final Map<String, Set<String>> delivered = new HashMap<>(); // u_id ("" = nobody) → p_ids
	final Set<String> likes = new HashSet<>(); // p_id + "|" + u_id
	final List<Comment> cardComments = new ArrayList<>();

	final Map<String, Help> helps = new LinkedHashMap<>();
	final List<Rob> robs = new ArrayList<>();
	final List<Comment> helpComments = new ArrayList<>();
	final Map<String, String> publishIds = new HashMap<>(); // publishid → u_id, until used

	final List<Notice> notices = new ArrayList<>();
	final Map<String, byte[]> images = new HashMap<>();

	// 悬赏补贴设置
	final int subsidy = 10; // percent of the reward the platform adds
	final int maxmoney = 20; // subsidy cap, yuan
	final int maxhelpmoney = 500; // reward cap, yuan

	/** The next id of a kind ("user", "card", ...): 1, 2, ... */
	String nextId(String kind) {
		return String.valueOf(seqs.merge(kind, 1, Integer::sum));
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A user by u_id, or by chat id (u_access_id); null when unknown or id is null. */
	User user(String id) {
		if (id == null)
			return null;
		User u = users.get(id);
		if (u != null)
			return u;
		for (User x : users.values())
			if (id.equals(x.accessId))
				return x;
		return null;
	}

	User byMobile(String mobile) {
		for (User u : users.values())
			if (u.mobile.equals(mobile))
				return u;
		return null;
	}

	User newUser(String mobile) {
		User u = new User();
		u.id = nextId("user");
		u.accessId = "im" + u.id;
		u.mobile = mobile == null ? "" : mobile;
		u.name = mobile != null && mobile.length() >= 4 ? "用户" + mobile.substring(mobile.length() - 4) : "用户" + u.id;
		users.put(u.id, u);
		return u;
	}

	boolean follows(String from, String to) {
		for (Follow f : follows)
			if (f.from.equals(from) && f.to.equals(to))
				return true;
		return false;
	}

	int countFollows(String uId, boolean following) {
		int n = 0;
		for (Follow f : follows)
			if ((following ? f.from : f.to).equals(uId))
				n++;
		return n;
	}

	/** The full UserModel; attentionflg is relative to loginId. */
	JsonObject userJson(User u, String loginId) {
		int helpCount = 0;
		for (Help h : helps.values())
			if (h.uId.equals(u.id))
				helpCount++;
		return obj("u_id", u.id, "u_name", u.name, "u_mobile", u.mobile, "u_avatar_path", u.avatar,
				"u_latitude", u.lat, "u_longitude", u.lon, "u_location_updated", u.locUpdated,
				"u_location_name", u.city, "u_birthday", u.birthday, "u_is_apns_enable", u.apns,
				"u_access_id", u.accessId, "u_sex", u.sex, "u_city", u.city, "u_is_guide", u.guide,
				"dream", u.dream, "help", helpCount + "", "u_kinds", u.kinds,
				"attention", countFollows(u.id, true) + "", "byattention", countFollows(u.id, false) + "",
				"attentionflg", loginId != null && follows(loginId, u.id) ? "1" : "2", "u_age", age(u.birthday));
	}

	static String age(String birthday) {
		try {
			ZoneId zone = ZoneId.systemDefault();
			LocalDate born = Instant.ofEpochSecond(Long.parseLong(birthday)).atZone(zone).toLocalDate();
			return Math.max(0, Period.between(born, LocalDate.now(zone)).getYears()) + "";
		} catch (RuntimeException e) {
			return "0";
		}
	}

	void notice(String to, String from, String type, String jump, String body) {
		Notice n = new Notice();
		n.id = nextId("notice");
		n.to = to;
		n.from = from;
		n.type = type;
		n.jump = jump;
		n.body = body;
		n.time = now();
		notices.add(n);
	}

	void feed(String uId, String flg, String id, String image, String msg) {
		Feed f = new Feed();
		f.uId = uId;
		f.flg = flg;
		f.id = id;
		f.image = image;
		f.msg = msg;
		f.time = now();
		feed.add(f);
	}

	/** Money in fen as the app shows it: "12", "12.5". */
	static String yuan(long fen) {
		return BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString();
	}

	/** A balance in fen as "12.50". */
	static String cash(long fen) {
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

	/** Yuan text ("12", "12.0", "12.5") to fen; -1 when not a number. */
	static long fen(String yuan) {
		try {
			return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).longValueExact();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** Newest first, one page (page from 1). */
	static <T> List<T> page(List<T> oldestFirst, int page, int perpage) {
		List<T> l = new ArrayList<>(oldestFirst);
		Collections.reverse(l);
		if (page < 1)
			page = 1;
		if (perpage < 1)
			perpage = 10;
		int from = Math.min(l.size(), (page - 1) * perpage);
		return l.subList(from, Math.min(l.size(), from + perpage));
	}

	static Double number(String s) {
		try {
			return s == null ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
