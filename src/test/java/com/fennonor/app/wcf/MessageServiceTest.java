package com.fennonor.app.wcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennonor.app.entity.BlackBoardListResp;
import com.fennonor.app.entity.BlackBoardTemplateResp;
import com.fennonor.app.entity.CardMember2Resp;
import com.fennonor.app.entity.EventsDetailsResp;
import com.fennonor.app.entity.MessageListResp;
import com.fennonor.app.entity.MessageTemplateListResp;
import com.fennonor.app.entity.SendSMSResp;
import com.fennonor.app.entity.VoteInfo;
import com.fennonor.app.entity.VoteResp;
import com.fennonor.app.wcf.listener.GetBlackTemplateListener;
import com.fennonor.app.wcf.listener.GetHistoryBlackBoardListener;
import com.fennonor.mycardtoon.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MessageServiceTest extends ServiceTestBase {

    @Test
    public void voteIsSentWithItsOptionsAndAnswersAreListedPerOption() throws Exception {
        loginDemo();
        MessageService service = new MessageService(context);
        Reply sent = new Reply();
        service.sendMessage3("Cake", "Which cake?", "0", "10000101", "", "", Arrays.asList("Cheese", "Chocolate"),
                "radio", "vote", one(sent));
        assertNull(ok(sent));
        Reply votes = new Reply();
        service.getVoteList("0", "0", "20", list(votes));
        VoteResp vote = ((List<VoteResp>) ok(votes)).get(0);
        assertEquals("Which cake?", vote.getIntro());
        Reply info = new Reply();
        service.getVoteInfo(vote.getId(), one(info));
        assertEquals(2, ((VoteInfo) ok(info)).getVote_item().size());

        Reply answers = new Reply();
        service.getVoteItem("601", "602", "0", "20", list(answers));
        assertEquals(1, ((List<?>) ok(answers)).size());
    }

    @Test
    public void eventJoinsAreCountedByAnswer() throws Exception {
        loginDemo();
        MessageService service = new MessageService(context);
        Reply info = new Reply();
        service.getEventsInfo("701", one(info));
        EventsDetailsResp event = ok(info);
        assertEquals("1", event.getJoin_users().getYes());
        assertEquals("1", event.getJoin_users().getNo());
        Reply declined = new Reply();
        service.getEventsJoinUserList("701", "0", "0", "20", list(declined));
        assertEquals(1, ((List<?>) ok(declined)).size());
    }

    @Test
    public void messageIsListedUntilDeletedAndTextsGoBackWhenTheShopSendsThem() throws Exception {
        loginNewShop();
        CardMember2Resp card = addMember("Text Fan", "0");
        Reply local = new Reply();
        new SettingPaymentService(context).ParvacySendPwd("0", "1", "1", "0", one(local));
        assertEquals(context.getString(R.string.parvacy_pwd), ok(local));
        MessageService service = new MessageService(context);
        Reply sent = new Reply();
        service.sendMessage3("News", "New menu today", "0", card.getCardnum(), "", "", new ArrayList<String>(), "",
                "msg", one(sent));
        SendSMSResp texts = ok(sent);
        assertEquals(Arrays.asList(card.getMobile()), texts.getPhone());
        assertEquals("New menu today", texts.getMsg());

        Reply list = new Reply();
        service.getMessageList("0", "0", "20", list(list));
        MessageListResp msg = ((List<MessageListResp>) ok(list)).get(0);
        assertEquals("New menu today", msg.getContent());
        Reply deleted = new Reply();
        service.delMessageHistory(msg.getMid(), post(deleted));
        ok(deleted);
        Reply empty = new Reply();
        service.getMessageList("0", "0", "20", list(empty));
        assertTrue(((List<?>) ok(empty)).isEmpty());
    }

    @Test
    public void templatesAreAddedAndListed() throws Exception {
        loginNewShop();
        MessageTemplateService sms = new MessageTemplateService(context);
        Reply added = new Reply();
        sms.addMessageTemplate("Hi", "See you soon", post(added));
        assertEquals(context.getString(R.string.add_information_template), ok(added));
        Reply list = new Reply();
        sms.getMessageTemplateList("0", "0", "100", list(list));
        assertEquals(1, ((List<MessageTemplateListResp>) ok(list)).size());

        BlackBoardTemplateService board = new BlackBoardTemplateService(context);
        Reply boardAdded = new Reply();
        board.addBlackBoardTemplate("Rain", "Closed when it rains", post(boardAdded));
        ok(boardAdded);
        final Reply boardList = new Reply();
        board.getBlackTemplateList("0", "20", new GetBlackTemplateListener<BlackBoardTemplateResp>() {
            public void onFinish(List<BlackBoardTemplateResp> data, String lastID) { boardList.set(false, data); }
            public void onFailed(String s) { boardList.set(true, s); }
        });
        List<BlackBoardTemplateResp> templates = ok(boardList);
        assertEquals("Closed when it rains", templates.get(0).getContent());
        Reply boardRemoved = new Reply();
        board.delBlackBoardTemplate(templates.get(0).getTmpid(), post(boardRemoved));
        assertEquals(context.getString(R.string.delete_modules_success), ok(boardRemoved));
    }

    @Test
    public void blackboardNoticeIsPostedListedAndDeleted() throws Exception {
        loginNewShop();
        BizBlackBoardService service = new BizBlackBoardService(context);
        Reply posted = new Reply();
        service.updateBlackBoard("Half price on Monday", post(posted));
        assertEquals(context.getString(R.string.release_success), ok(posted));
        final Reply history = new Reply();
        service.getBlackBoardList("0", "20", new GetHistoryBlackBoardListener<BlackBoardListResp>() {
            public void onFinish(List<BlackBoardListResp> data, String id) { history.set(false, data, id); }
            public void onFailed(String s) { history.set(true, s); }
        });
        BlackBoardListResp notice = ((List<BlackBoardListResp>) ok(history)).get(0);
        assertEquals("Half price on Monday", notice.getContent());
        Reply deleted = new Reply();
        service.delBlackBoard(notice.getHistoryid(), post(deleted));
        assertEquals(context.getString(R.string.delete_black_success), ok(deleted));
    }
}
