/*
 * Logs in through AccountService: a wrong password fails with a message and a code, and a right
 * one stores the shop, admin, ACL and token.
 */
package com.fennonor.app.wcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
        // code() records the second onFailed argument, the code, in args[1]; here it is "0".
        assertEquals("0", wrong.args[1]);
        assertFalse(SharePreferenceHelper.IsLogin(context));

        Reply right = new Reply();
        service.Login("demo", "123456", code(right));
        assertEquals(context.getString(R.string.oauth_suc), ok(right));
        // The demo account belongs to shop 1 and admin 11.
        assertEquals("1", SharePreferenceHelper.GetShop(context).getBid());
        assertEquals("11", SharePreferenceHelper.GetAdmin(context).getAdminid());
        assertEquals("1", SharePreferenceHelper.GetAcl(context).getEnablepay());
        assertFalse(SharePreferenceHelper.getToken(context).isEmpty());
    }
}
