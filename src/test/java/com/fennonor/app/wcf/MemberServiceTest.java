/*
 * Adds a member to a newly registered shop and finds it again through MemberService's list, search
 * and existence check.
 */
package com.fennonor.app.wcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennonor.app.entity.AddMultiMemberResp;
import com.fennonor.app.entity.CardMember2Resp;
import com.fennonor.app.entity.CardMemberResp;
import com.fennonor.app.entity.MemberGroup;
import com.fennonor.app.entity.MemberadvancedSearchResp;
import com.fennonor.app.entity.SearchSaveResp;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.mycardtoon.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MemberServiceTest extends ServiceTestBase {

    /**
     * Services return either SyncMember with an int card number or CardMemberResp with a String
     * one; both become strings, and any other element type throws ClassCastException.
     */
    static List<String> cardnums(Object list) {
        List<String> out = new ArrayList<String>();
        for (Object o : (List<?>) list) {
            out.add(o instanceof SyncMember ? String.valueOf(((SyncMember) o).getCardnum())
                    : ((CardMemberResp) o).getCardnum());
        }
        return out;
    }

    @Test
    public void addedMemberIsListedAndFound() throws Exception {
        loginNewShop();
        CardMember2Resp card = addMember("Wang Fang", "25");
        // The opening amount "25" comes back as the card's amounts.
        assertEquals("25", card.getAmounts());
        MemberService service = new MemberService(context);
        Reply list = new Reply();
        service.getMemberList("0", "0", "20", "2", "", list(list));
        // The shop is new, so its list holds just this card.
        assertEquals(Arrays.asList(card.getCardnum()), cardnums(ok(list)));
        Reply found = new Reply();
        service.searchMember("Wang", list(found));
        assertEquals(Arrays.asList(card.getCardnum()), cardnums(ok(found)));
        Reply taken = new Reply();
        service.checkExsitMember(card.getMobile(), post(taken));
        // The mobile was just registered, so the existence check goes to onFailed.
        failed(taken);
    }

}
