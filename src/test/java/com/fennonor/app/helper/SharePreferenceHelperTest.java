/*
 * Checks that login state follows the admin saved in shared preferences rather than the token,
 * that saving nulls logs out, and that TokenHelper.FetchToken builds its query string from the
 * stored device id and token.
 */
package com.fennonor.app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fennonor.app.entity.Admin;
import com.fennonor.app.entity.Shop;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharePreferenceHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginStateIsTheStoredAdminAndLogoutClearsIt() {
        // Fresh preferences give no login and an empty token string rather than null.
        assertFalse(SharePreferenceHelper.IsLogin(context));
        assertEquals("", SharePreferenceHelper.getToken(context));
        // A token alone does not make a login.
        SharePreferenceHelper.updateToken("stale", context);
        assertFalse(SharePreferenceHelper.IsLogin(context));

        // What AccountService.Login stores from the reply.
        Gson gson = new Gson();
        // The JSON keys match Admin's fields, including access_token, so each value asserted below
        // is filled.
        Admin admin = gson.fromJson("{\"adminid\":\"7\",\"bid\":\"12\",\"account\":\"shop01\","
                + "\"roleid\":\"1\",\"access_token\":\"tok-1\"}", Admin.class);
        SharePreferenceHelper.saveShop(context, gson.fromJson("{\"bid\":\"12\",\"name\":\"Cafe\"}", Shop.class));
        SharePreferenceHelper.saveAdmin(context, admin);
        SharePreferenceHelper.updateToken(admin.getAccess_token(), context);
        // IsLogin now holds, which the token alone did not achieve.
        assertTrue(SharePreferenceHelper.IsLogin(context));
        Admin stored = SharePreferenceHelper.GetAdmin(context);
        assertEquals("7", stored.getAdminid());
        assertEquals("12", stored.getBid());
        assertEquals("shop01", stored.getAccount());
        assertEquals("1", stored.getRoleid());
        assertEquals("tok-1", SharePreferenceHelper.getToken(context));
        assertEquals("Cafe", SharePreferenceHelper.GetShop(context).getName());

        // MoreActivity's logout.
        SharePreferenceHelper.saveAdmin(context, null);
        SharePreferenceHelper.saveShop(context, null);
        // Each value is cleared by saving null; afterwards the getters give null and the token
        // reads as an empty string.
        SharePreferenceHelper.updateToken(null, context);
        assertFalse(SharePreferenceHelper.IsLogin(context));
        assertNull(SharePreferenceHelper.GetAdmin(context));
        assertNull(SharePreferenceHelper.GetShop(context));
        assertEquals("", SharePreferenceHelper.getToken(context));
    }

    @Test
    public void fetchTokenCarriesDeviceAndEncodedTokenUntilLogout() throws Exception {
        SharePreferenceHelper.setStringValue(context, SharePreferenceHelper.mDeviceID, "dev 1");
        SharePreferenceHelper.updateToken("a b/{c}", context);

        // FetchToken reads both preference values at call time, so the later token change shows in
        // the second query.
        String query = TokenHelper.FetchToken(context);
        // The device id gets only the space escape; the token is URL-encoded first.
        assertTrue(query, query.startsWith("?device=dev%201&ver="));
        // The version between ver= and &token is not asserted, only the two ends of the query.
        assertTrue(query, query.endsWith("&token=a+b%2F%7Bc%7D&ct=b"));

        SharePreferenceHelper.updateToken(null, context);
        // With the token cleared, the token parameter is still sent, just empty.
        assertTrue(TokenHelper.FetchToken(context).endsWith("&token=&ct=b"));
    }
}
