// Stand-in for the app's backend (server.example, service.example, hazard-reports.example, app-server.example,
// service.campus-monitor.example) and the campus Wi-Fi portal (wifi.portal.example), which can't be had here.
// JDK only (Java 8 API). The app reaches it through the JVM proxy setting (http.proxyHost=127.0.0.1,
// http.proxyPort=<port>), so request URIs are absolute and routing is on their path. State is kept in memory,
// seeded from seed.tsv beside this file (path from -Dbackend.seed, default stubs/server/seed.tsv).
// Run: java stubs/server/BackendStub.java [port]      In a test: BackendStub s = BackendStub.start(0); ... s.stop();

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class BackendStub {
	static final String[] STATUS = {"0", "待处理", "1", "已处理", "2", "已上报", "3", "已整改", "4", "待整改", "5", "无需处理",
		"9", "已销号", "11", "已确认", "21", "待销号"};

	/** One record: column → text, "" when absent. */
	public static class Record extends LinkedHashMap<String, String> {
		public String g(String k) {
			String v = get(k);
			return v == null ? "" : v;
		}

		Record s(String... kv) {
			for (int i = 0; i < kv.length; i += 2) put(kv[i], kv[i + 1]);
			return this;
		}
	}

	/** A refused request: answered with result "error" and this message. */
	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	final HttpServer server;
	final Map<String, List<Record>> db = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	int seq = 1000;

	public static void main(String[] a) throws IOException {
		System.out.println("BackendStub on port " + start(a.length > 0 ? Integer.parseInt(a[0]) : 8089).port());
	}

	/** Starts the server on 127.0.0.1 (port 0: a free port). */
	public static BackendStub start(int port) throws IOException {
		return new BackendStub(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The records of one kind (user, risk, step, notice, pos, session, …), for tests to look at. */
	public List<Record> rows(String kind) {
		return db.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	BackendStub(int port) throws IOException {
		Map<String, String[]> cols = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.tsv")),
			StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\t", -1);
			if (f[0].startsWith("=")) {
				cols.put(f[0].substring(1), f);
				continue;
			}
			String[] c = cols.get(f[0]);
			Record r = new Record();
			for (int i = 1; i < c.length; i++) r.put(c[i], i < f.length ? day(f[i]) : "");
			rows(f[0]).add(r);
		}
		// Every image path named in the seeded risk, step, user and alarm records is served as a
		// generated 96-pixel checkerboard coloured from the path's hash, not as a real photo.
		for (String kc : new String[] {"risk images", "step img", "user face", "alarm img"})
			for (Record r : rows(kc.split(" ")[0]))
				for (String p : r.g(kc.split(" ")[1]).split(","))
					if (!p.isEmpty()) files.put(p, png(p.hashCode()));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), ct = ex.getRequestHeaders().getFirst("Content-Type");
		Record p = new Record(), up = new Record();
		form(p, ex.getRequestURI().getRawQuery());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
		if (ct != null && ct.startsWith("multipart/")) multipart(body.toByteArray(), ct, p, up);
		else form(p, new String(body.toByteArray(), StandardCharsets.UTF_8));
		Object r;
		try {
			r = route(path, p, up);
		} catch (Fail f) {
			r = m("result", "error", "msg", f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = m("result", "error", "msg", "服务器错误：" + e);
		}
		String type = "application/json; charset=UTF-8";
		byte[] out;
		if (r instanceof byte[]) {
			out = (byte[]) r;
			type = URLConnection.guessContentTypeFromName(path);
		} else if (r instanceof String) {
			out = ((String) r).getBytes(StandardCharsets.UTF_8);
			type = (((String) r).startsWith("<") ? "text/html" : "text/plain") + "; charset=UTF-8";
		} else {
			out = json(r == null ? m("result", "error", "msg", "无此接口：" + path) : r).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(r == null ? 404 : 200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	Object route(String path, Record p, Record up) {
		int a = path.indexOf("/android/");
		switch (a >= 0 ? path.substring(a + 9) : path) {
		case "login/login": {
			Record u = need("user", "login", p.g("loginName"), "用户不存在");
			if (!u.g("pwd").equals(p.g("loginPwd"))) throw new Fail("密码错误");
			u.put("token", UUID.randomUUID().toString());
			Record safe = first(u.g("unit"), "3"), lead = first(u.g("unit"), "2"), patrol = first(u.g("unit"), "5");
			return ok("登录成功", "user", userJson(u), "safe_userid", safe.g("id"), "safe_username", safe.g("name"),
				"ld_userid", lead.g("id"), "ld_uername", lead.g("name"), "xuncha_userid", patrol.g("id"), "xuncha_username", patrol.g("name"));
		}
		case "login/bindSchool": {
			Record u = user(p.g("userid")), unit = need("unit", "code", p.g("schoolcode"), "学校代码不存在");
			if (p.g("nickname").isEmpty()) throw new Fail("请输入您的姓名");
			if (!u.g("unit").isEmpty()) throw new Fail("您已绑定单位");
			for (Record x : where("notice", "uid", u.g("id")))
				if (x.g("remark").equals("0")) throw new Fail("您的申请正在审核中");
			String id = id();
			add("notice", "id", id, "unit", unit.g("id"), "uid", u.g("id"), "title", "申请加入" + unit.g("name"),
				"content", p.g("nickname") + "申请绑定" + unit.g("name"), "extra", u.g("mobile"), "remark", "0",
				"OTHERNAME", p.g("nickname"), "time", now(), "url", "http://server.example/psaqyh/android/notice/view?id=" + id);
			u.put("hasApply", "1");
			return ok("申请已提交，请等待审核");
		}
		case "school/schoolInfo": {
			Record unit = unit(p.g("schoolid"));
			long open = where("risk", "unit", unit.g("id")).stream().filter(r -> r.g("status").matches("0|2|3|4|21")).count();
			return ok("", "unitCode", unit.g("code"), "unitName", unit.g("name"), "unitAddress", unit.g("address"),
				"coordinate", unit.g("coord"), "unitContact", unit.g("contact"), "unitPhone", unit.g("phone"),
				"introduction", unit.g("intro"), "area", unit.g("area"), "staffNum", unit.g("staff"),
				"studentsNum", unit.g("students"), "district", unit.g("district"), "danger", String.valueOf(open));
		}
		case "position/ResourcesPosition": {
			List<Object> l = new ArrayList<>();
			for (Record c : rows("chan")) {
				Record d = find("device", "id", c.g("dev"));
				l.add(m("ID", num(c.g("id"), 0), "POSITIONNAME", d.g("name"), "LONGITUDE", d.g("lng"), "LATITUDE", d.g("lat"),
					"RESOURCEPARAM", d.g("ip"), "RESOURCEPORT", d.g("port"), "RESOURCECODE", d.g("code"),
					"RESOURCESTATUS", d.g("status"), "TYPE", d.g("type"), "VEDIONAME", c.g("name"),
					"USERNAME", d.g("user"), "USERPASSWORD", d.g("pwd"), "RESOURCEID", c.g("no")));
			}
			return ok("", "resourceslist", l);
		}
		case "position/queryNowPosition": {
			List<Object> l = new ArrayList<>();
			for (Record u : rows("user")) {
				Record unit = unitOf(u), last = null;
				if (unit.isEmpty() || !unit.g("addr").startsWith(p.g("unit"))) continue;
				for (Record q : where("pos", "uid", u.g("id")))
					if (last == null || q.g("time").compareTo(last.g("time")) >= 0) last = q;
				if (last != null)
					l.add(m("OTHERNAME", u.g("name"), "UNITNAME", unit.g("name"), "LONGITUDE", last.g("lng"),
						"LATITUDE", last.g("lat"), "CURRENTLOCATION", last.g("addr"), "UPDATIME", last.g("time"),
						"WORKSTATUS", far(unit.g("coord"), last) ? 1 : 0));
			}
			return ok("", "hostorylist", l);
		}
		case "position/savePosition": {
			Record u = user(p.g("userid"));
			if (!(p.g("longitude") + "," + p.g("latitude")).matches("-?[\\d.]+,-?[\\d.]+")) throw new Fail("坐标无效");
			add("pos", "uid", u.g("id"), "lng", p.g("longitude"), "lat", p.g("latitude"), "addr", p.g("address"), "time", now());
			return ok("位置已保存");
		}
		case "wgqy/getAllWg": {
			Record unit = unit(p.g("schoolid"));
			List<Object> regions = new ArrayList<>(), types = new ArrayList<>();
			for (Record r : where("region", "unit", unit.g("id"))) regions.add(m("ID", r.g("id"), "QYMC", r.g("name"), "USERIDS", r.g("users")));
			for (Record c : rows("ctype")) types.add(m("ID", c.g("id"), "TYPENAME", c.g("name")));
			return ok("", "wgqyList", regions, "checkTypeList", types);
		}
		case "yhcj/patrol":
			return list(p, false);
		case "yhcj/receivePatrol":
			return list(p, true);
		case "yhcj/patrolInfo": {
			Record r = risk(p), unit = find("unit", "id", r.g("unit"));
			Map<String, Object> d = m("lid", Long.parseLong(r.g("id")), "status", num(r.g("status"), 0),
				"status_cn", status(r), "risktitle", r.g("title"), "riskdetail", r.g("detail"), "riskAddDay", r.g("created"),
				"smallimage", r.g("images"), "image", r.g("images"), "next", name(r.g("nextid")), "qymc", areas(r),
				"userid", r.g("userid"), "rectifyuserid", r.g("rectifyuserid"), "unitname", unit == null ? "" : unit.g("name"),
				"riskmanageperson", name(safeUser(r.g("safeid"), r.g("unit"), r.g("qyid").split(",")[0])),
				"riskleadperson", name(r.g("ldid").isEmpty() ? first(r.g("unit"), "2").g("id") : r.g("ldid")));
			for (Record s : where("step", "rid", r.g("id"))) {
				String k = s.g("kind"), uid = s.g("uid");
				d.put(k, k.equals("rectify") ? m("rectifyuserid", uid, "rectifypeople", name(uid), "rectifytime", s.g("time"),
					"rectifyImg", s.g("img"), "rectifyRemark", s.g("remark"))
					: m(k + "id", uid, k + "name", name(uid), k + "time", s.g("time"), k + "Remark", s.g("remark")));
			}
			return ok("", "datalist", d);
		}
		case "yhcj/save":
		case "yhcj/fillCheck": {
			Record u = user(p.g("userid")), unit = unit(u.g("unit"));
			boolean none = p.g("noRisk").equals("1"), fill = path.endsWith("fillCheck");
			String[] q = p.g("qyid").split(",");
			if (p.g("qyid").isEmpty()) throw new Fail("无巡查区域，不能提交");
			for (String id : q)
				if (!need("region", "id", id, "巡查区域不存在").g("unit").equals(unit.g("id"))) throw new Fail("巡查区域不属于本单位");
			if (!none && q.length > 1) throw new Fail("多个区域提交，请选中今日无情况");
			if (!none && p.g("riskTitle").isEmpty()) throw new Fail("请输入巡查内容");
			need("ctype", "id", p.g("checkType"), "问题类型不存在");
			String created = now();
			if (fill) {
				if (!none) throw new Fail("补录只能选中今日无情况");
				if (!p.g("fillCheck").matches("\\d{4}-\\d\\d-\\d\\d") || p.g("fillCheck").compareTo(created) >= 0)
					throw new Fail("补录日期无效");
				created = p.g("fillCheck") + created.substring(10);
			}
			Record r = add("risk", "id", id(), "type", "1", "status", none ? "5" : "0", "unit", unit.g("id"), "qyid", p.g("qyid"),
				"title", none && p.g("riskTitle").isEmpty() ? "今日无情况" : p.g("riskTitle"), "detail", p.g("riskDetail"),
				"ctype", p.g("checkType"), "userid", u.g("id"), "created", created,
				"nextid", none ? "" : safeUser(p.g("safeUserId"), unit.g("id"), q[0]), "images", String.join(",", up.values()),
				"noRisk", none ? "1" : "0", "isOpen", p.g("isOpen"), "lng", p.g("longitude"), "lat", p.g("latitude"),
				"safeid", p.g("safeUserId"));
			step(r, "create", u.g("id"), "", "");
			return ok(fill ? "补录成功" : "提交成功");
		}
		case "risk/addNewRisk": {
			Record u = user(p.g("userid")), unit = unit(p.g("riskAtUnitId"));
			if (p.g("riskTitle").isEmpty() || p.g("riskDetail").isEmpty()) throw new Fail("请填写隐患标题和描述");
			String ld = p.g("ldUserId").isEmpty() ? named(unit.g("id"), "", p.g("riskLeadPerson")) : p.g("ldUserId");
			String to = safeUser(p.g("safeUserId").isEmpty() ? named(unit.g("id"), "3", p.g("riskManagePerson")) : p.g("safeUserId"),
				unit.g("id"), p.g("qyid"));
			Record r = add("risk", "id", id(), "type", "2", "status", "4", "unit", unit.g("id"), "qyid", p.g("qyid"),
				"title", p.g("riskTitle"), "detail", p.g("riskDetail"), "userid", u.g("id"), "created", now(), "nextid", to,
				"rectifyuserid", to, "findtimeend", p.g("riskProcessDay"), "images", String.join(",", up.values()),
				"grade", p.g("riskGrade"), "noRisk", "0", "safeid", to, "ldid", ld);
			step(r, "create", u.g("id"), "", "");
			step(r, "assign", u.g("id"), p.g("riskProcessWay") + " " + p.g("reserved1"), "");
			return ok("隐患录入成功");
		}
		case "risk/getUserLdBySchoolId": {
			List<Object> l = new ArrayList<>();
			for (Record c : where("user", "unit", unit(p.g("schoolid")).g("id")))
				if (c.g("role").equals("3")) l.add(m("userid", c.g("id"), "othername", c.g("name"), "safelevel", c.g("safelevel")));
			return ok("", "data", m("safer", l));
		}
		case "risk/processRisk": {
			Record r = open(risk(p)), u = user(p.g("userid"));
			if (!p.g("riskState").equals("9")) throw new Fail("状态无效");
			if (p.g("riskFinishDetail").isEmpty()) throw new Fail("请填写完成情况");
			r.s("status", "9", "nextid", "", "finishday", p.g("riskFinishDay"));
			step(r, "process", u.g("id"), p.g("riskFinishDetail"), String.join(",", up.values()));
			return ok("销号成功");
		}
		case "yhcl/change": {
			Record r = open(risk(p));
			String uid = user(p.g("userid")).g("id");
			switch (p.g("status")) {
			case "4": {
				Record to = need("user", "id", p.g("rectifyUserId"), "请选择指派人员");
				if (p.g("findtimeend").isEmpty()) throw new Fail("请选择截止时间");
				r.s("status", "4", "nextid", to.g("id"), "rectifyuserid", to.g("id"), "findtimeend", p.g("findtimeend"));
				step(r, "assign", uid, p.g("qrxx"), "");
				return ok("指派成功");
			}
			case "3": {
				if (!r.g("status").equals("4") || !r.g("rectifyuserid").matches("|" + uid)) throw new Fail("您不是该巡查的整改人");
				String back = r.g("userid");
				for (Record s : where("step", "rid", r.g("id"))) if (s.g("kind").equals("assign")) back = s.g("uid");
				r.s("status", "3", "nextid", back, "rectifyuserid", uid, "rectifytime", now());
				step(r, "rectify", uid, p.g("rectifyRemark"), String.join(",", up.values()));
				return ok("整改已提交");
			}
			case "2": {
				Record lead = null;
				for (Record c : where("user", "unit", r.g("unit"))) if (c.g("role").equals("2") && !c.g("id").equals(uid)) lead = c;
				if (lead == null) throw new Fail("没有可上报的领导");
				r.s("status", "2", "nextid", lead.g("id"));
				step(r, "report", uid, p.g("reportRemark"), "");
				return ok("已上报");
			}
			default:
				throw new Fail("状态无效");
			}
		}
		case "yhcl/saferUserHandle": {
			Record r = open(risk(p)), u = user(p.g("userid"));
			if (!u.g("role").matches("2|3")) throw new Fail("只有安全员可以处理");
			boolean rectified = r.g("status").equals("3");
			r.s("status", rectified ? "11" : "1", "nextid", "");
			if (!rectified) r.put("handletime", now());
			step(r, rectified ? "qrr" : "process", u.g("id"), "", "");
			return ok(rectified ? "已确认整改" : "处理完成");
		}
		case "safer/getAllUnitSaferList": {
			Record unit = unit(p.g("schoolid"));
			List<Object> l = new ArrayList<>();
			for (Record x : rows("unit")) {
				if (x != unit && !x.g("father").equals(unit.g("id"))) continue;
				List<Object> users = new ArrayList<>();
				for (Record c : where("user", "unit", x.g("id"))) users.add(m("userid", c.g("id"), "othername", c.g("name")));
				l.add(m("id", num(x.g("id"), 0), "unitname", x.g("name"), "users", users));
			}
			return ok("", "datalist", l);
		}
		case "notice/applyList": {
			Record u = user(p.g("userid"));
			List<Object> l = new ArrayList<>();
			if (u.g("role").matches("2|3"))
				for (Record x : newest(where("notice", "unit", u.g("unit")), "time")) {
					Record row = new Record();
					row.putAll(x);
					l.add(row.s("extra", x.g("OTHERNAME"), "content", unit(x.g("unit")).g("name")));
				}
			return ok("", "datalist", l);
		}
		case "notice/agree":
		case "notice/refuse": {
			Record x = need("notice", "url", p.g("url"), "申请不存在");
			if (!x.g("remark").equals("0")) throw new Fail("该申请已处理");
			boolean yes = path.endsWith("agree");
			x.put("remark", yes ? "1" : "2");
			Record u = user(x.g("uid")).s("hasApply", "2");
			if (yes) u.s("unit", x.g("unit"), "role", "5", "name", x.g("OTHERNAME"));
			return ok(yes ? "已同意" : "已拒绝");
		}
		case "notice/view": {
			Record x = find("notice", "id", p.g("id"));
			if (x == null) return page("系统通知", "<p>申请不存在</p>");
			return page(x.g("title"), "<p>" + esc(x.g("content")) + "</p><p>手机：" + esc(x.g("extra")) + "</p><p>时间：" + x.g("time")
				+ "</p><p>状态：" + new String[] {"待处理", "已同意", "已拒绝", "已忽略"}[num(x.g("remark"), 0)] + "</p>");
		}
		case "duty/list":
			return ok("", "datalist", newest(where("duty", "userid", user(p.g("userid")).g("id")), "startTime"));
		case "/credit/app/balance":
			return ok("", "credit", user(p.g("userId")).g("credit"));
		case "/credit/app/appkey":
			return ok("", "appKey", conf("appKey"), "appSecret", conf("appSecret"));
		case "/credit/app/login": {
			Record u = find("user", "id", p.g("userId"));
			TreeMap<String, String> s = new TreeMap<>();
			for (String k : new String[] {"account", "address", "mobile", "userId", "userName"}) s.put(k, p.g(k));
			s.put("appKey", conf("appKey"));
			s.put("appSecret", conf("appSecret"));
			String plain = s.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
			if (u == null || !conf("appKey").equals(p.g("appKey")) || !md5(plain).equalsIgnoreCase(p.g("sign")))
				return page("积分商城", "<p>登录失败：签名无效</p>");
			return page("积分商城", "<p>" + esc(u.g("name")) + "，欢迎来到积分商城</p><p>可用积分：<b>" + u.g("credit") + "</b></p>");
		}
		case "/download/index.html":
			return page("安全助手客户端", "<p>社会化安全工作平台 Android 客户端，请在应用商店搜索“安全助手”安装。</p>");
		case "/oka_center/alarmApi/getDeviceList": {
			List<Object> l = new ArrayList<>();
			for (Record d : where("device", "unit", unit(p.g("schoolid")).g("id"))) {
				List<Object> chans = new ArrayList<>();
				for (Record c : where("chan", "dev", d.g("id"))) chans.add(m("i_channel_no", c.g("no"), "c_name", c.g("name")));
				l.add(m("c_ip", d.g("ip"), "i_port", d.g("port"), "c_user_name", d.g("user"),
					"c_user_pwd", Base64.getEncoder().encodeToString(d.g("pwd").getBytes(StandardCharsets.UTF_8)), "a_channels", chans));
			}
			return ok("", "data", l);
		}
		case "/oka_center/alarmNoticeApi/listNoticePage": {
			StringBuilder b = new StringBuilder();
			for (Record x : newest(rows("alarm"), "time"))
				if (p.g("schoolid").isEmpty() || x.g("unit").equals(p.g("schoolid")))
					b.append("<div><p><b>").append(esc(x.g("msg"))).append("</b><br>").append(x.g("time"))
						.append("</p><img src=\"/psaqyh/").append(x.g("img")).append("\" width=\"160\"></div>");
			return page("报警通知", b.length() == 0 ? "<p>暂无报警</p>" : b.toString());
		}
		case "/portal/xinrui/auth":
		case "/portal/huawei/auth": {
			Record u = find("user", "login", p.g("userName"));
			String ip = p.g("ip"), msg = u == null ? "用户不存在" : !u.g("pwd").equals(p.g("password")) ? "密码错误"
				: ip.isEmpty() ? "缺少终端IP" : null;
			Record s = null;
			if (msg == null) {
				// A successful portal login only records a session for the terminal IP; no network
				// access is opened for that address, as a real portal gateway would grant.
				rows("session").removeIf(x -> x.g("ip").equals(ip));
				s = add("session", "id", UUID.randomUUID().toString(), "user", u.g("login"), "ip", ip, "login", now(),
					"seen", String.valueOf(System.currentTimeMillis()));
			}
			if (path.contains("xinrui")) return msg == null ? "success " + u.g("login") + " " + ip : "fail " + msg;
			return msg != null ? m("resultCode", 1, "statusCode", 1001, "message", msg)
				: m("resultCode", 0, "statusCode", 1000, "sessionId", s.g("id"), "userName", u.g("login"), "ip", ip,
					"loginDate", s.g("login"), "isPortalAuth", "1", "webPortalOvertimePeriod", num(conf("overtime"), 0),
					"webHeartbeatPeriod", num(conf("heartbeat"), 0), "message", "认证成功");
		}
		case "/portal/huawei/sync":
		case "/portal/huawei/heartbeat": {
			Record s = find("session", "id", p.g("sessionId"));
			long t = System.currentTimeMillis();
			if (s != null && t - Long.parseLong(s.g("seen")) > 3L * num(conf("heartbeat"), 0)) {
				rows("session").remove(s);
				s = null;
			}
			if (s == null) return m("resultCode", 1, "portalAuthStatus", 0, "portalErrorCode", 1);
			s.put("seen", String.valueOf(t));
			return m("resultCode", 0, "loginDate", s.g("login"), "portalAuthStatus", 1, "portalErrorCode", 0);
		}
		case "/page/intro.html":
			return page("功能介绍", "<p>校园无线网络（XYTJY_WIFI、XYTJY_WIFI_XR）供已绑定单位的用户使用。</p>"
				+ "<p>在安全助手中登录后可一键完成上网认证，认证后自动保持在线。</p>");
		case "/page/use.html":
			return page("使用方法", "<ol><li>连接 XYTJY_WIFI 或 XYTJY_WIFI_XR。</li><li>打开安全助手——我的——我要上网，点击上网。</li>"
				+ "<li>认证成功即可上网；断线后重新点击认证。</li></ol>");
		default:
			return path.startsWith("/psaqyh/") ? files.get(path.substring(8)) : null;
		}
	}

	/** yhcj/patrol (the user's own reports) and yhcj/receivePatrol (those waiting for or handled by the user). */
	Object list(Record p, boolean receive) {
		String uid = user(p.g("userid")).g("id"), st = p.g("status"), q = p.g("qyid");
		String from = p.g(receive ? "beginDate" : "riskAddDayStart"), to = p.g(receive ? "endDate" : "riskAddDayEnd");
		List<Object> l = new ArrayList<>();
		for (Record r : newest(rows("risk"), "created")) {
			String day = r.g("created").substring(0, 10);
			boolean mine = receive ? uid.equals(r.g("nextid")) || where("step", "rid", r.g("id")).stream()
				.anyMatch(s -> s.g("uid").equals(uid) && !s.g("kind").equals("create")) : uid.equals(r.g("userid"));
			if (mine && (st.isEmpty() || st.equals(r.g("status"))) && r.g("title").contains(p.g("riskTitle"))
				&& (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)
				&& (q.isEmpty() || Arrays.asList(r.g("qyid").split(",")).contains(q))) l.add(item(r));
		}
		int size = Math.max(1, num(p.g("pageSize"), 10)), start = Math.min(l.size(), (Math.max(1, num(p.g("page"), 1)) - 1) * size);
		return ok("", "datalist", l.subList(start, Math.min(l.size(), start + size)));
	}

	Map<String, Object> item(Record r) {
		Record c = find("ctype", "id", r.g("ctype"));
		boolean late = !r.g("findtimeend").isEmpty() && r.g("status").matches("0|2|4")
			&& LocalDate.now().toString().compareTo(r.g("findtimeend")) > 0;
		Map<String, Object> typeInfo = m("typename", "", "risktitle", r.g("title"), "riskdetail", r.g("detail"),
			"smallimage", r.g("images"), "problemname", c == null ? "" : c.g("name"), "findtimeend", r.g("findtimeend"),
			"handletime", r.g("handletime"), "timestatus", late ? "超期" : "正常");
		if (!r.g("rectifytime").isEmpty()) typeInfo.put("rectifytime", r.g("rectifytime"));
		return m("id", num(r.g("id"), 0), "type", num(r.g("type"), 1), "status", num(r.g("status"), 0), "status_cn", status(r),
			"next", name(r.g("nextid")), "typeid", r.g("ctype"), "created_at", r.g("created"), "area", areas(r), "typeInfo", typeInfo);
	}

	Map<String, Object> userJson(Record u) {
		Record unit = unitOf(u), father = find("unit", "id", unit.g("father"));
		List<String> regions = new ArrayList<>();
		for (Record r : rows("region")) if (Arrays.asList(r.g("users").split(",")).contains(u.g("id"))) regions.add(r.g("name"));
		return m("userid", u.g("id"), "loginName", u.g("login"), "name", u.g("name"), "mobile", u.g("mobile"),
			"token", u.g("token"), "roleid", num(u.g("role"), 4), "schoolid", u.g("unit"), "hasBind", !unit.isEmpty(),
			"hasApply", num(u.g("hasApply"), 2), "unitName", unit.g("name"), "unitCode", unit.g("code"),
			"unitFatherName", father == null ? "" : father.g("name"), "unitAddress", unit.g("address"), "unitAdderssCode", unit.g("addr"),
			"area", unit.g("addr"), "gbmb", unit.g("addr"), "unitGrade", unit.isEmpty() ? "0" : unit.g("grade"),
			"isHasSon", !unit.isEmpty() && find("unit", "father", unit.g("id")) != null ? 1 : 0, "meshRegion", String.join(",", regions),
			"faceImagePath", u.g("face").isEmpty() ? "" : "/psaqyh/" + u.g("face"), "hasUKey", "0", "integral", u.g("credit"));
	}

	/** The chosen safety officer, else one of the region's, else the unit's first. */
	String safeUser(String chosen, String unit, String region) {
		if (find("user", "id", chosen) != null) return chosen;
		Record rg = find("region", "id", region);
		List<String> ids = new ArrayList<>(Arrays.asList(rg == null ? new String[0] : rg.g("users").split(",")));
		for (Record c : where("user", "unit", unit)) ids.add(c.g("id"));
		for (String id : ids) {
			Record c = find("user", "id", id);
			if (c != null && c.g("role").equals("3") && c.g("unit").equals(unit)) return id;
		}
		throw new Fail("本单位没有安全员");
	}

	Record risk(Record p) {
		return need("risk", "id", p.g("riskid").isEmpty() ? p.g("id") : p.g("riskid"), "记录不存在");
	}

	static Record open(Record r) {
		if (r.g("status").matches("5|9")) throw new Fail("该记录已办结");
		return r;
	}

	String areas(Record r) {
		List<String> names = new ArrayList<>();
		for (String id : r.g("qyid").split(",")) {
			Record x = find("region", "id", id);
			if (x != null) names.add(x.g("name"));
		}
		return String.join(",", names);
	}

	static String status(Record r) {
		for (int i = 0; i < STATUS.length; i += 2) if (STATUS[i].equals(r.g("status"))) return STATUS[i + 1];
		return "";
	}

	void step(Record r, String kind, String uid, String remark, String img) {
		add("step", "rid", r.g("id"), "kind", kind, "uid", uid, "time", now(), "remark", remark, "img", img);
	}

	Record find(String kind, String col, String v) {
		for (Record r : rows(kind)) if (r.g(col).equals(v)) return r;
		return null;
	}

	Record need(String kind, String col, String v, String msg) {
		Record r = v.isEmpty() ? null : find(kind, col, v);
		if (r == null) throw new Fail(msg);
		return r;
	}

	List<Record> where(String kind, String col, String v) {
		return rows(kind).stream().filter(r -> r.g(col).equals(v)).collect(Collectors.toList());
	}

	Record add(String kind, String... kv) {
		Record r = new Record().s(kv);
		rows(kind).add(r);
		return r;
	}

	Record user(String id) {
		return need("user", "id", id, "用户不存在");
	}

	Record unit(String id) {
		if (id.isEmpty()) throw new Fail("请先绑定单位");
		return need("unit", "id", id, "单位不存在");
	}

	Record unitOf(Record u) {
		Record unit = find("unit", "id", u.g("unit"));
		return unit == null ? new Record() : unit;
	}

	/** The unit's first user of that role (3 safety officer, 2 leader, 5 patroller); an empty record when none. */
	Record first(String unit, String role) {
		for (Record c : where("user", "unit", unit)) if (c.g("role").equals(role)) return c;
		return new Record();
	}

	/** The id of the unit's user of that name (and role, unless empty); "" when none. */
	String named(String unit, String role, String name) {
		for (Record c : where("user", "unit", unit))
			if (c.g("name").equals(name) && (role.isEmpty() || c.g("role").equals(role))) return c.g("id");
		return "";
	}

	String name(String uid) {
		Record u = find("user", "id", uid);
		return u == null ? "" : u.g("name");
	}

	String conf(String k) {
		return find("conf", "key", k).g("value");
	}

	String id() {
		return String.valueOf(++seq);
	}

	String store(String fileName, byte[] data) {
		String path = "upload/" + LocalDate.now().toString().replace("-", "") + "/" + id()
			+ (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
		files.put(path, data);
		return path;
	}

	/** Whether a fix lies over 1 km from the unit's "lng,lat" (then the person is out on duty). */
	static boolean far(String coord, Record q) {
		String[] c = coord.split(",");
		if (c.length < 2) return false;
		double lat = Double.parseDouble(c[1]), dx = (Double.parseDouble(q.g("lng")) - Double.parseDouble(c[0])) * 111320
			* Math.cos(Math.toRadians(lat)), dy = (Double.parseDouble(q.g("lat")) - lat) * 110540;
		return Math.hypot(dx, dy) > 1000;
	}

	static List<Record> newest(List<Record> l, String col) {
		List<Record> c = new ArrayList<>(l);
		c.sort(Comparator.comparing((Record r) -> r.g(col)).reversed());
		return c;
	}

	static int num(String s, int d) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return d;
		}
	}

	/** "@N" → today + N days; "@N HH:mm" → that day and time. */
	static String day(String v) {
		if (!v.startsWith("@")) return v;
		String[] p = v.substring(1).split(" ");
		String d = LocalDate.now().plusDays(Integer.parseInt(p[0])).toString();
		return p.length > 1 ? d + " " + p[1] + ":00" : d;
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static void form(Record p, String s) {
		if (s == null || s.isEmpty()) return;
		try {
			for (String kv : s.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0) p.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Text fields go to p; each file is stored and its path put in up under its field name. */
	void multipart(byte[] b, String ct, Record p, Record up) {
		byte[] boundary = ("--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		for (int i = find(b, boundary, 0), n; i >= 0 && (n = find(b, boundary, i + boundary.length)) >= 0; i = n) {
			int h = find(b, crlf2, i);
			if (h < 0 || h > n) break;
			String head = new String(b, i + boundary.length, h - i - boundary.length, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, h + 4, n - 2);
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (fileName == null) p.put(name, new String(data, StandardCharsets.UTF_8));
			else if (data.length > 0) up.put(name, store(fileName, data));
		}
	}

	static String attr(String head, String k) {
		Matcher m = Pattern.compile("[; ]" + k + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int find(byte[] b, byte[] n, int from) {
		outer:
		for (int i = from; i <= b.length - n.length; i++) {
			for (int j = 0; j < n.length; j++) if (b[i + j] != n[j]) continue outer;
			return i;
		}
		return -1;
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static Map<String, Object> ok(String msg, Object... kv) {
		Map<String, Object> r = m("result", "ok", "msg", msg);
		r.putAll(m(kv));
		return r;
	}

	static String json(Object o) {
		if (o instanceof Map) return ((Map<?, ?>) o).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
			.collect(Collectors.joining(",", "{", "}"));
		if (o instanceof Collection) return ((Collection<?>) o).stream().map(BackendStub::json).collect(Collectors.joining(",", "[", "]"));
		if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
		StringBuilder b = new StringBuilder("\"");
		for (char c : String.valueOf(o).toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
			+ title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static byte[] png(int rgb) {
		BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) im.setRGB(x, y, (x / 12 + y / 12) % 2 == 0 ? rgb : ~rgb);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			ImageIO.write(im, "png", o);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return o.toByteArray();
	}
}
