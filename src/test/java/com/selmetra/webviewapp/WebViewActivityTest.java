package com.selmetra.webviewapp;

import static com.selmetra.webviewapp.Loopback.useLoopbackWifi;
import static com.selmetra.webviewapp.Loopback.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.gecko.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private ListView serverList;

    @Before
    public void setUp() throws Exception {
        useLoopbackWifi();
    }

    @After
    public void tearDown() {
        if (controller != null && !activity.isDestroyed()) {
            controller.destroy();
        }
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        activity = controller.get();
        serverList = activity.findViewById(R.id.server_list);
    }

    private void startWithoutSplash() {
        start(new Intent().putExtra("ShowSplashScreen", false));
    }

    @Test
    public void splashThenServerList() throws Exception {
        start(new Intent());
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        assertEquals(0, flipper.getDisplayedChild());
        waitUntil("the splash ends", () -> flipper.getDisplayedChild() == 1);
        assertTrue(serverList.getAdapter() != null);
    }

    @Test
    public void withoutSplashListAndButtonsAtOnce() {
        startWithoutSplash();
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.view_flipper)).getDisplayedChild());
        ShadowApplication application = shadowOf(activity.getApplication());
        activity.findViewById(R.id.enteripbutton).performClick();
        assertEquals(EnterIPActivity.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.Help_Button).performClick();
        assertEquals(HelpActivity.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
    }
}
