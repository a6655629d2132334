/*
 * Follows a coupon through a freshly registered shop: create it, send or push it to a new member,
 * validate its serial number, spend it in an expense, and stop it. Each step waits for the
 * listener reply through ServiceTestBase, and later steps use ids read from earlier replies, so
 * the order within each test matters.
 */
package com.fennonor.app.wcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennonor.app.entity.AccBookDiscountDetailsResp;
import com.fennonor.app.entity.AleadySendCouponDetailsResp;
import com.fennonor.app.entity.CardMember2Resp;
import com.fennonor.app.entity.DiscountCouponListResp;
import com.fennonor.app.entity.PushCouponResp;
import com.fennonor.mycardtoon.activity.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CouponServiceTest extends ServiceTestBase {

    /** Adds a coupon of five and returns its id. */
    String addCoupon(DiscountCouponService service) throws Exception {
        Reply added = new Reply();
        service.addDiscountCoupon("Ten off", "2020-01-01", "2099-12-31", "5", "Ten off any drink", "", "0", "10",
                "30", post(added));
        assertEquals(context.getString(R.string.add_coupons_success), ok(added));
        Reply list = new Reply();
        // A new shop has no other coupons, so the first row of the first page is the one just
        // added.
        service.getDiscountCouponList("0", "0", "20", list(list));
        return ((List<DiscountCouponListResp>) ok(list)).get(0).getBiz_coupon_id();
    }

    @Test
    public void sentCouponIsValidUntilAnExpenseUsesIt() throws Exception {
        loginNewShop();
        CardMember2Resp card = addMember("Coupon Fan", "0");
        DiscountCouponService service = new DiscountCouponService(context);
        String id = addCoupon(service);
        Reply sent = new Reply();
        service.sendDiscountCoupon(id, "1", card.getCardnum(), post(sent));
        assertEquals(context.getString(R.string.send_coupon_success), ok(sent));
        Reply held = new Reply();
        service.getAleardySendCouponDetailsList(id, card.getTcid(), "0", "20", "0", list(held));
        // The serial number comes from the sent-coupon details, looked up by coupon id and the
        // member's tcid.
        String sn = ((List<AleadySendCouponDetailsResp>) ok(held)).get(0).getSn();

        Reply valid = new Reply();
        service.checkDiscountCoupon(sn, post(valid));
        assertEquals(context.getString(R.string.valid_coupon), ok(valid));
        Reply paid = new Reply();
        // Passing the serial number with this expense uses the coupon, so the next check fails
        // with the invalid-coupon message.
        new TransactionService(context).reduceMoneyFromMember(card.getTcid(), "2", "2", "15", "", "", sn, one(paid));
        ok(paid);
        Reply used = new Reply();
        service.checkDiscountCoupon(sn, post(used));
        assertEquals(context.getString(R.string.invalid_coupon), failed(used));

        Reply usage = new Reply();
        new AccountBookDiscountDetailsService(context).getDiscountlist("", "", "", "0", "20", list(usage));
        List<AccBookDiscountDetailsResp> rows = ok(usage);
        // The discount account book then lists the use under the coupon's title.
        assertEquals("Ten off", rows.get(0).getTitle());
    }

    @Test
    public void pushedCouponsAreCountedUntilTheCouponIsStopped() throws Exception {
        loginNewShop();
        CardMember2Resp card = addMember("Push Fan", "0");
        DiscountCouponService service = new DiscountCouponService(context);
        String id = addCoupon(service);
        PushCouponResp push = new PushCouponResp();
        push.setCouponID(id);
        push.setNums("2");
        Reply pushed = new Reply();
        new PushCouponService(context).pushCouponMultiTo(Integer.parseInt(card.getCardnum()), Arrays.asList(push),
                two(pushed));
        ok(pushed);
        // two() stores the result in args[0] and the message in args[1], which holds the success
        // text.
        assertEquals(context.getString(R.string.send_coupon_success), pushed.args[1]);
        ReceiCouponService receipt = new ReceiCouponService(context);
        Reply count = new Reply();
        receipt.getCouponCounts(card.getCardnum(), one(count));
        // Two copies were pushed, so the member's count is 2.
        assertEquals(Integer.valueOf(2), ok(count));

        Reply stopped = new Reply();
        // Updating the coupon with "0" stops it: it leaves the push list, and the member's count
        // drops to 0.
        service.getUpdateCoupon(id, "0", post(stopped));
        ok(stopped);
        Reply offered = new Reply();
        new PushCouponService(context).getDiscountCouponList("0", "0", "20", list(offered));
        assertTrue(((List<?>) ok(offered)).isEmpty());
        Reply none = new Reply();
        receipt.getCouponCounts(card.getCardnum(), one(none));
        assertEquals(Integer.valueOf(0), ok(none));
    }
}
