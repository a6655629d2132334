// Stand-in for the app's backend server, which can't be had here (see the class comment).
package com.fennonor.backend;

import static com.fennonor.backend.Backend.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * STAND-IN for the backend's member side (see Backend): card members (cid, app users) and
 * card-only members (tcid), groups, saved queries and the sync feed. Deleting a member only marks
 * it, so the sync feed can pass the deletion on.
 */
final class MemberApi {

	static void register() {
		on("business/cardmember/getcardmemberlist", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : members(r))
				if (("1".equals(r.s("MemberType")) ? isApp(m) : !"2".equals(r.s("MemberType")) || isCard(m))
						&& (r.s("Group").length() == 0 || r.s("Group").equals(m.get("tag"))))
					list.add(m);
			return cursorPage(r, list, "MemberList", "id", "modifiedtime", "PageSize");
		});
		on("business/cardmember/gettempcardmemberlist", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : members(r))
				if (isCard(m) && (r.s("group").length() == 0 || r.s("group").equals(m.get("tag"))))
					list.add(m);
			return cursorPage(r, list, "MemberList", "id", "modifiedtime", "pageSize");
		});
		on("business/bmessage/gettempcardlist", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : members(r))
				if (isCard(m) && str(m.get("cardnum")).contains(r.s("cardnum")))
					list.add(m);
			return ok("tmpcardlist", list);
		});
		on("business/cardmember/addmember", r -> {
			r.p.values().removeIf(v -> v.trim().length() == 0); // fields left blank keep the defaults
			Map<String, Object> m = add(r, r.s("MemberName"), r.s("Mobile"), r.s("tag"));
			copy(r.p, m, "gender", "gender", "birthday", "birthday", "Discount", "discounts", "Points", "points",
					"Amount", "amounts", "OldCardNo", "oldcardno");
			if (r.s("cid").length() > 0)
				m.put("cid", r.s("cid"));
			Map<String, Object> code = obj("installcode", String.valueOf(100000 + new Random().nextInt(900000)));
			m.put("installcode", code.get("installcode"));
			String sms = r.s("SMSContent") + " 卡号:" + m.get("cardnum") + " 激活码:" + code.get("installcode");
			String local = str(AccountApi.privacy(r).get("isforceuselocalsms")).equals("1") ? "1" : "0";
			if ("1".equals(r.s("IsSendSMS")) && local.equals("0"))
				PromoApi.sms(r, str(m.get("mobile")), sms);
			return ok("LocalSMS", local, "InstallCode", code, "SMSContent", sms, "Card", m);
		});
		on("business/cardmember/addmultimember", r -> {
			List<?> list = json(r.s("MultiMember"), List.class);
			if (list == null || list.isEmpty())
				throw fail("没有要导入的联系人");
			for (Object o : list) {
				Map<?, ?> c = (Map<?, ?>) o;
				if (byMobile(r, str(c.get("Mobile"))) != null)
					continue;
				Map<String, Object> m = add(r, str(c.get("MemberName")), str(c.get("Mobile")), r.s("Tag"));
				if ("1".equals(r.s("IsSendSMS")))
					PromoApi.sms(r, str(m.get("mobile")), r.s("SMSContent"));
			}
			return ok();
		});
		on("business/cardmember/searchmemberbymobile", r -> {
			if (byMobile(r, r.s("Mobile")) != null)
				throw fail("该手机号已是本店会员");
			return ok();
		});
		on("business/cardmember/searchmember", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			String k = r.s("Keywords").trim();
			for (Map<String, Object> m : members(r))
				for (String f : new String[] { "cardnum", "mobile", "clientname", "memoname", "realname" })
					if (k.length() > 0 && str(m.get(f)).contains(k) && !list.contains(m))
						list.add(m);
			return ok("MemberList", list);
		});
		on("business/cardmember/getmemberinfo", r -> ok("Member", member(r, r.s("MemberType"), r.s("CID"))));
		on("business/cardmember/removemember", r -> {
			Map<String, Object> m = member(r, r.s("MemberType"), r.s("ObjectID"));
			m.put("isdeleted", "1");
			m.put("modifiedtime", now());
			return ok();
		});
		on("business/cardmember/updatecardmemo", r -> {
			Map<String, Object> m = byCard(r, r.s("Cardnum"));
			copy(r.p, m, "tag", "tag", "BizMemo", "bizmemo", "memoname", "memoname", "Discount", "discounts");
			return icon(r, m);
		});
		on("business/cardmember/updatetempmember", r -> {
			Map<String, Object> m = member(r, "2", r.s("tcid"));
			if (r.s("Mobile").length() > 0 && byMobile(r, r.s("Mobile")) != null && byMobile(r, r.s("Mobile")) != m)
				throw fail("该手机号已是本店会员");
			copy(r.p, m, "tag", "tag", "Mobile", "mobile", "gender", "gender", "birthday", "birthday", "OldCardNo",
					"oldcardno", "Discount", "discounts", "Memo", "bizmemo", "memoname", "memoname");
			return icon(r, m);
		});
		on("business/cardmember/changemembercardtag", r -> {
			Map<String, Object> m = byCard(r, r.s("CardNum"));
			m.put("tag", r.s("Tag"));
			tag(m).put("modifiedtime", now());
			m.put("exittip", "0");
			m.put("newtip", "0");
			return ok();
		});
		on("business/cardmember/syncmembercard4", r -> {
			long since = (long) num(r.s("updatetime"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			long last = since;
			for (Map<String, Object> m : rows(r, "member")) {
				long t = (long) num(str(m.get("modifiedtime")));
				if (since <= 0 || t >= since) {
					list.add(m);
					last = Math.max(last, t);
				}
			}
			int max = (int) num(r.s("PageSize"));
			return ok("MemberList", max > 0 && list.size() > max ? list.subList(0, max) : list, "updatetime",
					String.valueOf(last));
		});

		// groups: the member's tag is the group's place, 1 to 6; a shop always has all six (the
		// app shows six), places it never named under a default name
		on("business/cardgroup/getlist", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int tag = 1; tag <= 6; tag++) {
				Map<String, Object> g = obj("bid", r.bid(), "tag", String.valueOf(tag), "groupname", "分组" + tag);
				for (Map<String, Object> named : rows(r, "group"))
					if (g.get("tag").equals(named.get("tag")))
						g = named;
				list.add(g);
			}
			return ok("list", list);
		});
		on("business/cardgroup/updateall", r -> {
			List<?> list = json(r.s("updatetags"), List.class);
			if (list == null || list.size() > 6)
				throw fail("最多六个分组");
			String bid = r.bid();
			table("group").removeIf(g -> bid.equals(g.get("bid")));
			for (int i = 0; i < list.size(); i++)
				table("group").add(obj("bid", bid, "tag", String.valueOf(i + 1), "groupname",
						str(((Map<?, ?>) list.get(i)).get("groupname"))));
			return ok();
		});

		// saved queries: a condition {field, value} holds when the member's field has that value
		on("business/memberquery/getlist", r -> ok("querylist", rows(r, "query")));
		on("business/memberquery/gettemplates", r -> ok("templatelist", table("querytemplate")));
		on("business/memberquery/getquery", r -> ok("memberquery", find(r, "query", "id", r.s("queryid"))));
		on("business/memberquery/delete", r -> {
			table("query").remove(find(r, "query", "id", r.s("queryid")));
			return ok();
		});
		on("business/memberquery/save", r -> {
			json(r.s("querys"), List.class);
			if (r.s("title").trim().length() == 0)
				throw fail("请输入查询名称");
			Map<String, Object> q = r.s("id").length() > 0 && !r.s("id").equals("0")
					? find(r, "query", "id", r.s("id")) : insert(r, "query", "id", obj());
			q.put("title", r.s("title"));
			q.put("querys", r.s("querys"));
			return ok("id", q.get("id"));
		});
		on("business/memberquery/search", r -> {
			List<?> querys = json(r.s("querys"), List.class);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : members(r)) {
				boolean all = true;
				for (Object q : querys == null ? new ArrayList<Object>() : querys) {
					Map<?, ?> c = (Map<?, ?>) q;
					all &= str(c.get("value")).equals(str(m.get(str(c.get("field")))));
				}
				if (all)
					list.add(obj("cardnum", m.get("cardnum")));
			}
			return ok("MemberList", list);
		});
	}

	/** The name's initial (the member's "pinyin"), by which the app groups its member list. */
	static String initial(String name) {
		if (name.trim().length() == 0)
			return "";
		char c = name.trim().charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		return String.valueOf(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c).toUpperCase();
	}

	static boolean isApp(Map<String, Object> m) {
		return num(str(m.get("cid"))) > 0;
	}

	static boolean isCard(Map<String, Object> m) {
		return num(str(m.get("tcid"))) > 0;
	}

	/** The shop's members that are not deleted. */
	static List<Map<String, Object>> members(Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : rows(r, "member"))
			if (!"1".equals(m.get("isdeleted")))
				list.add(m);
		return list;
	}

	/** The member whose key holds the (non-blank) value, or null. */
	static Map<String, Object> by(Req r, String key, String value) {
		for (Map<String, Object> m : members(r))
			if (value.length() > 0 && value.equals(m.get(key)))
				return m;
		return null;
	}

	/** The member by cid (type "1") or tcid (type "2"). */
	static Map<String, Object> member(Req r, String type, String id) {
		Map<String, Object> m = by(r, "2".equals(type) ? "tcid" : "cid", id);
		if (m == null)
			throw fail("会员不存在");
		return m;
	}

	static Map<String, Object> byCard(Req r, String cardnum) {
		Map<String, Object> m = by(r, "cardnum", cardnum);
		if (m == null)
			throw fail("会员不存在");
		return m;
	}

	static Map<String, Object> byMobile(Req r, String mobile) {
		return by(r, "mobile", mobile);
	}

	/** A new card-only member with a fresh card number. */
	static Map<String, Object> add(Req r, String name, String mobile, String tag) {
		if (name.trim().length() == 0 && mobile.trim().length() == 0)
			throw fail("请输入会员姓名或手机号");
		if (byMobile(r, mobile) != null)
			throw fail("该手机号已是本店会员");
		Map<String, Object> m = insert(r, "member", "id", obj());
		m.putAll(obj("cid", "0", "tcid", m.get("id"), "cardnum", String.valueOf(10000000 + Long.parseLong(id())),
				"cardid", "0", "clientname", name, "realname", name, "memoname", "", "mobile", mobile, "gender", "",
				"birthday", "", "oldcardno", "", "barcodeurl", "", "usericon", "", "iconurl", "", "discounts", "100",
				"amounts", "0", "points", "0", "bizmemo", "", "tag", tag, "isdeleted", "0",
				"expriationtime", "", "pinyin", initial(name)));
		return tag(m);
	}

	/** The tag (group place, -1 for none) stays a whole number: the app reads it as one. */
	static Map<String, Object> tag(Map<String, Object> m) {
		if (!str(m.get("tag")).matches("-?\\d+"))
			m.put("tag", "-1");
		return m;
	}

	static Map<String, Object> icon(Req r, Map<String, Object> m) {
		tag(m);
		String url = r.upload("usericon");
		if (url != null) {
			m.put("usericon", url);
			m.put("iconurl", url);
		}
		m.put("modifiedtime", now());
		return ok("usericon", m.get("usericon"), "clientname", m.get("clientname"));
	}
}
