/*
 * Holds the app's string constants and a few shared static fields: server endpoint addresses,
 * broadcast action names, a cache directory name, a key string, and mutable values read and
 * written from anywhere in the process. Each endpoint is built by appending a relative path to
 * BaseUrl, so changing that one base moves every endpoint together. BaseUrl and the endpoint
 * strings are static final constant expressions, so the compiler copies their values into any
 * class that uses them, and those classes must be recompiled to pick up a new value. The non-final
 * fields at the end have no accessors, so any class can read or reassign them directly, and
 * nothing here resets them.
 */
package com.fennonor.app.constant;

import com.fennonor.app.entity.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so callers use the class name to reach them and never need an instance.
 */
public class Constant {
    /**
     * Ends with a slash, and every relative path appended below starts without one, so each joined
     * address has exactly one separator at the join; dropping the trailing slash here would fuse
     * the last base segment with each path.
     */
    public static final String BaseUrl= "https://api.cardapp.example/v1/";

    //account
    public static final String ACCOUNT_LOGIN_V3_URL =BaseUrl+"business/biz/loginv3"; //登陆
    /**
     * Password reset, change and recovery each have their own path under the same biz controller.
     * The privacy controller's resetpass path further down is a different endpoint from this one.
     */
    public static final String ACCOUNT_RESET_PSW_URL =BaseUrl+"business/biz/resetpassword"; //重置密码
    public static final String ACCOUNT_CHANGE_PSW_URL =BaseUrl+"business/biz/changepasswd"; //修改密码
    public static final String ACCOUNT_FORGET_PSW_URL =BaseUrl+"business/biz/findpasswd"; //忘记密码
    public static final String  ACCOUNT_REG_URL = BaseUrl+"business/biz/reg"; //注册商家
    public static final String ACCOUNT_REG_CHECKINVITECODE = BaseUrl+"business/biz/checkinvitecode"; //检查邀请码
    public static final String ACCOUNT_UPDATE_URL = BaseUrl+"business/biz/update"; //商家资料更新
    public static final String ACCOUNT_UPDATE_LOGO_URL = BaseUrl+"business/biz/updatelogo"; //商家Logo
    /**
     * Unlike its neighbours it has no trailing note. It sits under the same biz controller path as
     * the password-recovery entry just above it.
     */
    public static final String ACCOUNT_FORGET_PSW_AGENTINFO_URL=BaseUrl+"business/biz/agentinfo";
    //bizcard
    public static final String BIZCARD_DETAIL_URL=BaseUrl+"business/bizcard/getdetailinfo";

    //memb
    public static final String   MEMBER_DEL_URL = BaseUrl+"business/cardmember/removemember"; //会员删除
    /**
     * Uses the cardmember controller. TEMP_MEMBER2_LIST_URL in the message group points to a
     * different gettempcardlist path under bmessage.
     */
    public static final String  TEMP_MEMBER_LIST_URL = BaseUrl+"business/cardmember/gettempcardmemberlist"; //系统会员列表
    public static final String   MEMBER_LIST_URL = BaseUrl+"business/cardmember/getcardmemberlist"; //會員列表
    public static final String TRANSACTION_LIST_URL = BaseUrl+"business/cardmember/gettransactionlogv3"; //交易记录
    public static final String MEMBER_DETAIL_URL = BaseUrl+"business/cardmember/getmemberinfo"; //会员详情
    public static final String  MEMBER_SEARCH_URL = BaseUrl+"business/cardmember/searchmember"; //会员查询
    /**
     * Two sync endpoints exist. This one ends in syncmembercard, and SYNC_MEMBER_URL on the next
     * line ends in syncmembercard4, so callers must choose the path the server expects.
     */
    public static final String   MEMBER_SYNC_TEMPMEMBER_URL=BaseUrl+"business/cardmember/syncmembercard"; //同步会员卡
    public static final String   SYNC_MEMBER_URL=BaseUrl+"business/cardmember/syncmembercard4"; //同步会员卡
    public static final String   MEMBER_ADD_TEMP_URL3=BaseUrl+"business/cardmember/addmember"; //新增/同步会员
    public static final String   ADD_MULTI_MEMBER=BaseUrl+"business/cardmember/addmultimember"; //批量新增会员
    /**
     * The same note appears on this line and the next, but the paths differ (addtmpmember and
     * addtmpmember2), so they are separate endpoints.
     */
    public static final String   MEMBER_ADD_TEMP_URL=BaseUrl+"business/cardmember/addtmpmember"; //新增虚拟会员
    public static final String   MEMBER_ADD_TEMP_URL2=BaseUrl+"business/cardmember/addtmpmember2"; //新增虚拟会员
    public static final String   MEMBER_UPDATE_TEMPMEMBER_URL=BaseUrl+"business/cardmember/updatetempmember"; //更新虚拟会员
    public static final String   MEMBER_CHECK_URL=BaseUrl+"business/cardmember/searchmemberbymobile"; //会员手机验证
    public static final String   MEMBER_UPDATE_MEMO_URL=BaseUrl+"business/cardmember/updatecardmemo"; //会员更新备注
    public static final String   MEMBER_UPDATE_TAG_URL=BaseUrl+"business/cardmember/changemembercardtag"; //会员更新标签
    /**
     * The charge and refund paths have plain and v3 forms (clienttransaction/canceltransaction and
     * their v3 variants), each held in its own constant.
     */
    public static final String TRANSACTION_CHARGE_URL=BaseUrl+"business/cardmember/clienttransaction"; //充值
    public static final String TRANSACTION_CANCEL_URL=BaseUrl+"business/cardmember/canceltransaction"; //退款
    public static final String TRANSACTION_V3_URL=BaseUrl+"business/cardmember/clienttransactionv3"; //交易
    public static final String TRANSACTION_CANCEL_V3_URL=BaseUrl+"business/cardmember/canceltransactionv3"; //退款
    /**
     * Both this and TRANSACTION_ADD_AMOUNTS_URL end in depositcard, but one is under
     * pointstransaction and the other under cardmember. Likewise, the cancel paths on this and the
     * previous three lines share a name but differ by controller.
     */
    public static final String TRANSACTION_ADD_POINTS_URL=BaseUrl+"business/pointstransaction/depositcard"; //交易返点
    public static final String TRANSACTION_CANCEL_POINTS_URL=BaseUrl+"business/pointstransaction/canceltransaction"; //取消交易返点
    public static final String TRANSACTION_POINTS_LIST_URL=BaseUrl+"business/pointstransaction/trslistbycid"; //积分交易列表
    public static final String TRANSACTION_ADD_AMOUNTS_URL=BaseUrl+"business/cardmember/depositcard"; //钱包返点
    /**
     * These three billstat paths are grouped under the member header, while the other billstat
     * paths sit in the account-book group below.
     */
    public static final String TRANSACTION_TRS_TOP_URL=BaseUrl+"business/billstat/trstop";//排行
    public static final String TRANSACTION_TRENDSTAT_URL=BaseUrl+"business/billstat/trsstat";//趋势
    public static final String TRANSACTIONAMOUNT_TRSLIST=BaseUrl+"business/billstat/trslist";//买单记录

    //group
    public static final String OBTAIN_GROUP_URL = BaseUrl+"business/cardgroup/getlist"; //卡包列表
    /**
     * A single updateall path handles adds, removals and edits of card groups together, per its
     * note.
     */
    public static final String  UPDATE_GROUP_URL = BaseUrl+"business/cardgroup/updateall"; //卡包增删改

    //template

    public static final String  CARD_TEMPLATE_LIST_URL = BaseUrl+"business/template/getlist"; //卡片模板列表
    /**
     * Differs from CARD_TEMPLATE_LIST_URL only by the trailing 2 in the path.
     */
    public static final String  CARD_TEMPLATE_LIST_URL2 = BaseUrl+"business/template/getlist2"; //卡片模板列表


    //cardtemplate
    public static final String  CARD_TEMPLATE_SEARCH_URL = BaseUrl+"cardtemplate/search"; //卡片搜索
    public static final String  CARD_TEMPLATE_NATIVE_URL = BaseUrl+"business/bizcard/getcardhistorylist"; //历史卡片列表
    public static final String  BIZCARD_UPDATE_URL = BaseUrl+"business/bizcard/updateimage"; //卡片更新

    //tips
    public static final String   TIPS_EXITMEMBER_LIST_URL = BaseUrl+"business/tips/getexitmemberlist"; //离店会员
    public static final String  TIPS_NEMMEMBER_LIST_URL = BaseUrl+"business/tips/getnewmemberlist"; //最新会员
    /**
     * Same path string as TIPS_EXITMEMBER_LIST_URL, so both names reach one endpoint. Editing
     * either constant alone would split them.
     */
    public static final String   EXIT_MEMBER_URL = BaseUrl+"business/tips/getexitmemberlist"; //离店会员
    /**
     * Same path string as TIPS_COUNT_CLEAR_URL (tips/removetips), so both constants target one
     * endpoint.
     */
    public static final String   CHECK_EXITMEMBER_URL = BaseUrl+"business/tips/removetips"; //更新离店会员
    /**
     * Same path string as TIPS_NEMMEMBER_LIST_URL. The two names are interchangeable for callers.
     */
    public static final String   NEW_MEMBER_URL = BaseUrl+"business/tips/getnewmemberlist"; //新增会员
    public static final String   TIPS_COUNT_URL = BaseUrl+"business/tips/gettips"; //提示数量
    public static final String   TIPS_COUNT_CLEAR_URL = BaseUrl+"business/tips/removetips"; //提示清空

    //message
    public static final String MESSAGE_LIST_URL = BaseUrl+"business/bmessage/getmsglist"; //消息列表
    public static final String   MESSAGE_DEL_URL = BaseUrl+"business/bmessage/deletemsg"; //消息删除
    public static final String   MESSAGE_CAL_URL = BaseUrl+"business/bmessage/getbillinginfo"; //消息估算
    /**
     * The path ends in a 3, matching the constant's own trailing 3. No other send path for this
     * controller is defined here.
     */
    public static final String  MESSAGE2_SEND_URL3 = BaseUrl+"business/bmessage/sendmsg2multimember3"; //发送消息
    public static final String   TEMP_MEMBER2_LIST_URL = BaseUrl+"business/bmessage/gettempcardlist"; //系统卡消息
    public static final String   MESSAGE_TEMPLATE_DEL_URL = BaseUrl+"business/messagetemplate/remove"; //删除模板
    public static final String   MESSAGE_TEMPLATE_LIST_URL = BaseUrl+"business/messagetemplate/getlist"; //模板列表
    public static final String   MESSAGE_TEMPLATE_ADD_URL = BaseUrl+"business/messagetemplate/add"; //更新/新增模板

    //accbook
    public static final String HOME_ACCOUNTBOOK_STAT = BaseUrl+"business/billstat/getstat"; //记账本统计
    public static final String HOME_ACCOUNTBOOK_TODAYSTAT = BaseUrl+"business/billstat/gettodaystat"; //记账本今日统计
    public static final String ACCBOOK_DISCOUNTDETAILS = BaseUrl+"business/billstat/couponusage"; //优惠券使用明细
    public static final String   ACCOUNT_GET_BALANCE_URL = BaseUrl+"business/biz/getbizbalance"; //商家余额
    /**
     * Though grouped under the account-book header, this line and those after it belong to the
     * events, vote and bizbranch controllers, each with its own list, detail and delete path.
     */
    public static final String   EVENTS_LIST_URL = BaseUrl+"business/events/getlist"; //活动列表
    public static final String   EVENTS_INFO_URL = BaseUrl+"business/events/getinfo"; //活动详情
    public static final String   EVENTS_DEL_URL = BaseUrl+"business/events/delete"; //删除活动
    public static final String   EVENTS_ITEM_URL = BaseUrl+"business/events/getjoinuserlist"; //活动参与用户
    public static final String   VOTE_LIST_URL = BaseUrl+"business/vote/getlist";//投票列表
    public static final String   VOTE_INFO_URL = BaseUrl+"business/vote/getinfo";//投票详情
    public static final String   VOTE_DEL_URL = BaseUrl+"business/vote/delete";//删除投票
    public static final String   VOTE_ITEM_URL = BaseUrl+"business/vote/getvoteuserlist";//投票用户列表
    public static final String   BRANCHLIST = BaseUrl+"business/bizbranch/getlist";//分店列表
    public static final String   BRANCHADD = BaseUrl+"business/bizbranch/add";//分店添加
    public static final String   BRANCHUPDATE = BaseUrl+"business/bizbranch/update";//分店更新
    public static final String   BRANCHDELETE = BaseUrl+"business/bizbranch/delete";//分店删除
    public static final String   BRANCHDETAILS = BaseUrl+"business/bizbranch/getbranch";//分店详情

    //booking
    public static final String  HOME_BOOK_LIST_URL = BaseUrl+"business/appointment/getlist";
    /**
     * The appointment controller has separate list, history and current-list paths plus one update
     * path.
     */
    public static final String  HOME_BOOK_UPDATE_URL = BaseUrl+"business/appointment/update";
    public static final String  HOME_HISTORY_BOOK_LIST_URL = BaseUrl+"business/appointment/gethistorylist";
    public static final String  HOME_CURRENT_BOOK_LIST_URL = BaseUrl+"business/appointment/getcurrentlist";


    //transactionStat
    public static final String  HOME_TRANSACTION_URL = BaseUrl+"business/transactionstat/gettodaystat"; //客流
    public static final String  HOME_TRANSACTION_LIST_URL = BaseUrl+"business/transactionstat/getlist";
    public static final String  HOME_TRANSACTION_TODAY_URL = BaseUrl+"business/transactionstat/gettranslist";
    /**
     * Both this and POINT_QR_URL end in trsrequest, under the transactionstat and
     * pointstransaction controllers respectively.
     */
    public static final String  HOME_QR_URL = BaseUrl+"business/transactionstat/trsrequest";//会员二维码
    public static final String    SEARCH_MORO_URL = BaseUrl+"business/transactionstat/searchmemo";//memo搜索
    public static final String    SEARCH_MORO_URL2 = BaseUrl+"business/transactionstat/searchmemo2";//新版memo搜索
    /**
     * This is a privacy-controller path and differs from ACCOUNT_RESET_PSW_URL, even though both
     * notes read the same. It is paired with set and validate paths on the next two lines.
     */
    public static final String    CANCEL_PAY_PWD_URL = BaseUrl+"business/privacy/resetpass";//重置密码
    public static final String    SETTING_PAY_PWD_URL = BaseUrl+"business/privacy/setpass";//设置密码
    public static final String    VALID_PAY_PWD_URL = BaseUrl+"business/privacy/validpass";//验证密码
    //pointstransaction
    public static final String   POINT_TODAY_LIST_URL = BaseUrl+"business/pointstransaction/gettodaytrslist";//返点记录
    public static final String   POINT_TODAY_URL = BaseUrl+"business/pointstransaction/gettodaystat";//返点统计
    public static final String   POINT_QR_URL = BaseUrl+"business/pointstransaction/trsrequest";//返点二维码
    /**
     * Shares the clienttransaction path name with TRANSACTION_CHARGE_URL, but it lives under the
     * pointstransaction controller.
     */
    public static final String   POINT_DIRECT_URL = BaseUrl+"business/pointstransaction/clienttransaction";//积分内部兑换，返点
    //rate
    public static final String   GET_RATE_DETAILS_URL = BaseUrl+"business/rate/detail";//返点比率
    public static final String   UPDATE_RATE_URL = BaseUrl+"business/rate/updaterate";//更新返点比率

    /**
     * Kept apart from UPDATE_RATE_URL: updaterate and updatepointrate are distinct paths under the
     * same rate controller.
     */
    public static final String   UPDATE_POINT_RATE_URL = BaseUrl+"business/rate/updatepointrate";//更新积分比率
    //pushtoken
    public static final String   REGISTE_DEVICE_URL = BaseUrl+"pushtoken/regtoken";//注册设备
    public static final String   CHECK_DEVICE_URL = BaseUrl+"pushtoken/checktoken";//检查设备
    public static final String   UNREGISTE_DEVICE_URL = BaseUrl+"pushtoken/unregtoken";//注销设备
    //marketingemail
    public static final String   SEND_EMAIL_REPORT_URL = BaseUrl+"business/email/sendtrsrecord";//发送邮件
    public static final String   SEND_EMAIL_BACKUP_URL = BaseUrl+"business/email/sendbackupdata";//备份数据到邮箱
    public static final String   GETVERSION = BaseUrl+"app/ver";
    //getprivacy
    public static final String   GET_PRIVACY_URL = BaseUrl+"business/privacy/getprivacy"; //获取隐私
    public static final String   SET_PRIVACY_URL = BaseUrl+"business/privacy/setprivacy"; //设置隐私
    public static final String   GET_SHOP_SWITCH_URL = BaseUrl+"business/bizswitch/getswitch";//获取switch

    /**
     * Both this and SHOP_INFO_UPDATE_URL use updatev3 paths. ACCOUNT_UPDATE_URL under biz is the
     * plain update path.
     */
    public static final String   BIZADMIN_UPDATE = BaseUrl+"business/bizadmin/updatev3";//更新管理员
    public static final String   SHOP_INFO_UPDATE_URL = BaseUrl+"business/biz/updatev3";//店铺信息更新
    public static final String   CHECK_MSG_URL = BaseUrl+"bizmessage/checkmsg";//查看msg
    /**
     * Pairs with CHECK_MSG_URL: one path fetches a message and this one marks it as already
     * viewed.
     */
    public static final String   CHECK_MSG_UPDATE_URL = BaseUrl+"bizmessage/checkmsgupdate";//标识某条msg已经查看过了


    //feedback
    public static final String   HOME_FEEDBACK_LIST_URL = BaseUrl+"business/feedback/getlist";
    public static final String   HOME_FEEDBACK_REPLY_URL = BaseUrl+"business/feedback/updatereply";


    //bizorder
    public static final String BIZORDER_SEARCH_URL = BaseUrl+"business/bizorder/search";
    /**
     * The info, complete, confirm and reject paths each act on an order, alongside the search path
     * above.
     */
    public static final String BIZORDER_DETAILS_INFO_URL = BaseUrl+"business/bizorder/getinfo";
    public static final String BIZORDER_DETAILS_COMPLETE_URL = BaseUrl+"business/bizorder/complete";
    public static final String BIZORDER_DETAILS_CONFIRM_URL = BaseUrl+"business/bizorder/confirm";
    public static final String BIZORDER_DETAILS_REJECT_URL = BaseUrl+"business/bizorder/reject";


    //advancedsearch
    public static final String MEMBER_ADVANCED_SEARCH_LIST = BaseUrl+"business/memberquery/getlist";
    public static final String MEMBER_ADVANCED_SEARCH_MEMBER = BaseUrl+"business/memberquery/search";
    public static final String MEMBER_ADVANCED_SEARCH_DELETE_CONDITION = BaseUrl+"business/memberquery/delete";
    public static final String MEMBER_ADVANCED_TEMPLATE_LIST = BaseUrl+"business/memberquery/gettemplates";
    public static final String MEMBER_ADVANCED_QUERY_SAVE = BaseUrl+"business/memberquery/save";
    /**
     * The name is used as it stands. Its path is memberquery/getquery, next to the save path
     * above.
     */
    public static final String MEMBER_ADVANCED_QETQUERY = BaseUrl+"business/memberquery/getquery";


    //blackboard
    public static final String  BIZ_BLACKBOARD_UPDATE = BaseUrl+"business/bizblackboard/update";
    /**
     * The blackboard history list and delete paths are under bizblackboard, while template list,
     * add and remove use the separate blacktemplate controller.
     */
    public static final String  BIZ_BLACKBOARD_HISTORY_LIST = BaseUrl+"business/bizblackboard/gethistorylist";
    public static final String  BIZ_BLACKBOARD_HISTORY_DELETE = BaseUrl+"business/bizblackboard/deletehistory";
    public static final String  BIZ_BLACKTEMPLATE_LIST = BaseUrl+"business/blacktemplate/lists";
    public static final String  BIZ_BLACKTEMPLATE_ADD = BaseUrl+"business/blacktemplate/add";
    public static final String  BIZ_BLACKTEMPLATE_REMOVE = BaseUrl+"business/blacktemplate/removetemplate";


    //coupon
    public static final String  ADD_DISCOUNT_COUPON = BaseUrl+"business/coupon/addv3";
    /**
     * check and checkin are different coupon paths. Callers must not swap them, since each
     * constant maps to its own endpoint.
     */
    public static final String  CHECK_DISCOUNT_COUPON = BaseUrl+"business/coupon/check";
    public static final String  CHECK_IN_DISCOUNT_COUPON = BaseUrl+"business/coupon/checkin";
    public static final String  UPDATE_COUPON = BaseUrl+"business/coupon/update";
    /**
     * Three info paths exist: getsninfo, getinfo and getinfov3, plus getinfo4scan and getinfo2
     * further down. Each constant selects one.
     */
    public static final String  SINGLE_DISCOUNT_COUPON_INFO = BaseUrl+"business/coupon/getsninfo";
    public static final String  DISCOUNT_COUPON_INFO = BaseUrl+"business/coupon/getinfo";
    public static final String  DISCOUNT_COUPON_INFOV3 = BaseUrl+"business/coupon/getinfov3";
    public static final String  DISCOUNT_COUPON_LIST = BaseUrl+"business/coupon/getlist";
    /**
     * The two push paths differ only by the trailing multi segment (pushmultito versus
     * pushmultitomulti).
     */
    public static final String  PUSH_COUPON_MULTI_TO = BaseUrl+"business/coupon/pushmultito";
    public static final String  PUSH_COUPON_MULTI_TO_MULTI = BaseUrl+"business/coupon/pushmultitomulti";
    public static final String  REMOVE_DISCOUNT_COUPON = BaseUrl+"business/coupon/remove";
    public static final String  SEND_DISCOUNT_COUPON = BaseUrl+"business/coupon/push";
    /**
     * Uses a v4 path, as does RECEI_MEMBER_COUPON, while most other coupon paths carry no version
     * suffix.
     */
    public static final String  COUPON_COUNT_URL = BaseUrl+"business/coupon/countlistv4";
    public static final String  SCAN_DISCOUNT_COUPON_INFO = BaseUrl+"business/coupon/getinfo4scan";
    public static final String  ALEARDY_SEND_COUPON = BaseUrl+"business/coupon/getinfo2";
    public static final String  ALEARDY_SEND_COUPON_DETAILS_LIST = BaseUrl+"business/coupon/getpushmember";
    public static final String  RECEI_MEMBER_COUPON = BaseUrl+"business/coupon/getlistv4";
    public static final String  DISCOUNT_COUPON_LIST_AVAILABLE = BaseUrl+"business/coupon/listavailable";


    //comment
    public static final String  COMMENT_ADD_URL = BaseUrl+"business/comment/add";


    //imageCache
    public static final String IMAGE_CACHE_DIR = "images"; //图片保存目录

    //  constant
    public static final String ISFIRSTLOGING="ISFIRSTLOGING";

    //action
    public static final String ACTION_LOGIN_COMPLETED = "com.fennonor.mycardtoon.notice.ACTION_LOGIN_COMPLETED";    //登录页面通知
    /**
     * Shares the mycardtoon notice prefix with the other actions except ACTION_LOGIN_LANGUAGE.
     * Sender and receiver must use the identical string for a broadcast to match.
     */
    public static final String  ACTION_SHOP_UPDATE_COMPLETED = "com.fennonor.mycardtoon.notice.ACTION_SHOP_UPDATE_COMPLETED";
    public static final String  ACTION_CARD_UPDATE_COMPLETED = "com.fennonor.mycardtoon.notice.ACTION_CARD_UPDATE_COMPLETED";
    public static final String  ACTION_SELECTED_MEMBER_CLEAR = "com.fennonor.mycardtoon.notice.ACTION_SELECTED_MEMBER_CLEAR";
    /**
     * This value uses the "com.fennonor.cardtoon.notice." prefix and ends in ACTION_LANGUAGE rather
     * than ACTION_LOGIN_LANGUAGE. Receivers must register this exact string.
     */
    public static final String  ACTION_LOGIN_LANGUAGE ="com.fennonor.cardtoon.notice.ACTION_LANGUAGE";
    /**
     * Like the other action strings, this one is fixed text, so renaming the constant is harmless
     * but editing its value breaks any receiver registered under the old value.
     */
    public static final String  ACTION_PUSHMESSAGE_REG ="com.fennonor.mycardtoon.notice.ACTION_PUSHMESSAGE_REG";
    /**
     * The numbered series in this class runs ACTION_B1 through ACTION_B9 and then ACTION_B12, each
     * ending in its own suffix.
     */
    public static final String  ACTION_B1 ="com.fennonor.mycardtoon.notice.ACTION_B1";
    public static final String  ACTION_B2 ="com.fennonor.mycardtoon.notice.ACTION_B2";
    public static final String  ACTION_B3 ="com.fennonor.mycardtoon.notice.ACTION_B3";
    public static final String  ACTION_B4 ="com.fennonor.mycardtoon.notice.ACTION_B4";
    public static final String  ACTION_B5 ="com.fennonor.mycardtoon.notice.ACTION_B5";
    public static final String  ACTION_B6 ="com.fennonor.mycardtoon.notice.ACTION_B6";
    public static final String  ACTION_B7 ="com.fennonor.mycardtoon.notice.ACTION_B7";
    public static final String  ACTION_B8 ="com.fennonor.mycardtoon.notice.ACTION_B8";
    public static final String  ACTION_B9 ="com.fennonor.mycardtoon.notice.ACTION_B9";
    public static final String  ACTION_B12 ="com.fennonor.mycardtoon.notice.ACTION_B12";


    /**
     * A single list shared by the whole process. It starts empty, the reference is not final, so
     * it can be replaced, and any caller can add or remove elements in place.
     */
    public static List<Image> imageList=new ArrayList<>();
    /**
     * Holds the empty string until some code assigns it, so readers must expect an empty value
     * before that.
     */
    public static String app_versionName ="";
    /**
     * Starts at 0 and has no bounds of its own. Any code that indexes a list with it must check
     * that list's size first.
     */
    public static int selectedLaguageIndex=0;
    /**
     * Like the language index, it starts at 0 with no range check, so readers must validate it
     * before use.
     */
    public static int selectedShareIndex=0;
    /**
     * A relative path ending in a slash, so a file name can be appended directly. It is not final,
     * so it can be reassigned at runtime.
     */
    public static String downloadDir="app/download/";

}
