// Stand-in for the app's backend server, which can't be had here (see the class comment).
package com.fennonor.backend;

import static com.fennonor.backend.Backend.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * STAND-IN for the backend's account side (see Backend): merchant accounts and shops, login
 * tokens, privacy PIN and switches, rates, push devices, badge counters, tips, feedback to the
 * platform, branches and mail.
 */
final class AccountApi {

	static void register() {
		on("business/biz/loginv3", r -> {
			Map<String, Object> a = account(r.s("AdminName"));
			if (a == null || !r.s("pwd").equals(a.get("psw")))
				throw fail("用户名或密码错误");
			// a later login (Main's re-check) keeps the live token that requests in flight carry
			if (str(a.get("access_token")).length() == 0)
				a.put("access_token", UUID.randomUUID().toString());
			Map<String, Object> shop = shop(str(a.get("bid")));
			Map<String, Object> acl = null;
			for (Map<String, Object> row : table("acl"))
				if (row.get("bid").equals(a.get("bid")))
					acl = row;
			return ok("Modifiedtime", shop.get("modifiedtime"), "Shop", shop, "Admin", admin(a), "Acl", acl);
		});
		on("business/biz/changepasswd", r -> {
			Map<String, Object> a = r.admin();
			if (!r.s("OldPsw").equals(a.get("psw")))
				throw fail("原密码错误");
			if (r.s("NewPsw").length() == 0)
				throw fail("新密码不能为空");
			a.put("psw", r.s("NewPsw"));
			a.put("access_token", UUID.randomUUID().toString());
			return ok("Admin", admin(a));
		});
		on("business/biz/getbizbalance", r -> ok("balance", shop(r.bid()).get("balance")));
		on("business/biz/checkinvitecode", r -> {
			if (invite(r.s("Invite_code")) == null)
				throw new Fail("4003", "邀请码错误");
			if (account(r.s("AdminName")) != null)
				throw new Fail("4004", "用户名已存在");
			return ok();
		});
		on("business/biz/reg", r -> {
			Map<String, Object> code = invite(r.s("Invite_code"));
			if (code == null)
				throw new Fail("4003", "邀请码错误");
			if (r.s("AdminName").length() == 0 || r.s("Psw").length() == 0)
				throw fail("用户名和密码不能为空");
			if (account(r.s("AdminName")) != null)
				throw new Fail("4004", "用户名已存在");
			String bid = id();
			Map<String, Object> shop = obj("bid", bid, "name", r.s("ShopName"), "tel", r.s("Tel"), "email",
					r.s("Email"), "website", r.s("Website"), "address", r.s("Addr"), "bizno", r.s("Bizno"),
					"industryid", r.s("IndustryID"), "cityname", r.s("CityName"), "latitude", r.s("Lat"),
					"longitude", r.s("Lon"), "contactperson", r.s("ContactPerson"), "rank", "1", "ischarge", "0",
					"balance", "0", "agentid", code.get("agentid"), "creationtime", now(), "modifiedtime", now());
			table("shop").add(ints(shop));
			Map<String, Object> a = obj("adminid", id(), "bid", bid, "account", r.s("AdminName"), "psw",
					r.s("Psw"), "realname", "", "mobile", r.s("Mobile"), "email", r.s("Email"), "identityid",
					r.s("IdentityNo"), "roleid", "1", "access_token", "");
			table("admin").add(a);
			table("switch").add(obj("bid", bid, "production", "0"));
			table("rate").add(obj("bid", bid, "is_rate", "0", "rate", "0", "point_rate", "1"));
			return ok("Shop", shop, "Admin", admin(a));
		});
		on("business/biz/updatelogo", r -> {
			String url = r.upload("usericon");
			if (url == null)
				throw fail("没有收到图片");
			Map<String, Object> shop = shop(r.bid());
			shop.put("logourl", url);
			shop.put("modifiedtime", now());
			return ok("logourl", url);
		});
		on("business/biz/update", r -> {
			Map<String, Object> a = r.admin();
			Map<String, Object> in = lower(r.s("Shop"));
			Map<String, Object> shop = shop(r.bid());
			ints(copy(in, shop, SHOP_KEYS));
			copy(in, a, ADMIN_KEYS);
			if (r.s("CityName").length() > 0)
				shop.put("cityname", r.s("CityName"));
			shop.put("modifiedtime", now());
			return ok("Shop", shop, "Admin", admin(a));
		});
		on("business/biz/updatev3", r -> {
			Map<String, Object> shop = shop(r.bid());
			ints(copy(lower(r.s("Shop")), shop, SHOP_KEYS));
			shop.put("modifiedtime", now());
			return ok("Shop", shop);
		});
		on("business/bizadmin/updatev3", r -> {
			Map<String, Object> a = r.admin();
			copy(lower(r.s("admin")), a, ADMIN_KEYS);
			return ok("Admin", admin(a));
		});
		on("business/biz/findpasswd", r -> {
			Map<String, Object> a = account(r.s("account"));
			if (a == null)
				throw fail("用户不存在");
			String mail = str(a.get("email")).length() > 0 ? str(a.get("email")) : str(shop(str(a.get("bid"))).get("email"));
			if (!mail.equalsIgnoreCase(r.s("email")))
				throw fail("邮箱与账号不符");
			String code = String.valueOf(100000 + new Random().nextInt(900000));
			a.put("checkcode", code);
			table("mail").add(obj("to", mail, "subject", "checkcode", "content", code, "creationtime", now()));
			System.out.println("backend stand-in: check code for " + r.s("account") + " is " + code);
			return ok("s", "ok");
		});
		on("business/biz/resetpassword", r -> {
			Map<String, Object> a = account(r.s("account"));
			if (a == null || !r.s("checkcode").equals(a.get("checkcode")))
				throw fail("验证码错误");
			a.remove("checkcode");
			a.put("psw", r.s("newpassword"));
			return ok();
		});
		on("business/biz/agentinfo", r -> {
			Map<String, Object> a = account(r.s("AdminName"));
			if (a == null)
				throw fail("用户不存在");
			Map<String, Object> shop = shop(str(a.get("bid")));
			Map<String, Object> agent = null;
			for (Map<String, Object> row : table("agent"))
				if (row.get("id").equals(shop.get("agentid")))
					agent = row;
			return ok("bizrank", shop.get("rank"), "agent", agent);
		});

		// privacy PIN and switches
		on("business/privacy/getprivacy", r -> ok("privacy", privacy(r)));
		on("business/privacy/setpass", r -> {
			if (r.s("pwd").length() == 0)
				throw fail("密码不能为空");
			Map<String, Object> p = privacy(r);
			p.put("psw", md5(r.s("pwd"))); // the app checks a PIN against this MD5 itself
			p.put("isopenpsw", "1");
			p.put("modifiedtime", now());
			return ok("privacy", p);
		});
		on("business/privacy/resetpass", r -> {
			Map<String, Object> p = pin(r);
			p.put("psw", "");
			p.put("isopenpsw", "0");
			p.put("modifiedtime", now());
			return ok();
		});
		on("business/privacy/validpass", r -> {
			pin(r);
			return ok();
		});
		on("business/privacy/setprivacy", r -> {
			Map<String, Object> p = privacy(r);
			copy(r.p, p, "AllowEmailChange", "isallowemailchange", "HiddenPhone", "ishiddenphone", "ForceLocalSMS",
					"isforceuselocalsms", "NegativeBalance", "isallownegativebalance");
			p.put("modifiedtime", now());
			return ok();
		});
		on("business/bizswitch/getswitch", r -> ok("bizswitch", one(r, "switch")));
		on("business/rate/detail", r -> ok("Rate", one(r, "rate")));
		on("business/rate/updaterate", r -> {
			Map<String, Object> rate = one(r, "rate");
			double v = r.d("Rate");
			if (v < 0 || v > 100)
				throw fail("费率应在0到100之间");
			rate.put("rate", r.s("Rate"));
			rate.put("is_rate", v > 0 ? "1" : "0");
			return ok("Rate", rate);
		});
		on("business/rate/updatepointrate", r -> {
			Map<String, Object> rate = one(r, "rate");
			if (r.d("Rate") < 0)
				throw fail("积分比例不能为负");
			rate.put("point_rate", r.s("Rate"));
			return ok("Rate", rate);
		});

		// app releases (table appver: ver, file); the newest is offered, none gives ver 0
		on("app/ver", r -> {
			Map<String, Object> last = obj("ver", "0", "file", "");
			for (Map<String, Object> v : table("appver"))
				if (num(str(v.get("ver"))) > num(str(last.get("ver"))))
					last = v;
			return ok("ver", str(last.get("ver")), "file", last.get("file"));
		});

		// push devices: one device per admin; another device's check sees r=1
		on("pushtoken/regtoken", r -> {
			r.admin();
			table("device").removeIf(d -> d.get("objid").equals(r.s("objid")));
			table("device").add(obj("objid", r.s("objid"), "pushtoken", r.s("pushtoken"), "type", r.s("type")));
			return ok();
		});
		on("pushtoken/unregtoken", r -> {
			r.admin();
			table("device").removeIf(d -> d.get("objid").equals(r.s("objid")));
			return ok();
		});
		on("pushtoken/checktoken", r -> {
			r.admin();
			String other = "0";
			for (Map<String, Object> d : table("device"))
				if (d.get("objid").equals(r.s("objid")) && !d.get("pushtoken").equals(r.s("pushtoken")))
					other = "1";
			return ok("r", other);
		});

		// badge counters: rows not yet seen; a counter sent back above 0 marks its rows seen
		on("bizmessage/checkmsg", r -> {
			Map<String, Object> msgs = obj();
			for (String[] b : BADGES)
				msgs.put(b[0], unseen(r, b).size());
			return ok("msgs", msgs);
		});
		on("bizmessage/checkmsgupdate", r -> {
			Map<?, ?> msgs = json(r.s("msgs"), Map.class);
			for (String[] b : BADGES)
				if (msgs != null && num(str(msgs.get(b[0]))) > 0)
					for (Map<String, Object> row : unseen(r, b))
						row.put("seen_" + b[0], "1");
			return ok();
		});
		on("business/tips/gettips", r -> ok("tips", obj("newmember", count(r, true), "exitmember", count(r, false))));
		on("business/tips/removetips", r -> {
			boolean exit = r.s("tipskey").contains("exit");
			for (Map<String, Object> m : rows(r, "member"))
				if (exit ? "1".equals(m.get("exittip")) : "1".equals(m.get("newtip")))
					m.put(exit ? "exittip" : "newtip", "0");
			return ok();
		});
		on("business/tips/getnewmemberlist", r -> ok("list", tipped(r, "newtip")));
		on("business/tips/getexitmemberlist", r -> ok("list", tipped(r, "exittip")));

		on("business/comment/add", r -> {
			if (r.s("content").trim().length() == 0)
				throw fail("内容不能为空");
			insert(r, "comment", "id", obj("type", r.s("type"), "subtype", r.s("subtype"), "contact",
					r.s("contact"), "content", r.s("content")));
			return ok();
		});

		// branches
		on("business/bizbranch/getlist", r -> ok("list", rows(r, "branch")));
		on("business/bizbranch/getbranch", r -> ok("data", find(r, "branch", "id", r.s("id"))));
		on("business/bizbranch/add", r -> {
			if (r.s("name").trim().length() == 0)
				throw fail("分店名称不能为空");
			Map<String, Object> b = insert(r, "branch", "id", obj());
			copy(r.p, b, BRANCH_KEYS);
			return ok();
		});
		on("business/bizbranch/update", r -> {
			Map<String, Object> b = find(r, "branch", "id", r.s("id"));
			copy(r.p, b, BRANCH_KEYS);
			b.put("modifiedtime", now());
			return ok();
		});
		on("business/bizbranch/delete", r -> {
			table("branch").remove(find(r, "branch", "id", r.s("id")));
			return ok();
		});

		// mail goes to an outbox table
		on("business/email/sendtrsrecord", r -> mail(r));
		on("business/email/sendbackupdata", r -> mail(r));
	}

	/** Badge key, table, field and the value that makes a row count. */
	static final String[][] BADGES = { { "b1", "member", "newtip", "1" }, { "b2", "member", "exittip", "1" },
			{ "b4", "book", "status", "1" }, { "b5", "feedback", "replycontent", "" }, { "b12", "order", "status", "0" } };

	static List<Map<String, Object>> unseen(Req r, String[] b) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows(r, b[1]))
			if (b[3].equals(str(row.get(b[2]))) && !"1".equals(row.get("seen_" + b[0])))
				out.add(row);
		return out;
	}

	static final String[] SHOP_KEYS = { "shopname", "name", "tel", "tel", "email", "email", "website", "website",
			"addr", "address", "bizno", "bizno", "industryid", "industryid", "provinceid", "provinceid", "cityid",
			"cityid", "intro", "intro", "memo", "memo", "lat", "latitude", "lon", "longitude", "sphour", "sphour" };
	static final String[] ADMIN_KEYS = { "realname", "realname", "mobile", "mobile", "email", "email", "identityno",
			"identityid" };
	static final String[] BRANCH_KEYS = { "name", "name", "tel", "tel", "addr", "addr", "lon", "lon", "lat", "lat",
			"isshow", "isshow" };

	/** The shop's id fields that the app reads as numbers stay numbers. */
	static Map<String, Object> ints(Map<String, Object> shop) {
		for (String k : new String[] { "industryid", "provinceid", "cityid" })
			if (!str(shop.get(k)).matches("\\d+"))
				shop.put(k, "0");
		return shop;
	}

	static Map<String, Object> account(String name) {
		for (Map<String, Object> a : table("admin"))
			if (name.length() > 0 && name.equalsIgnoreCase(str(a.get("account"))))
				return a;
		return null;
	}

	static Map<String, Object> invite(String code) {
		for (Map<String, Object> row : table("invite"))
			if (code.length() > 0 && code.equals(row.get("code")))
				return row;
		return null;
	}

	static Map<String, Object> shop(String bid) {
		for (Map<String, Object> s : table("shop"))
			if (bid.equals(s.get("bid")))
				return s;
		throw fail("商户不存在");
	}

	/** The admin as the app sees it: no password or check code. */
	static Map<String, Object> admin(Map<String, Object> a) {
		Map<String, Object> out = obj();
		out.putAll(a);
		out.remove("psw");
		out.remove("checkcode");
		return out;
	}

	/** The shop's single row of a settings table, made empty on first use. */
	static Map<String, Object> one(Req r, String name) {
		List<Map<String, Object>> rows = rows(r, name);
		if (!rows.isEmpty())
			return rows.get(0);
		Map<String, Object> row = obj("bid", r.bid());
		table(name).add(row);
		return row;
	}

	static Map<String, Object> privacy(Req r) {
		Map<String, Object> p = one(r, "privacy");
		if (!p.containsKey("id"))
			p.putAll(obj("id", id(), "adminid", r.admin().get("adminid"), "isopenpsw", "0", "psw", "",
					"ishiddenphone", "0", "isforceuselocalsms", "0", "isallownegativebalance", "0",
					"isallowemailchange", "1", "creationtime", now(), "modifiedtime", now()));
		return p;
	}

	/** The privacy row, when the sent PIN matches the stored one. */
	static Map<String, Object> pin(Req r) {
		Map<String, Object> p = privacy(r);
		if (!"1".equals(p.get("isopenpsw")) || !md5(r.s("pwd")).equals(p.get("psw")))
			throw fail("密码错误");
		return p;
	}

	static String md5(String s) {
		StringBuilder hex = new StringBuilder();
		try {
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return hex.toString();
	}

	static String count(Req r, boolean newer) {
		return String.valueOf(tipped(r, newer ? "newtip" : "exittip").size());
	}

	static List<Map<String, Object>> tipped(Req r, String flag) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : rows(r, "member"))
			if ("1".equals(m.get(flag)))
				out.add(m);
		return out;
	}

	static Map<String, Object> mail(Req r) {
		if (!r.s("to").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw fail("邮箱地址不正确");
		insert(r, "mail", "id", obj("to", r.s("to"), "subject", r.s("subject"), "content", r.s("content"), "day",
				r.s("day")));
		return ok();
	}
}
