/*
 * Exercises MemberBLL on the application's local database, with the current shop stored as bid 7
 * before each test. member() builds rows for that shop, and cardnums() reduces results to card
 * numbers so their order can be asserted. The tests cover upsert by card number, import of server
 * replies, searches, tag and group filters, search history, and reads after the shop is cleared.
 */
package com.fennonor.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fennonor.app.entity.CardMemberResp;
import com.fennonor.app.entity.SearchPerson;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.SharePreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MemberBLL over the database the application copies from res/raw at start.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberBLLTest {
	private Context context;
	private MemberBLL bll;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		SharePreferenceHelper.setStringValue(context, SharePreferenceHelper.CARDTOON_SHOP, "{\"bid\":\"7\"}");
		bll = new MemberBLL(context);
	}

	private static SyncMember member(int cardnum, String name, String mobile, int tag, int cid, int tcid) {
		SyncMember member = new SyncMember();
		member.setCardnum(cardnum);
		member.setClientname(name);
		// Pinyin is just the uppercased first letter, which drives the orderings asserted below;
		// an empty name would throw here.
		member.setPinyin(name.substring(0, 1).toUpperCase());
		member.setMobile(mobile);
		member.setTag(tag);
		member.setCid(cid);
		member.setTcid(tcid);
		member.setBid(7);
		return member;
	}

	private static List<Integer> cardnums(List<SyncMember> members) {
		List<Integer> list = new ArrayList<Integer>();
		for (SyncMember member : members) {
			list.add(member.getCardnum());
		}
		return list;
	}

	@Test
	public void savingACardNumberAgainUpdatesTheMember() {
		bll.saveMember(member(1001, "Wang", "13800000001", 2, 5, 0));
		SyncMember changed = member(1001, "Wang Wei", "13900000009", 3, 5, 0);
		changed.setAmounts("120.50");
		bll.saveMember(changed);

		// The second save with card 1001 replaced the first row instead of adding one, and every
		// changed field shows in the stored copy.
		assertEquals(1, bll.getMemberCount());
		SyncMember stored = bll.getMemberDetail("1001");
		assertEquals("Wang Wei", stored.getClientname());
		assertEquals("13900000009", stored.getMobile());
		assertEquals(3, stored.getTag());
		assertEquals("120.50", stored.getAmounts());
		assertTrue(bll.isContainSoftMember(changed));
	}

	@Test
	public void memberFromServerGetsItsPinyinInitialAndListsSortByIt() {
		String[][] replies = { { "11", "张三" }, { "12", "李四" }, { "13", "anna" } };
		for (String[] reply : replies) {
			CardMemberResp resp = new CardMemberResp();
			resp.setCardnum(reply[0]);
			resp.setClientname(reply[1]);
			resp.setTag("-1");
			resp.setBid("7");
			resp.setTcid("x");
			bll.SaveMemberWithCardMemberResp(resp);
		}

		List<SyncMember> all = bll.getList(null, "-2");
		// Card 13's lowercase name sorts first and card 11, whose initial is Z, sorts last. Tag
		// filter "-2" lists all three even though each was saved with tag -1, and the non-numeric
		// tcid "x" is stored as 0.
		assertEquals(Arrays.asList(13, 12, 11), cardnums(all));
		assertEquals("Z", bll.getMemberDetail("11").getPinyin());
		assertEquals(0, bll.getMemberDetail("11").getTcid());
	}

	@Test
	public void searchesMatchNameMobileAndCardNumber() {
		bll.insertMemberList(Arrays.asList(member(2001, "Li Lei", "13511112222", 1, 9, 0),
				member(2002, "Han Meimei", "13633334444", 2, 0, 8), member(2003, "O'Neil", "13755556666", 1, 0, 0)));

		// All three names contain an e, and they come in pinyin order H, L, O, that is 2002, 2001,
		// 2003.
		assertEquals(Arrays.asList(2002, 2001, 2003), cardnums(bll.searchAllMember("e", null)));
		assertEquals(Arrays.asList(2002), cardnums(bll.searchAllMember("e", "2")));
		assertEquals(Arrays.asList(2002), cardnums(bll.searchAllMember("3333", null)));
		assertEquals(2002, bll.getMemberCardDetail("13633334444").getCardnum());
		assertEquals(2003, bll.getMemberCardDetail("2003").getCardnum());
		assertEquals(Arrays.asList(2002), cardnums(bll.searchMemberByMobileAndCardNum("3633", 10)));
		// "200" is in all three card numbers, so the limit of 1 is what cuts the result to one
		// row.
		assertEquals(1, bll.searchMemberByMobileAndCardNum("200", 1).size());
		// A key with a quote and a search that matches nothing both give null, not an empty list.
		assertNull(bll.searchMemberByMobileAndCardNum("9'9", 10));
		assertNull(bll.getAllMembers("0000"));
	}

	@Test
	public void groupFiltersKeepToTheirMembers() {
		SyncMember deleted = member(3009, "Gone", "1", 1, 4, 0);
		deleted.setIsdeleted(1);
		SyncMember otherShop = member(3008, "Other", "2", 1, 4, 0);
		otherShop.setBid(8);
		SyncMember fresh = member(3003, "New", "5", -1, 0, 0);
		fresh.setCreationtime("2");
		SyncMember ungrouped = member(3004, "Ungrouped", "6", -1, 7, 0);
		ungrouped.setCreationtime("1");
		bll.insertMemberList(Arrays.asList(member(3001, "Soft", "3", 1, 4, 0), member(3002, "Hard", "4", 2, 5, 6),
				fresh, ungrouped, deleted, otherShop));

		// Of the six rows, the deleted one and the one of shop 8 are not counted.
		assertEquals(4, bll.getMemberCount());
		assertEquals(Arrays.asList(3001), cardnums(bll.getList(null, "1")));
		// 3001 and 3004 are the members here with a non-zero cid and a zero tcid; 3003 shares tag
		// -1 but has cid 0.
		assertEquals(Arrays.asList(3001, 3004), cardnums(bll.getSoftList(null, "-1")));
		assertEquals(Arrays.asList(3004, 3001), cardnums(bll.getAllMemberGroupByTag(true)));
		// Rows come by tag ascending, -1 before 1 before 2, and within tag -1 by pinyin, N before
		// U.
		assertEquals(Arrays.asList(3003, 3004, 3001, 3002), cardnums(bll.getAllMemberGroupByTag(false)));
		// The two tag -1 members come by creation time, 3004's "1" before 3003's "2".
		assertEquals(Arrays.asList(3004, 3003), cardnums(bll.getNewMemberList()));
		assertEquals(Arrays.asList(3002), cardnums(bll.getExitMemberList()));
		assertTrue(bll.isContainHardMember(member(3002, "Hard", "", 0, 0, 0)));
	}

	@Test
	public void searchHistoryKeepsOneRowPerName() {
		for (String time : new String[] { "1", "2" }) {
			SearchPerson person = new SearchPerson();
			person.setBid("7");
			person.setName("Wang");
			person.setCreationtime(time);
			bll.saveSearchPerson(person);
		}
		List<SearchPerson> history = bll.getSearchPersonList();
		assertEquals(1, history.size());
		assertEquals("2", history.get(0).getCreationtime());
	}

	@Test
	public void withoutAStoredShopNothingIsRead() {
		bll.saveMember(member(4001, "Zhao", "13000000000", 1, 1, 0));
		SharePreferenceHelper.setStringValue(context, SharePreferenceHelper.CARDTOON_SHOP, "");

		// With an empty shop value the count is -1 and reads give an empty list or null, even
		// though the row for 4001 was saved.
		assertEquals(-1, bll.getMemberCount());
		assertTrue(bll.getList(null, "-2").isEmpty());
		assertNull(bll.getMemberDetail("4001"));
		assertNull(bll.getAllMembers("4001"));
	}
}
