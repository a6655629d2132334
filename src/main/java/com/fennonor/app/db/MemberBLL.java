/*
 * Reads and writes members, saved search names and saved search texts in the app's shared FinalDb.
 * Most queries are limited to the shop stored in shared preferences: the method fetches it through
 * SharePreferenceHelper.GetShop and filters by its bid. Each method then builds a WHERE clause or
 * raw SQL string and passes it to the FinalDb taken from MyCardToonApplication at construction.
 * Lookups fall back to an empty list, null or -1 when no shop or database is available. The two
 * response converters turn server strings into a SyncMember, derive a one-letter pinyin sort key
 * and store it through saveMember, which updates or inserts by card number.
 */
package com.fennonor.app.db;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.CardMember2Resp;
import com.fennonor.app.entity.CardMemberResp;
import com.fennonor.app.entity.SearchContent;
import com.fennonor.app.entity.SearchPerson;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.ChineseToLetter;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.mycardtoon.activity.MyCardToonApplication;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

public class MemberBLL {
	private static final String Tag = "MemberBLL"; 
	private Context context;
	/**
	 * Set once in the constructor and null when the application has no shared database. Every
	 * method checks it before querying, so a null db yields empty results or no write rather than
	 * an exception.
	 */
	private FinalDb db;
	
	/**
	 * Builds an SQL string literal by wrapping the value in single quotes and doubling any quote
	 * inside, so O'Brien becomes 'O''Brien'. String.valueOf turns a null argument into the text
	 * null, giving the literal 'null' rather than SQL NULL.
	 */
	private static String quote(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	/**
	 * The application's shareDb is read only here, so a database assigned to the application
	 * afterwards is not picked up by this instance.
	 */
	public MemberBLL(Context aContext) {
		this.context = aContext;
		if (MyCardToonApplication.getInstance().shareDb !=null) {
			db = MyCardToonApplication.getInstance().shareDb;
		}
	}
	
	/**
	 * Returns the saved search names of the current shop ordered by creationtime, or an empty list
	 * when there is no stored shop or no database.
	 */
	public List<SearchPerson> getSearchPersonList() {
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		List<SearchPerson> datalist;
		if (shop == null) {
			datalist = new ArrayList<SearchPerson>();
		}
		else {
			String strWhere = "bid= "+ shop.getBid();
			String strOrderBy = " creationtime ";
			
			if (db !=null) {
				datalist = db.findAllByWhere(SearchPerson.class, strWhere,strOrderBy);
			}
			else {
				datalist = new ArrayList<SearchPerson>();
			} 
		}
		return datalist;
	}
	
	/**
	 * Upserts a saved search name. Rows of the current shop with the same name are looked up
	 * first. If any exist, they are all updated with the person's values through the same WHERE
	 * clause; otherwise the person is inserted as a new row. The bid used for matching comes from
	 * the stored shop, not from person.getBid().
	 */
	public void saveSearchPerson(SearchPerson person) {
		if (db !=null) {
			Shop shop = SharePreferenceHelper.GetShop(this.context);
			String strWhere = "bid= "+ shop.getBid()+" and name = '"+String.valueOf(person.getName()).replace("'", "''")+"'";
			
			List<SearchPerson> datalist = db.findAllByWhere(SearchPerson.class,strWhere);
			if (datalist != null && datalist.size() >0) {
				db.update(person,strWhere);
				Log.e(Tag,"update db :"+person.getName()+ " " +person.getBid());
			}
			else {
				Log.e(Tag,"insert db :"+person.getName() + " " +person.getBid());
				db.save(person);
			}
		}
	}
	
	/**
	 * Same as getSearchPersonList, but for saved search texts.
	 */
	public List<SearchContent> getSearchContentList() {
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		List<SearchContent> datalist;
		if (shop == null) {
			datalist = new ArrayList<SearchContent>();
		}
		else {
			String strWhere = "bid= "+ shop.getBid();
			String strOrderBy = " creationtime ";
			
			if (db !=null) {
				datalist = db.findAllByWhere(SearchContent.class, strWhere,strOrderBy);
			}
			else {
				datalist = new ArrayList<SearchContent>();
			} 
		}
		return datalist;		
	}
	
/**
 * Upsert for search texts, keyed on the current shop's bid and the exact content string. All
 * matching rows are updated; otherwise the content is inserted.
 */
public void saveSearchContent(SearchContent content) {
		
		if (db !=null) {
			Shop shop = SharePreferenceHelper.GetShop(this.context);
			String strWhere = "bid= "+ shop.getBid()+" and content = '"+String.valueOf(content.getContent()).replace("'", "''")+"'";
		
			List<SearchContent> datalist = db.findAllByWhere(SearchContent.class,strWhere);
			if (datalist != null && datalist.size() >0) {
				db.update(content,strWhere);
				Log.e(Tag,"update db :"+content.getContent()+ " " +content.getBid());
			}
			else {
				Log.e(Tag,"insert db :"+content.getContent()+ " " +content.getBid());
				db.save(content);
			}
		}
	}
	
	/**
	 * Counts non-deleted cardmember rows for the current shop, read back through the alias c.
	 * Returns -1 when there is no shop, no database or no result model, which differs from a real
	 * count of 0.
	 */
	public int getMemberCount() {
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		int count = -1;
		if (shop !=null) {
			String strSql = " SELECT COUNT(*) as c FROM cardmember WHERE isdeleted=0 AND bid= "+ shop.getBid();
			
			if (db !=null) {
				DbModel dbModel = db.findDbModelBySQL(strSql);
				if (dbModel !=null) {
					count = dbModel.getInt("c");
				}
			}
		}
		return count;
	}
	
	/**
	 * Lists non-deleted members of the current shop sorted by tag and then pinyin, so members with
	 * the same tag come out next to each other. With isSoftMember set, only rows with a positive
	 * cid and a tcid of exactly 0 are kept.
	 */
	public List<SyncMember> getAllMemberGroupByTag(boolean isSoftMember) {
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		List<SyncMember> datalist = null;
		if (shop == null) {
			datalist =new ArrayList<SyncMember>();
			return datalist;
		}
		
		String strWhere = " isdeleted = 0 AND bid = " + shop.getBid();
		if (isSoftMember) {
			strWhere += " AND cid > 0 AND tcid = 0 ";
		}
		String strOrderBy = " tag asc , pinyin ";
		
		if (db != null) {
			datalist = db.findAllByWhereOrderByAsc(SyncMember.class, strWhere, strOrderBy);
		}
		else {
			datalist =new ArrayList<SyncMember>();
		}
		
		return datalist;
	}
	
	/**
	 * Returns members of the current shop with the given tag, ordered by pinyin. The tag value -2
	 * skips the tag filter and returns every non-deleted member. The tag must not be null, because
	 * equalsIgnoreCase is called on it.
	 */
	public List<SyncMember> getList(String tid, String tag) {
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		List<SyncMember> datalist = null;
		if (shop == null) {
			datalist =new ArrayList<SyncMember>();
			return datalist;
		}
		
		String strWhere = " isdeleted = 0 AND bid = " + shop.getBid();
		String strOrderBy = " pinyin ";
		if (!tag.equalsIgnoreCase("-2")) { 
			strWhere +=" AND tag="+quote(tag);
		}
		
		
		if (db != null) {
			datalist = db.findAllByWhereOrderByAsc(SyncMember.class, strWhere, strOrderBy);
		}
		else {
			datalist =new ArrayList<SyncMember>();
		}
		
		return datalist;
	}
	
	/**
	 * Like getList, but always restricted to members with cid > 0 and tcid = 0. Here -1 is the
	 * value that drops the tag filter.
	 */
	public List<SyncMember> getSoftList(String tid, String tag) {
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		List<SyncMember> datalist = null;
		if (shop == null) {
			datalist =new ArrayList<SyncMember>();
			return datalist;
		}
		
		String strWhere = " isdeleted = 0 AND bid = " + shop.getBid()+" AND cid > 0 AND tcid = 0 ";
		String strOrderBy = " pinyin ";
		if (!tag.equalsIgnoreCase("-1")) { 
			strWhere +=" AND tag="+quote(tag);
		}
		
		
		if (db != null) {
			datalist = db.findAllByWhereOrderByAsc(SyncMember.class, strWhere, strOrderBy);
		}
		else {
			datalist =new ArrayList<SyncMember>();
		}
		
		return datalist;
	}
	
	//tag=-1 且 cid<=0 或 tcid<=0 的会员
	public List<SyncMember> getNewMemberList(){
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		List<SyncMember> datalist = null;
		if (shop == null) {
			datalist =new ArrayList<SyncMember>();
			return datalist;
		}
		
		// The parentheses keep the shop and tag conditions applied to both cid <= 0 and tcid <= 0.
		// Results are ordered by creationtime.
		String strWhere = " isdeleted=0 AND tag=-1 AND bid= "+ shop.getBid()+" and (cid <= 0 OR tcid <= 0)  ";
		String strOrderBy = " creationtime ";
		
		if (db != null) {
			datalist = db.findAllByWhere(SyncMember.class, strWhere,strOrderBy);
		}
		else {
			datalist =new ArrayList<SyncMember>();
		}
		
		return datalist;
	}
	
	
	//tcid>0 AND cid>0
	public List<SyncMember> getExitMemberList(){
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		List<SyncMember> datalist = null;
		if (shop == null) {
			datalist =new ArrayList<SyncMember>();
			return datalist;
		}
		
		// Results are ordered by modifiedtime rather than pinyin.
		String strWhere = " isdeleted=0 AND tcid>0 AND cid>0 AND bid= "+ shop.getBid();
		String strOrderBy = " modifiedtime ";
		
		if (db != null) {
			datalist = db.findAllByWhere(SyncMember.class, strWhere,strOrderBy);
		}
		else {
			datalist =new ArrayList<SyncMember>();
		}
		
		return datalist;
	}
	
	/**
	 * Exact match on card number within the current shop. When several rows match, the first by
	 * pinyin is returned; null is returned when none match or no shop or database is available.
	 */
	public SyncMember getMemberDetail(String cardnum) {
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		
		SyncMember member = null;
		if (shop !=null) {
			String strWhere = " isdeleted=0 AND cardnum = " + quote(cardnum) + "  AND bid=  "+ shop.getBid();
			String strOrderBy = " pinyin ";
			if (db != null) {
				List<SyncMember> datalist = db.findAllByWhereOrderByAsc(SyncMember.class,strWhere,strOrderBy);
				if (datalist.size() >0) {
					member = datalist.get(0);
				}
			}
		}
		return member;
	}
	
	/**
	 * The same key is compared exactly against both cardnum and mobile, so one input can hold
	 * either. The first match by pinyin wins; otherwise null is returned.
	 */
	public SyncMember getMemberCardDetail(String keys) {
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		SyncMember member = null;
		if (shop !=null) {
			String strWhere = " isdeleted=0  AND bid=  "+ shop.getBid()+" AND ( cardnum = "+quote(keys)+" OR mobile = "+quote(keys)+")";
			String strOrderBy = " pinyin ";
			if (db != null) {
				List<SyncMember> datalist = db.findAllByWhereOrderByAsc(SyncMember.class,strWhere,strOrderBy);
				if (datalist.size() >0) {
					member = datalist.get(0);
				}
			}
		}
		return member;
	}
	
	/**
	 * 根据手机号或会员卡号模糊查询会员
	 * @param keys
	 * @return
	 */
	public List<SyncMember> getAllMembers(String keys) {
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		if (shop == null) {
			return null;
		}
		// Quotes are doubled so the keyword stays inside the LIKE literal. A % or _ in the keyword
		// is not escaped and acts as a LIKE wildcard. For keyword 138, the filter matches any
		// mobile or card number containing 138.
		String keyword = String.valueOf(keys).replace("'", "''");
		String strWhere = " isdeleted=0  AND bid=  "+ shop.getBid()+" AND ( mobile LIKE '%"+keyword+"%' OR cardnum  LIKE '%"+keyword+"%')  ";
		String strOrderBy = " pinyin ";
		if (db != null) {
			List<SyncMember> datalist = db.findAllByWhereOrderByAsc(SyncMember.class,strWhere,strOrderBy);
			// Unlike the list methods above, this returns null instead of an empty list for no
			// shop, no database or no match, so callers must check for null.
			if (datalist.size() >0) {
				return datalist;
			}
			return null;
		}else{
			return null;
		}
	}
	
	/**
	 * 根据手机号、会员卡号或旧卡号模糊查询会员
	 * @param keys
	 * @return
	 */
	public List<SyncMember> searchMemberByMobileAndCardNum(String keys,int limitNum) {
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		if (shop == null) {
			return null;
		}
		String keyword = String.valueOf(keys).replace("'", "''");
		// Raw SQL is used so a row limit can be added. The clause limit 0,n skips nothing and
		// returns at most n rows; for example, limitNum 20 gives the first 20 matches by pinyin.
		// Old card numbers are searched as well as mobile and card number, and null is returned
		// when nothing matches.
		String sql = "SELECT * FROM cardmember WHERE isdeleted=0  AND bid=  "+ shop.getBid()+" AND " + 
				"( mobile LIKE '%"+keyword+"%' OR cardnum  LIKE '%"+keyword+"%' OR oldcardno  LIKE '%"+ keyword + "%') " +
				"ORDER BY pinyin ASC limit 0," + limitNum;
		
		if (db != null) {
			List<SyncMember> datalist = db.findConditionByRawSql(SyncMember.class,sql);
			if (datalist.size() >0) {
				return datalist;
			}
			return null;
		}else{
			return null;
		}
	}
	
	/**
	 * 根据cid查找会员
	 * @param cid
	 * @return
	 */
	public SyncMember getSoftMemberDetail(String cid) {
		// Finds a soft member by cid, compared as a quoted string literal. The amounts of the
		// first match are logged before it is returned; null is returned when nothing matches.
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		
		SyncMember member = null;
		if (shop !=null) {
			//只查询tcid<=0的会员
			String strWhere = " isdeleted=0 AND tcid<=0 AND cid = " + quote(cid) + "  AND bid=  "+ shop.getBid();
			String strOrderBy = " pinyin ";
			if (db != null) {
				List<SyncMember> datalist = db.findAllByWhereOrderByAsc(SyncMember.class,strWhere,strOrderBy);
				if (datalist.size() >0) {
					Log.e(Tag,"amounts = " +datalist.get(0).getAmounts());
					member = datalist.get(0);
				}
			}
		}
		return member;
	}
	
	/**
	 * 根据tcid查找硬件会员
	 * @param tcid
	 * @return
	 */
	public SyncMember getHardMemberDetail(String tcid) {
		// Hard-member lookup by tcid within the current shop, with no condition on cid. Returns
		// the first match by pinyin, or null.
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		
		SyncMember member = null;
		if (shop !=null) {
			String strWhere = " isdeleted=0 AND tcid = " + quote(tcid) + "  AND bid=  "+ shop.getBid();
			String strOrderBy = " pinyin ";
			if (db != null) {
				List<SyncMember> datalist = db.findAllByWhereOrderByAsc(SyncMember.class,strWhere,strOrderBy);
				if (datalist.size() >0) {
					Log.e(Tag,"amounts = " +datalist.get(0).getAmounts());
					member = datalist.get(0);
				}
			}
		}
		return member;
	}
	
	/**
	 * Searches non-deleted members of the current shop whose client name, real name, cid, mobile,
	 * business memo or old card number contains the keyword. The search can be limited to one tag
	 * and is ordered by pinyin.
	 */
	public List<SyncMember> searchAllMember(String keywords,String tag) {
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		List<SyncMember> datalist = null;
		if (shop == null) {
			datalist =new ArrayList<SyncMember>();
			return datalist;
		}
		
		
    	// Single quotes are removed rather than doubled, so a search for O'Neil looks for ONeil.
    	// The keywords argument must not be null.
    	String keyword = keywords.replace("'", "");
    	Log.e(Tag,"keywords:"+keyword);
		String strWhere;
		// A null tag searches all tags. Any other value, including -1 or -2, is matched literally.
		if (tag!=null) {
			strWhere = " isdeleted=0 AND bid= "+ shop.getBid()+" AND tag = "+ quote(tag)+" AND (clientname LIKE '%"
					+keyword+"%' OR realname LIKE '%"+keyword+"%' OR cid LIKE '%"+keyword+"%' OR mobile LIKE '%"+keyword+"%' OR bizmemo LIKE '%"+keyword+"%' OR oldcardno LIKE '%"+keyword+"%') ";
		}
		else {
			strWhere = " isdeleted=0 AND bid= "+ shop.getBid()+" AND (clientname LIKE '%"+keyword
					+"%' OR realname LIKE '%"+keyword+"%' OR cid LIKE '%"+keyword+"%' OR mobile LIKE '%"+keyword+"%' OR bizmemo LIKE '%"+keyword+"%' OR oldcardno LIKE '%"+keyword+"%') ";
		}
		String strOrderBy = " pinyin ";
		
		if (db != null) {
			datalist = db.findAllByWhereOrderByAsc(SyncMember.class, strWhere, strOrderBy);
		}
		else {
			datalist =new ArrayList<SyncMember>();
		}
		
		return datalist;
	}
	
	/**
	 * Same six-column keyword search with no tag filter, sorted by tag and then pinyin so results
	 * come grouped by tag.
	 */
	public List<SyncMember> searchAllMemberGroupByTag(String keywords) {
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		List<SyncMember> datalist = null;
		if (shop == null) {
			datalist =new ArrayList<SyncMember>();
			return datalist;
		}
		
    	String keyword = keywords.replace("'", "");
    	Log.e(Tag,"keywords:"+keyword);
		String strWhere;
		strWhere = " isdeleted=0 AND bid= "+ shop.getBid()+" AND (clientname LIKE '%"
					+keyword+"%' OR realname LIKE '%"+keyword+"%' OR cid LIKE '%"+keyword+"%' OR mobile LIKE '%"+keyword+"%' OR bizmemo LIKE '%"+keyword+"%' OR oldcardno LIKE '%"+keyword+"%') ";

		String strOrderBy = " tag asc , pinyin ";
		
		if (db != null) {
			datalist = db.findAllByWhereOrderByAsc(SyncMember.class, strWhere, strOrderBy);
		}
		else {
			datalist =new ArrayList<SyncMember>();
		}
		
		return datalist;
	}
	
	/**
	 * Soft-member variant of searchAllMemberGroupByTag: it adds cid > 0 AND tcid = 0 to the
	 * filter.
	 */
	public List<SyncMember> searchSoftMemberGroupByTag(String keywords) {
		Shop shop = SharePreferenceHelper.GetShop(this.context);
		List<SyncMember> datalist = null;
		if (shop == null) {
			datalist =new ArrayList<SyncMember>();
			return datalist;
		}
		
    	String keyword = keywords.replace("'", "");
    	Log.e(Tag,"keywords:"+keyword);
		String strWhere;
		strWhere = " isdeleted=0 AND cid > 0 AND tcid = 0 AND bid= "+ shop.getBid()+" AND (clientname LIKE '%"
					+keyword+"%' OR realname LIKE '%"+keyword+"%' OR cid LIKE '%"+keyword+"%' OR mobile LIKE '%"+keyword+"%' OR bizmemo LIKE '%"+keyword+"%' OR oldcardno LIKE '%"+keyword+"%') ";
		
		String strOrderBy = " tag asc , pinyin ";
		
		if (db != null) {
			datalist = db.findAllByWhereOrderByAsc(SyncMember.class, strWhere, strOrderBy);
		}
		else {
			datalist =new ArrayList<SyncMember>();
		}
		
		return datalist;
	}
	
	/**
	 * 更新一条会员信息
	 * @param member
	 */
	public void updateMember(SyncMember member) {
		// Goes through the same insert-or-update path as saveMember, so updating a card number
		// that is not yet stored inserts it.
		saveMember(member);
	}
	
	// 批量插入会员列表
	public boolean insertMemberList(List<SyncMember> datalist) {
		// Returns false when there is no database; otherwise the result comes from FinalDb's
		// insertMemberList, which receives the list as given.
		boolean result = false;
		if (db !=null) {
			result = db.insertMemberList(datalist);
		}

		return result;
	}
	
	/**
	 * 保存会员，有则更新，无则新增
	 * @param member
	 */
	public void saveMember(SyncMember member) {
		if (db !=null) {
			// findById uses the card number as the key, so the card number alone decides between
			// insert and update. No shop filter is applied here.
			SyncMember dbMember = db.findById(member.getCardnum(), SyncMember.class);
			if (dbMember == null) {
				db.save(member);
			}
			else {
				db.update(member);
			}
		}
	}
	
	
	
	/**
	 * True only when a stored row with this card number has a tcid above 0. A missing row or no
	 * database gives false.
	 */
	public boolean isContainHardMember(SyncMember syncMember){
		if (db !=null) {
			SyncMember dbMember = db.findById(syncMember.getCardnum(), SyncMember.class);
			if(dbMember!=null && dbMember.getTcid() > 0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True only for a stored row whose tcid is exactly 0, so a negative tcid counts as neither
	 * hard nor soft.
	 */
	public boolean isContainSoftMember(SyncMember syncMember){
		if (db !=null) {
			SyncMember dbMember = db.findById(syncMember.getCardnum(), SyncMember.class);
			if(dbMember!=null && dbMember.getTcid() == 0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 保存接口返回的会员数据
	 * @param cardmember
	 */
	public void SaveMemberWithCardMemberResp(CardMemberResp cardmember) {
		// Converts a server member response into a SyncMember and stores it. A null response is
		// ignored.
		if (cardmember == null) {
			return;
		}
		
		SyncMember member = new SyncMember();
		// Each numeric field is parsed separately and falls back to 0 when the text is null or not
		// a whole number. For example, a cardnum of 12a is stored as 0, and saveMember then
		// matches whatever row already has card number 0.
		int tcid = 0;
		try {
			tcid= Integer.parseInt(cardmember.getTcid());
		} catch (Exception e) {
		}
		member.setTcid(tcid);
		
		int cardnum = 0;
		try 
		{ cardnum = Integer.parseInt(cardmember.getCardnum());} 
		catch (Exception e) {
		}			
		member.setCardnum(cardnum);
		
		int cid = 0;
		try {
			cid = Integer.parseInt(cardmember.getCid());
		} catch (Exception e) { }
		member.setCid(cid);
		
		int cardid = 0;
		try {
			cardid = Integer.parseInt(cardmember.getCardid());
		} catch (Exception e) { }
		member.setCardid(cardid);
		
		int tag =0;
		try {
			tag = Integer.parseInt(cardmember.getTag());
		} catch (Exception e) { }
		member.setTag(tag);
		
		int bid = 0;
		try {
			bid = Integer.parseInt(cardmember.getBid());
		} catch (Exception e) { }
		member.setBid(bid);

		member.setClientname(cardmember.getClientname());
		member.setBarcodeurl(cardmember.getBarcodeurl());
		member.setDiscounts(cardmember.getDiscounts());
		member.setAmounts(cardmember.getAmounts());
		member.setPoints(cardmember.getPoints());
		member.setCreationtime(cardmember.getCreationtime());
		member.setModifiedtime(cardmember.getModifiedtime());
		member.setExpriationtime(cardmember.getExpriationtime());
		member.setBizmemo(cardmember.getBizmemo());
		// Stored records are marked not deleted so the isdeleted=0 queries above return them.
		member.setIsdeleted(0);
		
		// The pinyin column, used for sorting, gets only the first character of String2Alpha's
		// result in upper case, so a result starting with z becomes Z. A blank client name leaves
		// it empty, and the client name must not be null, since trim is called on it.
		ChineseToLetter convert = new ChineseToLetter();
		member.setPinyin("");
		if (member.getClientname().trim().length() >0) {
			String letter =convert.String2Alpha(member.getClientname());
			if (letter.length() > 0) {
				letter = letter.substring(0,1);
				if (letter.length() > 0) {
					member.setPinyin(letter.toUpperCase());
				}
			}
		}
		
		saveMember(member);
	}
	
	/**
	 * 保存接口返回的会员数据
	 * @param cardmember
	 */
	public void SaveMemberWithCardMember2Resp(CardMember2Resp cardmember) {
		// Same conversion as SaveMemberWithCardMemberResp, with a null response ignored.
		if (cardmember == null) {
			return;
		}
		SyncMember member = new SyncMember();
		
		int tcid = 0;
		try {
			tcid= Integer.parseInt(cardmember.getTcid());
		} catch (Exception e) { }
		member.setTcid(tcid);
		
		int cardnum = 0;
		try 
		{ cardnum = Integer.parseInt(cardmember.getCardnum());} 
		catch (Exception e) { }			
		member.setCardnum(cardnum);
		
		int cid = 0;
		try {
			cid = Integer.parseInt(cardmember.getCid());
		} catch (Exception e) { }
		member.setCid(cid);
		
		int cardid = 0;
		try {
			cardid = Integer.parseInt(cardmember.getCardid());
		} catch (Exception e) { }
		member.setCardid(cardid);
		
		int tag =0;
		try {
			tag = Integer.parseInt(cardmember.getTag());
		} catch (Exception e) { }
		member.setTag(tag);
		
		int bid = 0;
		try {
			bid = Integer.parseInt(cardmember.getBid());
		} catch (Exception e) { }
		member.setBid(bid);
		
		// This response also supplies gender, real name, mobile, birthday and old card number. The
		// other converter leaves these unset, yet the mobile and old-card-number searches above
		// read them.
		member.setGender(cardmember.getGender());
		member.setRealname(cardmember.getRealname());
		member.setMobile(cardmember.getMobile());
		member.setBirthday(cardmember.getBirthday());
		member.setOldcardno(cardmember.getOldcardno());
		member.setClientname(cardmember.getClientname());
		member.setBarcodeurl(cardmember.getBarcodeurl());
		member.setDiscounts(cardmember.getDiscounts());
		member.setAmounts(cardmember.getAmounts());
		member.setPoints(cardmember.getPoints());
		member.setCreationtime(cardmember.getCreationtime());
		member.setModifiedtime(cardmember.getModifiedtime());
		member.setExpriationtime(cardmember.getExpriationtime());
		member.setBizmemo(cardmember.getBizmemo());
		member.setIsdeleted(0);
		
		ChineseToLetter convert = new ChineseToLetter();
		member.setPinyin("");
		if (member.getClientname().trim().length() >0) {
			String letter =convert.String2Alpha(member.getClientname());
			if (letter.length() > 0) {
				letter = letter.substring(0,1);
				if (letter.length() > 0) {
					member.setPinyin(letter.toUpperCase());
				}
			}
		}
		
		saveMember(member);
	}
}
