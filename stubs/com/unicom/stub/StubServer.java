/*
 * Stand-in for the app's web service (the real one can't be had here): a small working replacement
 * on com.sun.net.httpserver, on 127.0.0.1. It keeps users, pictures, likes, votes, comments, follow
 * and friend links, messages and verify codes in memory and answers only the calls the app makes,
 * in the XML the app's parsers read. SendVerify writes its code to standard output and keeps it in
 * sentCode(): that is its stand-in for the SMS gateway.
 */
package com.unicom.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class StubServer {

	static class User {
		int id;
		String name, password, email = "", desc = "", sex = "", realName = "", mobile = "", addTime;
		byte[] avatar;
		Set<Integer> follows = new LinkedHashSet<>(), friends = new LinkedHashSet<>(), requests = new LinkedHashSet<>();
	}

	static class Pic {
		int id, owner, column, views;
		boolean competition;
		String title, desc, addTime;
		long time;
		byte[] image;
		Set<Integer> likes = new LinkedHashSet<>(), votes = new LinkedHashSet<>();
		List<String[]> comments = new ArrayList<>();
	}

	static class Msg {
		int picId;
		String text;
	}

	private final HttpServer server;
	private final String base;
	private final Map<Integer, User> users = new HashMap<>();
	private final Map<Integer, Pic> pics = new HashMap<>();
	private final Map<Integer, List<Msg>> messages = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, String> outbox = new HashMap<>();
	private final Map<String, Integer> sends = new HashMap<>();
	private final Random random = new Random();
	private int nextUser = 1, nextPic = 1;
	private volatile String slowQuery;

	public StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** The web service's address, as Apis.host wants it. */
	public String host() {
		return base + "unipic/api/iph.asmx/";
	}

	/** The upload server's address, as Apis.uploadHost wants it. */
	public String uploadHost() {
		return base;
	}

	/** Answers calls whose query holds this text half a second late, as a slow network would. */
	public void slow(String queryPart) {
		slowQuery = queryPart;
	}

	public void stop() {
		server.stop(0);
	}

	/** The last verify code sent to this mobile, as the SMS gateway would deliver it. */
	public synchronized String sentCode(String mobile) {
		return outbox.get(mobile);
	}

	/** How many verify messages went to this mobile. */
	public synchronized int sends(String mobile) {
		return sends.getOrDefault(mobile, 0);
	}

	public synchronized int addUser(String name, String password) {
		for (User u : users.values())
			if (u.name.equals(name)) return -1;
		User u = new User();
		u.id = nextUser++;
		u.name = name;
		u.password = password;
		u.addTime = now();
		users.put(u.id, u);
		return u.id;
	}

	public synchronized int addPic(int owner, int column, String title, String desc, boolean competition, byte[] image) {
		if (!users.containsKey(owner) || image == null || image.length == 0) return -1;
		Pic p = new Pic();
		p.id = nextPic++;
		p.owner = owner;
		p.column = column;
		p.title = title;
		p.desc = desc;
		p.competition = competition;
		p.image = image;
		p.time = System.currentTimeMillis();
		p.addTime = now();
		pics.put(p.id, p);
		return p.id;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().toLowerCase();
		byte[] body;
		String type = "text/xml; charset=utf-8";
		String raw = ex.getRequestURI().getRawQuery();
		try {
			if (slowQuery != null && raw != null && raw.contains(slowQuery)) Thread.sleep(500);
			synchronized (this) {
				if (path.startsWith("/unipic/api/iph.asmx/")) {
					Map<String, String> q = query(raw);
					body = call(path.substring("/unipic/api/iph.asmx/".length()), q).getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/unipic/api/upload.aspx") || path.equals("/unipic/api/updateuserpic.aspx")) {
					Map<String, byte[]> parts = multipart(ex);
					body = String.valueOf(path.endsWith("upload.aspx") ? upload(parts) : avatar(parts)).getBytes(StandardCharsets.UTF_8);
					type = "text/plain; charset=utf-8";
				} else if (path.startsWith("/unipic/pic/")) {
					Pic p = pics.get(number(path, "/unipic/pic/"));
					body = p == null ? null : p.image;
					type = "image/png";
				} else if (path.startsWith("/unipic/avatar/")) {
					User u = users.get(number(path, "/unipic/avatar/"));
					body = u == null ? null : u.avatar;
					type = "image/png";
				} else {
					body = null;
				}
			}
		} catch (RuntimeException | InterruptedException e) {
			e.printStackTrace();
			body = null;
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static int number(String path, String prefix) {
		String s = path.substring(prefix.length());
		int dot = s.indexOf('.');
		return Integer.parseInt(dot < 0 ? s : s.substring(0, dot));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			q.put(k.toLowerCase(), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static int num(Map<String, String> q, String key) {
		try {
			return Integer.parseInt(q.getOrDefault(key.toLowerCase(), "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String str(Map<String, String> q, String key) {
		return q.getOrDefault(key.toLowerCase(), "");
	}

	private String call(String method, Map<String, String> q) {
		int me = num(q, "userId");
		switch (method) {
		case "adduser": {
			int id = addUser(str(q, "userName"), str(q, "password"));
			if (id > 0) {
				users.get(id).email = str(q, "email");
				users.get(id).desc = str(q, "userDesc");
			}
			return "<int>" + id + "</int>";
		}
		case "login":
			for (User u : users.values())
				if (u.name.equals(str(q, "userName")) && u.password.equals(str(q, "password")))
					return ok(userInfo(u, -1));
			return "<rsp stat=\"fail\"><err code=\"1\" msg=\"用户名或密码错误\"/></rsp>";
		case "getuser":
			return users.containsKey(me) ? ok(userInfo(users.get(me), -1)) : fail();
		case "getuserbyid": {
			User u = users.get(num(q, "id"));
			return u == null ? fail() : ok(userInfo(u, me));
		}
		case "updateuser": {
			User u = users.get(me);
			if (u == null) return bool(false);
			u.name = str(q, "userName");
			u.email = str(q, "email");
			u.sex = str(q, "sex");
			u.realName = str(q, "realName");
			u.desc = str(q, "userDesc");
			return bool(true);
		}
		case "changepassword": {
			User u = users.get(me);
			if (u == null || !u.password.equals(str(q, "oldPass"))) return bool(false);
			u.password = str(q, "newPass");
			return bool(true);
		}
		case "sendverify": {
			String mobile = str(q, "mobile");
			for (User u : users.values())
				if (u.id != me && u.mobile.equals(mobile)) return bool(false);
			if (!users.containsKey(me) || mobile.isEmpty()) return bool(false);
			String key = me + "/" + mobile;
			if (!codes.containsKey(key)) codes.put(key, String.format("%06d", random.nextInt(1000000)));
			outbox.put(mobile, codes.get(key));
			sends.merge(mobile, 1, Integer::sum);
			System.out.println("SMS to " + mobile + ": " + codes.get(key));
			return bool(true);
		}
		case "binguser": {
			String mobile = str(q, "mobile");
			String code = codes.get(me + "/" + mobile);
			if (code == null || !code.equals(str(q, "verifyCode"))) return bool(false);
			codes.remove(me + "/" + mobile);
			users.get(me).mobile = mobile;
			return bool(true);
		}
		case "gethotitems": {
			int column = num(q, "columnId");
			return picList(p -> p.column == column, byNewest(), q, me);
		}
		case "getrankitems": {
			long period = new long[] { 1, 1, 7, 30 }[Math.max(0, Math.min(3, num(q, "columnId")))] * 86400000L;
			long since = System.currentTimeMillis() - period;
			Comparator<Pic> mostLiked = Comparator.comparingInt(p -> -p.likes.size());
			return picList(p -> p.time >= since, mostLiked.thenComparing(byNewest()), q, me);
		}
		case "getexpertitems": {
			int column = num(q, "columnId");
			Comparator<Pic> mostVoted = Comparator.comparingInt(p -> -p.votes.size());
			return picList(p -> p.competition && (column == 0 || p.column == column), mostVoted.thenComparing(byNewest()), q, me);
		}
		case "getindexitems": {
			User u = users.get(me);
			if (u == null) return ok("");
			return picList(p -> p.owner == me || u.friends.contains(p.owner), byNewest(), q, me);
		}
		case "getitembyuserid": {
			int owner = num(q, "ownerUserId");
			return picList(p -> p.owner == owner, byNewest(), q, me);
		}
		case "getitembyid":
		case "getsimpleitembyid": {
			Pic p = pics.get(num(q, "id"));
			if (p == null) return fail();
			if (method.equals("getitembyid")) p.views++;
			return ok(pic(p, me, null));
		}
		case "userzanpic":
		case "uservotepic": {
			Pic p = pics.get(num(q, "picId"));
			if (p == null || !users.containsKey(me)) return bool(false);
			boolean zan = method.equals("userzanpic");
			if (!(zan ? p.likes : p.votes).add(me)) return bool(false);
			message(p, me, zan ? "赞了你的照片" : "给你的照片投了票");
			return bool(true);
		}
		case "addcomments": {
			Pic p = pics.get(num(q, "picId"));
			if (p == null || !users.containsKey(me)) return bool(false);
			p.comments.add(new String[] { String.valueOf(me), str(q, "commentContent"), now() });
			message(p, me, "评论了你的照片：" + str(q, "commentContent"));
			return bool(true);
		}
		case "getcommentsbyid": {
			Pic p = pics.get(num(q, "picId"));
			StringBuilder sb = new StringBuilder();
			if (p != null)
				for (String[] c : page(p.comments, q)) {
					User u = users.get(Integer.parseInt(c[0]));
					sb.append("<Comments>").append(tag("ItemId", p.id)).append(tag("CommentAddTime", c[2]))
							.append(tag("CommentUserId", c[0])).append(tag("CommentUserName", u.name))
							.append(tag("CommentContent", c[1])).append(tag("UserImgS", avatarUrl(u))).append("</Comments>");
				}
			return ok(sb.toString());
		}
		case "getmessages": {
			List<Msg> list = new ArrayList<>(messages.getOrDefault(me, new ArrayList<>()));
			java.util.Collections.reverse(list);
			StringBuilder sb = new StringBuilder();
			for (Msg m : page(list, q))
				sb.append(pic(pics.get(m.picId), me, m.text));
			return ok(sb.toString());
		}
		case "addfriend": {
			User u = users.get(me), f = users.get(num(q, "addFriendId"));
			if (u == null || f == null || u == f) return bool(false);
			if (u.follows.remove(f.id)) {
				f.requests.remove(u.id);
				u.friends.remove(f.id);
				f.friends.remove(u.id);
			} else {
				u.follows.add(f.id);
				if (!f.friends.contains(u.id)) f.requests.add(u.id);
			}
			return bool(true);
		}
		case "getaddrequests": {
			User u = users.get(me);
			return ok(u == null ? "" : userList(u.requests, q, false));
		}
		case "passfriendaddrequest":
		case "refuseaddrequest": {
			User u = users.get(me), f = users.get(num(q, "addFriendId"));
			if (u == null || f == null || !u.requests.remove(f.id)) return bool(false);
			if (method.equals("passfriendaddrequest")) {
				u.friends.add(f.id);
				f.friends.add(u.id);
			}
			return bool(true);
		}
		case "getfriends": {
			User u = users.get(me);
			return ok(u == null ? "" : userList(u.friends, q, false));
		}
		case "searchuser": {
			String key = str(q, "key");
			List<Integer> found = new ArrayList<>();
			for (User u : users.values())
				if (u.name.contains(key)) found.add(u.id);
			return ok(userList(found, q, true));
		}
		default:
			return fail();
		}
	}

	private void message(Pic p, int from, String what) {
		if (p.owner == from) return;
		Msg m = new Msg();
		m.picId = p.id;
		m.text = users.get(from).name + what;
		messages.computeIfAbsent(p.owner, k -> new ArrayList<>()).add(m);
	}

	private static Comparator<Pic> byNewest() {
		return Comparator.comparingInt(p -> -p.id);
	}

	private String picList(Predicate<Pic> which, Comparator<Pic> order, Map<String, String> q, int me) {
		List<Pic> list = new ArrayList<>();
		for (Pic p : pics.values())
			if (which.test(p)) list.add(p);
		list.sort(order);
		StringBuilder sb = new StringBuilder();
		for (Pic p : page(list, q))
			sb.append(pic(p, me, null));
		return ok(sb.toString());
	}

	/** start is 1-based; pagesize is the most items returned. */
	private static <T> List<T> page(List<T> list, Map<String, String> q) {
		int from = Math.max(0, num(q, "start") - 1);
		int size = q.containsKey("pagesize") ? num(q, "pagesize") : list.size();
		return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
	}

	private String userList(Iterable<Integer> ids, Map<String, String> q, boolean paged) {
		List<User> list = new ArrayList<>();
		for (int id : ids)
			list.add(users.get(id));
		StringBuilder sb = new StringBuilder();
		for (User u : paged ? page(list, q) : list)
			sb.append("<User>").append(tag("UserId", u.id)).append(tag("UserName", u.name))
					.append(tag("UserImgS", avatarUrl(u))).append(tag("UserImgM", avatarUrl(u))).append("</User>");
		return sb.toString();
	}

	private String pic(Pic p, int me, String message) {
		User o = users.get(p.owner);
		String url = base + "unipic/pic/" + p.id + ".png";
		return "<Pic>" + tag("Id", p.id) + tag("IsCompetition", p.competition) + tag("ImageUrl", url)
				+ tag("MiddleImageUrl", url) + tag("UserId", o.id) + tag("UserName", o.name) + tag("ViewNum", p.views)
				+ tag("ZanCount", p.likes.size()) + tag("CommentCount", p.comments.size())
				+ tag("VoteCount", p.votes.size()) + tag("UserImgS", avatarUrl(o)) + tag("UserImgM", avatarUrl(o))
				+ tag("AddTime", p.addTime) + tag("FileTitle", p.title) + tag("FileDesc", p.desc)
				+ tag("IsZan", p.likes.contains(me)) + (message == null ? "" : tag("Message", message)) + "</Pic>";
	}

	private String userInfo(User u, int asker) {
		int count = 0;
		for (Pic p : pics.values())
			if (p.owner == u.id) count++;
		String s = "<UserInfo>" + tag("UserId", u.id) + tag("UserName", u.name) + tag("Sex", u.sex)
				+ tag("Mobile", u.mobile) + tag("AddTime", u.addTime) + tag("Email", u.email)
				+ tag("RealName", u.realName) + tag("UserImgS", avatarUrl(u)) + tag("UserImgM", avatarUrl(u))
				+ tag("PicCount", count) + tag("FriendCount", u.friends.size()) + tag("IsSinaUser", false)
				+ tag("UserDesc", u.desc);
		if (asker >= 0) {
			User a = users.get(asker);
			s += tag("IsVipUser", false) + tag("IsConcern", a != null && a.follows.contains(u.id));
		}
		return s + "</UserInfo>";
	}

	private String avatarUrl(User u) {
		return u.avatar == null ? "" : base + "unipic/avatar/" + u.id + ".png";
	}

	private int upload(Map<String, byte[]> parts) {
		int owner = Integer.parseInt(text(parts, "userId").trim());
		return addPic(owner, Integer.parseInt(text(parts, "columnId").trim()), decode(text(parts, "title")),
				decode(text(parts, "desc")), Boolean.parseBoolean(text(parts, "isCompetition").trim()), parts.get("img"));
	}

	private int avatar(Map<String, byte[]> parts) {
		User u = users.get(Integer.parseInt(text(parts, "userId").trim()));
		byte[] file = parts.get("file");
		if (u == null || file == null || file.length == 0) return -1;
		u.avatar = file;
		return u.id;
	}

	private static String text(Map<String, byte[]> parts, String name) {
		byte[] b = parts.get(name);
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	/** Splits a multipart/form-data body into its named parts. */
	private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = readAll(ex.getRequestBody());
		Map<String, byte[]> parts = new HashMap<>();
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int start = pos + boundary.length + 2;
			int next = indexOf(body, boundary, start);
			if (next < 0) break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
			int n = headers.indexOf("name=\"");
			String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
			byte[] value = new byte[next - 2 - (headerEnd + 4)];
			System.arraycopy(body, headerEnd + 4, value, 0, value.length);
			parts.put(name, value);
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static String ok(String items) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><rsp stat=\"ok\">" + items + "</rsp>";
	}

	private static String fail() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><rsp stat=\"fail\"><err code=\"2\" msg=\"not found\"/></rsp>";
	}

	private static String bool(boolean b) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><boolean>" + b + "</boolean>";
	}

	private static String tag(String name, Object value) {
		String v = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + v + "</" + name + ">";
	}
}
