// Stand-in for the app's backend API: a user's notices (/api/notice). The server itself makes them when
// something happens to the user's helps and cards or money (State.notice): n_type "1" help, "2" postcard,
// "3" account; n_isread "1" unread, "2" read.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer.Req;
import stubserver.ApiServer.Route;
import stubserver.State.Notice;
import stubserver.State.User;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.obj;
import static stubserver.ApiServer.ok;

class Notices {

	private final State st;

	Notices(State st) {
		this.st = st;
	}

	void routes(Map<String, Route> m) {
		m.put("/api/notice/getNews", this::unread);
		m.put("/api/notice/getNotices", this::list);
		m.put("/api/notice/readNotice", this::read);
		m.put("/api/notice/readAllNotice", this::readAll);
		m.put("/api/notice/clearNotice", this::clear);
	}

	private List<Notice> of(User u) {
		List<Notice> l = new ArrayList<>();
		for (Notice n : st.notices)
			if (n.to.equals(u.id))
				l.add(n);
		return l;
	}

	private JsonObject unread(Req r) {
		User u = st.user(r.s("u_id"));
		if (u == null)
			return fail(1, "请先登录");
		int count = 0;
		for (Notice n : of(u))
			if (n.read.equals("1"))
				count++;
		return ok(obj("count", count));
	}

	/** data.count = all the user's notices; data.noticelist = one page, newest first. */
	private JsonObject list(Req r) {
		User u = st.user(r.s("u_id"));
		if (u == null)
			return fail(1, "请先登录");
		List<Notice> all = of(u);
		JsonArray a = new JsonArray();
		for (Notice n : State.page(all, r.i("page", 1), r.i("perpage", 20))) {
			User from = st.user(n.from);
			a.add(obj("n_id", n.id, "u_id", from.id, "u_avatar_path", from.avatar, "n_body", n.body,
					"n_created", n.time + "", "n_type", n.type, "n_isread", n.read, "n_jump_id", n.jump));
		}
		return ok(obj("count", all.size(), "noticelist", a));
	}

	private JsonObject read(Req r) {
		for (Notice n : st.notices) {
			if (n.id.equals(r.s("n_id"))) {
				n.read = "2";
				return ok(obj("n_id", n.id));
			}
		}
		return fail(1, "通知不存在");
	}

	private JsonObject readAll(Req r) {
		User u = st.user(r.s("u_id"));
		if (u == null)
			return fail(1, "请先登录");
		for (Notice n : of(u))
			n.read = "2";
		return ok(obj("count", 0));
	}

	private JsonObject clear(Req r) {
		User u = st.user(r.s("u_id"));
		if (u == null)
			return fail(1, "请先登录");
		st.notices.removeIf(n -> n.to.equals(u.id));
		return ok(obj("count", 0), "已清空");
	}
}
