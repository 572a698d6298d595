/*
 * Stand-in for the app's backend, which cannot be reached: an HTTPS server (JDK com.sun.net.httpserver + Gson) that
 * answers every call the app makes, at the paths, parameter names and reply shapes the app's code uses, and does the
 * work on the data it holds in memory. The starting data is stubs/server/data.json (file path relative to the working
 * dir, or the system property standin.data, or data.json on the classpath). The SMS gateway is out of reach too: codes
 * are printed to stdout ("SMS to PHONE: CODE") and readable with smsCode(phone). Its TLS key and self-signed certificate
 * (for 127.0.0.1 and localhost) are in stubs/server/standin.p12 (PKCS12, password "standin"); a client trusts keyStore().
 *
 * Start on its own: java -cp gson.jar stubs/server/StandInServer.java [port]   (default port 9077; prints the URL), or
 * mvn -q test-compile exec:java -Dexec.mainClass=server.StandInServer -Dexec.classpathScope=test [-Dstandin.port=N]
 *
 * API for tests:
 *   static StandInServer start(int port)        0 = a free port; binds 127.0.0.1
 *   String url()                                "https://127.0.0.1:PORT"
 *   String smsCode(String phone)                last code sent to that phone (null if none)
 *   void stop()
 *   JsonObject userRecord(String phone)         copy of the user's record (null if none): ID, Password, PayPwd,
 *                                               RealName, IDCardNumber, HeadImagePath, UseMoney, UseIntegral,
 *                                               DriveProgress, CoachID, IsBookingExamination, PackID, ...
 *   double balance(String phone)                the user's UseMoney
 *   void setDriveProgress(String phone, int p)  0 not applied, 1..4 subject, 5 licensed (clears the exam booking)
 *   List<Integer> orderIds(String phone)        the user's orders, oldest first
 *   int orderStatus(int orderId)                0 to pay, 1 cancelled, 2 paid, 3 refunded, 4 learning,
 *   void setOrderStatus(int orderId, int s)     5/6 lesson over (assessed once StudyDateTime is set)
 *   void coachAssess(int orderId)               the coach assesses the lesson (sets CoachDateTime)
 *   String lastTradeNo()                        trade number of the last payment data handed out
 *   String lastComplaint()                      the text of the last complaint (OrderTs)
 *   boolean confirmPayment(String tradeNo)      what the payment provider's notification does (see /api/Pay/Notify)
 *   void setLatestVersion(int ver, String name) the version GetUpdate offers (data.json "update")
 *
 * Payments: UserRecharge, OrderDriveInsert, OrderPay and CoachAsUser create a trade and answer Tag =
 * [out_trade_no, subject, body, total_fee, notify_url]. A pay password other than "-1" (PayPwd, UserPayPassword) must
 * match the user's and pays from the balance first; total_fee is the rest. The trade takes effect (balance rises, orders become paid,
 * the package application is made) when notify_url (POST /api/Pay/Notify, out_trade_no, trade_status=TRADE_SUCCESS)
 * is called, as the payment provider calls a merchant's server, or when a test calls confirmPayment.
 *
 * Starting data: demo user 13800000000, password 123456, pay password 654321 (ID 1, subject 2, coach 1, balance 100);
 * 13800000002 (ID 2, subject 2, coach 1) whose coach has assessed two skills so far (Pingjia "1,1").
 * Other paths: POST /api/User/GetPlaceList (Type 1 sign-up, 2 medical check, 3 exam sites), GET /Content/Page/{type}
 * (1 package intro, 2 exam notes, 3 about, 4 agreement, 5 product intro), GET images (generated PNGs), /MP4s/*,
 * uploaded avatars, /Download/students_{ver}.apk (Range supported).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
	static final String NEVER = "0001-01-01 00:00:00";
	static final String[] SUBJECTS = {"报名", "科目一", "科目二", "科目三", "科目四"};

	// ---- data (field names are those on the wire) ----
	static class User {
		int ID, DriveProgress, CoachID, IsBookingExamination, IsBoolPaypwd, UseIntegral, PackID, MaxIntegral;
		String UserPhone, Password, PayPwd = "", RealName = "", IDCardNumber = "", HeadImagePath = "", PromotionCode;
		String Pingjia = "0,0,0,0,0,0", Device;
		double UseMoney, SingleClassFee;
		List<Progress> Progress = new ArrayList<>();
	}
	static class Coach {
		int CoachId, TotalScore, ReviewTimes, Subject, SiteID;
		String RealName, SchoolName, UserPhone, HeadImagePath, CarModel, CarBrand, CarNumber, CarPic, DeviceID;
		double Latitude, Longitude;
		List<List<String>> FreeTime; // am, pm, night: "HH:mm" of each lesson, every day
	}
	static class Site {
		int ID, Type;
		String SiteName, SiteAddress, PhoneNumber, SiteLaL;
		double Latitude, Longitude;
	}
	static class Pack {
		int ID, GiveIntegral, PackgeStatus, MaxIntegral;
		String PackageName, PackageDescription, PackgeExpiration;
		double PackageFee, GiveMoney, SingleClassFee;
	}
	static class Order {
		int ID, UserID, CoachID, OrderType, OrderStatus, StudyClass, CouponID;
		String StudyTime, ActualStudyTime = NEVER, StudyDateTime = NEVER, CoachDateTime = NEVER, StudyRemark = "";
		double PayMoney;
		float StudyScore;
		List<String> Times = new ArrayList<>();
	}
	static class Msg {
		int ID, RecUserID, SendUserID, MessageState, MessageType;
		String MessageTitle, MessageContext, SendTime, MessageTypeName, SendUserIDName;
	}
	static class Coupon {
		int ID, UserID, Amount, OrderID, UseNumber;
		Integer Days; // templates only
		String CouponFrom, BeginTime, ExpirationTime, CreatTime, UseTime;
	}
	static class Bill {
		int ID, UserID;
		String PayTime, Amount, Description, PayType;
	}
	static class Progress {
		String TypeName = "", ExTime, ExaminationFee, StudentName = "", StudentNo = "";
		boolean IsPass, IsAppointment;
		int Subject;
	}
	static class Trade {
		String no, kind, subject;
		int userId, packId, coachId;
		double amount, balance; // balance: the part paid from UseMoney, taken when the trade is confirmed
		List<Integer> orders = new ArrayList<>();
		boolean paid;
	}
	static class Data {
		Map<String, String> alipay = new LinkedHashMap<>(), pages = new LinkedHashMap<>();
		Map<String, Double> examFees = new HashMap<>();
		Map<String, Integer> requiredClasses = new HashMap<>(), update = new HashMap<>();
		String about = "", updateName = "";
		double singleClassFee;
		int maxIntegral;
		List<User> users = new ArrayList<>();
		List<Coach> coaches = new ArrayList<>();
		List<Site> sites = new ArrayList<>(), places = new ArrayList<>();
		List<Pack> packages = new ArrayList<>();
		List<Order> orders = new ArrayList<>();
		List<Msg> messages = new ArrayList<>();
		List<Coupon> coupons = new ArrayList<>(), registerCoupons = new ArrayList<>();
		Coupon inviteCoupon;
		List<Bill> bills = new ArrayList<>();
		List<Map<String, String>> complaints = new ArrayList<>();
	}

	static class Reply {
		int code = 200;
		String type;
		byte[] body;
		Map<String, String> headers = new LinkedHashMap<>();
		Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
	}

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final Random random = new Random();
	final Map<String, String> sms = new HashMap<>();      // phone -> last code
	final Map<String, String> smsByType = new HashMap<>(); // phone/type -> code
	final Map<String, byte[]> uploads = new HashMap<>();
	final Map<String, Trade> trades = new LinkedHashMap<>();
	Data data;
	String lastTrade;
	int seq = 1000;
	HttpsServer http;
	ExecutorService pool;

	public static StandInServer start(int port) {
		try {
			StandInServer s = new StandInServer();
			s.data = s.gson.fromJson(loadData(), Data.class);
			for (User u : s.data.users) if (u.PromotionCode == null) u.PromotionCode = s.promotionCode(u.ID);
			s.http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore(), "standin".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
			s.http.setHttpsConfigurator(new HttpsConfigurator(tls));
			s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-server"); t.setDaemon(true); return t; });
			s.http.setExecutor(s.pool);
			s.http.createContext("/", s::handle);
			s.http.start();
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** the server's key and certificate: stubs/server/standin.p12, or standin.p12 on the classpath */
	public static KeyStore keyStore() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		java.nio.file.Path file = Paths.get("stubs/server/standin.p12");
		try (InputStream in = Files.exists(file) ? Files.newInputStream(file) : StandInServer.class.getResourceAsStream("standin.p12")) {
			store.load(in, "standin".toCharArray());
		}
		return store;
	}

	static String loadData() throws IOException {
		for (String f : new String[] {System.getProperty("standin.data"), "stubs/server/data.json"}) {
			if (f != null && Files.exists(Paths.get(f))) return new String(Files.readAllBytes(Paths.get(f)), StandardCharsets.UTF_8);
		}
		try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
			if (in == null) throw new IOException("stubs/server/data.json not found");
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public String url() { return "https://127.0.0.1:" + http.getAddress().getPort(); }

	public void stop() { http.stop(0); pool.shutdownNow(); }

	public static void main(String[] args) {
		StandInServer s = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "9077")));
		System.out.println("Stand-in server at " + s.url());
	}

	// ---- accessors for tests ----
	public synchronized String smsCode(String phone) { return sms.get(phone); }
	public synchronized JsonObject userRecord(String phone) { User u = byPhone(phone); return u == null ? null : gson.toJsonTree(u).getAsJsonObject(); }
	public synchronized double balance(String phone) { return byPhone(phone).UseMoney; }
	public synchronized void setDriveProgress(String phone, int p) { User u = byPhone(phone); u.DriveProgress = p; u.IsBookingExamination = 0; }
	public synchronized List<Integer> orderIds(String phone) {
		List<Integer> ids = new ArrayList<>();
		for (Order o : data.orders) if (o.UserID == byPhone(phone).ID) ids.add(o.ID);
		return ids;
	}
	public synchronized int orderStatus(int orderId) { return tick(order(orderId)).OrderStatus; }
	public synchronized void setOrderStatus(int orderId, int s) { order(orderId).OrderStatus = s; }
	public synchronized void coachAssess(int orderId) { order(orderId).CoachDateTime = LocalDateTime.now().format(DT); }
	public synchronized String lastTradeNo() { return lastTrade; }
	public synchronized String lastComplaint() { return data.complaints.get(data.complaints.size() - 1).get("Content"); }
	public synchronized boolean confirmPayment(String tradeNo) { return pay(trades.get(tradeNo)); }
	public synchronized void setLatestVersion(int ver, String name) { data.update.put("Software_Ver", ver); data.updateName = name; }

	// ---- HTTP ----
	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = new LinkedHashMap<>();
		Map<String, byte[]> files = new LinkedHashMap<>();
		Reply r;
		try {
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, p, files);
			else form(new String(body, StandardCharsets.UTF_8), p);
			synchronized (this) {
				r = route(ex, path.toLowerCase(), p, files);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		StringBuilder log = new StringBuilder(ex.getRequestMethod() + " " + path);
		for (Map.Entry<String, String> e : p.entrySet()) log.append(' ').append(e.getKey()).append('=').append(cut(e.getValue()));
		for (Map.Entry<String, byte[]> e : files.entrySet()) log.append(' ').append(e.getKey()).append("=<").append(e.getValue().length).append(" bytes>");
		System.out.println(log + " -> " + r.code + (r.type.contains("json") ? " " + cut(new String(r.body, StandardCharsets.UTF_8)) : ""));
		ex.getResponseHeaders().set("Content-Type", r.type);
		for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (head) ex.getResponseHeaders().set("Content-Length", "" + r.body.length);
		ex.sendResponseHeaders(r.code, head || r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (!head) out.write(r.body);
		}
	}

	static String cut(String s) { return s.length() > 160 ? s.substring(0, 160) + "..." : s; }

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i < 0) p.put(URLDecoder.decode(kv, StandardCharsets.UTF_8), "");
			else p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
		String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
		String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes are byte offsets
		int at = all.indexOf(boundary);
		while (at >= 0) {
			int start = at + boundary.length();
			if (all.startsWith("--", start)) break;
			int next = all.indexOf(boundary, start);
			if (next < 0) break;
			int headEnd = all.indexOf("\r\n\r\n", start);
			String heads = all.substring(start, headEnd);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(heads, "name"), file = attr(heads, "filename");
			if (file != null) files.put(name, content);
			else p.put(name, new String(content, StandardCharsets.UTF_8));
			at = next;
		}
	}

	static String attr(String heads, String key) {
		int i = heads.indexOf("; " + key + "=\"");
		if (i < 0) return null;
		i += key.length() + 4;
		return heads.substring(i, heads.indexOf('"', i));
	}

	Reply json(Object o) { return new Reply(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8)); }

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object tag) { return map("IsSuccess", true, "ErrorCode", 0, "ErrorMsg", "", "Tag", tag); }

	static Map<String, Object> fail(String msg) { return map("IsSuccess", false, "ErrorCode", 1, "ErrorMsg", msg, "Tag", ""); }

	Reply route(HttpExchange ex, String path, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		String host = "https://" + ex.getRequestHeaders().getFirst("Host");
		boolean get = "GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod());
		if (get && path.substring(path.lastIndexOf('/')).contains(".")) return file(path, ex); // 图片、文件
		User u = user(p.containsKey("UserID") ? p.get("UserID") : p.get("ID"));
		switch (path) {
			case "/api/user/yanzhengma": return json(sendSms(p.get("Phone"), p.get("type")));
			case "/api/user/register": return json(register(p));
			case "/api/user/login": return json(login(p));
			case "/api/user/forgetpwd": return json(resetPassword(p));
			case "/api/user/updatepaypwd": return json(setPayPassword(p));
			case "/api/user/getuserinfo": return json(userInfo(u, p.get("DeviceID")));
			case "/api/pay/notify": {
				Trade t = trades.get(p.get("out_trade_no"));
				boolean done = t != null && ("TRADE_SUCCESS".equals(p.get("trade_status")) || "TRADE_FINISHED".equals(p.get("trade_status")))
						&& (p.get("total_fee") == null || Math.abs(Double.parseDouble(p.get("total_fee")) - t.amount) < 0.005) && pay(t);
				return new Reply(200, "text/plain", (done || t != null && t.paid ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
			}
			case "/applicationconfig/getupdate": return json(update(host, p.get("AppCode")));
			case "/api/coach/getapplylist": return json(ok(data.packages));
			case "/api/user/getplacelist": {
				List<Site> list = new ArrayList<>();
				for (Site s : data.places) if (String.valueOf(s.Type).equals(p.get("Type"))) list.add(s);
				return json(ok(list));
			}
			case "/api/user/textabout": return json(map("TxtContent", data.about));
		}
		if (path.startsWith("/api/")) {
			if (u == null) {
				if (path.equals("/api/coach/getcoach")) return json(map("Code", 1, "Info", "用户不存在", "Data", ""));
				if (path.startsWith("/api/coach/getfree") || path.startsWith("/api/coach/getcoachby"))
					return json(map("code", 1, "info", "用户不存在", "data", ""));
				if (path.equals("/api/user/learningprogresslist")) return json(new ArrayList<>());
				return json(fail("用户不存在"));
			}
			Object r = api(host, path, u, p, files);
			if (r != null) return json(r);
		}
		if (get) return file(path, ex);
		return new Reply(404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
	}

	Object api(String host, String path, User u, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		switch (path) {
			case "/api/user/updateloginpwd":
				if (!u.Password.equals(p.get("Oldpwd"))) return fail("原密码错误");
				u.Password = p.get("newPwd");
				return ok("");
			case "/api/user/setuserinfo":
				u.RealName = p.get("RealName");
				u.IDCardNumber = p.get("IdCard");
				return ok("");
			case "/api/upload/uploadheadimg": {
				byte[] img = files.get("HeadImgPath");
				if (img == null || img.length == 0) return fail("请选择图片");
				String served = "/Upload/Head/" + u.ID + "_" + (++seq) + ".jpg";
				uploads.put(served.toLowerCase(), img);
				return ok(served);
			}
			case "/api/user/updateheadimg":
				if (!uploads.containsKey(String.valueOf(p.get("HeadImgPath")).toLowerCase())) return fail("头像文件不存在");
				u.HeadImagePath = p.get("HeadImgPath");
				return ok("");
			case "/api/user/userrecharge": {
				double money;
				try { money = Double.parseDouble(p.get("PayMoney")); } catch (Exception e) { return fail("充值金额有误"); }
				if (money <= 0) return fail("充值金额有误");
				Trade t = trade(u, "recharge", "账户充值", money);
				return ok(payData(host, t));
			}
			case "/api/user/bills": {
				List<Bill> mine = new ArrayList<>();
				for (Bill b : data.bills) if (b.UserID == u.ID) mine.add(b);
				mine.sort(Comparator.comparing((Bill b) -> b.PayTime).thenComparing(b -> b.ID).reversed());
				List<Object> page = new ArrayList<>();
				int size = num(p.get("PageSize"), 10);
				for (Bill b : page(mine, num(p.get("PageIndex"), 1), size))
					page.add(map("ShowTime", b.PayTime.substring(0, 10), "UserID", b.UserID, "PayTime", b.PayTime, "Amount", b.Amount,
							"Description", b.Description, "ID", b.ID, "PayType", b.PayType, "DiffDays", days(b.PayTime)));
				return ok(map("PageTotal", pages(mine.size(), size), "Datas", page));
			}
			case "/api/user/getmesslist": {
				List<Msg> mine = new ArrayList<>();
				for (Msg m : data.messages) if (m.RecUserID == u.ID) mine.add(m);
				mine.sort(Comparator.comparing((Msg m) -> m.SendTime).thenComparing(m -> m.ID).reversed());
				List<Object> list = new ArrayList<>();
				for (Msg m : mine) {
					list.add(map("ID", m.ID, "MessageTitle", m.MessageTitle, "MessageState", m.MessageState, "SendUserID", m.SendUserID,
							"RecUserID", m.RecUserID, "SendTime", m.SendTime, "MessageContext", m.MessageContext, "SendUserIDName", m.SendUserIDName,
							"RecUserIDName", u.RealName, "MessageTypeName", m.MessageTypeName, "MessageType", m.MessageType,
							"DiffDays", days(m.SendTime), "ShowTime", m.SendTime.substring(0, 10)));
					m.MessageState = 1; // 已读
				}
				return ok(list);
			}
			case "/api/user/usermsgdelete":
				for (Msg m : data.messages) if (String.valueOf(m.ID).equals(p.get("MsgID")) && m.RecUserID == u.ID) {
					data.messages.remove(m);
					return ok("");
				}
				return fail("消息不存在");
			case "/api/user/usercouponlist": {
				List<Coupon> mine = new ArrayList<>();
				for (Coupon c : data.coupons) if (c.UserID == u.ID) mine.add(c);
				return ok(mine);
			}
			case "/api/user/learningprogresslist": {
				List<Progress> list = new ArrayList<>(u.Progress);
				list.sort(Comparator.comparingInt(g -> g.Subject));
				return list;
			}
			case "/api/user/driveclassbysubject": {
				int subject = num(p.get("BookSubject"), 0), studied = 0;
				for (Order o : data.orders) if (o.UserID == u.ID && o.OrderType == subject && tick(o).OrderStatus >= 5) studied += o.StudyClass;
				return map("StudyClass", studied, "SurplusClass", Math.max(0, data.requiredClasses.getOrDefault("" + subject, 0) - studied));
			}
			case "/api/user/bookingexamination_insert": {
				int subject = num(p.get("BookSubject"), 0);
				if (subject < 1 || subject > 4) return fail("请先报名");
				if (u.IsBookingExamination == 1) return fail("您已预约考试");
				LocalDateTime at;
				try { at = LocalDateTime.parse(p.get("BookTime") + ":00", DT); } catch (Exception e) { return fail("考试时间有误"); }
				u.IsBookingExamination = 1;
				Progress g = new Progress();
				g.Subject = subject;
				g.IsAppointment = true;
				g.ExTime = at.format(DT);
				g.ExaminationFee = String.format("%.2f", data.examFees.getOrDefault("" + subject, 0.0));
				g.StudentName = u.RealName;
				g.StudentNo = "" + u.ID;
				u.Progress.add(g);
				message(u, "约考", "您已预约" + SUBJECTS[subject] + "考试，考试时间 " + g.ExTime);
				return ok("");
			}
			case "/api/coach/getfreesitelist": {
				List<Site> list = new ArrayList<>();
				for (Site s : data.sites) for (Coach c : data.coaches) if (c.SiteID == s.ID && c.Subject == 2 && hasFree(c)) { list.add(s); break; }
				return map("code", 0, "info", "", "data", map("items", list));
			}
			case "/api/coach/getcoachbysiteid": { // 场地ID: SiteID (HomeActivity now) or CoachID (first commit); items fit CoachMess and MapCoachs
				List<Object> list = new ArrayList<>(); // 场地是科目二的，只列科目二的教练
				for (Coach c : data.coaches)
					if (String.valueOf(c.SiteID).equals(p.getOrDefault("SiteID", p.get("CoachID"))) && c.Subject == 2 && hasFree(c)) {
						Map<String, Object> m = coachMess(c);
						m.putAll(mapCoach(c));
						list.add(m);
					}
				return map("code", 0, "info", "", "data", list);
			}
			case "/api/coach/getcoachfreetime": {
				if ("0".equals(p.get("CoachID"))) { // HomeActivity: coaches of a subject with their free times
					List<Object> list = new ArrayList<>();
					for (Coach c : data.coaches) if (String.valueOf(c.Subject).equals(p.get("subject")) && hasFree(c)) list.add(mapCoach(c));
					return map("code", 0, "info", "", "data", list);
				}
				Coach c = coach(p.get("CoachID")); // OrderCoachActivity: 3 days x 3 periods x lessons
				return c == null ? fail("教练不存在") : ok(freeTimes(c, DT));
			}
			case "/api/coach/getcoach": {
				Coach c = coach(p.get("CoachID"));
				if (c == null) return map("Code", 1, "Info", "教练不存在", "Data", "");
				return map("Code", 0, "Info", c.RealName, "Data", map("Mess", coachMess(c)));
			}
			case "/api/order/beforeorderinfo": {
				Coupon c = bestCoupon(u);
				return ok(map("UseMoney", u.UseMoney, "SingleClassFee", fee(u), "MaxIntegral", u.PackID > 0 ? u.MaxIntegral : data.maxIntegral,
						"UseIntegral", u.UseIntegral, "CouponAmount", c == null ? 0 : c.Amount));
			}
			case "/api/order/orderdriveinsert": return insertOrders(host, u, p);
			case "/api/order/orderts": {
				Coach c = coach(p.get("CoachID"));
				if (c == null) return fail("教练不存在");
				if (isEmpty(p.get("Content"))) return fail("请输入投诉内容");
				data.complaints.add(Map.of("UserID", "" + u.ID, "CoachID", "" + c.CoachId, "Content", p.get("Content"), "Time", LocalDateTime.now().format(DT)));
				message(u, "投诉", "您对教练" + c.RealName + "的投诉已受理");
				return ok("");
			}
			case "/api/order/coachasuser": {
				Pack pk = null;
				for (Pack k : data.packages) if (String.valueOf(k.ID).equals(p.get("PackID"))) pk = k;
				if (pk == null) return fail("套餐不存在");
				if (u.PackID > 0) return fail("您已报名");
				if (payPwdError(u, p.get("UserPayPassword")) != null) return fail(payPwdError(u, p.get("UserPayPassword")));
				if (!isEmpty(p.get("UserRealName"))) u.RealName = p.get("UserRealName");
				if (!isEmpty(p.get("UserIDCardNo"))) u.IDCardNumber = p.get("UserIDCardNo");
				Trade t = trade(u, "apply", "报名:" + pk.PackageName, pk.PackageFee);
				t.packId = pk.ID;
				t.coachId = num(p.get("CoachID"), 0);
				useBalance(u, t, p.get("UserPayPassword"));
				return ok(payData(host, t));
			}
			case "/api/order/getorderllist": {
				List<Order> mine = new ArrayList<>();
				for (Order o : data.orders) if (o.UserID == u.ID) mine.add(tick(o));
				mine.sort(Comparator.comparing((Order o) -> o.StudyTime).thenComparing(o -> o.ID).reversed());
				int size = num(p.get("PageSize"), 5);
				List<Object> page = new ArrayList<>();
				for (Order o : page(mine, num(p.get("PageIndex"), 1), size))
					page.add(map("ID", o.ID, "StudyTime", o.StudyTime, "PayMoney", money(o.PayMoney), "StudyDateTime", o.StudyDateTime,
							"DiffDays", days(o.StudyTime), "ShowTime", o.StudyTime, "CoachID", o.CoachID, "StudyClass", o.StudyClass,
							"CoachDateTime", o.CoachDateTime, "OrderType", o.OrderType, "OrderStatus", o.OrderStatus));
				return ok(map("PageCount", pages(mine.size(), size), "mlist", page));
			}
		}
		if (!path.startsWith("/api/order/")) return null;
		Order o = order(num(p.get("OrderID"), -1));
		if (o == null || o.UserID != u.ID) return fail("订单不存在");
		tick(o);
		switch (path) {
			case "/api/order/getorderdetail": {
				Coach c = coach("" + o.CoachID);
				return ok(map("HeadImagePath", c.HeadImagePath, "RealName", c.RealName, "SchoolName", c.SchoolName, "StudyTime", o.StudyTime,
						"PayMoney", money(o.PayMoney), "ActualStudyTime", o.ActualStudyTime, "StudyScore", o.StudyScore, "TotalScore", c.TotalScore,
						"StudyClass", o.StudyClass, "ReviewTimes", c.ReviewTimes, "CoachID", c.CoachId, "OrderType", o.OrderType,
						"StudyRemark", o.StudyRemark, "UserPhone", c.UserPhone));
			}
			case "/api/order/orderpay": {
				if (o.OrderStatus != 0) return fail("订单不是待支付状态");
				Trade t = trade(u, "orders", "预约学车", o.PayMoney);
				t.orders.add(o.ID);
				return ok(payData(host, t));
			}
			case "/api/order/ordercancel":
				if (o.OrderStatus != 0) return fail("订单不能取消");
				o.OrderStatus = 1;
				for (Coupon c : data.coupons) if (c.ID == o.CouponID && c.UseTime == null) c.OrderID = 0;
				message(u, "订单", "您的预约订单 " + o.ID + " 已取消");
				return ok("");
			case "/api/order/orderoutmoney":
				if (o.OrderStatus != 2) return fail("订单不能退款");
				o.OrderStatus = 3;
				u.UseMoney += o.PayMoney;
				bill(u, o.PayMoney, "退款", "订单 " + o.ID + " 退款到余额");
				message(u, "订单", "订单 " + o.ID + " 已退款 " + money(o.PayMoney) + " 元到账户余额");
				return ok("");
			case "/api/order/beginleanrcar":
				if (o.OrderStatus != 2) return fail("订单不能开始学车");
				o.OrderStatus = 4;
				o.ActualStudyTime = LocalDateTime.now().format(DT);
				return ok(o.ActualStudyTime);
			case "/api/order/orderpj": {
				if (o.OrderStatus != 5 && o.OrderStatus != 6) return fail("学车结束后才能评价");
				if (!NEVER.equals(o.StudyDateTime)) return fail("该订单已评价");
				int score = Math.max(0, Math.min(5, num(p.get("Fenshu"), 0)));
				o.StudyDateTime = LocalDateTime.now().format(DT);
				o.StudyScore = score;
				o.StudyRemark = p.getOrDefault("content", "");
				Coach c = coach("" + o.CoachID);
				c.TotalScore += score;
				c.ReviewTimes++;
				return ok("");
			}
		}
		return null;
	}

	// ---- users ----
	Object sendSms(String phone, String type) {
		if (isEmpty(phone) || !phone.trim().matches("1\\d{10}")) return fail("手机号码格式不正确");
		phone = phone.trim();
		if ("1".equals(type) && byPhone(phone) != null) return fail("该手机号已注册");
		if (("2".equals(type) || "3".equals(type)) && byPhone(phone) == null) return fail("该手机号未注册");
		if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) return fail("验证码类型有误");
		int len = 4 + random.nextInt(3);
		String code = String.valueOf((int) Math.pow(10, len - 1) + random.nextInt(9 * (int) Math.pow(10, len - 1)));
		sms.put(phone, code);
		smsByType.put(phone + "/" + type, code);
		System.out.println("SMS to " + phone + ": " + code);
		return ok("");
	}

	boolean codeOk(String phone, String type, String code) {
		if (isEmpty(code) || !code.equals(smsByType.get(phone + "/" + type))) return false;
		smsByType.remove(phone + "/" + type); // 验证码只能用一次
		return true;
	}

	Object register(Map<String, String> p) {
		String phone = p.get("UserPhone");
		if (byPhone(phone) != null) return fail("该手机号已注册");
		if (isEmpty(p.get("UserPassword"))) return fail("请输入密码");
		User inviter = null;
		if (!isEmpty(p.get("PPromotionCode"))) {
			for (User x : data.users) if (p.get("PPromotionCode").equalsIgnoreCase(x.PromotionCode)) inviter = x;
			if (inviter == null) return fail("邀请码不存在");
		}
		if (!codeOk(phone, "1", p.get("yzm"))) return fail("验证码错误");
		User u = new User();
		u.ID = ++seq;
		u.UserPhone = phone;
		u.Password = p.get("UserPassword");
		u.PromotionCode = promotionCode(u.ID);
		data.users.add(u);
		for (Coupon tpl : data.registerCoupons) coupon(u, tpl);
		message(u, "系统", "欢迎注册，您的邀请码是 " + u.PromotionCode);
		if (inviter != null && data.inviteCoupon != null) {
			coupon(inviter, data.inviteCoupon);
			message(inviter, "系统", "您邀请的好友 " + phone + " 已注册，优惠券已发放");
		}
		return ok("" + u.ID);
	}

	Object login(Map<String, String> p) {
		User u = byPhone(p.get("UserPhone"));
		if (u == null || !u.Password.equals(p.get("UserPasswod"))) return fail("用户名或密码错误");
		u.Device = p.getOrDefault("DeviceID", "");
		return ok("" + u.ID);
	}

	Object resetPassword(Map<String, String> p) {
		User u = byPhone(p.get("UserPhone"));
		if (u == null) return fail("该手机号未注册");
		if (!codeOk(u.UserPhone, "2", p.get("VerifyCode"))) return fail("验证码错误");
		if (isEmpty(p.get("UserPassword"))) return fail("请输入密码");
		u.Password = p.get("UserPassword");
		return ok("");
	}

	Object setPayPassword(Map<String, String> p) {
		User u = byPhone(p.get("UserPhone"));
		if (u == null) return fail("该手机号未注册");
		if (!codeOk(u.UserPhone, p.get("yzmType"), p.get("VerifyCode"))) return fail("验证码错误");
		if (isEmpty(p.get("NewPayPwd"))) return fail("请输入支付密码");
		u.PayPwd = p.get("NewPayPwd");
		u.IsBoolPaypwd = 1;
		return ok("");
	}

	/** One body for every caller: Tag (Start/Login/Exam/MyInformation/UpdateInformation) and code/info/data (HomeActivity). */
	Object userInfo(User u, String device) {
		String error = u == null ? "用户不存在"
				: u.Device != null && !u.Device.equals(device == null ? "" : device) ? "帐号已在新设备上登陆" : null;
		if (error != null) {
			Map<String, Object> m = fail(error);
			m.putAll(map("code", 1, "info", error));
			return m;
		}
		Coach c = coach("" + u.CoachID);
		Map<String, Object> info = map("ID", u.ID, "UserPhone", u.UserPhone, "RealName", u.RealName, "IDCardNumber", u.IDCardNumber,
				"HeadImagePath", u.HeadImagePath, "IsBoolPaypwd", u.IsBoolPaypwd, "PromotionCode", u.PromotionCode, "UseMoney", u.UseMoney,
				"UseIntegral", u.UseIntegral, "DriveProgress", u.DriveProgress, "CoachID", u.CoachID, "ApplyStatus", u.PackID > 0 ? 1 : 0,
				"IsBookingExamination", u.IsBookingExamination, "Pingjia", u.Pingjia,
				"IsNecessary", !u.RealName.isEmpty() && !u.IDCardNumber.isEmpty(),
				"CoachName", c == null ? "" : c.RealName, "CoachPhone", c == null ? "" : c.UserPhone,
				"CoachHeadpath", c == null ? "" : c.HeadImagePath, "SchoolName", c == null ? "" : c.SchoolName,
				"CarModel", c == null ? "" : c.CarModel, "CarNumber", c == null ? "" : c.CarNumber, "CarPic", c == null ? "" : c.CarPic);
		info.putAll(data.alipay);
		Map<String, Object> m = ok(info);
		m.putAll(map("code", 0, "info", "", "data", info));
		return m;
	}

	String promotionCode(int id) { return "YQ" + (100000 + id); }

	// ---- coaches and lesson times ----
	Map<String, Object> coachMess(Coach c) {
		return map("CoachId", c.CoachId, "SchoolName", c.SchoolName, "RealName", c.RealName, "HeadImagePath", c.HeadImagePath,
				"CarModel", c.CarModel, "CarBrand", c.CarBrand, "UserPhone", c.UserPhone, "CarNumber", c.CarNumber, "IsBind", "1",
				"TotalScore", c.TotalScore, "ReviewTimes", c.ReviewTimes);
	}

	Map<String, Object> mapCoach(Coach c) {
		return map("DeviceID", c.DeviceID, "CoachID", c.CoachId, "Longitude", c.Longitude, "Latitude", c.Latitude, "Distance", 0,
				"FreeTime", gson.toJson(freeTimes(c, ISO)));
	}

	/** [day 0..2][period am/pm/night][lesson], only lessons still ahead and not booked. */
	List<List<List<Map<String, Object>>>> freeTimes(Coach c, DateTimeFormatter f) {
		Site site = null;
		for (Site s : data.sites) if (s.ID == c.SiteID) site = s;
		List<List<List<Map<String, Object>>>> days = new ArrayList<>();
		LocalDateTime now = LocalDateTime.now();
		for (int d = 0; d < 3; d++) {
			List<List<Map<String, Object>>> periods = new ArrayList<>();
			for (int k = 0; k < 3; k++) {
				List<Map<String, Object>> lessons = new ArrayList<>();
				for (String hm : k < c.FreeTime.size() ? c.FreeTime.get(k) : new ArrayList<String>()) {
					LocalDateTime t = LocalDate.now().plusDays(d).atTime(Integer.parseInt(hm.substring(0, 2)), Integer.parseInt(hm.substring(3, 5)));
					if (t.isAfter(now) && !booked(c, t.format(DT)))
						lessons.add(map("FreeTime", f == ISO ? t.atZone(ZoneId.systemDefault()).format(ISO) : t.format(f), "FreeStatus", 1,
								"Subject", c.Subject, "SiteID", c.SiteID, "SiteName", site == null ? "" : site.SiteName,
								"Coordinate", site == null ? "" : site.SiteLaL));
				}
				periods.add(lessons);
			}
			days.add(periods);
		}
		return days;
	}

	boolean booked(Coach c, String time) {
		for (Order o : data.orders) if (o.CoachID == c.CoachId && o.OrderStatus != 1 && o.OrderStatus != 3 && o.Times.contains(time)) return true;
		return false;
	}

	boolean hasFree(Coach c) {
		for (List<List<Map<String, Object>>> day : freeTimes(c, DT)) for (List<Map<String, Object>> l : day) if (!l.isEmpty()) return true;
		return false;
	}

	// ---- orders and payments ----
	Object insertOrders(String host, User u, Map<String, String> p) {
		Coach c = coach(p.get("CoachID"));
		if (c == null) return fail("教练不存在");
		if (payPwdError(u, p.get("PayPwd")) != null) return fail(payPwdError(u, p.get("PayPwd")));
		List<String> free = new ArrayList<>();
		for (List<List<Map<String, Object>>> day : freeTimes(c, DT)) for (List<Map<String, Object>> l : day) for (Map<String, Object> m : l) free.add((String) m.get("FreeTime"));
		Map<String, List<String>> byDay = new LinkedHashMap<>();
		for (String key : new String[] {"Today", "Tomorrom", "Afterday"}) {
			for (String t : p.getOrDefault(key, "").split(",")) {
				if (t.trim().isEmpty()) continue;
				if (!free.contains(t.trim())) return fail("所选时间 " + t.trim() + " 已被预约或不可预约");
				byDay.computeIfAbsent(t.trim().substring(0, 10), x -> new ArrayList<>()).add(t.trim());
			}
		}
		if (byDay.isEmpty()) return fail("请选择预约时间");
		Coupon coupon = bestCoupon(u);
		Trade t = trade(u, "orders", "预约学车", 0);
		for (List<String> times : byDay.values()) {
			times.sort(null);
			Order o = new Order();
			o.ID = ++seq;
			o.UserID = u.ID;
			o.CoachID = c.CoachId;
			o.OrderType = num(p.get("OrderType"), c.Subject);
			o.Times = times;
			o.StudyTime = times.get(0);
			o.StudyClass = times.size();
			o.PayMoney = times.size() * fee(u);
			if (coupon != null) { // 优惠券抵扣第一个订单
				o.PayMoney = Math.max(0, o.PayMoney - coupon.Amount);
				o.CouponID = coupon.ID;
				coupon.OrderID = o.ID;
				coupon = null;
			}
			data.orders.add(o);
			t.orders.add(o.ID);
			t.amount += o.PayMoney;
		}
		useBalance(u, t, p.get("PayPwd"));
		return ok(payData(host, t));
	}

	/** A pay password other than "-1" means: pay from the balance first (the app asks for it when UseMoney > 0). */
	static String payPwdError(User u, String pwd) {
		if (pwd == null || pwd.equals("-1")) return null;
		return u.IsBoolPaypwd == 0 ? "请先设置支付密码" : pwd.equals(u.PayPwd) ? null : "支付密码错误";
	}

	static void useBalance(User u, Trade t, String pwd) {
		if (pwd == null || pwd.equals("-1")) return;
		t.balance = Math.min(u.UseMoney, t.amount);
		t.amount -= t.balance;
	}

	Trade trade(User u, String kind, String subject, double amount) {
		Trade t = new Trade();
		t.no = "T" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (++seq);
		t.userId = u.ID;
		t.kind = kind;
		t.subject = subject;
		t.amount = amount;
		trades.put(t.no, t);
		lastTrade = t.no;
		return t;
	}

	/** What the app hands to the payment provider: out_trade_no, subject, body, total_fee, notify_url. */
	List<String> payData(String host, Trade t) {
		return Arrays.asList(t.no, t.subject, t.subject + " " + money(t.amount) + "元", money(t.amount), host + "/api/Pay/Notify");
	}

	boolean pay(Trade t) {
		if (t == null || t.paid) return false;
		t.paid = true;
		User u = user("" + t.userId);
		if (t.kind.equals("recharge")) {
			u.UseMoney += t.amount;
			bill(u, t.amount, "支付宝", "账户充值");
			message(u, "充值", "充值成功，金额 " + money(t.amount) + " 元");
			return true;
		}
		u.UseMoney = Math.max(0, u.UseMoney - t.balance);
		if (t.balance > 0) bill(u, -t.balance, "余额", t.subject);
		if (t.amount > 0) bill(u, -t.amount, "支付宝", t.subject);
		if (t.kind.equals("orders")) {
			for (int id : t.orders) {
				Order o = order(id);
				if (o.OrderStatus != 0) continue;
				o.OrderStatus = 2;
				for (Coupon c : data.coupons) if (c.ID == o.CouponID) c.UseTime = LocalDateTime.now().format(DT);
				message(u, "订单", "您已成功预约 " + o.StudyTime + " 的" + SUBJECTS[Math.min(4, Math.max(0, o.OrderType))] + "训练");
			}
		} else {
			Pack pk = null;
			for (Pack k : data.packages) if (k.ID == t.packId) pk = k;
			u.PackID = pk.ID;
			u.SingleClassFee = pk.SingleClassFee;
			u.MaxIntegral = pk.MaxIntegral;
			u.UseMoney += pk.GiveMoney;
			u.UseIntegral += pk.GiveIntegral;
			if (t.coachId > 0) u.CoachID = t.coachId;
			if (u.DriveProgress == 0) u.DriveProgress = 1;
			Progress g = new Progress();
			g.ExTime = LocalDateTime.now().format(DT);
			g.ExaminationFee = money(pk.PackageFee);
			g.IsAppointment = true;
			g.StudentName = u.RealName;
			g.StudentNo = "" + u.ID;
			u.Progress.add(g);
			message(u, "报名", "报名成功：" + pk.PackageName);
		}
		return true;
	}

	/** Moves an order on with the clock: paid -> learning at its time, learning -> over when its lessons are done. */
	Order tick(Order o) {
		LocalDateTime now = LocalDateTime.now();
		if (o.OrderStatus == 2 && !LocalDateTime.parse(o.StudyTime, DT).isAfter(now)) {
			o.OrderStatus = 4;
			o.ActualStudyTime = o.StudyTime;
		}
		if (o.OrderStatus == 4 && !LocalDateTime.parse(o.ActualStudyTime, DT).plusMinutes(45L * o.StudyClass + 5L * (o.StudyClass - 1)).isAfter(now))
			o.OrderStatus = 5;
		return o;
	}

	Coupon bestCoupon(User u) {
		Coupon best = null;
		String now = LocalDateTime.now().format(DT);
		for (Coupon c : data.coupons)
			if (c.UserID == u.ID && c.UseTime == null && c.OrderID == 0 && c.ExpirationTime.compareTo(now) > 0 && c.BeginTime.compareTo(now) <= 0
					&& (best == null || c.Amount > best.Amount)) best = c;
		return best;
	}

	double fee(User u) { return u.PackID > 0 ? u.SingleClassFee : data.singleClassFee; }

	// ---- records ----
	void coupon(User u, Coupon tpl) {
		Coupon c = new Coupon();
		LocalDateTime now = LocalDateTime.now();
		c.ID = ++seq;
		c.UserID = u.ID;
		c.Amount = tpl.Amount;
		c.CouponFrom = tpl.CouponFrom;
		c.CreatTime = c.BeginTime = now.format(DT);
		c.ExpirationTime = now.plusDays(tpl.Days == null ? 30 : tpl.Days).format(DT);
		data.coupons.add(c);
	}

	void message(User u, String type, String text) {
		Msg m = new Msg();
		m.ID = ++seq;
		m.RecUserID = u.ID;
		m.MessageTitle = type + "通知";
		m.MessageTypeName = type;
		m.MessageContext = text;
		m.SendUserIDName = "系统";
		m.SendTime = LocalDateTime.now().format(DT);
		data.messages.add(m);
	}

	void bill(User u, double amount, String payType, String text) {
		Bill b = new Bill();
		b.ID = ++seq;
		b.UserID = u.ID;
		b.Amount = money(amount);
		b.PayType = payType;
		b.Description = text;
		b.PayTime = LocalDateTime.now().format(DT);
		data.bills.add(b);
	}

	// ---- update and files ----
	Object update(String host, String appCode) throws Exception {
		int given = num(appCode, 0), latest = data.update.getOrDefault("Software_Ver", 0);
		if (latest <= given) return ok(map("Software_Ver", given, "Software_VerName", "", "Software_Path", "", "Software_Size", 0,
				"Software_MD5", "", "IsModifyDB", 0, "IsSilentInstall", 0));
		byte[] apk = apk(latest);
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(apk)) md5.append(String.format("%02x", b));
		return ok(map("Software_Ver", latest, "Software_VerName", data.updateName, "Software_Path", host + "/Download/students_" + latest + ".apk",
				"Software_Size", apk.length, "Software_MD5", md5.toString(), "IsModifyDB", 0, "IsSilentInstall", 0));
	}

	static byte[] apk(int ver) {
		// This is not a working APK. The bytes are random, seeded by the version, so every call
		// for one version gives the same bytes, and the MD5 that update() reports matches the
		// download. Only the first four bytes are set, to the start of a ZIP file, so the file
		// would not install as an app.
		byte[] b = new byte[200_000 + ver * 1000];
		new Random(ver).nextBytes(b);
		b[0] = 'P'; b[1] = 'K'; b[2] = 3; b[3] = 4;
		return b;
	}

	Reply file(String path, HttpExchange ex) {
		if (path.startsWith("/content/page/")) {
			String body = data.pages.get(path.substring(14));
			if (body != null) return new Reply(200, "text/html; charset=utf-8",
					("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
		}
		byte[] b = uploads.get(path);
		String type = "image/jpeg";
		if (b == null && path.startsWith("/download/students_") && path.endsWith(".apk")) {
			int ver = num(path.substring(19, path.length() - 4), -1);
			if (ver == data.update.getOrDefault("Software_Ver", 0)) {
				b = apk(ver);
				type = "application/vnd.android.package-archive";
			}
		}
		// Any /MP4s/ path gives 4096 random bytes, labelled video/mp4. The same path always gives
		// the same bytes, but they are not a playable video.
		if (b == null && path.startsWith("/mp4s/")) { b = new byte[4096]; new Random(path.hashCode()).nextBytes(b); type = "video/mp4"; }
		if (b == null && (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".gif"))) {
			b = png(path.contains("/app/lb") || path.contains("beginpic") ? 96 : 32, 32, path.hashCode() & 0xffffff);
			type = "image/png";
		}
		if (b == null) return new Reply(404, "text/plain", ("no such file " + path).getBytes(StandardCharsets.UTF_8));
		Reply r = new Reply(200, type, b);
		r.headers.put("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", -1);
			int start = num(se[0], 0), end = se.length > 1 && !se[1].isEmpty() ? Math.min(num(se[1], b.length - 1), b.length - 1) : b.length - 1;
			if (start >= b.length) {
				r = new Reply(416, type, new byte[0]);
				r.headers.put("Content-Range", "bytes */" + b.length);
				return r;
			}
			r.code = 206;
			r.body = Arrays.copyOfRange(b, start, end + 1);
			r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
		}
		return r;
	}

	/** A w x h PNG of one colour. */
	static byte[] png(int w, int h, int rgb) {
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) { raw[i++] = (byte) (rgb >> 16); raw[i++] = (byte) (rgb >> 8); raw[i++] = (byte) rgb; }
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[raw.length + 64];
		byte[] idat = Arrays.copyOf(buf, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] b) {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		crc.update(t);
		crc.update(b);
		for (long v : new long[] {b.length}) out.writeBytes(new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
		out.writeBytes(t);
		out.writeBytes(b);
		long c = crc.getValue();
		out.writeBytes(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
	}

	// ---- helpers ----
	User user(String id) { for (User u : data.users) if (String.valueOf(u.ID).equals(id)) return u; return null; }
	User byPhone(String phone) { for (User u : data.users) if (u.UserPhone.equals(phone == null ? null : phone.trim())) return u; return null; }
	Coach coach(String id) { for (Coach c : data.coaches) if (String.valueOf(c.CoachId).equals(id)) return c; return null; }
	Order order(int id) { for (Order o : data.orders) if (o.ID == id) return o; return null; }
	static boolean isEmpty(String s) { return s == null || s.trim().isEmpty() || s.equals("null"); }
	static int num(String s, int def) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; } }
	static String money(double d) { return String.format("%.2f", d); }
	static int pages(int n, int size) { return (n + size - 1) / size; }
	static <T> List<T> page(List<T> all, int index, int size) {
		int from = Math.max(0, (index - 1) * size);
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
	}
	static int days(String time) { return (int) ChronoUnit.DAYS.between(LocalDate.parse(time.substring(0, 10)), LocalDate.now()); }
}
