package com.fennonor.app.wcf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fennonor.app.entity.AddCardMemberResp;
import com.fennonor.app.entity.CardMember2Resp;
import com.fennonor.app.entity.RegParam;
import com.fennonor.app.entity.TempMemberRequest;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetOneRecordCodeListenr;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;
import com.fennonor.app.wcf.listener.PostRecordCodeListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.ScreenTestBase;
import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the real services against the backend stand-in (stubs/), started once per sandbox and
 * reached through BaseService's mycardtoon.backend setting. Replies arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    /**
     * Shared by every test in this class loader; the first test starts it and later ones reuse it.
     */
    private static HttpServer server;
    /**
     * Counts shops registered in this run; together with nanoTime in loginNewShop it keeps account
     * names distinct.
     */
    private static int shops;
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtStandIn() throws Exception {
        // The server field is static, so this start-or-reuse check is guarded by the class lock.
        synchronized (ServiceTestBase.class) {
            // Only the first test starts a backend; later tests point the app at the running one,
            // and that result replaces the field.
            server = server == null ? ScreenTestBase.startBackend() : ScreenTestBase.pointAt(server);
        }
    }

    /** The first call a listener got: its arguments and whether it was onFailed. */
    static final class Reply {
        Object[] args;
        boolean failed;

        /**
         * Only the first call counts; a listener that fires again cannot overwrite it.
         */
        void set(boolean failed, Object... args) {
            // A null args means no reply yet, which is what await polls for.
            if (this.args == null) {
                this.failed = failed;
                this.args = args;
            }
        }
    }

    /** Idles the main looper until the listener was called (at most about thirty seconds). */
    static Reply await(Reply r) throws InterruptedException {
        ScreenTestBase.await(() -> r.args != null);
        return r;
    }

    /** The first onFinish argument; fails the test on onFailed. */
    @SuppressWarnings("unchecked")
    static <T> T ok(Reply r) throws InterruptedException {
        await(r);
        // On a failure, args[0] is the message, so it shows in the assertion text.
        assertFalse("failed: " + r.args[0], r.failed);
        // The cast is unchecked; a wrong T only fails where the caller uses the value.
        return (T) r.args[0];
    }

    /** The onFailed message; fails the test on onFinish. */
    static String failed(Reply r) throws InterruptedException {
        await(r);
        assertTrue("finished instead of failing", r.failed);
        return (String) r.args[0];
    }

    static PostRecordResponseListener post(final Reply r) {
        return new PostRecordResponseListener() {
            public void onFinish(String s) { r.set(false, s); }
            public void onFailed(String s) { r.set(true, s); }
        };
    }

    static PostRecordCodeListener code(final Reply r) {
        return new PostRecordCodeListener() {
            public void onFinish(String s) { r.set(false, s); }
            // Code listeners also record the code, as args[1].
            public void onFailed(String s, String code) { r.set(true, s, code); }
        };
    }

    static <T> GetOneRecordListener<T> one(final Reply r) {
        return new GetOneRecordListener<T>() {
            public void onFinish(T t) { r.set(false, t); }
            public void onFailed(String s) { r.set(true, s); }
        };
    }

    static <T> GetOneRecordCodeListenr<T> oneCode(final Reply r) {
        return new GetOneRecordCodeListenr<T>() {
            public void onFinish(T t) { r.set(false, t); }
            public void onFailed(String s, String code) { r.set(true, s, code); }
        };
    }

    static <T> GetTwoRecordListener<T> two(final Reply r) {
        return new GetTwoRecordListener<T>() {
            public void onFinish(T t, String s) { r.set(false, t, s); }
            public void onFailed(String s) { r.set(true, s); }
        };
    }

    /** Lists arrive as (list, time cursor, id cursor). */
    static <T> GetListListener<T> list(final Reply r) {
        return new GetListListener<T>() {
            // The two cursors land in args[1] and args[2], after the list.
            public void onFinish(List<T> data, String a, String b) { r.set(false, data, a, b); }
            public void onFailed(String s) { r.set(true, s); }
        };
    }

    /** Adds a card-only member through the service, as AddNewMemberActivity does. */
    CardMember2Resp addMember(String name, String amount) throws Exception {
        TempMemberRequest req = new TempMemberRequest();
        req.setMemberName(name);
        // Varies per call, so members added by repeated runs get different numbers.
        req.setMobile("139" + (System.nanoTime() % 100000000L));
        req.setAmount(amount);
        req.setPoints("0");
        req.setTag("-1");
        Reply r = new Reply();
        new MemberService(context).addTempMember(req, "0", "Welcome", one(r));
        // addTempMember replies through a one-record listener with an AddCardMemberResp; the test
        // needs only its card.
        return ((AddCardMemberResp) ok(r)).getCard();
    }

    /** Logs in as the seeded demo shop, which holds what other clients made. */
    void loginDemo() throws Exception {
        // This account is seeded by the backend.
        login("demo", "123456");
    }

    void login(String name, String psw) throws Exception {
        Reply r = new Reply();
        new AccountService(context).Login(name, psw, code(r));
        ok(r);
    }

    /** Registers a shop of its own and logs in; returns the account name. */
    String loginNewShop() throws Exception {
        // For example "shop1x123456789"; the counter and the clock together keep names unique.
        String name = "shop" + (++shops) + "x" + System.nanoTime();
        RegParam p = new RegParam();
        p.setShopName("Shop " + name);
        p.setAdminName(name);
        p.setPsw("pw1");
        p.setEmail(name + "@mail.example");
        // This is the invite code the seeded backend accepts.
        p.setInvite_code("888888");
        p.setIndustryID("5");
        Reply r = new Reply();
        new AccountService(context).Reg(p, post(r));
        ok(r);
        // Registering does not log in; the login makes later service calls act as this new shop.
        login(name, "pw1");
        return name;
    }
}
