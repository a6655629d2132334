// Stand-in for the app's backend server, which can't be had here (see the class comment).
package com.fennonor.backend;

import static com.fennonor.backend.Backend.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * STAND-IN for the backend's promotion side (see Backend): coupons and their serial numbers,
 * member messages with votes and events, blackboard notices and templates, message templates,
 * bookings, orders, feedback, the shop's card and card templates. Bookings, orders, feedback,
 * vote answers, event joins and card templates come from other clients, so they start in the
 * seed file; the merchant's requests change them like everything else.
 */
final class PromoApi {

	static void register() {
		// coupons
		on("business/coupon/addv3", r -> {
			if (r.s("title").trim().length() == 0 || r.d("nums") <= 0)
				throw fail("请输入优惠券名称和数量");
			if (secs(r.s("end_date"), 0) < secs(r.s("start_date"), 0))
				throw fail("结束日期不能早于开始日期");
			Map<String, Object> c = insert(r, "coupon", "biz_coupon_id", obj());
			copy(r.p, c, "title", "title", "start_date", "start_date", "end_date", "end_date", "nums", "nums",
					"contents", "contents", "amount", "amount", "expire", "expire", "isalliance", "isalliance");
			c.putAll(obj("use_nums", "0", "cstatus", "1", "isdeleted", "0", "imageurl", str(r.upload("imageurl"))));
			return ok();
		});
		on("business/coupon/getlist", r -> coupons(r, false));
		on("business/coupon/listavailable", r -> coupons(r, true));
		on("business/coupon/getinfo", r -> ok("info", coupon(r, r.s("biz_coupon_id"))));
		on("business/coupon/getsninfo", r -> ok("info", coupon(r, str(sn(r, r.s("sn"), false).get("biz_coupon_id")))));
		on("business/coupon/getinfo4scan", r -> {
			Map<String, Object> s = sn(r, r.s("sn"), false), c = coupon(r, str(s.get("biz_coupon_id")));
			valid(s, c);
			return ok("CouponInfo", obj("title", c.get("title"), "enddate", c.get("end_date"), "amount", c.get("amount")));
		});
		on("business/coupon/check", r -> {
			for (Map<String, Object> s : rows(r, "usercoupon"))
				if (s.get("sn").equals(r.s("sn")) && "1".equals(s.get("is_valid")))
					return ok("valid", state(coupon(r, str(s.get("biz_coupon_id")))));
			return ok("valid", "0");
		});
		on("business/coupon/checkin", r -> {
			Map<String, Object> s = sn(r, r.s("sn"), false);
			if (r.s("cid").length() > 0 && !r.s("cid").equals(s.get("cid")))
				throw fail("该优惠券不属于此会员");
			use(r, usable(r, r.s("sn"), null), null, null);
			return ok();
		});
		on("business/coupon/remove", r -> {
			Map<String, Object> c = coupon(r, r.s("biz_coupon_id"));
			c.put("isdeleted", "1");
			c.put("modifiedtime", now());
			return ok();
		});
		on("business/coupon/update", r -> {
			Map<String, Object> c = coupon(r, r.s("CouponID"));
			c.put("cstatus", r.s("Status"));
			c.put("modifiedtime", now());
			return ok();
		});
		on("business/coupon/push", r -> {
			List<Map<String, Object>> to = new ArrayList<Map<String, Object>>();
			for (String card : r.s("cardnumlist").split(","))
				if (card.trim().length() > 0)
					to.add(MemberApi.byCard(r, card.trim()));
			if (to.isEmpty())
				throw fail("请选择会员");
			give(r, coupon(r, r.s("biz_coupon_id")), (int) r.d("nums"), to);
			return ok();
		});
		on("business/coupon/pushmultito", r -> push(r, r.s("Cardnum")));
		on("business/coupon/pushmultitomulti", r -> push(r, r.s("Cardnums")));
		on("business/coupon/getinfo2", r -> {
			Map<String, Map<String, Object>> by = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, Object> s : only(rows(r, "usercoupon"), "biz_coupon_id", r.s("biz_coupon_id"))) {
				Map<String, Object> u = by.get(str(s.get("cid")));
				if (u == null)
					by.put(str(s.get("cid")), u = obj("cid", s.get("cid"), "is_not_member", s.get("is_not_member"),
							"origin_cid", s.get("origin_cid"), "user_name", s.get("user_name"), "origin_user_name",
							s.get("origin_user_name"), "nums", "0", "used", "0"));
				u.put("id", s.get("biz_coupon_sn_id"));
				u.put("creationtime", s.get("creationtime"));
				u.put("nums", String.valueOf((int) num(str(u.get("nums"))) + 1));
				if (!"1".equals(s.get("is_valid")))
					u.put("used", String.valueOf((int) num(str(u.get("used"))) + 1));
			}
			List<Map<String, Object>> page = page(new ArrayList<Map<String, Object>>(by.values()), "id", r.s("last_id"),
					r.s("page_size"));
			return ok("user", page, "last_id", last(page, "id", r.s("last_id")));
		});
		on("business/coupon/getpushmember", r -> {
			List<Map<String, Object>> page = page(only(only(rows(r, "usercoupon"), "biz_coupon_id",
					r.s("biz_coupon_id")), "cid", r.s("cid")), "biz_coupon_sn_id", r.s("last_id"), r.s("page_size"));
			return ok("user", page, "last_id", last(page, "biz_coupon_sn_id", r.s("last_id")), "last_updatetime",
					last(page, "modifiedtime", r.s("last_updatetime")));
		});
		on("business/coupon/getlistv4", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : held(r))
				list.add(obj("user_coupon_id", s.get("user_coupon_id"), "biz_coupon_id", s.get("biz_coupon_id"),
						"biz_coupon_sn_id", s.get("biz_coupon_sn_id"), "bid", s.get("bid"), "creationtime",
						s.get("creationtime"), "modifiedtime", s.get("modifiedtime"), "coupon_info",
						coupon(r, str(s.get("biz_coupon_id"))), "sninfo", s));
			return ok("List", list);
		});
		on("business/coupon/countlistv4", r -> ok("num", String.valueOf(held(r).size())));
		on("business/coupon/getinfov3", r -> {
			Map<String, Object> s = sn(r, r.s("SN"), "1".equals(r.s("IsIgnorekBiz")));
			Map<String, Object> c = null;
			for (Map<String, Object> row : table("coupon"))
				if (row.get("biz_coupon_id").equals(s.get("biz_coupon_id")))
					c = row;
			if (!s.get("bid").equals(r.bid()) && !"1".equals(c.get("isalliance")))
				throw fail("该优惠券不能在本店使用");
			return ok("Coupon", c, "SN", valid(s, c));
		});

		// messages, votes and events
		on("business/bmessage/getbillinginfo", r -> {
			int app = 0, card = 0, both = 0;
			for (Map<String, Object> m : MemberApi.members(r))
				if (r.s("Group").length() == 0 || r.s("Group").equals("0") || r.s("Group").equals(m.get("tag"))) {
					boolean a = MemberApi.isApp(m), c = MemberApi.isCard(m);
					if (a && c)
						both++;
					else if (a)
						app++;
					else
						card++;
				}
			double price = price(r);
			return ok("TotalFee", obj("online", String.valueOf(app), "temp", String.valueOf(card), "temp_online",
					String.valueOf(both), "send_price", fmt(price), "online_send_price", "0", "temp_send_price",
					fmt(card * price), "temp_online_send_price", "0", "balance", AccountApi.shop(r.bid()).get("balance")));
		});
		on("business/bmessage/sendmsg2multimember3", r -> {
			List<Map<String, Object>> to = new ArrayList<Map<String, Object>>();
			for (String card : r.s("Cardnums").split(","))
				if (card.trim().length() > 0)
					to.add(MemberApi.byCard(r, card.trim()));
			if (to.isEmpty() || r.s("Content").trim().length() == 0)
				throw fail("请输入内容并选择会员");
			String type = r.s("msgType").length() == 0 ? "msg" : r.s("msgType");
			Map<String, Object> row = obj("title", r.s("Title"), "content", r.s("Content"), "intro", r.s("Content"),
					"outlink", r.s("outlink"), "imageurl", str(r.upload("imageurl")), "optiontype", r.s("optionType"),
					"cardnums", r.s("Cardnums"));
			if (type.equals("vote")) {
				List<?> items = json(r.s("voteItem"), List.class);
				if (items == null || items.size() < 2)
					throw fail("投票至少需要两个选项");
				insert(r, "vote", "id", row);
				for (Object item : items)
					insert(r, "voteitem", "item_id", obj("vote_id", row.get("id"), "title", str(item)));
			} else {
				insert(r, type.equals("event") ? "event" : "msg", type.equals("event") ? "id" : "mid", row);
			}
			List<String> phones = new ArrayList<String>();
			for (Map<String, Object> m : to)
				if (!MemberApi.isApp(m) && str(m.get("mobile")).length() > 0)
					phones.add(str(m.get("mobile")));
			if (phones.isEmpty() || !local(r)) {
				for (String p : phones)
					sms(r, p, r.s("Content"));
				return ok();
			}
			return ok("SMSMessage", obj("phone", phones, "msg", r.s("Content")));
		});
		on("business/bmessage/getmsglist", r -> cursorPage(r, rows(r, "msg"), "MsgArray", "mid", "creationtime", "pageSize"));
		on("business/bmessage/deletemsg", r -> drop(r, "msg", "mid", r.s("msgID")));
		on("business/vote/getlist", r -> cursorPage(r, rows(r, "vote"), "list", "id", "creationtime", "pageSize"));
		on("business/vote/delete", r -> drop(r, "vote", "id", r.s("id")));
		on("business/vote/getinfo", r -> {
			Map<String, Object> v = find(r, "vote", "id", r.s("id"));
			List<Map<String, Object>> items = only(rows(r, "voteitem"), "vote_id", r.s("id"));
			List<Map<String, Object>> answers = rows(r, "voteanswer");
			for (Map<String, Object> item : items)
				item.put("count", String.valueOf(only(answers, "item_id", str(item.get("item_id"))).size()));
			return ok("info", v, "vote_item", items);
		});
		on("business/vote/getvoteuserlist", r -> {
			find(r, "vote", "id", r.s("id"));
			List<Map<String, Object>> page = page(only(only(rows(r, "voteanswer"), "vote_id", r.s("id")), "item_id",
					r.s("item_id")), "id", r.s("last_id"), r.s("pagesize"));
			return ok("list", page, "last_id", last(page, "id", r.s("last_id")));
		});
		on("business/events/getlist", r -> {
			for (Map<String, Object> e : rows(r, "event"))
				e.put("joinmembers", String.valueOf(joins(r, str(e.get("id"))).size()));
			return cursorPage(r, rows(r, "event"), "list", "id", "creationtime", "pagesize");
		});
		on("business/events/delete", r -> drop(r, "event", "id", r.s("id")));
		on("business/events/getinfo", r -> {
			Map<String, Object> e = find(r, "event", "id", r.s("id"));
			List<Map<String, Object>> joins = joins(r, r.s("id"));
			int yes = only(joins, "is_join", "1").size();
			e.put("joinmembers", String.valueOf(joins.size())); // all who answered, the base of both shares
			return ok("info", e, "join_users", obj("yes", String.valueOf(yes), "no", String.valueOf(joins.size() - yes)));
		});
		on("business/events/getjoinuserlist", r -> {
			find(r, "event", "id", r.s("id"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> j : joins(r, r.s("id")))
				if (r.s("is_join").equals("1") == "1".equals(j.get("is_join")))
					list.add(j);
			List<Map<String, Object>> page = page(list, "id", r.s("last_id"), r.s("pagesize"));
			return ok("list", page, "last_id", last(page, "id", r.s("last_id")));
		});

		// blackboard notices, their templates and message templates
		on("business/bizblackboard/update", r -> {
			if (r.s("content").trim().length() == 0)
				throw fail("公告内容不能为空");
			insert(r, "notice", "historyid", obj("content", r.s("content")));
			return ok();
		});
		on("business/bizblackboard/deletehistory", r -> drop(r, "notice", "historyid", r.s("historyid")));
		on("business/bizblackboard/gethistorylist", r -> {
			List<Map<String, Object>> page = page(rows(r, "notice"), "historyid", r.s("last_id"), r.s("limits"));
			return ok("data", page, "last_id", last(page, "historyid", r.s("last_id")));
		});
		on("business/blacktemplate/lists", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : table("noticetemplate"))
				if ("0".equals(t.get("bid")) || r.bid().equals(t.get("bid")))
					list.add(t);
			List<Map<String, Object>> page = page(list, "tmpid", r.s("last_id"), r.s("limits"));
			return ok("data", page, "last_id", last(page, "tmpid", r.s("last_id")));
		});
		on("business/blacktemplate/add", r -> {
			if (r.s("content").trim().length() == 0)
				throw fail("模板内容不能为空");
			insert(r, "noticetemplate", "tmpid", obj("title", r.s("title"), "content", r.s("content")));
			return ok();
		});
		on("business/blacktemplate/removetemplate", r -> drop(r, "noticetemplate", "tmpid", r.s("tmpid")));
		on("business/messagetemplate/getlist", r -> {
			List<Map<String, Object>> page = page(rows(r, "msgtemplate"), "id", r.s("last_id"), r.s("pageSize"));
			return ok("TemplateMsgArray", page, "LastUpdateTime", last(page, "modifiedtime", r.s("LastUpdateTime")),
					"last_id", last(page, "id", r.s("last_id")));
		});
		on("business/messagetemplate/add", r -> {
			if (r.s("Content").trim().length() == 0)
				throw fail("模板内容不能为空");
			insert(r, "msgtemplate", "id", obj("title", r.s("Title"), "content", r.s("Content")));
			return ok();
		});
		on("business/messagetemplate/remove", r -> drop(r, "msgtemplate", "id", r.s("ID")));

		// bookings: 1 new, 3 changed by the shop, 2 confirmed (history)
		on("business/appointment/getcurrentlist", r -> books(r, false));
		on("business/appointment/gethistorylist", r -> books(r, true));
		on("business/appointment/update", r -> {
			Map<String, Object> b = find(r, "book", "aid", r.s("aid"));
			if (!Arrays.asList("2", "3").contains(r.s("status")) || "2".equals(b.get("status")))
				throw fail("预约状态不能修改");
			b.put("status", r.s("status"));
			b.put("booktime", String.valueOf(secs(r.s("booktime"), (long) num(str(b.get("booktime"))))));
			b.put("content", r.s("content"));
			b.put("modifiedtime", now());
			return ok();
		});

		// orders: 0 new, 1 confirmed, 2 completed, -1 rejected; list type 1 new, 2 confirmed, 3 closed
		on("business/bizorder/search", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : rows(r, "order")) {
				String s = str(o.get("status"));
				boolean in = r.s("type").equals("2") ? s.equals("1")
						: r.s("type").equals("3") ? s.equals("2") || s.equals("-1") : s.equals("0");
				if (str(o.get("orderno")).contains(r.s("orderno")) && (in || r.s("orderno").length() > 0))
					list.add(o);
			}
			List<Map<String, Object>> page = page(list, "id", r.s("last_id"), r.s("pagesize"));
			return ok("orderlist", page, "last_id", last(page, "id", r.s("last_id")));
		});
		on("business/bizorder/getinfo", r -> ok("orderinfo", find(r, "order", "id", r.s("id")), "detaillist",
				only(rows(r, "orderitem"), "orderid", r.s("id"))));
		on("business/bizorder/confirm", r -> order(r, "0", "1"));
		on("business/bizorder/complete", r -> order(r, "1", "2"));
		on("business/bizorder/reject", r -> {
			if (r.s("advice").trim().length() == 0)
				throw fail("请填写拒绝理由");
			return order(r, "0", "-1");
		});

		// feedback from members
		on("business/feedback/getlist", r -> {
			List<Map<String, Object>> page = page(rows(r, "feedback"), "id", r.s("last_id"), r.s("pagesize"));
			return ok("list", page, "last_id", last(page, "id", r.s("last_id")));
		});
		on("business/feedback/updatereply", r -> {
			if (r.s("replycontent").trim().length() == 0)
				throw fail("回复内容不能为空");
			Map<String, Object> f = find(r, "feedback", "id", r.s("id"));
			f.put("replycontent", r.s("replycontent"));
			f.put("modifiedtime", now());
			return ok();
		});

		// the shop's card and the card template gallery
		on("business/bizcard/getdetailinfo", r -> ok("cardinfo", card(r, r.s("cardid"))));
		on("business/bizcard/updateimage", r -> {
			Map<String, Object> c = card(r, r.s("cardid"));
			String image = r.files.containsKey("frontimageurl") ? r.upload("frontimageurl") : r.s("frontimageurl");
			if (image.length() == 0)
				throw fail("请选择卡面");
			c.put("frontimageurl", image);
			if (r.s("cardname").length() > 0)
				c.put("cardname", r.s("cardname"));
			insert(r, "cardhistory", "id", obj("cardid", c.get("cardid"), "name", c.get("cardname"), "frontimageurl",
					image, "templateid", ""));
			return ok("cardinfo", c);
		});
		on("business/bizcard/getcardhistorylist", r -> {
			Map<String, Object> c = card(r, r.s("cardid"));
			List<Map<String, Object>> page = page(only(rows(r, "cardhistory"), "cardid", str(c.get("cardid"))), "id",
					r.s("last_id"), r.s("pagesize"));
			return ok("list", page, "last_id", last(page, "id", r.s("last_id")));
		});
		on("business/template/getlist2", r -> {
			r.admin();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); // isFree "1" free, "0" charged
			for (Map<String, Object> t : only(table("cardtemplate"), "categoryid", r.s("categoryid")))
				if (r.s("isFree").length() == 0 || r.s("isFree").equals(t.get("isfree")))
					list.add(t);
			List<Map<String, Object>> page = page(list, "templateid", r.s("last_id"), r.s("PageSize"));
			return ok("list", page, "last_id", last(page, "templateid", r.s("last_id")));
		});
		on("cardtemplate/search", r -> {
			r.admin();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : table("cardtemplate"))
				if (str(t.get("name")).contains(r.s("skeys").trim()))
					list.add(t);
			List<Map<String, Object>> page = page(list, "templateid", r.s("last_id"), r.s("limits"));
			return ok("data", page, "last_id", last(page, "templateid", r.s("last_id")));
		});
	}

	/** Sends a text: handed back to the app when the shop sends its own texts, else charged here. */
	static Map<String, Object> sms(Req r, String phone, String msg) {
		if (phone.length() == 0)
			return null;
		if (local(r))
			return obj("phone", phone, "msg", msg);
		Map<String, Object> shop = AccountApi.shop(r.bid());
		double price = price(r);
		if (num(str(shop.get("balance"))) >= price) {
			shop.put("balance", fmt(num(str(shop.get("balance"))) - price));
			insert(r, "sms", "id", obj("phone", phone, "msg", msg));
		}
		return null;
	}

	static boolean local(Req r) {
		return "1".equals(AccountApi.privacy(r).get("isforceuselocalsms"));
	}

	static double price(Req r) {
		String p = str(AccountApi.shop(r.bid()).get("smsprice"));
		return p.length() > 0 ? num(p) : 0.1;
	}

	static Map<String, Object> coupon(Req r, String id) {
		Map<String, Object> c = find(r, "coupon", "biz_coupon_id", id);
		if ("1".equals(c.get("isdeleted")))
			throw fail("优惠券已删除");
		return c;
	}

	/** "1" usable, "9" not started, "10" expired, "0" stopped. */
	static String state(Map<String, Object> c) {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (!"1".equals(c.get("cstatus")) || "1".equals(c.get("isdeleted")))
			return "0";
		if (str(c.get("start_date")).compareTo(day) > 0)
			return "9";
		return str(c.get("end_date")).length() > 0 && str(c.get("end_date")).compareTo(day) < 0 ? "10" : "1";
	}

	static Map<String, Object> coupons(Req r, boolean usable) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : rows(r, "coupon"))
			if (!"1".equals(c.get("isdeleted")) && (!usable || state(c).equals("1") && left(c) > 0))
				list.add(c);
		return cursorPage(r, list, "List", "biz_coupon_id", "modifiedtime", "PageSize");
	}

	static int left(Map<String, Object> c) {
		return (int) (num(str(c.get("nums"))) - num(str(c.get("use_nums"))));
	}

	/** The serial number row, of this shop unless any shop is allowed. */
	static Map<String, Object> sn(Req r, String sn, boolean anyShop) {
		String bid = r.bid();
		for (Map<String, Object> s : table("usercoupon"))
			if (sn.length() > 0 && sn.equals(s.get("sn")) && (anyShop || bid.equals(s.get("bid"))))
				return s;
		throw fail("优惠券不存在");
	}

	/** Issues count serial numbers of a coupon to each member. */
	static void give(Req r, Map<String, Object> c, int count, List<Map<String, Object>> to) {
		if (!state(c).equals("1"))
			throw fail("优惠券当前不可发送");
		if (count <= 0 || count * to.size() > left(c))
			throw fail("优惠券剩余数量不足");
		for (Map<String, Object> m : to)
			for (int i = 0; i < count; i++) {
				boolean app = MemberApi.isApp(m);
				Map<String, Object> s = insert(r, "usercoupon", "biz_coupon_sn_id", obj());
				s.putAll(obj("user_coupon_id", s.get("biz_coupon_sn_id"), "biz_coupon_id", c.get("biz_coupon_id"), "sn",
						String.valueOf(10000000 + new Random().nextInt(90000000)) + s.get("biz_coupon_sn_id"), "cid",
						app ? m.get("cid") : m.get("tcid"), "is_not_member", app ? "0" : "1", "cardnum",
						m.get("cardnum"), "user_name", TradeApi.who(m).get("membername"), "is_valid", "1", "use_count", "0"));
				// issued by the shop: the holder is its first owner (a member's gift would change cid)
				s.putAll(obj("origin_cid", s.get("cid"), "origin_user_name", s.get("user_name")));
			}
		c.put("use_nums", String.valueOf((int) num(str(c.get("use_nums"))) + count * to.size()));
	}

	static Map<String, Object> push(Req r, String cardnums) {
		List<?> coupons = json(r.s("Coupons"), List.class);
		List<Map<String, Object>> to = new ArrayList<Map<String, Object>>();
		for (String card : cardnums.split(","))
			if (card.trim().length() > 0)
				to.add(MemberApi.byCard(r, card.trim()));
		if (coupons == null || coupons.isEmpty() || to.isEmpty())
			throw fail("请选择优惠券和会员");
		StringBuilder names = new StringBuilder();
		for (Object o : coupons) {
			Map<?, ?> p = (Map<?, ?>) o;
			Map<String, Object> c = coupon(r, str(p.get("CouponID")));
			give(r, c, (int) num(str(p.get("Nums"))), to);
			names.append(c.get("title")).append(' ');
		}
		Map<String, Object> sms = null;
		for (Map<String, Object> m : to)
			if (!MemberApi.isApp(m))
				sms = sms(r, str(m.get("mobile")), "您收到优惠券：" + names.toString().trim());
		return ok("SMSMessage", sms);
	}

	/** The valid serial numbers held by the member of Cardnum. */
	static List<Map<String, Object>> held(Req r) {
		MemberApi.byCard(r, r.s("Cardnum"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : only(rows(r, "usercoupon"), "cardnum", r.s("Cardnum")))
			if ("1".equals(s.get("is_valid")) && state(coupon(r, str(s.get("biz_coupon_id")))).equals("1"))
				list.add(s);
		return list;
	}

	/**
	 * The serial numbers of a comma-joined CouponSN (none when blank), checked before anything
	 * changes: each must be usable, sent once, and the member's.
	 */
	static List<Map<String, Object>> usable(Req r, String sns, Map<String, Object> m) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String sn : sns.split(",")) {
			if (sn.trim().length() == 0)
				continue;
			Map<String, Object> s = sn(r, sn.trim(), false);
			if (list.contains(valid(s, coupon(r, str(s.get("biz_coupon_id"))))))
				throw fail("优惠券不可用");
			if (m != null && !m.get("cardnum").equals(s.get("cardnum")))
				throw fail("该优惠券不属于此会员");
			list.add(s);
		}
		return list;
	}

	/** The serial number when it is unused and its coupon c usable now, else a refusal. */
	static Map<String, Object> valid(Map<String, Object> s, Map<String, Object> c) {
		if (!"1".equals(s.get("is_valid")) || !state(c).equals("1"))
			throw fail("优惠券不可用");
		return s;
	}

	/** Uses the checked serial numbers, for an expense t or (t null) a check-in. */
	static void use(Req r, List<Map<String, Object>> sns, Map<String, Object> m, Map<String, Object> t) {
		StringBuilder used = new StringBuilder();
		for (Map<String, Object> s : sns) {
			s.putAll(obj("is_valid", "0", "use_count", "1", "modifiedtime", now()));
			Map<String, Object> c = coupon(r, str(s.get("biz_coupon_id")));
			insert(r, "couponuse", "t_coupon_id", obj("biz_coupon_id", c.get("biz_coupon_id"), "title", c.get("title"),
					"cid", s.get("cid"), "tcid", m == null ? "0" : m.get("tcid"), "membername", s.get("user_name"),
					"uses", "1", "sn", s.get("sn"), "tid", t == null ? "" : t.get("tid")));
			used.append(used.length() > 0 ? "," : "").append(s.get("sn"));
		}
		if (t != null && used.length() > 0)
			t.put("couponsn", used.toString());
	}

	static Map<String, Object> drop(Req r, String table, String key, String id) {
		table(table).remove(find(r, table, key, id));
		return ok();
	}

	static List<Map<String, Object>> joins(Req r, String event) {
		return only(rows(r, "eventjoin"), "event_id", event);
	}

	static Map<String, Object> books(Req r, boolean history) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : rows(r, "book"))
			if ("2".equals(b.get("status")) == history)
				list.add(b);
		List<Map<String, Object>> page = page(list, "aid", r.s("last_id"), r.s("pagesize"));
		return ok("list", page, "last_id", last(page, "aid", r.s("last_id")), "last_booktime",
				last(page, "booktime", r.s("last_booktime")));
	}

	static Map<String, Object> order(Req r, String from, String to) {
		Map<String, Object> o = find(r, "order", "id", r.s("id"));
		if (!from.equals(str(o.get("status"))))
			throw fail("订单状态已变更");
		o.put("status", to);
		o.put("advice", r.s("advice"));
		if (r.s("tid").length() > 0)
			o.put("tid", r.s("tid"));
		o.put("modifiedtime", now());
		return ok();
	}

	/** The shop's card ("-1" or blank: its first card, made on first use). */
	static Map<String, Object> card(Req r, String cardid) {
		List<Map<String, Object>> cards = rows(r, "bizcard");
		if (cardid.length() == 0 || cardid.equals("-1")) {
			if (cards.isEmpty())
				return insert(r, "bizcard", "cardid", obj("cardname", AccountApi.shop(r.bid()).get("name"),
						"frontimageurl", ""));
			return cards.get(0);
		}
		return find(r, "bizcard", "cardid", cardid);
	}
}
