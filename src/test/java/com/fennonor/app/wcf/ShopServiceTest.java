package com.fennonor.app.wcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennonor.app.entity.BizCardResp;
import com.fennonor.app.entity.BookListResp;
import com.fennonor.app.entity.BranchResp;
import com.fennonor.app.entity.CardTemplateResp;
import com.fennonor.app.entity.FeedbackResp;
import com.fennonor.app.entity.OrderDetaillistResp;
import com.fennonor.app.entity.OrderDetailsInfoResp;
import com.fennonor.app.entity.OrderResp;
import com.fennonor.app.wcf.listener.GetTweObjectListener;
import com.fennonor.mycardtoon.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Bookings, orders and feedback from members, branches and the shop's card. */
public class ShopServiceTest extends ServiceTestBase {

    static List<String> ids(Object list) {
        List<String> out = new ArrayList<String>();
        for (Object o : (List<?>) list) {
            out.add(o instanceof BookListResp ? ((BookListResp) o).getAid() : ((OrderResp) o).getId());
        }
        return out;
    }

    @Test
    public void confirmedBookingMovesToTheHistory() throws Exception {
        loginDemo();
        BookService service = new BookService(context);
        Reply current = new Reply();
        service.getCurrentBookList("0", "0", "20", list(current));
        assertTrue(ids(ok(current)).contains("201"));
        Reply confirmed = new Reply();
        service.updateBookStatus("201", "2", "2030-01-01 10:00:00", "See you", post(confirmed));
        assertEquals(context.getString(R.string.determine_reservation_success), ok(confirmed));

        Reply now = new Reply();
        service.getCurrentBookList("0", "0", "20", list(now));
        assertFalse(ids(ok(now)).contains("201"));
        Reply history = new Reply();
        service.getHistoryBookList("0", "0", "20", list(history));
        assertTrue(ids(ok(history)).contains("201"));
    }

    @Test
    public void orderIsConfirmedThenCompletedAndARejectNeedsAReason() throws Exception {
        loginDemo();
        MoreOrderlistService service = new MoreOrderlistService(context);
        Reply fresh = new Reply();
        service.getOrderList("1", "", "0", "20", list(fresh));
        assertTrue(ids(ok(fresh)).contains("301"));
        Reply noReason = new Reply();
        service.getOrderDetails("301", "", -1, null, post(noReason));
        assertEquals("请填写拒绝理由", failed(noReason));
        Reply confirmed = new Reply();
        service.getOrderDetails("301", "On the way", 1, null, post(confirmed));
        assertEquals(context.getString(R.string.order_reject_isaffirm), ok(confirmed));
        Reply completed = new Reply();
        service.getOrderDetails("301", "Done", 2, null, post(completed));
        ok(completed);

        final Reply info = new Reply();
        service.getOrderInfo("301", new GetTweObjectListener<OrderDetailsInfoResp, List<OrderDetaillistResp>>() {
            public void onFinish(OrderDetailsInfoResp order, List<OrderDetaillistResp> items) { info.set(false, order, items); }
            public void onFailed(String s) { info.set(true, s); }
        });
        assertEquals(2, ((OrderDetailsInfoResp) ok(info)).getStatus());
        assertEquals(1, ((List<?>) info.args[1]).size());
    }

    @Test
    public void feedbackReplyIsKept() throws Exception {
        loginDemo();
        FeedbackService service = new FeedbackService(context);
        Reply replied = new Reply();
        service.replyFeedback("401", "Thank you!", post(replied));
        assertEquals(context.getString(R.string.reply_success), ok(replied));
        Reply list = new Reply();
        service.getFeedbackList("0", "20", list(list));
        FeedbackResp feedback = ((List<FeedbackResp>) ok(list)).get(0);
        assertEquals("Thank you!", feedback.getReplycontent());
        assertEquals("lilei", feedback.getUserinfo().getLoginname());
    }

    @Test
    public void branchIsAddedEditedAndDeleted() throws Exception {
        loginNewShop();
        BranchService service = new BranchService(context);
        Reply added = new Reply();
        service.addBranch(null, "North", "010-2", "North Road", 116.4, 39.9, "1", post(added));
        assertEquals(context.getString(R.string.add_branch_success), ok(added));
        Reply list = new Reply();
        service.getBranchList(oneCode(list));
        String id = ((List<BranchResp>) ok(list)).get(0).getId();
        Reply edited = new Reply();
        service.addBranch(id, "North 2", "010-3", "North Road", 116.4, 39.9, "0", post(edited));
        assertEquals(context.getString(R.string.update_success), ok(edited));
        Reply one = new Reply();
        service.getBranch(id, oneCode(one));
        assertEquals("North 2", ((BranchResp) ok(one)).getName());
        Reply deleted = new Reply();
        service.deleteBranch(id, post(deleted));
        ok(deleted);
        Reply empty = new Reply();
        service.getBranchList(oneCode(empty));
        assertTrue(((List<?>) ok(empty)).isEmpty());
    }

    @Test
    public void cardFaceFromATemplateIsKeptInTheCardHistory() throws Exception {
        loginNewShop();
        CardTemplateService templates = new CardTemplateService(context);
        Reply gallery = new Reply();
        templates.getTempalteList("1", "0", "20", "", list(gallery));
        CardTemplateResp template = ((List<CardTemplateResp>) ok(gallery)).get(0);
        BizCardService cards = new BizCardService(context);
        Reply card = new Reply();
        cards.getBizCardDetail("-1", one(card));
        String cardid = ((BizCardResp) ok(card)).getCardid();
        Reply changed = new Reply();
        cards.updateCardImage(cardid, "Gold card", template.getFrontimageurl(), "", true, one(changed));
        assertEquals(template.getFrontimageurl(), ((BizCardResp) ok(changed)).getFrontimageurl());
        Reply history = new Reply();
        templates.getCardHistorylist(cardid, "0", "20", list(history));
        assertEquals("Gold card", ((List<CardTemplateResp>) ok(history)).get(0).getName());
    }
}
