package com.fennonor.app.wcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennonor.app.entity.AdminResp;
import com.fennonor.app.entity.AgentInfoResp;
import com.fennonor.app.entity.RegParam;
import com.fennonor.app.entity.ShopInfo;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.mycardtoon.activity.R;

import org.junit.Test;

public class AccountServiceTest extends ServiceTestBase {

    @Test
    public void loginSavesTheSessionAndAWrongPasswordIsRefused() throws Exception {
        AccountService service = new AccountService(context);
        Reply wrong = new Reply();
        service.Login("demo", "nope", code(wrong));
        assertEquals("用户名或密码错误", failed(wrong));
        assertEquals("0", wrong.args[1]);
        assertFalse(SharePreferenceHelper.IsLogin(context));

        Reply right = new Reply();
        service.Login("demo", "123456", code(right));
        assertEquals(context.getString(R.string.oauth_suc), ok(right));
        assertEquals("1", SharePreferenceHelper.GetShop(context).getBid());
        assertEquals("11", SharePreferenceHelper.GetAdmin(context).getAdminid());
        assertEquals("1", SharePreferenceHelper.GetAcl(context).getEnablepay());
        assertFalse(SharePreferenceHelper.getToken(context).isEmpty());
    }

    @Test
    public void registrationNeedsAnInviteCodeAndAFreeName() throws Exception {
        AccountService service = new AccountService(context);
        Reply badCode = new Reply();
        service.checkInviteCode("000000", "nobody", post(badCode));
        assertEquals(context.getString(R.string.account_reg_send_checkcode_reason_code), failed(badCode));
        Reply taken = new Reply();
        service.checkInviteCode("888888", "demo", post(taken));
        assertEquals(context.getString(R.string.account_reg_send_checkcode_reason_name), failed(taken));

        String name = loginNewShop();
        assertEquals(name, SharePreferenceHelper.GetAdmin(context).getAccount());
        Reply agent = new Reply();
        service.agentInfo(name, two(agent));
        assertEquals("agent01", ((AgentInfoResp) ok(agent)).getLoginname());
        RegParam again = new RegParam();
        again.setAdminName(name);
        again.setPsw("x");
        again.setInvite_code("888888");
        Reply twice = new Reply();
        service.Reg(again, post(twice));
        assertEquals("用户名已存在", failed(twice));
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        String name = loginNewShop();
        AccountService service = new AccountService(context);
        Reply wrongOld = new Reply();
        service.changePsw("bad", "pw2", post(wrongOld));
        assertEquals("原密码错误", failed(wrongOld));
        Reply changed = new Reply();
        service.changePsw("pw1", "pw2", post(changed));
        assertEquals(context.getString(R.string.alter_password_success), ok(changed));

        Reply old = new Reply();
        service.Login(name, "pw1", code(old));
        failed(old);
        login(name, "pw2");
    }

    @Test
    public void shopAndAdminEditsAreSavedAndReturned() throws Exception {
        loginNewShop();
        ShopInfo info = new ShopInfo();
        info.setShopName("Tea House");
        info.setTel("010-1");
        Reply shop = new Reply();
        new AccountService(context).updateShopInfo(info, post(shop));
        assertEquals(context.getString(R.string.alter_message_success), ok(shop));
        assertEquals("Tea House", SharePreferenceHelper.GetShop(context).getName());

        AdminResp admin = new AdminResp();
        admin.setRealName("Ann");
        Reply saved = new Reply();
        new MoreSettingAccountService(context).updateAdmin(admin, post(saved));
        ok(saved);
        assertEquals("Ann", SharePreferenceHelper.GetAdmin(context).getRealname());

        Reply balance = new Reply();
        new AccountService(context).getBalance(post(balance));
        assertEquals("0", ok(balance));
        assertTrue(SharePreferenceHelper.IsLogin(context));
    }
}
