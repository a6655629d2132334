/*
 * Exercises the settings-side services against a logged-in shop. Each call hands its outcome to a
 * Reply through a wrapper listener, and ok or failed then gives the value the assertions inspect.
 * The tests check four things: a point rate changes the points an expense earns, switch details
 * land in shared preferences, a second device id counts as a duplicate login, and badge counts and
 * exit-member tips drop to zero once they are marked seen or cleared.
 */
package com.fennonor.app.wcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennonor.app.entity.CardMember2Resp;
import com.fennonor.app.entity.CardMemberResp;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.RateDetailsResp;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

import org.junit.Test;

/** Rates, switches, devices, badges and tips. */
public class SettingsServiceTest extends ServiceTestBase {

    @Test
    public void pointRateDecidesThePointsOfAnExpense() throws Exception {
        loginNewShop();
        RateService rates = new RateService(context);
        Reply rate = new Reply();
        rates.updateRate("5", one(rate));
        assertEquals("1", ((RateDetailsResp) ok(rate)).getIs_rate());
        Reply pointRate = new Reply();
        // The point rate is read back through getRateDetails rather than taken from the update's
        // own reply.
        rates.updatePointRate("2", one(pointRate));
        ok(pointRate);
        Reply detail = new Reply();
        rates.getRateDetails(one(detail));
        assertEquals("2", ((RateDetailsResp) ok(detail)).getPoint_rate());

        CardMember2Resp card = addMember("Rate Fan", "50");
        Reply spent = new Reply();
        // An expense of 10 at point rate 2 earns 10 × 2 = 20 points, on a card opened with 50.
        new TransactionService(context).reduceMoneyFromMember(card.getTcid(), "2", "1", "10", "", "", "", one(spent));
        assertEquals("20", ((CardMemberResp) ok(spent)).getPoints());
    }

    @Test
    public void switchesAreSavedForTheScreens() throws Exception {
        loginDemo();
        Reply got = new Reply();
        new SwitchService(context).getSwitchDetail(post(got));
        ok(got);
        // The switch detail is checked in SharePreferenceHelper's switch store, not in the reply,
        // because that store is what the screens read.
        assertEquals("1", SharePreferenceHelper.getSwitch(context).getString("production"));
    }

    @Test
    public void anotherDeviceOfTheSameAdminIsADuplicateLogin() throws Exception {
        loginNewShop();
        // The device calls below take their device id from this preference, as the later switch to
        // device-b shows.
        SharePreferenceHelper.setStringValue(context, SharePreferenceHelper.mDeviceID, "device-a");
        DeviceService service = new DeviceService(context);
        Reply registered = new Reply();
        service.registerDeviceToken(post(registered));
        assertEquals(context.getString(R.string.registration_equipment_successfully), ok(registered));
        Reply same = new Reply();
        service.checkDevice(post(same));
        // The check from the device that registered fails, meaning no duplicate; from device-b it
        // succeeds and returns the duplicate-login message.
        failed(same);

        SharePreferenceHelper.setStringValue(context, SharePreferenceHelper.mDeviceID, "device-b");
        Reply other = new Reply();
        service.checkDevice(post(other));
        assertEquals("设备重复登录", ok(other));
    }

    @Test
    public void badgeCountsUnseenRowsAndTipsListThemUntilCleared() throws Exception {
        loginDemo();
        CheckMsgService badges = new CheckMsgService(context);
        Reply before = new Reply();
        badges.checkMsg(one(before));
        assertEquals(1, ((CheckMsgResp) ok(before)).getB2());
        CheckMsgResp seen = new CheckMsgResp();
        seen.setB2(1);
        Reply marked = new Reply();
        // A CheckMsgResp with only b2 set marks that badge as seen, so the count read afterwards
        // falls from 1 to 0.
        badges.checkMsgUpdate(seen, post(marked));
        ok(marked);
        Reply after = new Reply();
        badges.checkMsg(one(after));
        assertEquals(0, ((CheckMsgResp) ok(after)).getB2());

        TipsService tips = new TipsService(context);
        Reply exits = new Reply();
        tips.getExitMemberList(list(exits));
        assertEquals(1, ((List<?>) ok(exits)).size());
        Reply cleared = new Reply();
        // Clearing the exitmember tips empties a list that held one row, so tips are listed only
        // until cleared.
        tips.clearTipsCount("exitmember", post(cleared));
        assertEquals(context.getString(R.string.eliminate_successful), ok(cleared));
        Reply none = new Reply();
        tips.getExitMemberList(list(none));
        assertTrue(((List<?>) ok(none)).isEmpty());
    }
}
