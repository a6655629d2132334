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
        assertEquals("25", card.getAmounts());
        MemberService service = new MemberService(context);
        Reply list = new Reply();
        service.getMemberList("0", "0", "20", "2", "", list(list));
        assertEquals(Arrays.asList(card.getCardnum()), cardnums(ok(list)));
        Reply found = new Reply();
        service.searchMember("Wang", list(found));
        assertEquals(Arrays.asList(card.getCardnum()), cardnums(ok(found)));
        Reply taken = new Reply();
        service.checkExsitMember(card.getMobile(), post(taken));
        failed(taken);
    }

    @Test
    public void deletedMemberReachesTheSyncAsDeleted() throws Exception {
        loginNewShop();
        CardMember2Resp card = addMember("Zhao Lei", "0");
        Reply deleted = new Reply();
        new MemberService(context).deleteMember(card.getTcid(), "2", post(deleted));
        assertEquals(context.getString(R.string.delete_success), ok(deleted));

        Reply sync = new Reply();
        new SyncMemberService(context).syncMemberList("0", "1000000", list(sync));
        List<SyncMember> members = ok(sync);
        assertEquals(1, members.size());
        assertEquals(1, members.get(0).getIsdeleted());
        Reply detail = new Reply();
        new MemberService(context).getTempMemberDetail(card.getTcid(), one(detail));
        failed(detail);
    }

    @Test
    public void groupsAreReplacedAndTagsMoveMembers() throws Exception {
        loginNewShop();
        CardMember2Resp card = addMember("Sun Li", "0");
        MemberGroup a = new MemberGroup();
        a.setGroupname("Gold");
        MemberGroup b = new MemberGroup();
        b.setGroupname("Silver");
        MemberService service = new MemberService(context);
        Reply saved = new Reply();
        service.updateMemberGroup(Arrays.asList(a, b), post(saved));
        ok(saved);
        Reply loaded = new Reply();
        service.memberGroup(post(loaded));
        ok(loaded);
        List<MemberGroup> groups = SharePreferenceHelper.getMemberGroups(context,
                SharePreferenceHelper.GetShop(context).getBid());
        assertEquals("Silver", groups.get(1).getGroupname());

        Reply moved = new Reply();
        service.updateMemberTag(card.getCardnum(), "2", post(moved));
        ok(moved);
        Reply inGroup = new Reply();
        service.getMemberList("0", "0", "20", "", "2", list(inGroup));
        assertEquals(Arrays.asList(card.getCardnum()), cardnums(ok(inGroup)));
    }

    @Test
    public void contactsAreImportedAsMembers() throws Exception {
        loginNewShop();
        AddMultiMemberResp one = new AddMultiMemberResp();
        one.setMemberName("Contact One");
        one.setMobile("13700000001");
        AddMultiMemberResp two = new AddMultiMemberResp();
        two.setMemberName("Contact Two");
        two.setMobile("13700000002");
        Reply imported = new Reply();
        new ContactService(context).addMutilMemberFromContact(Arrays.asList(one, two), "-1", "0", "", post(imported));
        assertEquals(context.getString(R.string.import_directory_success), ok(imported));
        Reply found = new Reply();
        new MemberService(context).searchMember("Contact", list(found));
        assertEquals(2, ((List<?>) ok(found)).size());
        assertTrue(cardnums(found.args[0]).get(0).length() > 0);
    }

    @Test
    public void savedQueryFindsMembersAndIsListedUntilDeleted() throws Exception {
        loginNewShop();
        CardMember2Resp card = addMember("Query Fan", "0");
        MemberAdvancedSearchService service = new MemberAdvancedSearchService(context);
        Reply saved = new Reply();
        service.getTemplateSave("", "Everyone", new ArrayList<SearchSaveResp>(), one(saved));
        String id = ok(saved);
        Reply list = new Reply();
        service.getSearchList(one(list));
        assertEquals(id, ((List<MemberadvancedSearchResp>) ok(list)).get(0).getId());
        Reply found = new Reply();
        service.getSearchMember(new ArrayList<SearchSaveResp>(), one(found));
        assertEquals(Arrays.asList(card.getCardnum()), ok(found));

        Reply deleted = new Reply();
        service.getTemplateDelete(id, one(deleted));
        ok(deleted);
        Reply none = new Reply();
        service.getSearchList(one(none));
        assertTrue(((List<?>) ok(none)).isEmpty());
    }
}
