/*
 * Sends a message to a new member of a fresh shop, then lists it and deletes it through
 * MessageService.
 */
package com.fennonor.app.wcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennonor.app.entity.CardMember2Resp;
import com.fennonor.app.entity.MessageListResp;
import com.fennonor.app.entity.SendSMSResp;
import com.fennonor.mycardtoon.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MessageServiceTest extends ServiceTestBase {

    @Test
    public void messageIsListedUntilDeletedAndTextsGoBackWhenTheShopSendsThem() throws Exception {
        loginNewShop();
        CardMember2Resp card = addMember("Text Fan", "0");
        Reply local = new Reply();
        // This setting call comes before the send and must succeed with the parvacy_pwd message.
        new SettingPaymentService(context).ParvacySendPwd("0", "1", "1", "0", one(local));
        assertEquals(context.getString(R.string.parvacy_pwd), ok(local));
        MessageService service = new MessageService(context);
        Reply sent = new Reply();
        service.sendMessage3("News", "New menu today", "0", card.getCardnum(), "", "", new ArrayList<String>(), "",
                "msg", one(sent));
        // The reply carries the phone numbers and the text, here the member's mobile and the
        // message body.
        SendSMSResp texts = ok(sent);
        assertEquals(Arrays.asList(card.getMobile()), texts.getPhone());
        assertEquals("New menu today", texts.getMsg());

        Reply list = new Reply();
        service.getMessageList("0", "0", "20", list(list));
        // The message is read back from the first row of the history list, and its mid is what
        // delMessageHistory takes.
        MessageListResp msg = ((List<MessageListResp>) ok(list)).get(0);
        assertEquals("New menu today", msg.getContent());
        Reply deleted = new Reply();
        service.delMessageHistory(msg.getMid(), post(deleted));
        ok(deleted);
        Reply empty = new Reply();
        service.getMessageList("0", "0", "20", list(empty));
        // After deletion the same first page is empty, since the shop had no other messages.
        assertTrue(((List<?>) ok(empty)).isEmpty());
    }
}
