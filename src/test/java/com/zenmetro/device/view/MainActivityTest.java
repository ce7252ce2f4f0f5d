/*
 * Follows the app's start: the logo page gives way to index, whose web view loads
 * Global.App_Index_Url plus IndexUrl with JavaScript on. The bridge's Test() then opens the test
 * page, and a back key sent straight to the activity returns to index.
 */
package com.zenmetro.device.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.zenmetro.device.view.utils.Global;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    @Test
    public void logoGivesWayToHomePageAndBackKeyReturnsToIt() {
        start();
        assertEquals(Global.logo, page());

        waitOutLogo();
        assertEquals(Global.index, page());
        assertEquals(Global.App_Index_Url + Global.IndexUrl, shadowOf(indexWebView()).getLastLoadedUrl());
        assertTrue(indexWebView().getSettings().getJavaScriptEnabled());

        bridge().Test();
        idle();
        assertEquals(Global.test, page());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Global.index, page());
    }
}
