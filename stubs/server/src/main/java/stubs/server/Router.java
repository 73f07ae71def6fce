/*
 * Stand-in for the app's backend API: the router the app POSTs its calls to (form field `method` picks the call).
 * Answers from the catalogue (catalogue.json) and from state it keeps in memory: members and their tokens,
 * favourites, praise, votes and comments. Replies are {"code":"0000","errormsg":"","data":...}; "6100" when a
 * member call carries a member token this server did not issue.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Router {
	static final String OK = "0000", BAD_TOKEN = "6100", BAD_PARAM = "4000", NOT_FOUND = "4004", NO_METHOD = "4040";
	private static final int MSG_WINDOW = 60000; // one comment list covers at most this many ms of video

	private final JsonObject cat;
	private final String pluginMd5;
	private final Map<String, JsonObject> guests = new LinkedHashMap<>();  // relatedId -> guest
	private final Map<String, JsonObject> videos = new LinkedHashMap<>();  // videoid -> video
	private final Map<String, JsonObject> pieces = new HashMap<>();        // rid -> timeline piece
	private final Map<String, JsonObject> goods = new LinkedHashMap<>();   // goods _id -> goods item
	private final Map<String, Integer> vod = new HashMap<>();              // videono -> seconds

	private final Map<String, JsonObject> members = new HashMap<>();       // token -> member
	private final Set<String> usedCodes = new LinkedHashSet<>();
	private final Map<String, Set<String>> favourites = new HashMap<>();   // user -> goods ids
	private final Map<String, Set<String>> praise = new HashMap<>();       // relatedId -> users
	private final Map<String, Map<String, Integer>> votes = new HashMap<>(); // rid -> optionId -> count
	private final Map<String, String> choices = new HashMap<>();           // rid|user -> optionId
	private final Map<String, List<JsonObject>> comments = new HashMap<>(); // videoid -> comments by time
	private final Map<String, String> rooms = new HashMap<>();             // videoid -> chat room id

	static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	Router(JsonObject catalogue, String pluginMd5) {
		this.cat = catalogue;
		this.pluginMd5 = pluginMd5;
		for (JsonElement g : catalogue.getAsJsonArray("guests"))
			guests.put(str(g, "relatedId"), g.getAsJsonObject());
		for (JsonElement show : catalogue.getAsJsonArray("shows"))
			for (JsonElement v : show.getAsJsonObject().getAsJsonArray("videos")) {
				JsonObject video = v.getAsJsonObject();
				video.addProperty("showid", str(show, "showid"));
				videos.put(str(video, "videoid"), video);
				vod.put(str(video, "videono"), video.get("duration").getAsInt());
				for (JsonElement p : list(video, "timeline")) {
					pieces.put(str(p, "rid"), p.getAsJsonObject());
					for (JsonElement cam : list(p.getAsJsonObject().getAsJsonObject("detail"), "multiCinemaList"))
						vod.put(str(cam, "videono"), cam.getAsJsonObject().get("duration").getAsInt());
				}
				for (JsonElement m : list(video, "goods"))
					for (JsonElement item : list(m.getAsJsonObject(), "goodsidList"))
						goods.put(str(item, "_id"), item.getAsJsonObject());
				List<JsonObject> said = new ArrayList<>();
				for (JsonElement c : list(video, "comments"))
					said.add(comment(c.getAsJsonArray().get(1).getAsString(), c.getAsJsonArray().get(0).getAsInt(), "观众"));
				comments.put(str(video, "videoid"), said);
			}
	}

	/** Length in seconds of a video number the video service knows, or null. */
	synchronized Integer vodSeconds(String videono) {
		return vod.get(videono);
	}

	synchronized JsonObject answer(Map<String, String> p) {
		JsonObject r = new JsonObject();
		r.addProperty("code", OK);
		r.addProperty("errormsg", "");
		try {
			call(p.containsKey("method") ? p.get("method") : "", p, r);
		} catch (Fail f) {
			r = new JsonObject();
			r.addProperty("code", f.code);
			r.addProperty("errormsg", f.getMessage());
		}
		return r;
	}

	private void call(String method, Map<String, String> p, JsonObject r) {
		switch (method) {
		case "com.dravidor.app.module.android.list":
			JsonArray modules = cat.getAsJsonArray("modules").deepCopy();
			for (JsonElement m : modules)
				m.getAsJsonObject().addProperty("md5", pluginMd5);
			r.add("data", modules);
			break;
		case "com.dravidor.app.screen.loading":
			r.add("data", cat.get("theme").deepCopy());
			break;
		case "com.dravidor.app.template.data":
			r.add("data", template(need(p, "templateCode"), p.get("relatedId"), user(p, false)));
			break;
		case "com.dravidor.app.model.data":
			r.add("data", modelData(p, user(p, false)));
			break;
		case "com.dravidor.video.show.list":
			JsonArray shows = new JsonArray();
			for (JsonElement s : cat.getAsJsonArray("shows")) {
				JsonObject show = s.getAsJsonObject().deepCopy();
				show.remove("videos");
				shows.add(show);
			}
			r.add("data", page(shows, num(p, "from", 0), num(p, "maxnum", 10)));
			break;
		case "com.dravidor.video.videoList":
			r.add("data", videoList(need(p, "showid")));
			break;
		case "com.dravidor.video.timeline.interaction.list":
			r.add("data", timeline(video(p), false));
			break;
		case "com.dravidor.video.timeline.mc.list":
			r.add("data", timeline(video(p), true));
			break;
		case "com.dravidor.video.interact.dataCount":
			r.add("data", result(piece(p), ""));
			break;
		case "com.dravidor.video.interact.reportData":
			r.add("data", report(piece(p), p.get("optionId"), p.get("cancelOpId"), user(p, true)));
			break;
		case "com.dravidor.goods.timeline.goodsListByVideoid":
			r.add("data", goodsList(video(p)));
			break;
		case "com.dravidor.goods.favorites":
			favour(user(p, true), need(p, "goodsid"), need(p, "state"));
			break;
		case "com.dravidor.goods.favoritesGoodsList":
			r.add("data", favourites(user(p, true), p.get("videoid")));
			break;
		case "com.dravidor.video.easemob.getChatroomid":
			String videoid = str(video(p), "videoid");
			if (!rooms.containsKey(videoid))
				rooms.put(videoid, String.valueOf(20000 + rooms.size() + 1));
			JsonObject room = new JsonObject();
			room.addProperty("chatroomid", rooms.get(videoid));
			r.add("data", room);
			break;
		case "com.dravidor.actor.praise":
			r.add("data", togglePraise(need(p, "relatedId"), user(p, true)));
			break;
		case "com.dravidor.sns.msg.list":
			messages(video(p), num(p, "startTime", 0), num(p, "endTime", -1), num(p, "maxnum", 200), r);
			break;
		case "com.dravidor.sns.msg.save":
			r.add("data", save(video(p), need(p, "content"), num(p, "videoTime", -1), member(p)));
			break;
		case "com.dravidor.ucenter.weixin.login":
			r.add("data", login(need(p, "code")));
			break;
		case "com.dravidor.app.upgrade":
			r.add("data", upgrade());
			break;
		default:
			throw new Fail(NO_METHOD, "unknown method: " + method);
		}
	}

	// ---- templates and guests

	private JsonArray template(String code, String relatedId, String user) {
		JsonArray data = new JsonArray();
		if ("index".equals(code)) {
			for (JsonElement c : cat.getAsJsonArray("index")) {
				JsonObject category = c.getAsJsonObject().deepCopy();
				if (category.has("guests")) {
					JsonArray rows = new JsonArray();
					for (JsonElement id : category.remove("guests").getAsJsonArray())
						rows.add(guest(id.getAsString(), user));
					category.add("dataDetail", rows);
				}
				for (JsonElement d : list(category, "dataDetail")) {
					JsonObject content = d.getAsJsonObject().getAsJsonObject("content");
					if (content != null)
						fillVideo(content, videoById(str(content, "videoid")));
				}
				data.add(category);
			}
		} else if ("actor".equals(code)) {
			JsonObject g = guest(known(relatedId), user);
			JsonObject head = new JsonObject(), headRow = new JsonObject(), pic = new JsonObject();
			head.addProperty("modelCode", "actorHead");
			head.addProperty("modelName", str(g, "actorName"));
			head.addProperty("relatedId", relatedId);
			for (String key : new String[] {"praiseCount", "actorName", "relatedId", "praised"})
				headRow.add(key, g.get(key));
			pic.addProperty("picurl", str(g, "actorPic").replaceFirst("\\?.*", "?w=400&h=400"));
			headRow.add("headPic", pic);
			head.add("dataDetail", one(headRow));
			data.add(head);
			JsonObject module = cat.getAsJsonObject("actor").deepCopy();
			int size = module.remove("size").getAsInt();
			module.addProperty("relatedId", relatedId);
			JsonArray rows = new JsonArray();
			for (String id : listIds("actor", relatedId))
				if (rows.size() < size)
					rows.add(guest(id, user));
			module.add("dataDetail", rows);
			data.add(module);
		} else
			throw new Fail(NOT_FOUND, "no template " + code);
		return data;
	}

	/** One page of a module's rows after lastId; the first page starts with the "modelHead" picture. */
	private JsonArray modelData(Map<String, String> p, String user) {
		String template = need(p, "templateCode"), relatedId = p.get("relatedId"), lastId = p.get("lastId");
		JsonObject module = "actor".equals(template) ? cat.getAsJsonObject("actor") : null;
		for (JsonElement c : "index".equals(template) ? cat.getAsJsonArray("index") : new JsonArray())
			if (c.getAsJsonObject().has("guests"))
				module = c.getAsJsonObject();
		if (module == null || !str(module, "modelCode").equals(need(p, "modelCode")))
			throw new Fail(NOT_FOUND, "no module " + p.get("modelCode") + " in template " + template);
		List<String> ids = listIds(template, "actor".equals(template) ? known(relatedId) : null);
		int from = lastId == null ? 0 : ids.indexOf(lastId) + 1;
		if (from == 0 && lastId != null)
			throw new Fail(NOT_FOUND, "no row " + lastId);
		JsonArray data = new JsonArray(), rows = new JsonArray();
		if (lastId == null) {
			JsonObject head = new JsonObject(), pic = new JsonObject();
			head.addProperty("modelCode", "modelHead");
			pic.addProperty("picurl", "/img/list-" + template + (relatedId == null ? "" : "-" + relatedId) + ".png?w=720&h=400");
			head.add("headPic", pic);
			data.add(head);
		}
		String last = lastId;
		for (String id : ids.subList(from, Math.min(ids.size(), from + num(p, "maxnum", 10)))) {
			rows.add(guest(id, user));
			last = id;
		}
		JsonObject content = new JsonObject();
		for (String key : new String[] {"modelCode", "modelName", "modelDesc", "launchclass"})
			content.add(key, module.get(key));
		content.addProperty("relatedId", relatedId);
		content.add("dataDetail", rows);
		content.addProperty("lastid", last);
		data.add(content);
		return data;
	}

	/** Rows of a guest list: every guest on the index, the other guests on a guest's own page. */
	private List<String> listIds(String template, String relatedId) {
		List<String> ids = new ArrayList<>(guests.keySet());
		if ("actor".equals(template))
			ids.remove(relatedId);
		return ids;
	}

	private JsonObject guest(String id, String user) {
		JsonObject g = guests.get(id).deepCopy();
		Set<String> fans = praise.containsKey(id) ? praise.get(id) : new LinkedHashSet<String>();
		g.addProperty("praiseCount", g.get("praiseCount").getAsInt() + fans.size());
		g.addProperty("praised", fans.contains(user) ? "Y" : "N");
		return g;
	}

	private JsonObject togglePraise(String relatedId, String user) {
		known(relatedId);
		if (!praise.containsKey(relatedId))
			praise.put(relatedId, new LinkedHashSet<String>());
		if (!praise.get(relatedId).remove(user))
			praise.get(relatedId).add(user);
		JsonObject g = guest(relatedId, user), r = new JsonObject();
		for (String key : new String[] {"relatedId", "praised", "praiseCount"})
			r.add(key, g.get(key));
		return r;
	}

	private String known(String relatedId) {
		if (relatedId == null || !guests.containsKey(relatedId))
			throw new Fail(NOT_FOUND, "no guest " + relatedId);
		return relatedId;
	}

	// ---- shows, videos, timelines

	private JsonArray videoList(String showid) {
		JsonArray list = new JsonArray();
		for (JsonObject v : videos.values())
			if (showid.equals(str(v, "showid")))
				list.add(fillVideo(new JsonObject(), v));
		if (list.size() == 0)
			throw new Fail(NOT_FOUND, "no show " + showid);
		return list;
	}

	private static JsonObject fillVideo(JsonObject into, JsonObject v) {
		for (String key : new String[] {"showid", "videoid", "videono", "videoTitle", "videoDesc", "playTimestamp", "duration"})
			into.add(key, v.get(key));
		return into;
	}

	private JsonObject timeline(JsonObject v, boolean cameras) {
		JsonObject t = new JsonObject();
		for (String key : new String[] {"videoid", "videono", "title", "themeColor", "bgpic"})
			if (v.has(key))
				t.add(key, v.get(key).deepCopy());
		t.addProperty("starttime", "0");
		t.addProperty("endtime", v.get("duration").getAsString());
		JsonArray list = new JsonArray();
		for (JsonElement e : list(v, "timeline")) {
			JsonObject piece = e.getAsJsonObject().deepCopy();
			if (cameras != "MULTICAMERA".equals(str(piece, "type")))
				continue;
			for (JsonElement o : list(piece.getAsJsonObject("detail"), "optionList"))
				o.getAsJsonObject().addProperty("count", counts(str(piece, "rid")).get(str(o, "optionId")));
			list.add(piece);
		}
		t.add("timeline", list);
		return t;
	}

	// ---- votes

	private Map<String, Integer> counts(String rid) {
		if (!votes.containsKey(rid)) {
			Map<String, Integer> c = new LinkedHashMap<>();
			for (JsonElement o : list(pieces.get(rid).getAsJsonObject("detail"), "optionList"))
				c.put(str(o, "optionId"), o.getAsJsonObject().has("count") ? o.getAsJsonObject().get("count").getAsInt() : 0);
			votes.put(rid, c);
		}
		return votes.get(rid);
	}

	private JsonObject report(String rid, String pick, String cancel, String user) {
		Map<String, Integer> c = counts(rid);
		if (pick != null && !c.containsKey(pick) || cancel != null && !c.containsKey(cancel))
			throw new Fail(NOT_FOUND, "no such option in " + rid);
		String key = rid + "|" + user, had = choices.get(key);
		if (had != null && (had.equals(cancel) || pick != null)) { // a new pick replaces the old one
			c.put(had, Math.max(0, c.get(had) - 1));
			choices.remove(key);
		}
		if (pick != null) {
			c.put(pick, c.get(pick) + 1);
			choices.put(key, pick);
		}
		return result(rid, pick != null ? "投票成功" : "已取消");
	}

	private JsonObject result(String rid, String message) {
		JsonArray options = new JsonArray();
		for (Map.Entry<String, Integer> e : counts(rid).entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("optionId", e.getKey());
			o.addProperty("count", e.getValue());
			options.add(o);
		}
		JsonObject r = new JsonObject();
		r.add("optionCountRespVoList", options);
		r.add("goodsList", new JsonArray());
		r.addProperty("message", message);
		return r;
	}

	// ---- goods and favourites

	/** Goods pieces with the hotspot path filled in for every second between the catalogue's way points. */
	private JsonArray goodsList(JsonObject v) {
		JsonArray list = new JsonArray();
		for (JsonElement e : list(v, "goods")) {
			JsonObject m = e.getAsJsonObject().deepCopy();
			JsonArray points = m.getAsJsonArray("circleTrajectoryList"), path = new JsonArray();
			for (int i = 0; i + 1 < points.size(); i++) {
				JsonObject a = points.get(i).getAsJsonObject(), b = points.get(i + 1).getAsJsonObject();
				int s0 = a.get("s").getAsInt(), s1 = b.get("s").getAsInt();
				for (int s = s0; s < s1 || (s == s1 && i + 2 == points.size()); s++) {
					float k = (s - s0) / (float) (s1 - s0);
					JsonObject at = new JsonObject();
					at.addProperty("X", a.get("X").getAsFloat() + (b.get("X").getAsFloat() - a.get("X").getAsFloat()) * k);
					at.addProperty("Y", a.get("Y").getAsFloat() + (b.get("Y").getAsFloat() - a.get("Y").getAsFloat()) * k);
					at.addProperty("s", s);
					path.add(at);
				}
			}
			m.add("circleTrajectoryList", path);
			list.add(m);
		}
		return list;
	}

	private void favour(String user, String goodsid, String state) {
		if (!goods.containsKey(goodsid))
			throw new Fail(NOT_FOUND, "no goods " + goodsid);
		if (!favourites.containsKey(user))
			favourites.put(user, new LinkedHashSet<String>());
		if ("1".equals(state))
			favourites.get(user).add(goodsid);
		else if ("0".equals(state))
			favourites.get(user).remove(goodsid);
		else
			throw new Fail(BAD_PARAM, "state must be 1 or 0");
	}

	private JsonArray favourites(String user, String videoid) {
		Set<String> inVideo = new LinkedHashSet<>();
		JsonObject v = videoid == null ? null : videoById(videoid);
		for (JsonElement m : v == null ? new JsonArray() : list(v, "goods"))
			for (JsonElement item : list(m.getAsJsonObject(), "goodsidList"))
				inVideo.add(str(item, "_id"));
		JsonArray list = new JsonArray();
		for (String id : favourites.containsKey(user) ? favourites.get(user) : new LinkedHashSet<String>())
			if (v == null || inVideo.contains(id))
				list.add(goods.get(id).deepCopy());
		return list;
	}

	// ---- comments

	/** Comments of [start, end) in video ms; the range ends at most MSG_WINDOW after start, earlier when maxnum is reached. */
	private void messages(JsonObject v, int start, int end, int max, JsonObject r) {
		start = Math.max(0, start);
		int length = v.get("duration").getAsInt() * 1000, until = start + MSG_WINDOW;
		if (end > start)
			until = Math.min(until, end);
		if (start < length)
			until = Math.min(until, length);
		JsonArray list = new JsonArray();
		for (JsonObject c : comments.get(str(v, "videoid"))) {
			int t = c.get("videoTime").getAsInt();
			if (t < start || t >= until)
				continue;
			if (list.size() == max) {
				until = t;
				break;
			}
			list.add(c.deepCopy());
		}
		r.add("data", list);
		r.addProperty("endTime", until);
	}

	private JsonObject save(JsonObject v, String content, int videoTime, JsonObject member) {
		if (content.trim().isEmpty() || videoTime < 0)
			throw new Fail(BAD_PARAM, "content and videoTime are needed");
		JsonObject c = comment(content, videoTime, member == null ? "游客" : str(member, "nickname"));
		List<JsonObject> list = comments.get(str(v, "videoid"));
		int i = list.size();
		while (i > 0 && list.get(i - 1).get("videoTime").getAsInt() > videoTime)
			i--;
		list.add(i, c);
		return c.deepCopy();
	}

	private static JsonObject comment(String content, int videoTime, String nickname) {
		JsonObject c = new JsonObject();
		c.addProperty("content", content);
		c.addProperty("videoTime", videoTime);
		c.addProperty("nickname", nickname);
		return c;
	}

	// ---- members

	private JsonObject login(String code) {
		if (!usedCodes.add(code))
			throw new Fail(BAD_PARAM, "授权码已使用");
		String id = String.valueOf(10001 + members.size()), token = UUID.randomUUID().toString();
		JsonObject m = new JsonObject(), extra = new JsonObject();
		m.addProperty("memberId", id);
		m.addProperty("nickname", "微信用户" + id);
		m.addProperty("headPic", "/img/avatar-" + id + ".png?w=90&h=90");
		m.addProperty("opensources", "weixin");
		m.addProperty("memberToken", token);
		extra.addProperty("usedim", "N");
		m.add("extraMap", extra);
		members.put(token, m);
		return m.deepCopy();
	}

	/** The member of the request's token; null without a token; "6100" for a token this server did not issue. */
	private JsonObject member(Map<String, String> p) {
		String token = p.get("memberToken");
		if (token == null || token.isEmpty())
			return null;
		if (!members.containsKey(token))
			throw new Fail(BAD_TOKEN, "登录已失效，请重新登录");
		return members.get(token);
	}

	/** Who acts: the member, or the device when logged out. Reads (strict false) treat an unknown token as logged out. */
	private String user(Map<String, String> p, boolean strict) {
		JsonObject m;
		try {
			m = member(p);
		} catch (Fail f) {
			if (strict)
				throw f;
			m = null;
		}
		return m != null ? str(m, "memberId") : "device:" + p.get("deviceid");
	}

	/** The latest version; the app compares it with its own. */
	private JsonObject upgrade() {
		return cat.getAsJsonObject("upgrade").deepCopy();
	}

	// ---- small helpers

	private JsonObject video(Map<String, String> p) {
		JsonObject v = videoById(need(p, "videoid"));
		if (p.get("showid") != null && !p.get("showid").equals(str(v, "showid")))
			throw new Fail(NOT_FOUND, "video " + p.get("videoid") + " is not in show " + p.get("showid"));
		return v;
	}

	private JsonObject videoById(String videoid) {
		if (!videos.containsKey(videoid))
			throw new Fail(NOT_FOUND, "no video " + videoid);
		return videos.get(videoid);
	}

	private String piece(Map<String, String> p) {
		String rid = need(p, "rid");
		if (!pieces.containsKey(rid))
			throw new Fail(NOT_FOUND, "no timeline piece " + rid);
		return rid;
	}

	private static JsonArray page(JsonArray all, int from, int max) {
		JsonArray page = new JsonArray();
		for (int i = Math.max(0, from); i < all.size() && page.size() < max; i++)
			page.add(all.get(i));
		return page;
	}

	private static JsonArray one(JsonElement e) {
		JsonArray a = new JsonArray();
		a.add(e);
		return a;
	}

	private static JsonArray list(JsonObject o, String key) {
		return o != null && o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
	}

	private static String str(JsonElement o, String key) {
		JsonElement e = o.getAsJsonObject().get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.isEmpty())
			throw new Fail(BAD_PARAM, "missing " + key);
		return v;
	}

	private static int num(Map<String, String> p, String key, int fallback) {
		String v = p.get(key);
		try {
			return v == null || v.isEmpty() ? fallback : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new Fail(BAD_PARAM, key + " is not a number: " + v);
		}
	}
}
