/*
 * Keeps the app's locally persisted settings and cached server objects in Android
 * SharedPreferences, through static getters and setters. Most values share the file named by
 * SHAREPREFENCENAME, under the key constants declared below. Modification times, update times,
 * guidance flags and member groups each get a file of their own. Objects are written as Gson JSON
 * and read back through a TypeToken, with an empty string standing for "no object"; the switch
 * entry is kept as raw org.json text instead. Login state and paid status are worked out from
 * these cached objects rather than stored on their own.
 */
package com.fennonor.app.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.fennonor.app.entity.AclResp;
import com.fennonor.app.entity.Admin;
import com.fennonor.app.entity.BizCardResp;
import com.fennonor.app.entity.CardMemberResp;
import com.fennonor.app.entity.MemberGroup;
import com.fennonor.app.entity.PrivacyResp;
import com.fennonor.app.entity.RateDetailsResp;
import com.fennonor.app.entity.RememberEntity;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.SkipSearchResp;
import com.fennonor.app.session.SessionObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePreferenceHelper {
    /**
     * Name of the main preferences file used by the generic accessors. Within this class,
     * LOCALMODIFIEDTIMES, LOCALUPDATETIMES, GUIDANCE_PAGE and MEMBER_GROUPS name separate files
     * rather than keys in this one.
     */
    public static final String SHAREPREFENCENAME = "MyCardtoon";
    public static final String LANGUAGETYPE = "LanguageType";
    public static final String ISLOGINACTIVITY = "ISLOGINACTIVITY";
    /**
     * Key whose stored value TokenHelper sends as the device parameter.
     */
    public static final String mDeviceID = "mDeviceID";
    public static final String CARDTOON_SHOP_CARD = "MyCardtoon_BizCardResp";
    public static final String CARDTOON_SWITCH_ENTITY = "MyCardtoon_SWITCH_JSONOBJECT";
    public static final String CARDTOON_SHOP = "MyCardtoon_Shop";
    public static final String CARDTOON_ACL = "MyCardtoon_Acl";
    public static final String CARDTOON_RATE_ENTITY = "MyCardtoon_RateDetailsResp";
    public static final String CARDTOON_ADMIN = "MyCardtoon_Admin";
    public static final String CARDTOON_REMEMBER = "MyCardtoon_Remember";
    public static final String CARDTOON_REMEMBER_ENTITY = "MyCardtoon_Remember_Entity";
    public static final String CARDTOON_OFFLINE_ACCOUNT = "MyCARDTOON_OFFLINE_ACCOUNT";
    public static final String CARDTOON_PRIVACY_RESP = "MyCardtoon_CARDTOON_PRIVACY_RESP";
    /**
     * Key holding the login token, read through getToken and written through updateToken.
     */
    public static final String Login_TOKEN = "MyCardtoon_Token";
    public static final String MESSAGE_DRAFT = "MyCardtoon_Message_draft";
    public static final String SEND_MAIL_DAYS = "MyCardtoon_SEND_MAIL_DAYS";
    public static final String SKIPSEARCHS = "SkipSearchResp_Entity";
    public static final String CLIENTURLPATH = "ClientUrlPath";
    public static final String LOCALVERSIONNUM = "LocalVersionNum";
    public static final String SERVERVERSIONNUM = "ServerVersionNum";
    public static final String LOCALMODIFIEDTIMES = "LOCALMODIFIEDTIMES";
    public static final String LOCALUPDATETIMES = "LOCALUPDATETIMES";
    public static final String GUIDANCE_PAGE = "GUIDANCE_PAGE";
    public static final String BIZ_PRIVACY = "BIZ_PRIVACY";
    public static final String INTRO = "MyCardtoon_INTRO";
    public static final String MEMBER_GROUPS = "member_groups";

    /**
     * Returns the commit() result; commit writes synchronously, so the call returns only after the
     * write has been attempted.
     */
    public static Boolean setStringValue(Context aContext,
                                         String aTag, String aValue) {
        SharedPreferences sharedTag = aContext.getSharedPreferences(
                SHAREPREFENCENAME, Context.MODE_PRIVATE);
        Editor shareData = sharedTag.edit();
        shareData.putString(aTag, aValue);
        Boolean result = shareData.commit();
        return result;
    }

    public static String getStringValue(Context aContext, String aTag) {
        SharedPreferences sharedTag = aContext.getSharedPreferences(
                SHAREPREFENCENAME, Context.MODE_PRIVATE);
        // A missing key reads as the empty string, never null, which is why the object getters
        // treat "" as "nothing stored".
        String getValue = sharedTag.getString(aTag, "");
        return getValue;
    }


    public static Boolean setIntValue(Context aContext,
                                      String aTag, int aValue) {
        SharedPreferences sharedTag = aContext.getSharedPreferences(
                SHAREPREFENCENAME, Context.MODE_PRIVATE);
        Editor shareData = sharedTag.edit();
        shareData.putInt(aTag, aValue);
        Boolean result = shareData.commit();
        return result;
    }

    public static int getIntValue(Context aContext,
                                  String aTag) {
        SharedPreferences sharedTag = aContext.getSharedPreferences(
                SHAREPREFENCENAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, which getRememberMe treats as "never set".
        int result = sharedTag.getInt(aTag, 0);
        return result;
    }


    public static Boolean setLongValue(Context aContext,
                                       String aTag, Long aValue) {
        SharedPreferences sharedTag = aContext.getSharedPreferences(
                SHAREPREFENCENAME, Context.MODE_PRIVATE);
        Editor shareData = sharedTag.edit();
        // putLong unboxes aValue, so aValue must not be null.
        shareData.putLong(aTag, aValue);
        Boolean result = shareData.commit();
        return result;
    }

    /**
     * Opens the file with MODE_PRIVATE, like every other accessor here. A
     * missing key reads as -1.
     */
    public static Long getLongValue(Context aContext,
                                    String aTag) {
        SharedPreferences sharedTag = aContext.getSharedPreferences(
                SHAREPREFENCENAME, Context.MODE_PRIVATE);
        Long result = sharedTag.getLong(aTag, -1);
        return result;
    }


    /**
     * Modification times live in their own file keyed by bid; a bid with no entry reads as "0".
     */
    public static String getModifiedTime(Context aContext, String bid) {
        SharedPreferences sharedTag = aContext.getSharedPreferences(
                LOCALMODIFIEDTIMES, Context.MODE_PRIVATE);
        String getValue = sharedTag.getString(bid, "0");
        return getValue;
    }

    public static Boolean setModifiedTime(Context aContext, String bid,
                                          String modifiedtime) {
        SharedPreferences sharedTag = aContext.getSharedPreferences(
                LOCALMODIFIEDTIMES, Context.MODE_PRIVATE);
        Editor shareData = sharedTag.edit();
        shareData.putString(bid, modifiedtime);
        Boolean result = shareData.commit();
        return result;
    }


    /**
     * Update times use a separate file from modification times, so clearLastUpdateTime can wipe
     * them without touching modification times; an unknown bid reads as "0".
     */
    public static String getLastUpdateTime(Context aContext, String bid) {
        SharedPreferences sharedTag = aContext.getSharedPreferences(
                LOCALUPDATETIMES, Context.MODE_PRIVATE);
        String getValue = sharedTag.getString(bid, "0");
        return getValue;
    }

    public static Boolean setLastUpdateTime(Context aContext, String bid,
                                            String lasttime) {
        SharedPreferences sharedTag = aContext.getSharedPreferences(
                LOCALUPDATETIMES, Context.MODE_PRIVATE);
        Editor shareData = sharedTag.edit();
        shareData.putString(bid, lasttime);
        Boolean result = shareData.commit();
        return result;
    }


    /**
     * Stores true under whichPage in the GUIDANCE_PAGE file; nothing in this class ever stores
     * false.
     */
    public static Boolean setGuidancePage(Context aContext, String whichPage) {
        SharedPreferences sharedTag = aContext.getSharedPreferences(
                GUIDANCE_PAGE, Context.MODE_PRIVATE);
        Editor shareData = sharedTag.edit();
        shareData.putBoolean(whichPage, true);
        Boolean result = shareData.commit();
        return result;

    }

    // Always reports true; the stored flag is not read.
    public static Boolean getGuidancePage(Context aContext, String whichPage) {
        SharedPreferences sharedTag = aContext.getSharedPreferences(
                GUIDANCE_PAGE, Context.MODE_PRIVATE);
        return true;
    }

    /**
     * clear() drops every key in the update-times file, so afterwards getLastUpdateTime reports
     * "0" for every bid.
     */
    public static Boolean clearLastUpdateTime(Context aContext) {
        SharedPreferences sharedTag = aContext.getSharedPreferences(
                LOCALUPDATETIMES, Context.MODE_PRIVATE);
        Editor shareData = sharedTag.edit();
        shareData.clear();
        Boolean result = shareData.commit();
        return result;
    }


    /**
     * Same as setStringValue but against the MEMBER_GROUPS file, so tags used here cannot collide
     * with keys in the main file.
     */
    public static Boolean setStringMember(Context aContext,
                                          String aTag, String aValue) {
        SharedPreferences sharedTag = aContext.getSharedPreferences(
                MEMBER_GROUPS, Context.MODE_PRIVATE);
        Editor shareData = sharedTag.edit();
        shareData.putString(aTag, aValue);
        Boolean result = shareData.commit();
        return result;
    }

    public static String getStringMember(Context aContext, String aTag) {
        SharedPreferences sharedTag = aContext.getSharedPreferences(
                MEMBER_GROUPS, Context.MODE_PRIVATE);
        String getValue = sharedTag.getString(aTag, "");
        return getValue;
    }


    /**
     * A null list is stored as "", which getMemberGroups turns into an empty list. Returns true
     * whatever the commit result.
     */
    public static Boolean saveMemberGroup(Context aContext, String token, List<MemberGroup> item) {
        Gson gson = new Gson();
        if (item == null) {
            setStringMember(aContext, token, "");
        } else {
            String String = gson.toJson(item);
            setStringMember(aContext, token, String);

        }
        return true;
    }


    public static List<MemberGroup> getMemberGroups(Context aContext, String tag) {
        String vlaueString = getStringMember(aContext, tag);
        Type type = new TypeToken<List<MemberGroup>>() {
        }.getType();
        Gson gson = new Gson();
        // Gson yields null for the empty default of a missing or cleared tag; it is replaced by an
        // empty list so callers never receive null.
        List<MemberGroup> result = gson.fromJson(vlaueString, type);
        if (result == null) {
            result = new ArrayList<MemberGroup>();
        }
        return result;
    }


    /**
     * Returns "" when no token has been saved.
     */
    public static String getToken(Context context) {
        String temp = SharePreferenceHelper.getStringValue(context,
                SharePreferenceHelper.Login_TOKEN);
        if (temp == null)
            temp = "";
        return temp;
    }

    //更新用户的token
    public static void updateToken(String aToken, Context context) {
        // A null token is saved as "", which getToken then reports as an empty token.
        if (aToken == null) {
            setStringValue(context, Login_TOKEN, "");
        } else {
            setStringValue(context, Login_TOKEN, aToken);
        }
    }


    /**
     * Serializes the card to JSON under CARDTOON_SHOP_CARD. Null is stored as "", which
     * GetBizCardResp reads back as null. Always returns true, whatever commit() reports.
     */
    public static boolean saveBizCardResp(Context context, BizCardResp item) {
        Gson gson = new Gson();
        if (item == null)
            setStringValue(context, CARDTOON_SHOP_CARD, "");
        else {
            String String = gson.toJson(item);
            setStringValue(context, CARDTOON_SHOP_CARD, String);
        }
        return true;
    }

    /**
     * Yields null when the entry is empty; otherwise it deserializes the stored JSON.
     */
    public static BizCardResp GetBizCardResp(Context context) {
        String vlaueString = getStringValue(context, CARDTOON_SHOP_CARD);
        BizCardResp entity = null;
        if (vlaueString == "")
            entity = null;
        else {
            Type type = new TypeToken<BizCardResp>() {
            }.getType();
            Gson gson = new Gson();
            entity = gson.fromJson(vlaueString, type);
        }
        return entity;
    }

    /**
     * Caches the shop under CARDTOON_SHOP. CheckIfPaid reads the rank from this copy, so storing
     * null makes it report unpaid.
     */
    public static boolean saveShop(Context context, Shop item) {
        Gson gson = new Gson();
        if (item == null)
            setStringValue(context, CARDTOON_SHOP, "");
        else {
            String String = gson.toJson(item);
            setStringValue(context, CARDTOON_SHOP, String);
        }
        return true;
    }

    /**
     * Null means no shop is cached; CheckIfPaid relies on this to return false without showing a
     * dialog.
     */
    public static Shop GetShop(Context context) {
        String vlaueString = getStringValue(context, CARDTOON_SHOP);
        Shop entity = null;
        if (vlaueString == "")
            entity = null;
        else {
            Type type = new TypeToken<Shop>() {
            }.getType();
            Gson gson = new Gson();
            entity = gson.fromJson(vlaueString, type);
        }
        return entity;
    }


    /**
     * Same JSON scheme as the other object savers, under CARDTOON_ACL; null clears the entry.
     */
    public static boolean saveAcl(Context context, AclResp item) {
        Gson gson = new Gson();
        if (item == null)
            setStringValue(context, CARDTOON_ACL, "");
        else {
            String String = gson.toJson(item);
            setStringValue(context, CARDTOON_ACL, String);
        }
        return true;
    }

    /**
     * Returns null when nothing is cached under CARDTOON_ACL.
     */
    public static AclResp GetAcl(Context context) {
        String vlaueString = getStringValue(context, CARDTOON_ACL);
        AclResp entity = null;
        if (vlaueString == "")
            entity = null;
        else {
            Type type = new TypeToken<AclResp>() {
            }.getType();
            Gson gson = new Gson();
            entity = gson.fromJson(vlaueString, type);
        }
        return entity;
    }


    /**
     * Stores the rate details under CARDTOON_RATE_ENTITY; null clears the entry and always returns
     * true.
     */
    public static boolean saveRate(Context context, RateDetailsResp item) {
        Gson gson = new Gson();
        if (item == null)
            setStringValue(context, CARDTOON_RATE_ENTITY, "");
        else {
            String String = gson.toJson(item);
            setStringValue(context, CARDTOON_RATE_ENTITY, String);
        }
        return true;
    }

    /**
     * Returns null when no rate details are cached.
     */
    public static RateDetailsResp getRate(Context context) {
        String vlaueString = getStringValue(context, CARDTOON_RATE_ENTITY);
        RateDetailsResp entity = null;
        if (vlaueString == "")
            entity = null;
        else {
            Type type = new TypeToken<RateDetailsResp>() {
            }.getType();
            Gson gson = new Gson();
            entity = gson.fromJson(vlaueString, type);
        }
        return entity;
    }


    /**
     * Stored with JSONObject.toString rather than Gson, so it must be read back through getSwitch,
     * which parses with org.json.
     */
    public static boolean saveSwitch(Context context, JSONObject item) {
        if (item == null)
            setStringValue(context, CARDTOON_SWITCH_ENTITY, "");
        else {
            String String = item.toString();
            setStringValue(context, CARDTOON_SWITCH_ENTITY, String);
        }
        return true;
    }

    /**
     * A missing entry and malformed text both yield null. A parse failure is only logged at info
     * level.
     */
    public static JSONObject getSwitch(Context context) {
        String vlaueString = getStringValue(context, CARDTOON_SWITCH_ENTITY);
        JSONObject entity = null;
        if (vlaueString == "")
            entity = null;
        else {
            // The JSONObject constructor throws JSONException on text it cannot parse; catching it
            // leaves entity null for the caller.
            try {
                entity = new JSONObject(vlaueString);
            } catch (JSONException e) {
                Log.i("SharePreferenceHelper", "getSwitch JSONException " + e.toString());
            }
        }
        return entity;
    }


    /**
     * Storing null here, as "", is what makes IsLogin report false afterwards.
     */
    public static boolean saveAdmin(Context context, Admin item) {
        Gson gson = new Gson();
        if (item == null)
            setStringValue(context, CARDTOON_ADMIN, "");
        else {
            String String = gson.toJson(item);
            setStringValue(context, CARDTOON_ADMIN, String);
        }
        return true;
    }

    /**
     * Returns null when no admin is cached, which IsLogin reads as logged out.
     */
    public static Admin GetAdmin(Context context) {
        String vlaueString = getStringValue(context, CARDTOON_ADMIN);
        Admin entity = null;
        if (vlaueString == "")
            entity = null;
        else {
            Type type = new TypeToken<Admin>() {
            }.getType();
            Gson gson = new Gson();
            entity = gson.fromJson(vlaueString, type);
        }
        return entity;
    }


    /**
     * Login state is only whether an Admin object is cached; the stored token is not checked.
     */
    public static Boolean IsLogin(Context context) {
        boolean result = false;
        Admin item = GetAdmin(context);
        if (item == null) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }


    // 0 = never set, 1 = remember, 2 = don't remember
    public static Boolean getRememberMe(Context context) {
        boolean result = false;
        int rememberMe = getIntValue(context, CARDTOON_REMEMBER);
        if (rememberMe == 0) {
            result = true;
        } else if (rememberMe == 1) {
            result = true;
        } else if (rememberMe == 2) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * false is stored as 2 rather than 0, because 0 reads as "never set" and would report true.
     * aToken is unboxed, so it must not be null.
     */
    public static void updateRememberMe(Boolean aToken, Context context) {
        if (aToken == false) {
            setIntValue(context, CARDTOON_REMEMBER, 2);
        } else {
            setIntValue(context, CARDTOON_REMEMBER, 1);
        }
    }

    /**
     * Kept under its own key, separate from the offline account, so the two RememberEntity values
     * never overwrite each other.
     */
    public static boolean saveRememberEntiy(Context context, RememberEntity item) {
        Gson gson = new Gson();
        if (item == null)
            setStringValue(context, CARDTOON_REMEMBER_ENTITY, "");
        else {
            String temp = gson.toJson(item);
            setStringValue(context, CARDTOON_REMEMBER_ENTITY, temp);
        }
        return true;
    }

    /**
     * Returns null when no remembered entity is stored.
     */
    public static RememberEntity GetRememberEntity(Context context) {
        String vlaueString = getStringValue(context, CARDTOON_REMEMBER_ENTITY);
        RememberEntity entity = null;
        if (vlaueString == "")
            entity = null;
        else {
            Type type = new TypeToken<RememberEntity>() {
            }.getType();
            Gson gson = new Gson();
            entity = gson.fromJson(vlaueString, type);
        }
        return entity;
    }

    /**
     * Uses the same RememberEntity type as saveRememberEntiy, but under CARDTOON_OFFLINE_ACCOUNT.
     */
    public static boolean saveOfflineAccount(Context context, RememberEntity item) {
        Gson gson = new Gson();
        if (item == null)
            setStringValue(context, CARDTOON_OFFLINE_ACCOUNT, "");
        else {
            String temp = gson.toJson(item);
            setStringValue(context, CARDTOON_OFFLINE_ACCOUNT, temp);
        }
        return true;
    }

    /**
     * Returns null when no offline account is stored.
     */
    public static RememberEntity GetOfflineAccount(Context context) {
        String vlaueString = getStringValue(context, CARDTOON_OFFLINE_ACCOUNT);
        RememberEntity entity = null;
        if (vlaueString == "")
            entity = null;
        else {
            Type type = new TypeToken<RememberEntity>() {
            }.getType();
            Gson gson = new Gson();
            entity = gson.fromJson(vlaueString, type);
        }
        return entity;
    }

    public static String getMessageDraft(Context aContext) {
        String getValue = SharePreferenceHelper.getStringValue(aContext, SharePreferenceHelper.MESSAGE_DRAFT);
        // When StringUtils.isEmpty accepts the stored draft, a fixed default message text is
        // returned instead of it.
        if (StringUtils.isEmpty(getValue)) {
            getValue = "您的会员卡管理APP，你还在用传统的卡片吗？你OUT啦，电子卡走起！现在起通过各大平台下载“卡卡兔-用户端”立刻拥有您的专属会员卡APP";
        }
        return getValue;
    }

    public static void updateMessageDraft(String aToken, Context context) {
        if (aToken == null) {
            setStringValue(context, MESSAGE_DRAFT, "");
        } else {
            setStringValue(context, MESSAGE_DRAFT, aToken);
        }
    }

    /**
     * Returns the stored text unparsed; "" when nothing has been saved.
     */
    public static String getMailDays(Context aContext) {
        String days = SharePreferenceHelper.getStringValue(aContext, SharePreferenceHelper.SEND_MAIL_DAYS);
        return days;
    }

    public static void updateMailDays(String days, Context context) {
        if (days == null) {
            setStringValue(context, SEND_MAIL_DAYS, "");
        } else {
            setStringValue(context, SEND_MAIL_DAYS, days);
        }
    }

    /**
     * Paid status comes from the cached shop's rank. Example traces: rank "2" returns true; "0" or
     * "1" shows the payment dialog and returns false; "5" returns false with no dialog. With no
     * cached shop, it returns false with no dialog.
     */
    public static Boolean CheckIfPaid(Context context) {
        Shop shopInfo = SharePreferenceHelper.GetShop(context);
        if (shopInfo == null) return false;

        int rank = 0;

        // A rank that cannot be parsed, including null, leaves rank at 0. For example, "abc" takes
        // the dialog branch.
        try {
            rank = Integer.parseInt(shopInfo.getRank());
        } catch (Exception e) {

        }

        boolean temp = false;
        if (rank == 0 || rank == 1) {
            // Querying the flag also shows the payment dialog as a side effect, so every caller of
            // this check triggers it for rank 0 or 1.
            DialogHelper.showPaymentDialog(context);
            temp = false;
        } else if (rank == 2) {
            temp = true;
        } else {
            temp = false;
        }

        return temp;
    }


    /**
     * Caches any list as JSON under a caller-chosen key in the main file. A null list returns
     * false and leaves any earlier value in place. Reading it back needs a TypeToken of the
     * concrete list type, since T is erased.
     */
    public static <T> boolean saveCacheData(Context aContext, String name, List<T> list) {
        boolean result;
        if (list != null) {
            Gson gson = new Gson();
            String jsonString = gson.toJson(list);
            setStringValue(aContext, name, jsonString);
            result = true;
        } else {
            result = false;
        }
        return result;
    }


    /**
     * Stores the privacy response under CARDTOON_PRIVACY_RESP; null clears the entry.
     */
    public static boolean savePrivacyResp(Context context, PrivacyResp item) {
        Gson gson = new Gson();
        if (item == null)
            setStringValue(context, CARDTOON_PRIVACY_RESP, "");
        else {
            String String = gson.toJson(item);
            setStringValue(context, CARDTOON_PRIVACY_RESP, String);
        }
        return true;
    }

    /**
     * Returns null when no privacy response is cached.
     */
    public static PrivacyResp GetPrivacyResp(Context context) {
        String vlaueString = getStringValue(context, CARDTOON_PRIVACY_RESP);
        PrivacyResp entity = null;
        if (vlaueString == "")
            entity = null;
        else {
            Type type = new TypeToken<PrivacyResp>() {
            }.getType();
            Gson gson = new Gson();
            entity = gson.fromJson(vlaueString, type);
        }
        return entity;
    }


    /**
     * Adds item to the front of the list stored under tag, unless an entry with the same card id
     * is already there. For example, with [B, C] stored, saving A gives [A, B, C], and saving B
     * again returns false and writes nothing. item and each stored card id must be non-null, since
     * getCardid().equals is called on them.
     */
    public static boolean saveMemberData(Context aContext, String tag, CardMemberResp item) {
        boolean result = true;
        String vlaueString = getStringValue(aContext, tag);
        Type type = new TypeToken<List<CardMemberResp>>() {
        }.getType();
        Gson gson = new Gson();
        List<CardMemberResp> nlist = gson
                .fromJson(vlaueString, type);
        if (nlist == null) {
            nlist = new ArrayList<CardMemberResp>();
        }

        if (nlist.size() > 0) {
            for (CardMemberResp nitem : nlist) {
                if (nitem.getCardid().equals(item.getCardid())) return false;
            }
        }

        // Inserting at index 0 keeps the newest entry first.
        nlist.add(0, item);
        setStringValue(aContext, tag, gson
                .toJson(nlist));

        return result;
    }

    /**
     * Removes the entry whose card id matches item's; if several match, the loop keeps the last
     * one. At most one element is removed per call. The list is written back even when nothing
     * matched, and the call always returns true.
     */
    public static boolean removeMemberData(Context aContext, String tag, CardMemberResp item) {
        String vlaueString = getStringValue(aContext, tag);
        Type type = new TypeToken<List<CardMemberResp>>() {
        }.getType();
        Gson gson = new Gson();
        List<CardMemberResp> nlist = gson
                .fromJson(vlaueString, type);
        if (nlist == null) {
            nlist = new ArrayList<CardMemberResp>();
        }

        CardMemberResp remove = null;
        if (nlist.size() > 0) {
            for (CardMemberResp nitem : nlist) {
                if (nitem.getCardid().equals(item.getCardid())) {
                    remove = nitem;
                }
            }
        }

        if (remove != null) {
            nlist.remove(remove);
        }

        setStringValue(aContext, tag, gson
                .toJson(nlist));

        return true;
    }


    /**
     * Stops at the first card id match. A missing or empty list gives false.
     */
    public static Boolean hasMemberData(Context aContext, String aTag, CardMemberResp aItem) {
        boolean favored = false;

        String vlaueString = getStringValue(aContext, aTag);
        Type type = new TypeToken<List<CardMemberResp>>() {
        }.getType();
        Gson gson = new Gson();
        List<CardMemberResp> nlist = gson
                .fromJson(vlaueString, type);
        if (nlist == null) {
            nlist = new ArrayList<CardMemberResp>();
        }
        if (nlist.size() > 0) {
            for (CardMemberResp newsEntity : nlist) {
                if (newsEntity.getCardid().equals(aItem.getCardid())) {
                    favored = true;
                    break;
                }
            }
        }

        return favored;
    }


    /**
     * Stores the skip-search response under SKIPSEARCHS; null clears the entry.
     */
    public static boolean saveSkipSearchEntity(Context context, SkipSearchResp item) {
        Gson gson = new Gson();
        if (item == null)
            setStringValue(context, SKIPSEARCHS, "");
        else {
            String String = gson.toJson(item);
            setStringValue(context, SKIPSEARCHS, String);
        }
        return true;
    }

    /**
     * Returns null when no skip-search entity is cached.
     */
    public static SkipSearchResp GetSkipSearchEntity(Context context) {
        String vlaueString = getStringValue(context, SKIPSEARCHS);
        SkipSearchResp entity = null;
        if (vlaueString == "")
            entity = null;
        else {
            Type type = new TypeToken<SkipSearchResp>() {
            }.getType();
            Gson gson = new Gson();
            entity = gson.fromJson(vlaueString, type);
        }
        return entity;
    }


    /**
     * Replaces the whole list under tag. A null list leaves the stored value unchanged.
     */
    public static void saveMemberList(Context aContext, String tag, List<CardMemberResp> list) {
        if(list != null)
        {
            Gson gson = new Gson();
            setStringValue(aContext,tag,gson.toJson(list));
        }
    }

    /**
     * Never returns null; a missing tag gives an empty list. Order is as stored, so lists built by
     * saveMemberData come newest first.
     */
    public static List<CardMemberResp> getMemberData(Context aContext, String tag) {


        List<CardMemberResp> list;
        String vlaueString = getStringValue(aContext, tag);
        Type type = new TypeToken<List<CardMemberResp>>() {
        }.getType();
        Gson gson = new Gson();
        List<CardMemberResp> nlist = gson
                .fromJson(vlaueString, type);
        if (nlist == null) {
            nlist = new ArrayList<CardMemberResp>();
        }

        list = nlist;
        return list;
    }


    /**
     * Stores the sessions under a caller-chosen tag in the main file; null is stored as "". Always
     * returns true.
     */
    public static Boolean updateSessionLocalData(Context context, ArrayList<SessionObject> item, String tag) {
        Gson gson = new Gson();
        if (item == null)
            setStringValue(context, tag, "");
        else {
            String String = gson.toJson(item);
            setStringValue(context, tag, String);
        }
        return true;
    }

    /**
     * Unlike getMemberData, an empty entry yields null rather than an empty list, so callers must
     * check for null.
     */
    public static ArrayList<SessionObject> getSessionLocalData(Context context, String tag) {
        String vlaueString = getStringValue(context, tag);
        ArrayList<SessionObject> entity = null;
        if (vlaueString == "")
            entity = null;
        else {
            Type type = new TypeToken<ArrayList<SessionObject>>() {
            }.getType();
            Gson gson = new Gson();
            entity = gson.fromJson(vlaueString, type);
        }
        return entity;
    }


}
