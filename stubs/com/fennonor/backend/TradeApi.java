// Stand-in for the app's backend server, which can't be had here (see the class comment).
package com.fennonor.backend;

import static com.fennonor.backend.Backend.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the backend's money side (see Backend): recharges, expenses and points change
 * the member's balance and points and leave rows in "trans" (maintype 1 recharge, 2 expense) and
 * "points" (cptypes 1 gain, 2 use); a cancelled row has status 100 and is undone. Every list and
 * statistic here is computed from those rows.
 */
final class TradeApi {

	static void register() {
		on("business/cardmember/depositcard", r -> {
			Map<String, Object> m = target(r);
			double amount = positive(r, "Amount");
			add(m, "amounts", amount);
			trans(r, m, "1", amount, obj("need_pay", fmt(amount), "charge_amount", fmt(amount), "content", "会员充值"));
			return ok("Card", m, "SMSMessage", PromoApi.sms(r, str(m.get("mobile")),
					"您的会员卡充值" + fmt(amount) + "元，余额" + m.get("amounts") + "元"));
		});
		on("business/pointstransaction/depositcard", r -> {
			Map<String, Object> m = target(r);
			points(r, m, "1", "4", positive(r, "Amount"), "");
			return ok("Card", m);
		});
		on("business/pointstransaction/clienttransaction", r -> {
			Map<String, Object> m = target(r);
			points(r, m, "2", "4", positive(r, "Amount"), "");
			return ok("Card", m);
		});
		on("business/cardmember/clienttransaction", r -> {
			Map<String, Object> m = target(r);
			double amount = positive(r, "Amount");
			boolean card = !"2".equals(r.s("TransactionType"));
			List<Map<String, Object>> sns = PromoApi.usable(r, r.s("CouponSN"), m);
			if (card)
				pay(r, m, amount);
			Map<String, Object> t = trans(r, m, "2", amount, obj("need_pay", fmt(amount), "user_balance",
					card ? fmt(amount) : "0", "charge_amount", card ? "0" : fmt(amount), "content", "会员消费"));
			PromoApi.use(r, sns, m, t);
			earn(r, m, amount, t);
			return ok("Card", m);
		});
		on("business/cardmember/clienttransactionv3", r -> {
			String id = r.s("ObjectID");
			Map<String, Object> m = id.length() == 0 || id.equals("0") ? null : target(r);
			double need = r.d("NeedPay"), balance = r.d("UserBalance"), saving = r.d("SavingAmount");
			if (need < 0 || balance < 0 || saving < 0 || r.d("Amount") <= 0)
				throw fail("金额不正确");
			if (m == null && (balance > 0 || saving > 0))
				throw fail("非会员不能使用会员卡余额");
			List<Map<String, Object>> sns = PromoApi.usable(r, r.s("CouponSN"), m);
			if (m != null) {
				pay(r, m, balance);
			}
			Map<String, Object> t = trans(r, m, "2", r.d("Amount"), obj("need_pay", r.s("NeedPay"), "user_balance",
					r.s("UserBalance"), "charge_amount", r.s("ChargeAmount"), "saving_amount", r.s("SavingAmount"),
					"discount", r.s("Discount"), "discount_amount", r.s("DiscountAmount"), "rate", r.s("Rate"),
					"rate_amount", "1".equals(r.s("IsRate")) ? r.s("RateAmount") : "0", "coupon_amount",
					r.s("CouponAmount"), "mobile", r.s("Mobile"), "content", m == null ? "非会员消费" : "会员消费"));
			PromoApi.use(r, sns, m, t);
			if (m == null)
				return ok("tid", t.get("tid"));
			earn(r, m, need, t);
			return ok("Card", m, "tid", t.get("tid"), "SMSMessage", PromoApi.sms(r, str(m.get("mobile")),
					"您本次消费" + fmt(need) + "元，余额" + m.get("amounts") + "元"));
		});
		on("business/cardmember/canceltransactionv3", r -> {
			Map<String, Object> t = open(find(r, "trans", "tid", r.s("tid")), "tstatus");
			Map<String, Object> m = owner(r, t);
			if (m != null) {
				if ("1".equals(t.get("maintype")))
					add(m, "amounts", -num(str(t.get("amount"))));
				else
					add(m, "amounts", num(str(t.get("user_balance"))));
				for (Map<String, Object> p : rows(r, "points"))
					if (t.get("tid").equals(p.get("tid")) && !"100".equals(p.get("status")))
						undoPoints(m, p);
			}
			for (Map<String, Object> u : only(rows(r, "couponuse"), "tid", str(t.get("tid")))) {
				PromoApi.sn(r, str(u.get("sn")), false).put("is_valid", "1");
				table("couponuse").remove(u);
			}
			t.put("tstatus", "100");
			return m == null ? ok() : ok("cardinfo", m);
		});
		on("business/pointstransaction/canceltransaction", r -> {
			Map<String, Object> p = open(find(r, "points", "clientpointsid", r.s("tid")), "status");
			Map<String, Object> m = owner(r, p);
			if (m == null)
				throw fail("会员不存在");
			undoPoints(m, p);
			return ok("cardinfo", m);
		});
		on("business/cardmember/gettransactionlogv3",
				r -> cursorPage(r, mine(r, "trans", "maintype"), "TransactionArray", "tid", "creationtime", "PageSize"));
		on("business/pointstransaction/trslistbycid", r -> cursorPage(r, mine(r, "points", "cptypes"), "data",
				"clientpointsid", "creationtime", "PageSize"));
		on("business/pointstransaction/trsrequest", r -> request(r));
		on("business/transactionstat/trsrequest", r -> request(r));
		on("business/pointstransaction/gettodaystat", r -> {
			List<Map<String, Object>> list = range(r, "points", "", "", r.s("AdminID"));
			return ok("Transaction", obj("gain", fmt(sum(only(list, "cptypes", "1"), "points")), "use",
					fmt(sum(only(list, "cptypes", "2"), "points")), "count", String.valueOf(list.size())));
		});
		on("business/pointstransaction/gettodaytrslist", r -> {
			List<Map<String, Object>> list = only(range(r, "points", r.s("BeginDate"), r.s("EndDate"), r.s("AdminID")),
					"cptypes", r.s("MainType"));
			List<Map<String, Object>> page = page(list, "clientpointsid", r.s("last_id"), r.s("limits"));
			return ok("last_id", last(page, "clientpointsid", r.s("last_id")), "data", page);
		});
		on("business/transactionstat/gettodaystat", r -> {
			List<Map<String, Object>> list = range(r, "trans", "", "", r.s("AdminID"));
			List<Map<String, Object>> spent = only(list, "maintype", "2");
			HashSet<String> users = new HashSet<String>();
			int guests = 0;
			for (Map<String, Object> t : spent)
				if (str(t.get("cardnum")).length() > 0)
					users.add(str(t.get("cardnum")));
				else
					guests++;
			return ok("Transaction", obj("amount", fmt(sum(spent, "amount")), "user_total_count",
					String.valueOf(MemberApi.members(r).size()), "user_count", String.valueOf(users.size()),
					"guest_count", String.valueOf(guests), "recharge_amount", fmt(sum(only(list, "maintype", "1"), "amount"))));
		});
		on("business/transactionstat/gettranslist", r -> ok("Transaction",
				totals(only(range(r, "trans", r.s("BeginDate"), r.s("EndDate"), r.s("AdminID")), "maintype", r.s("MainType")))));
		on("business/transactionstat/getlist", r -> {
			List<Map<String, Object>> list = only(only(range(r, "trans", r.s("BeginDate"), r.s("EndDate"),
					r.s("AdminID")), "maintype", r.s("MainType")), "subtype", r.s("SubType"));
			List<Map<String, Object>> page = page(list, "tid", r.s("LastId"), r.s("PageSize"));
			return ok("LastId", last(page, "tid", r.s("LastId")), "TransactionArray", page, "Transaction", totals(list));
		});
		on("business/transactionstat/searchmemo", r -> {
			List<Map<String, Object>> list = memo(r);
			List<Map<String, Object>> page = page(list, "tid", r.s("LastID") + r.s("LastId"), r.s("Limit"));
			report(r, list);
			return ok("LastID", last(page, "tid", r.s("LastID")), "LastDateTime", last(page, "creationtime",
					r.s("LastDateTime")), "Trans", obj("total", fmt(sum(list, "amount")), "trans", page));
		});
		on("business/transactionstat/searchmemo2", r -> {
			List<Map<String, Object>> list = memo(r);
			List<Map<String, Object>> page = page(list, "tid", r.s("LastID") + r.s("LastId"), r.s("Limit"));
			report(r, list);
			return ok("LastID", last(page, "tid", r.s("LastID")), "LastDateTime", last(page, "creationtime",
					r.s("LastDateTime")), "Trans", obj("Transaction", totals(list), "list", page));
		});
		on("business/billstat/trslist", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : memo(r)) // Target: the member's name or card number
				if (r.s("Target").length() == 0 || r.s("Target").equals(t.get("membername"))
						|| r.s("Target").equals(t.get("cardnum")))
					list.add(t);
			List<Map<String, Object>> page = page(list, "tid", r.s("LastID"), r.s("Limit"));
			report(r, list);
			return ok("Trans", page, "Aggregate", obj("payment", sum(only(list, "maintype", "2"), "need_pay"), "deposit",
					sum(only(list, "maintype", "1"), "amount")), "LastID", last(page, "tid", r.s("LastID")),
					"LastDateTime", last(page, "creationtime", r.s("LastDateTime")), "SendEmail", r.s("SendEmail"));
		});
		on("business/billstat/couponusage", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : r.s("StartDate").length() == 0 ? rows(r, "couponuse")
					: range(r, "couponuse", r.s("StartDate"), r.s("EndDate"), ""))
				if ((str(u.get("title")) + str(u.get("membername")) + str(u.get("sn"))).contains(r.s("SearchWord")))
					list.add(u);
			List<Map<String, Object>> page = page(list, "t_coupon_id", r.s("LastID"), r.s("Limit"));
			return ok("coupons", page, "lastid", last(page, "t_coupon_id", r.s("LastID")));
		});
		on("business/billstat/getstat", r -> ok("summary", book(r, secs(r.s("theday"), today()))));
		on("business/billstat/gettodaystat", r -> ok("summary", book(r, today())));
		on("business/billstat/trsstat", r -> {
			long from = secs(r.s("StartDate"), today() - 6 * 86400), to = secs(r.s("EndDate"), today());
			List<Map<String, Object>> stat = new ArrayList<Map<String, Object>>();
			// fetched only when the loop runs: an empty range still answers without a token check
			List<Map<String, Object>> trans = from <= to ? rows(r, "trans") : null;
			for (long day = from; day <= to; day += 86400) {
				List<Map<String, Object>> list = within(trans, day, day + 86400);
				stat.add(obj("day", String.valueOf(day), "payment", fmt(sum(only(list, "maintype", "2"), "amount")),
						"deposit", fmt(sum(only(list, "maintype", "1"), "amount")), "count", String.valueOf(list.size())));
			}
			return ok("stat", stat);
		});
		on("business/billstat/trstop", r -> ok("payment", rank(r, "2"), "deposit", rank(r, "1")));
	}

	/** The member named by ObjectID and MemberType. */
	static Map<String, Object> target(Req r) {
		return MemberApi.member(r, r.s("MemberType"), r.s("ObjectID"));
	}

	static double positive(Req r, String key) {
		if (r.d(key) <= 0)
			throw fail("请输入正确的金额");
		return r.d(key);
	}

	static void add(Map<String, Object> m, String key, double v) {
		m.put(key, fmt(num(str(m.get(key))) + v));
		m.put("modifiedtime", now());
	}

	/** Takes money from the card; a negative balance needs the shop's privacy switch. */
	static void pay(Req r, Map<String, Object> m, double amount) {
		if (num(str(m.get("amounts"))) < amount && !"1".equals(AccountApi.privacy(r).get("isallownegativebalance")))
			throw fail("会员卡余额不足");
		add(m, "amounts", -amount);
	}

	static Map<String, Object> trans(Req r, Map<String, Object> m, String maintype, double amount,
			Map<String, Object> more) {
		Map<String, Object> t = insert(r, "trans", "tid", obj());
		t.putAll(obj("tnum", "T" + t.get("tid"), "maintype", maintype, "subtype", m == null ? "2" : "1", "amount",
				fmt(amount), "tmemo", r.s("Memo"), "tstatus", "1", "adminid", r.s("Adminid")));
		t.putAll(more);
		t.putAll(who(m));
		return t;
	}

	static Map<String, Object> who(Map<String, Object> m) {
		if (m == null)
			return obj("cid", "0", "tcid", "0", "cardnum", "", "membername", "", "membercardid", "");
		String name = str(m.get("memoname")).length() > 0 ? str(m.get("memoname")) : str(m.get("clientname"));
		return obj("cid", m.get("cid"), "tcid", m.get("tcid"), "cardnum", m.get("cardnum"), "membername", name,
				"membercardid", m.get("cardid"));
	}

	/** A points row: cptypes 1 adds, 2 takes (refused beyond the member's points). */
	static Map<String, Object> points(Req r, Map<String, Object> m, String cptypes, String subtype, double pts,
			String tid) {
		if ("2".equals(cptypes) && num(str(m.get("points"))) < pts)
			throw fail("会员积分不足");
		add(m, "points", "1".equals(cptypes) ? pts : -pts);
		Map<String, Object> p = insert(r, "points", "clientpointsid", obj());
		p.putAll(obj("cptypes", cptypes, "subtype", subtype, "points", fmt(pts), "status", "1", "memo", r.s("Memo"),
				"content", "1".equals(cptypes) ? "获得积分" : "使用积分", "adminid", r.s("Adminid"), "tid", tid));
		p.putAll(who(m));
		return p;
	}

	/** Points for an expense at the shop's point rate (points per unit of money). */
	static void earn(Req r, Map<String, Object> m, double money, Map<String, Object> t) {
		double pts = Math.floor(money * num(str(AccountApi.one(r, "rate").get("point_rate"))));
		if (pts > 0)
			points(r, m, "1", "1", pts, str(t.get("tid")));
	}

	static void undoPoints(Map<String, Object> m, Map<String, Object> p) {
		add(m, "points", ("1".equals(p.get("cptypes")) ? -1 : 1) * num(str(p.get("points"))));
		p.put("status", "100");
	}

	/** A row that can still be cancelled: not cancelled yet and made today. */
	static Map<String, Object> open(Map<String, Object> row, String status) {
		if ("100".equals(row.get(status)))
			throw fail("该交易已取消");
		if (num(str(row.get("creationtime"))) < today())
			throw fail("只能取消当天的交易");
		return row;
	}

	static Map<String, Object> owner(Req r, Map<String, Object> row) {
		for (Map<String, Object> m : rows(r, "member"))
			if (str(row.get("cardnum")).length() > 0 && row.get("cardnum").equals(m.get("cardnum")))
				return m;
		return null;
	}

	/** One member's rows (CID by MemberType), of one main type unless "-1" or blank. */
	static List<Map<String, Object>> mine(Req r, String table, String typeKey) {
		Map<String, Object> m = MemberApi.member(r, r.s("MemberType"), r.s("CID"));
		return only(only(rows(r, table), "cardnum", str(m.get("cardnum"))), typeKey, r.s("MainType"));
	}

	static List<Map<String, Object>> within(List<Map<String, Object>> list, long from, long to) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : list) {
			double t = num(str(row.get("creationtime")));
			if (t >= from && t < to && !"100".equals(row.get("tstatus")) && !"100".equals(row.get("status")))
				out.add(row);
		}
		return out;
	}

	/** Valid rows between two sent dates (today when blank; an end date counts whole), by admin. */
	static List<Map<String, Object>> range(Req r, String table, String begin, String end, String admin) {
		long from = secs(begin, today());
		long to = end.length() == 0 ? from + 86400 : secs(end, from) + (end.trim().length() <= 10 ? 86400 : 1);
		return only(within(rows(r, table), from, to), "adminid", admin);
	}

	static double sum(List<Map<String, Object>> list, String key) {
		double s = 0;
		for (Map<String, Object> row : list)
			s += num(str(row.get(key)));
		return s;
	}

	static Map<String, Object> totals(List<Map<String, Object>> list) {
		List<Map<String, Object>> spent = only(list, "maintype", "2");
		return obj("member_cash", fmt(sum(only(spent, "subtype", "1"), "charge_amount")), "guest_cash",
				fmt(sum(only(spent, "subtype", "2"), "charge_amount")), "member_balance",
				fmt(sum(spent, "user_balance")), "all", fmt(sum(list, "amount")));
	}

	/** Rows in the date range whose memo holds every word of SKey (or the Keyword). */
	static List<Map<String, Object>> memo(Req r) {
		List<String> words = new ArrayList<String>();
		Map<?, ?> skey = r.s("SKey").length() > 0 ? json(r.s("SKey"), Map.class) : null;
		if (skey != null)
			for (Object v : skey.values())
				for (Object w : (List<?>) v)
					words.add(str(w));
		if (r.s("Keyword").length() > 0)
			words.add(r.s("Keyword"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : only(only(range(r, "trans", r.s("BeginDate"), r.s("EndDate"), ""), "maintype",
				r.s("MainType")), "subtype", r.s("SubType"))) {
			boolean all = true;
			for (String w : words)
				all &= str(t.get("tmemo")).contains(w) || str(t.get("membername")).contains(w)
						|| w.equals(t.get("cardnum"));
			if (all)
				out.add(t);
		}
		return out;
	}

	/** SendEmail=1 mails the listed rows to the shop. */
	static void report(Req r, List<Map<String, Object>> list) {
		if (!"1".equals(r.s("SendEmail")))
			return;
		StringBuilder body = new StringBuilder();
		for (Map<String, Object> t : list)
			body.append(t.get("tnum")).append(' ').append(t.get("membername")).append(' ').append(t.get("amount"))
					.append(' ').append(t.get("tmemo")).append('\n');
		String to = str(AccountApi.shop(r.bid()).get("email"));
		if (to.length() == 0)
			throw fail("请先设置商户邮箱");
		insert(r, "mail", "id", obj("to", to, "subject", "交易明细", "content", body.toString()));
	}

	static Map<String, Object> request(Req r) {
		Map<String, Object> q = insert(r, "request", "TransactionNo", obj("amount", fmt(positive(r, "Amount")),
				"memo", r.s("Memo"), "adminid", r.s("Adminid"), "couponsn", r.s("CouponSN"), "type",
				r.s("TransactionType")));
		return ok("TransactionNo", q.get("TransactionNo"));
	}

	/** The account book of one day. */
	static Map<String, Object> book(Req r, long day) {
		List<Map<String, Object>> trans = rows(r, "trans"), list = within(trans, day, day + 86400);
		List<Map<String, Object>> spent = only(list, "maintype", "2");
		double recharge = sum(only(list, "maintype", "1"), "amount");
		int issued = 0; // serial numbers issued up to the day's end
		for (Map<String, Object> s : rows(r, "usercoupon"))
			if (num(str(s.get("creationtime"))) < day + 86400)
				issued++;
		double balances = 0; // today's balances less what came in after the day, plus what was paid
		for (Map<String, Object> m : MemberApi.members(r))
			balances += num(str(m.get("amounts")));
		List<Map<String, Object>> later = within(trans, day + 86400, Long.MAX_VALUE);
		balances += sum(only(later, "maintype", "2"), "user_balance") - sum(only(later, "maintype", "1"), "amount");
		// As the summary shows them: amount the count of bills, totalmoney what they came to,
		// coupon_amount/coupon the coupons used that day / issued.
		return obj("recharge", fmt(recharge), "coupon", String.valueOf(issued), "amount", String.valueOf(spent.size()),
				"need_pay", fmt(sum(spent, "need_pay")), "charge_amount", fmt(sum(spent, "charge_amount")),
				"user_balance", fmt(sum(spent, "user_balance")), "rate_amount", fmt(sum(spent, "rate_amount")),
				"banlance_total", fmt(balances), "saving_amount", fmt(sum(spent, "saving_amount")), "coupon_amount",
				String.valueOf(within(rows(r, "couponuse"), day, day + 86400).size()), "totalmoney",
				fmt(sum(spent, "amount")));
	}

	/** Members ranked by their expenses (maintype 2) or recharges (1), at most Limit. */
	static List<Map<String, Object>> rank(Req r, String maintype) {
		Map<String, Map<String, Object>> by = new HashMap<String, Map<String, Object>>();
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : only(within(rows(r, "trans"), 0, Long.MAX_VALUE), "maintype", maintype)) {
			if (str(t.get("cardnum")).length() == 0)
				continue;
			Map<String, Object> e = by.get(str(t.get("cardnum")));
			if (e == null) {
				by.put(str(t.get("cardnum")), e = obj("cardnum", t.get("cardnum"), "cid", t.get("cid"), "tcid",
						t.get("tcid"), "membername", t.get("membername"), "transactioncount", "0", "needpay", "0",
						"amount", "0"));
				out.add(e);
			}
			e.put("transactioncount", String.valueOf((int) num(str(e.get("transactioncount"))) + 1));
			e.put("needpay", fmt(num(str(e.get("needpay"))) + num(str(t.get("need_pay")))));
			e.put("amount", fmt(num(str(e.get("amount"))) + num(str(t.get("amount")))));
			e.put("lasttransaction", obj("tid", t.get("tid"), "creationtime", t.get("creationtime"), "amount",
					t.get("amount"), "needpay", t.get("need_pay")));
		}
		out.sort((a, b) -> Double.compare(num(str(b.get("amount"))), num(str(a.get("amount")))));
		int max = (int) num(r.s("Limit"));
		return max > 0 && out.size() > max ? out.subList(0, max) : out;
	}
}
