/*
 * Checks ToastHelper.showMsg: a null context shows nothing, and otherwise the text appears
 * centred, with true giving the long duration.
 */
package com.fennonor.app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.Gravity;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastHelperTest {
    @Test
    public void showsCentredMessageAndIgnoresMissingContext() {
        // ShadowToast keeps the latest toast, so null here shows that no toast was created.
        ToastHelper.showMsg(null, "none", false);
        assertNull(ShadowToast.getLatestToast());

        ToastHelper.showMsg(RuntimeEnvironment.getApplication(), "保存成功", true);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.CENTER, toast.getGravity());
    }
}
