/*
 * Base of the app-level Robolectric tests. Helpers start MainActivity, find pages' fragments by
 * tag, read and click their views, and reach the home page's jsInterface as its script would.
 * Looper helpers drive the main looper: idle runs what is due, waitOutLogo advances the clock past
 * the logo's delay, and waitFor polls while other threads work. destroy tears the activity down
 * after each test.
 */
package com.zenmetro.device.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Launches MainActivity as the device does, waits out the logo, and reaches the home page's bridge
 * as the page does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    void start() {
        // A device always gives a scan list, empty before the first scan; Robolectric gives null.
        if (wifi().getScanResults() == null) {
            shadowOf(wifi()).setScanResults(new ArrayList<ScanResult>());
        }
        // setup runs create, start and resume, and the Logo page schedules its delayed switch.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    void launch() {
        start();
        waitOutLogo();
    }

    static void waitOutLogo() {
        // Three seconds covers Logo's 2000 ms delayed uMsg.Index message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @After
    public void destroy() {
        if (controller != null) {
            // Running pause, stop and destroy gives each activity's onPause its usual chance to
            // release resources.
            controller.pause().stop().destroy();
        }
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    int page() {
        // The pager's index, compared in tests with the Global page constants.
        return ((CustomViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
    }

    Fragment fragment(int page) {
        // The tag follows the form FragmentPagerAdapter gives the fragments it adds: pager id,
        // then position.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
    }

    String text(int page, int viewId) {
        return ((TextView) fragment(page).getView().findViewById(viewId)).getText().toString();
    }

    void click(int page, int viewId) {
        fragment(page).getView().findViewById(viewId).performClick();
        // The click only posts a message, so the looper runs it before the test checks the
        // outcome.
        idle();
    }

    WebView indexWebView() {
        return fragment(0).getView().findViewById(R.id.webview);
    }

    jsInterface bridge() {
        // The same object the page's script reaches under the name jsInterface.
        return (jsInterface) shadowOf(indexWebView()).getJavascriptInterface("jsInterface");
    }

    /**
     * The page scans a QR code: the scanner is started and hands back the text.
     */
    void scan(String text) {
        // With the permission already held, Scan starts the scanner without a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge().Scan();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Delivered as if CaptureActivity had decoded text; idle then runs whatever the activity
        // posts in reply.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while worker threads and servers do their part.
     */
    static void waitFor(BooleanSupplier condition) {
        // Ten seconds before the wait fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Short sleeps let worker threads and servers make progress between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
