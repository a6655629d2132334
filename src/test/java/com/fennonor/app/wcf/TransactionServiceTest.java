/*
 * Drives TransactionService and the statistics services against a new shop, with members added per
 * test, checking balances, points, the transaction log, cancellation and the day's totals. Each
 * call fills a Reply that ok or failed unwraps, so every assertion depends on the backend state
 * left by the calls before it.
 */
package com.fennonor.app.wcf;

import static org.junit.Assert.assertEquals;

import com.fennonor.app.entity.AccountBookResp;
import com.fennonor.app.entity.CardMember2Resp;
import com.fennonor.app.entity.CardMemberResp;
import com.fennonor.app.entity.HomePointsListResp;
import com.fennonor.app.entity.HomeTransactionResp;
import com.fennonor.app.entity.SMSCardMemberResp;
import com.fennonor.app.entity.TransResp;
import com.fennonor.mycardtoon.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class TransactionServiceTest extends ServiceTestBase {

    @Test
    public void rechargeRaisesTheBalanceAndShowsInTheLog() throws Exception {
        loginNewShop();
        CardMember2Resp card = addMember("Li Na", "10");
        TransactionService service = new TransactionService(context);
        Reply recharged = new Reply();
        // A card opened with 10 and recharged by 30 holds 10 + 30 = 40; the recharge reply wraps
        // the member inside an SMSCardMemberResp.
        service.addMoneyToMember(card.getTcid(), "2", "30", "top up", "", one(recharged));
        assertEquals("40", ((SMSCardMemberResp) ok(recharged)).getCardMemberResp().getAmounts());

        Reply log = new Reply();
        // The new card has only the recharge, so the log has exactly one row, with maintype 1 and
        // amount 30.
        service.getTransactionList("2", "-1", card.getTcid(), "-1", "0", "0", "20", list(log));
        List<TransResp> rows = ok(log);
        assertEquals(1, rows.size());
        assertEquals("1", rows.get(0).getMaintype());
        assertEquals("30", rows.get(0).getAmount());
    }

    @Test
    public void expenseLowersTheBalanceEarnsPointsAndCancelUndoesIt() throws Exception {
        loginNewShop();
        CardMember2Resp card = addMember("Zhou Yu", "50");
        TransactionService service = new TransactionService(context);
        Reply tooMuch = new Reply();
        // Spending 80 from a balance of 50 is refused with the backend's message, and the balance
        // stays 50, as the 30 after the next expense shows.
        service.reduceMoneyFromMember(card.getTcid(), "2", "1", "80", "", "", "", one(tooMuch));
        assertEquals("会员卡余额不足", failed(tooMuch));

        Reply spent = new Reply();
        // Spending 20 of 50 leaves 50 − 20 = 30 and earns 20 points.
        service.reduceMoneyFromMember(card.getTcid(), "2", "1", "20", "lunch", "", "", one(spent));
        CardMemberResp after = ok(spent);
        assertEquals("30", after.getAmounts());
        assertEquals("20", after.getPoints());

        Reply log = new Reply();
        // Row 0 of this query is taken as the expense of 20, and its tid is what the cancel needs.
        service.getTransactionList("2", "2", card.getTcid(), "-1", "0", "0", "20", list(log));
        String tid = ((List<TransResp>) ok(log)).get(0).getTid();
        Reply cancelled = new Reply();
        service.cancelTransactionToMember(tid, post(cancelled));
        assertEquals(context.getString(R.string.transaction_cancelled_successfully), ok(cancelled));
        Reply again = new Reply();
        service.getTransactionList("2", "2", card.getTcid(), "-1", "0", "0", "20", list(again));
        // A cancelled transaction stays in the log, marked with tstatus 100, rather than being
        // removed.
        assertEquals("100", ((List<TransResp>) ok(again)).get(0).getTstatus());
        Reply member = new Reply();
        // The member is read back by card number to see that cancelling restores the balance to 50
        // and the points to 0.
        new MemberService(context).searchMember(card.getCardnum(), list(member));
        CardMemberResp restored = ((List<CardMemberResp>) ok(member)).get(0);
        assertEquals("50", restored.getAmounts());
        assertEquals("0", restored.getPoints());
        Reply twice = new Reply();
        // Cancelling the same tid a second time fails with the backend's message.
        service.cancelTransactionToMember(tid, post(twice));
        assertEquals("该交易已取消", failed(twice));
    }

    @Test
    public void dayStatisticsAddUpTheDaysTransactions() throws Exception {
        loginNewShop();
        CardMember2Resp card = addMember("Feng Lan", "0");
        TransactionService service = new TransactionService(context);
        Reply recharged = new Reply();
        service.addMoneyToMember(card.getTcid(), "2", "30", "", "", one(recharged));
        ok(recharged);
        Reply spent = new Reply();
        service.reduceMoneyFromMember(card.getTcid(), "2", "1", "12", "", "", "", one(spent));
        ok(spent);
        Reply guest = new Reply();
        // A sale with no card, submitted through the V3 call with an oneCode listener; its 8 is
        // counted as a guest sale in the day's figures.
        service.submitTransactionV3("1", "", "", "walk-in", "8", "8", "0", "8", "0", "10", "0", "0", "0", "0", "",
                0, "", oneCode(guest));
        ok(guest);

        Reply book = new Reply();
        new HomeAccountBookService(context).getTodayStat(one(book));
        // Worked totals: recharge 30, balance expense 12, walk-in 8. That gives 2 bills, total
        // money 12 + 8 = 20, charge amount 8 from the walk-in, and balance total 30 − 12 = 18.
        AccountBookResp day = ok(book);
        assertEquals("30", day.getRecharge());
        assertEquals("2", day.getAmount()); // bills
        assertEquals("20", day.getTotalmoney());
        assertEquals("8", day.getCharge_amount());
        assertEquals("18", day.getBanlance_total());
        Reply before = new Reply(); // yesterday: before the recharge and the balance payment
        new HomeAccountBookService(context).getStat(
                new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)), one(before));
        assertEquals("0", ((AccountBookResp) ok(before)).getBanlance_total());
        Reply home = new Reply();
        // Called with an empty string, the home summary reports one card customer, one guest and
        // the 30 recharged.
        new HomeTransactionService(context).getHomeTransaction("", one(home));
        HomeTransactionResp today = ok(home);
        assertEquals("1", today.getUser_count());
        assertEquals("1", today.getGuest_count());
        assertEquals("30", today.getRecharge_amount());
    }
}
