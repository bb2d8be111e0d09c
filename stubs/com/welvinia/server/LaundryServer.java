/*
 * Stand-in for the app's server, which can't be reached from here. It runs in-process on
 * 127.0.0.1 at a free port, keeps its data in memory, seeded from server-data.json beside it, and
 * reads requests as the app sends them: the parameter encodeStr holds the AES text (Base64) of the
 * URL-encoded JSON that DataService builds. Every answer is {"data":{"flag":"Y"|"N",...},"message":...}.
 * No SMS can be sent: a verify code is printed on the console.
 */
package com.welvinia.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LaundryServer {
	public static final String CONTEXT = "/paopao-server/";
	/** The key the app encrypts its parameters with. */
	private static final byte[] KEY = "PaoPaoLaundry#2015@welvinia.key!".getBytes(StandardCharsets.UTF_8);
	private static final int RATIO = 500;
	private static final int PAGE_SIZE = 10;
	private static LaundryServer instance;

	private final HttpServer http;
	private final String baseUrl;
	private final KeyPair signKey;
	private final Random random = new Random();
	private JSONObject seed;
	private String latestUpdateTime;
	private Map<String, JSONObject> cloths;
	private Map<String, JSONObject> users;
	private Map<String, String> verifyCodes;
	private Map<String, JSONObject> addresses;
	private Map<String, JSONObject> coupons;
	private Map<String, JSONObject> orders;
	private Map<String, JSONObject> washCards;
	private Set<String> invitedUsers;
	private List<JSONObject> feedback;
	private int nextId;
	private volatile boolean down;

	private LaundryServer() throws Exception {
		// The signing key pair is made anew each time the server starts in a JVM, so the payment
		// text that sign builds carries a signature that no payment service can check, unlike the
		// app's server, which signs with a key the payment service knows.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		signKey = gen.generateKeyPair();
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext(CONTEXT, this::handle);
		http.start();
		baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + CONTEXT;
	}

	/** Starts the server once per JVM and points the app at it (system property paopao.web_url). */
	public static synchronized LaundryServer start() {
		if (instance == null) {
			try {
				instance = new LaundryServer();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("paopao.web_url", instance.baseUrl);
		}
		return instance;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	/** Drops everything kept and seeds the data again from server-data.json. */
	public synchronized void reset() throws IOException {
		try (InputStream in = LaundryServer.class.getResourceAsStream("server-data.json")) {
			seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		latestUpdateTime = seed.getString("latestUpdateTime");
		cloths = new java.util.LinkedHashMap<String, JSONObject>();
		for (Object o : seed.getJSONArray("cloths"))
			cloths.put(((JSONObject) o).getString("pid"), (JSONObject) ((JSONObject) o).clone());
		washCards = new HashMap<String, JSONObject>();
		for (Object o : seed.getJSONArray("washCards"))
			washCards.put(((JSONObject) o).getString("cardNo"), (JSONObject) ((JSONObject) o).clone());
		users = new java.util.LinkedHashMap<String, JSONObject>();
		verifyCodes = new HashMap<String, String>();
		addresses = new java.util.LinkedHashMap<String, JSONObject>();
		coupons = new java.util.LinkedHashMap<String, JSONObject>();
		orders = new java.util.LinkedHashMap<String, JSONObject>();
		invitedUsers = new HashSet<String>();
		feedback = new ArrayList<JSONObject>();
		nextId = 1000;
		down = false;
		for (Object o : seed.getJSONArray("users")) {
			JSONObject u = (JSONObject) ((JSONObject) o).clone();
			u.put("pid", newId());
			users.put(u.getString("pid"), u);
			JSONArray kept = (JSONArray) u.remove("coupons");
			for (int i = 0; kept != null && i < kept.size(); i++) {
				JSONObject c = (JSONObject) kept.getJSONObject(i).clone();
				c.put("pid", Integer.parseInt(newId()));
				c.put("userId", u.getString("pid"));
				c.put("used", false);
				coupons.put(c.getString("pid"), c);
			}
		}
	}

	/** The code last made for this number: what the SMS would have carried. */
	public synchronized String getVerifyCode(String mobile) {
		return verifyCodes.get(mobile);
	}

	/** Changes a cloth's price in the catalogue, which counts as a catalogue update. */
	public synchronized void changeClothPrice(String pid, double discountPrice) {
		cloths.get(pid).put("discountPrice", discountPrice);
		latestUpdateTime = now();
	}

	/** Offers a new version of the app. */
	public synchronized void publishVersion(String version, String forceUpdate) {
		seed.getJSONObject("appVersion").put("version", version);
		seed.getJSONObject("appVersion").put("forceUpdate", forceUpdate);
	}

	/** While down, every request is answered 503, as an unreachable server would fail. */
	public void setDown(boolean down) {
		this.down = down;
	}

	/** What the feedback endpoint kept. */
	public synchronized List<JSONObject> getFeedback() {
		return new ArrayList<JSONObject>(feedback);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
		if (down) {
			send(ex, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
			return;
		}
		try {
			if (path.startsWith("img/")) {
				// Every path under img/ gets the same cloth.png, so every banner and cloth shows
				// one picture, where the app's server gives each its own image.
				try (InputStream in = LaundryServer.class.getResourceAsStream("cloth.png")) {
					send(ex, 200, "image/png", in.readAllBytes());
				}
				return;
			}
			if (path.equals(seed.getJSONObject("appVersion").getString("downloadUrl"))) {
				// The update download is 64 KiB of random bytes, not an installable package as the
				// app's server would send.
				byte[] apk = new byte[64 * 1024];
				random.nextBytes(apk);
				send(ex, 200, "application/vnd.android.package-archive", apk);
				return;
			}
			JSONObject params = params(ex.getRequestURI().getRawQuery());
			JSONObject answer;
			synchronized (this) {
				answer = dispatch(path, params);
			}
			if (answer == null) {
				send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "application/json;charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** encodeStr: Base64 of AES(URL-encoded JSON). */
	private static JSONObject params(String rawQuery) throws Exception {
		if (rawQuery == null)
			return new JSONObject();
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0 || !pair.substring(0, eq).equals("encodeStr"))
				continue;
			String text = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			String encoded = new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
			return JSON.parseObject(URLDecoder.decode(encoded, "UTF-8"));
		}
		return new JSONObject();
	}

	private static JSONObject ok(Object... kv) {
		JSONObject data = new JSONObject(true);
		data.put("flag", "Y");
		for (int i = 0; i < kv.length; i += 2)
			data.put((String) kv[i], kv[i + 1]);
		JSONObject answer = new JSONObject(true);
		answer.put("data", data);
		answer.put("message", "操作成功");
		return answer;
	}

	private static JSONObject no(String message) {
		JSONObject data = new JSONObject();
		data.put("flag", "N");
		JSONObject answer = new JSONObject(true);
		answer.put("data", data);
		answer.put("message", message);
		return answer;
	}

	private JSONObject dispatch(String path, JSONObject p) throws Exception {
		switch (path) {
		case "banner/getBanner":
			JSONArray banners = new JSONArray();
			for (Object o : seed.getJSONArray("banners")) {
				JSONObject b = (JSONObject) ((JSONObject) o).clone();
				b.put("imageUrl", baseUrl + b.getString("imageUrl"));
				banners.add(b);
			}
			return ok("bannerList", banners);
		case "cloth/getAllCloth":
			JSONArray list = new JSONArray();
			for (JSONObject c : cloths.values()) {
				JSONObject copy = (JSONObject) c.clone();
				copy.put("imageUrl", baseUrl + c.getString("imageUrl"));
				list.add(copy);
			}
			return ok("clothList", list, "latestUpdateTime", latestUpdateTime);
		case "cloth/checkUpdateTime":
			String client = p.getString("clientLatestUpdateTime");
			return client != null && latestUpdateTime.compareTo(client) <= 0 ? no("衣物没有更新") : ok();
		case "user/getVerifyCode":
			return verifyCode(p.getString("mobile"));
		case "user/bindMobile":
			return bindMobile(p);
		case "user/getUserById":
			JSONObject user = users.get(p.getString("userId"));
			return user == null ? no("用户不存在") : ok("user", user);
		case "address/getDistrictList":
			JSONArray districts = new JSONArray();
			for (Object o : seed.getJSONArray("districts")) {
				JSONObject d = (JSONObject) o;
				if (d.getIntValue("cityId") == p.getIntValue("cityId"))
					districts.add(area(d));
			}
			return ok("districtList", districts);
		case "address/getCommunityList":
			JSONArray communities = new JSONArray();
			for (Object o : seed.getJSONArray("districts")) {
				JSONObject d = (JSONObject) o;
				if (d.getIntValue("pid") == p.getIntValue("districtId"))
					for (Object c : d.getJSONArray("communities"))
						communities.add(area((JSONObject) c));
			}
			return ok("communityList", communities);
		case "userAddress/getAddressList":
			JSONArray mine = new JSONArray();
			for (JSONObject a : addresses.values())
				if (a.getString("userId").equals(p.getString("userId")))
					mine.add(a);
			return ok("addressList", mine);
		case "userAddress/addAddress":
			JSONObject address = address(new JSONObject(true), p);
			address.put("pid", newId());
			addresses.put(address.getString("pid"), address);
			return ok("userAddress", address);
		case "userAddress/updateAddress":
			JSONObject old = addresses.get(p.getString("pid"));
			if (old == null)
				return no("地址不存在");
			return ok("userAddress", address(old, p));
		case "userAddress/deleteAddress":
			return addresses.remove(p.getString("userAddressId")) == null ? no("地址不存在") : ok();
		case "coupon/getMyCoupon":
			return ok("couponList", couponPage(p, false));
		case "coupon/getMyValidCoupon":
			return ok("couponList", couponPage(p, true));
		case "coupon/deleteUserCoupon":
			return coupons.remove(p.getString("userCouponId")) == null ? no("优惠券不存在") : ok();
		case "coupon/addCouponByShare":
			if (!users.containsKey(p.getString("userId")))
				return no("用户不存在");
			return ok("userCoupon", giveCoupon(p.getString("userId"), "share"));
		case "coupon/addCouponByInvite":
			return addCouponByInvite(p.getString("userId"), p.getString("inviteCode"));
		case "washCard/bind":
			return bindWashCard(p.getString("userId"), p.getString("cardNo"));
		case "order/submitOrderWithCoupon":
			return submitOrder(p);
		case "order/getOrderList":
			return ok("orderList", orderPage(p));
		case "order/getOrderDetail":
			JSONObject order = orders.get(p.getString("orderId"));
			return order == null ? no("订单不存在") : ok("orderDetailDTO", order.getJSONObject("detail"));
		case "order/cancelOrder":
			return cancelOrder(p.getString("orderId"));
		case "order/deleteOrder":
			JSONObject gone = orders.get(p.getString("orderId"));
			if (gone == null || !("01".equals(gone.getString("status")) || "08".equals(gone.getString("status"))))
				return no("当前状态不能删除订单");
			orders.remove(p.getString("orderId"));
			return ok();
		case "order/getRSAStrWithCoupon":
			return payInfo(p.getString("orderNo"));
		case "order/getOrderTrack":
			JSONObject tracked = orders.get(p.getString("orderId"));
			if (tracked == null)
				return no("订单不存在");
			JSONArray tracks = new JSONArray();
			JSONArray steps = tracked.getJSONArray("tracks");
			for (int i = steps.size() - 1; i >= 0; i--)
				tracks.add(steps.get(i));
			return ok("orderTrackList", tracks);
		case "feedback/addFeedback":
			if (p.getString("content") == null || p.getString("content").trim().isEmpty())
				return no("反馈内容不能为空");
			JSONObject fb = new JSONObject(true);
			fb.put("content", p.getString("content"));
			fb.put("mobile", p.getString("mobile"));
			fb.put("createTime", now());
			feedback.add(fb);
			return ok();
		case "app/getAppVersion":
			JSONObject version = (JSONObject) seed.getJSONObject("appVersion").clone();
			version.put("downloadUrl", baseUrl + version.getString("downloadUrl"));
			return ok("appVersion", version);
		default:
			return null;
		}
	}

	// ---- users ----

	private JSONObject verifyCode(String mobile) {
		if (mobile == null || !mobile.matches("1\\d{10}"))
			return no("手机号格式不正确");
		String code = String.format("%06d", random.nextInt(1000000));
		verifyCodes.put(mobile, code);
		System.out.println("[LaundryServer] verify code for " + mobile + ": " + code);
		return ok();
	}

	private JSONObject bindMobile(JSONObject p) {
		JSONObject u = p.getJSONObject("user");
		String mobile = u == null ? null : u.getString("mobile");
		String code = verifyCodes.get(mobile);
		if (code == null || !code.equals(p.getString("smsCode")))
			return no("验证码错误");
		verifyCodes.remove(mobile);
		JSONObject user = null;
		for (JSONObject candidate : users.values())
			if (candidate.getString("mobile").equals(mobile))
				user = candidate;
		if (user == null) {
			user = new JSONObject(true);
			user.put("pid", newId());
			user.put("mobile", mobile);
			user.put("credit", 0);
			user.put("level", 1);
			user.put("washCardBalance", 0.0);
			user.put("inviteCode", "PP" + user.getString("pid"));
			users.put(user.getString("pid"), user);
		}
		user.put("deviceToken", u.getString("deviceToken"));
		user.put("deviceType", u.getString("deviceType"));
		return ok("user", user);
	}

	// ---- addresses ----

	private static JSONObject area(JSONObject source) {
		JSONObject a = new JSONObject(true);
		a.put("pid", source.getIntValue("pid"));
		a.put("name", source.getString("name"));
		return a;
	}

	private static JSONObject address(JSONObject target, JSONObject p) {
		for (String key : new String[] { "userId", "contactsName", "contactsMobile", "districtId", "districtName",
				"communityId", "communityName", "address" })
			target.put(key, p.get(key));
		return target;
	}

	// ---- coupons ----

	private JSONObject giveCoupon(String userId, String kind) {
		JSONObject k = seed.getJSONObject("couponKinds").getJSONObject(kind);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, k.getIntValue("validDays"));
		JSONObject c = new JSONObject(true);
		c.put("pid", Integer.parseInt(newId()));
		c.put("userId", userId);
		c.put("couponName", k.getString("couponName"));
		c.put("amount", k.getDoubleValue("amount"));
		c.put("amountLowerLimit", k.getDoubleValue("amountLowerLimit"));
		c.put("useTimeStart", now());
		c.put("useTimeEnd", format(end.getTime()));
		c.put("used", false);
		coupons.put(c.getString("pid"), c);
		return c;
	}

	private boolean isValid(JSONObject coupon) {
		return !coupon.getBooleanValue("used") && coupon.getString("useTimeEnd").compareTo(now()) > 0;
	}

	private JSONArray couponPage(JSONObject p, boolean validOnly) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject c : coupons.values())
			if (c.getString("userId").equals(p.getString("userId")) && (!validOnly || isValid(c)))
				mine.add(0, c);
		return page(mine, p.getString("pointer"), p.getString("type"), PAGE_SIZE);
	}

	/** Type "00" is the first page, "01" the page after the row whose pid is pointer. */
	private static JSONArray page(List<JSONObject> newestFirst, String pointer, String type, int size) {
		int from = 0;
		if ("01".equals(type)) {
			from = newestFirst.size();
			for (int i = 0; i < newestFirst.size(); i++)
				if (newestFirst.get(i).getString("pid").equals(pointer))
					from = i + 1;
		}
		JSONArray page = new JSONArray();
		for (int i = from; i < newestFirst.size() && page.size() < size; i++)
			page.add(newestFirst.get(i));
		return page;
	}

	private JSONObject addCouponByInvite(String userId, String inviteCode) {
		JSONObject inviter = null;
		for (JSONObject u : users.values())
			if (u.getString("inviteCode").equalsIgnoreCase(inviteCode == null ? "" : inviteCode.trim()))
				inviter = u;
		if (inviter == null)
			return no("邀请码无效");
		if (inviter.getString("pid").equals(userId))
			return no("不能使用自己的邀请码");
		if (!invitedUsers.add(userId))
			return no("您已领取过邀请优惠券");
		giveCoupon(inviter.getString("pid"), "invite");
		return ok("userCoupon", giveCoupon(userId, "invite"));
	}

	// ---- wash cards ----

	private JSONObject bindWashCard(String userId, String cardNo) {
		JSONObject user = users.get(userId);
		JSONObject card = washCards.get(cardNo == null ? "" : cardNo.trim());
		if (user == null)
			return no("用户不存在");
		if (card == null)
			return no("洗衣卡卡号无效");
		if (card.getBooleanValue("used"))
			return no("该洗衣卡已被使用");
		card.put("used", true);
		double balance = money(user.getDoubleValue("washCardBalance") + card.getDoubleValue("amount"));
		user.put("washCardBalance", balance);
		return ok("washCardAmount", card.getDoubleValue("amount"), "userWashCardBalance", balance);
	}

	// ---- orders ----

	private double currentPrice(JSONArray details) {
		double total = 0;
		for (Object o : details) {
			JSONObject d = (JSONObject) o;
			JSONObject cloth = cloths.get(d.getString("clothId"));
			if (cloth == null)
				return -1;
			total += cloth.getDoubleValue("discountPrice") * d.getIntValue("account");
		}
		return money(total);
	}

	private JSONObject submitOrder(JSONObject p) throws Exception {
		JSONObject info = p.getJSONObject("orderInfo");
		JSONObject user = info == null ? null : users.get(info.getString("userId"));
		if (user == null)
			return no("用户不存在");
		JSONArray details = p.getJSONArray("orderDetailList");
		double total = details == null || details.isEmpty() ? -1 : currentPrice(details);
		if (total < 0)
			return no("订单中有无效的衣物");
		double left = total;

		JSONObject detail = new JSONObject(true);
		JSONObject coupon = coupons.get(p.getString("userCouponId"));
		if (coupon != null && coupon.getString("userId").equals(user.getString("pid")) && isValid(coupon)
				&& total >= coupon.getDoubleValue("amountLowerLimit")) {
			coupon.put("used", true);
			left = money(left - Math.min(coupon.getDoubleValue("amount"), left));
			detail.put("couponDTO", coupon);
		}
		double card = money(Math.min(p.getDoubleValue("washCardAmount"),
				Math.min(user.getDoubleValue("washCardBalance"), left)));
		if (card > 0) {
			user.put("washCardBalance", money(user.getDoubleValue("washCardBalance") - card));
			left = money(left - card);
			JSONObject record = new JSONObject(true);
			record.put("usedWashCardAmount", card);
			record.put("isRollback", "N");
			detail.put("washCardRecord", record);
		}
		if ("Y".equals(p.getString("useCredit")) && user.getIntValue("credit") > 0 && left > 0) {
			double creditMoney = Math.min(money(user.getIntValue("credit") / (double) RATIO), left);
			int credit = Math.min((int) Math.round(creditMoney * RATIO), user.getIntValue("credit"));
			user.put("credit", user.getIntValue("credit") - credit);
			left = money(left - creditMoney);
			JSONObject record = new JSONObject(true);
			record.put("credit", credit);
			record.put("creditToMoney", creditMoney);
			record.put("isRollback", "N");
			detail.put("creditRecord", record);
		}

		String pid = newId();
		JSONObject order = (JSONObject) info.clone();
		order.put("pid", pid);
		order.put("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + pid);
		order.put("totalPrice", total);
		order.put("finalPrice", left);
		order.put("createTime", now());
		setStatus(order, left > 0 ? "00" : "02");
		order.put("firstOrderDetail", details.get(0));
		detail.put("orderDetailList", details);
		order.put("detail", detail);
		orders.put(pid, order);

		String rsa = left > 0 ? sign(order.getString("orderNo"), left) : "";
		return ok("payPrice", left, "currentPrice", total, "RSAInfo", rsa, "leftCredit",
				String.valueOf(user.getIntValue("credit")), "washCardBalance",
				String.valueOf(user.getDoubleValue("washCardBalance")));
	}

	private static final Map<String, String> STATUS = new HashMap<String, String>();
	static {
		STATUS.put("00", "待支付");
		STATUS.put("01", "已取消");
		STATUS.put("02", "已支付");
		STATUS.put("08", "已完成");
	}

	private void setStatus(JSONObject order, String status) {
		order.put("status", status);
		order.put("statusDescription", STATUS.get(status));
		JSONArray tracks = order.getJSONArray("tracks");
		if (tracks == null) {
			tracks = new JSONArray();
			order.put("tracks", tracks);
		}
		JSONObject track = new JSONObject(true);
		track.put("statusDescription", tracks.isEmpty() ? "订单已提交，" + STATUS.get(status) : STATUS.get(status));
		track.put("operatorName", "系统");
		track.put("operatorTime", now());
		tracks.add(track);
	}

	private JSONArray orderPage(JSONObject p) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject o : orders.values()) {
			if (o.getString("userId").equals(p.getString("userId"))) {
				JSONObject row = (JSONObject) o.clone();
				row.remove("detail");
				row.remove("tracks");
				mine.add(0, row);
			}
		}
		int size = p.getIntValue("pageSize") > 0 ? p.getIntValue("pageSize") : PAGE_SIZE;
		return page(mine, p.getString("pointer"), p.getString("type"), size);
	}

	private JSONObject cancelOrder(String orderId) {
		JSONObject order = orders.get(orderId);
		if (order == null || !"00".equals(order.getString("status")))
			return no("当前状态不能取消订单");
		JSONObject user = users.get(order.getString("userId"));
		JSONObject detail = order.getJSONObject("detail");
		JSONObject credit = detail.getJSONObject("creditRecord");
		if (credit != null) {
			user.put("credit", user.getIntValue("credit") + credit.getIntValue("credit"));
			credit.put("isRollback", "Y");
		}
		JSONObject card = detail.getJSONObject("washCardRecord");
		if (card != null) {
			user.put("washCardBalance", money(user.getDoubleValue("washCardBalance") + card.getDoubleValue("usedWashCardAmount")));
			card.put("isRollback", "Y");
		}
		JSONObject coupon = detail.getJSONObject("couponDTO");
		if (coupon != null)
			coupon.put("used", false);
		setStatus(order, "01");
		return ok("credit", String.valueOf(user.getIntValue("credit")), "balance",
				String.valueOf(user.getDoubleValue("washCardBalance")));
	}

	private JSONObject payInfo(String orderNo) throws Exception {
		JSONObject order = null;
		for (JSONObject o : orders.values())
			if (o.getString("orderNo").equals(orderNo))
				order = o;
		if (order == null || !"00".equals(order.getString("status")))
			return no("订单不能支付");
		JSONObject detail = order.getJSONObject("detail");
		double current = currentPrice(detail.getJSONArray("orderDetailList"));
		double pay = current;
		if (detail.getJSONObject("couponDTO") != null)
			pay -= detail.getJSONObject("couponDTO").getDoubleValue("amount");
		if (detail.getJSONObject("washCardRecord") != null)
			pay -= detail.getJSONObject("washCardRecord").getDoubleValue("usedWashCardAmount");
		if (detail.getJSONObject("creditRecord") != null)
			pay -= detail.getJSONObject("creditRecord").getDoubleValue("creditToMoney");
		pay = money(Math.max(pay, 0));
		return ok("payPrice", pay, "currentPrice", current, "RSAInfo", pay > 0 ? sign(orderNo, pay) : "");
	}

	/** The payment order text, signed with the server's RSA key as Alipay expects. */
	private String sign(String orderNo, double amount) throws Exception {
		String content = "partner=\"2088000000000000\"&out_trade_no=\"" + orderNo
				+ "\"&subject=\"泡泡洗衣\"&body=\"洗衣订单\"&total_fee=\"" + amount + "\"&notify_url=\""
				+ URLEncoder.encode(baseUrl + "order/notify", "UTF-8") + "\"&service=\"mobile.securitypay.pay\"";
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(signKey.getPrivate());
		signature.update(content.getBytes(StandardCharsets.UTF_8));
		String sign = Base64.getEncoder().encodeToString(signature.sign());
		return content + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
	}

	// ---- helpers ----

	private String newId() {
		return String.valueOf(++nextId);
	}

	private static double money(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	private static String now() {
		return format(new Date());
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
