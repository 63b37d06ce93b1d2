/*
 * Exercises WebViewActivity with its Wi-Fi address set to loopback, so JmDNS discovery finds
 * DesktopServer instances and plain registrations on 127.0.0.1. The tests cover the splash and
 * server list, the Enter IP and Help buttons, and servers joining and leaving. They also cover
 * stopping discovery on ON_APP_FINISHED_LOADING, releasing the multicast lock on destroy and on
 * failed setup, and opening a tapped server in App. Each test starts the activity through start,
 * and tearDown destroys whatever is still alive.
 */
package com.selmetra.webviewapp;

import static com.selmetra.webviewapp.Loopback.useLoopbackWifi;
import static com.selmetra.webviewapp.Loopback.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.selmetra.cubaseicpro.App;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.logging.Logger;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.JmDNSImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.gecko.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import stubs.DesktopServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Its shadow's active lock count shows whether the activity currently holds a Wi-Fi lock.
     */
    private WifiManager wifiManager;
    /**
     * Null until a test calls start. A later start replaces it, so tearDown only sees the newest
     * activity.
     */
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private ListView serverList;

    @Before
    public void setUp() throws Exception {
        wifiManager = useLoopbackWifi();
    }

    @After
    public void tearDown() {
        // Skips activities a test already destroyed itself, so destroy never runs twice on one
        // controller.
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
        // With the extra set to false, the flipper opens straight on the server list, child 1.
        start(new Intent().putExtra("ShowSplashScreen", false));
    }

    private String serviceType() {
        return activity.getString(R.string.bonjour_service_type);
    }

    /**
     * Appends ';' after each item, for example "Studio A;Studio B;", so contains checks match
     * whole names whatever the order.
     */
    private String listed() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < serverList.getCount(); i++) {
            names.append(serverList.getItemAtPosition(i)).append(';');
        }
        return names.toString();
    }

    @Test
    public void splashThenServerList() throws Exception {
        start(new Intent());
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        // Child 0 is the splash, and waitUntil idles the main looper until it flips to child 1.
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

    @Test
    public void serversJoinAndLeaveTheListAndAppFinishedLoadingStopsDiscovery() throws Exception {
        startWithoutSplash();
        JmDNS plain = JmDNS.create(InetAddress.getByName("127.0.0.1"), "plain");
        // Advertised with WebSocketSupport=false. Three services are registered, but the list must
        // reach exactly 2, so this one is never shown.
        plain.registerService(ServiceInfo.create(serviceType(), "No WebSocket", 45001, 0, 0, Collections.singletonMap("WebSocketSupport", "false")));
        try (DesktopServer studioA = new DesktopServer(serviceType(), "Studio A");
             DesktopServer studioB = new DesktopServer(serviceType(), "Studio B")) {
            waitUntil("both servers are listed", () -> serverList.getCount() == 2);
            assertTrue(listed(), listed().contains("Studio A;") && listed().contains("Studio B;"));
            // Exactly one lock is held while discovery runs.
            assertEquals(1, shadowOf(wifiManager).getActiveLockCount());

            studioA.close();
            waitUntil("the closed server leaves the list", () -> serverList.getCount() == 1);
            // The entry that remains is Studio B, so the removal matched the closed server's name.
            assertEquals("Studio B;", listed());

            // The message goes straight to the activity's AppController, with the opcode carried
            // only in arg1 as its ordinal.
            Message message = Message.obtain();
            message.arg1 = MessageOpCode.ON_APP_FINISHED_LOADING.ordinal();
            appController().handleMessage(message);
            // Handling it clears the list and releases the lock. The plain JmDNS instance is
            // closed in finally because no DesktopServer owns it.
            assertEquals(0, serverList.getCount());
            assertEquals(0, shadowOf(wifiManager).getActiveLockCount());
        } finally {
            plain.close();
        }
    }

    /**
     * Reads the private appController field by reflection, so renaming that field breaks this
     * test.
     */
    private AppController appController() throws Exception {
        Field field = WebViewActivity.class.getDeclaredField("appController");
        field.setAccessible(true);
        return (AppController) field.get(activity);
    }

    @Test
    public void destroyReleasesMulticastLock() throws Exception {
        startWithoutSplash();
        try (DesktopServer studio = new DesktopServer(serviceType(), "Studio")) {
            waitUntil("discovery runs", () -> serverList.getCount() == 1);
            assertEquals(1, shadowOf(wifiManager).getActiveLockCount());
            // Destroy must drop the lock count from 1 to 0 at once, without idling the looper.
            controller.destroy();
            assertEquals(0, shadowOf(wifiManager).getActiveLockCount());
        }
        // Another program holds the mDNS port, so JmDNS cannot be created: the lock goes at once.
        Logger jmdnsLog = Logger.getLogger(JmDNSImpl.class.getName());
        // The wait below also needs more handlers than this count. A lock count of 0 alone would
        // already hold before setup starts.
        int handlers = jmdnsLog.getHandlers().length;
        try (DatagramSocket mdnsPortTaken = new DatagramSocket(new InetSocketAddress("127.0.0.1", 5353))) {
            startWithoutSplash();
            waitUntil("the failed setup releases the lock",
                    () -> jmdnsLog.getHandlers().length > handlers && shadowOf(wifiManager).getActiveLockCount() == 0);
        }
    }

    @Test
    public void tappingAServerOpensItsWebApp() throws Exception {
        startWithoutSplash();
        try (DesktopServer studio = new DesktopServer(serviceType(), "Studio").serve(new File("stubs/www"))) {
            waitUntil("the server is listed", () -> serverList.getCount() == 1);
            // Clicking disables the list until the connection test finishes, just like the connect
            // button on EnterIPActivity.
            serverList.performItemClick(null, 0, 0);
            assertFalse(serverList.isEnabled());
            ShadowApplication application = shadowOf(activity.getApplication());
            waitUntil("the list is enabled again", serverList::isEnabled);
            Intent opened = application.getNextStartedActivity();
            assertEquals(App.class.getName(), opened.getComponent().getClassName());
            assertEquals("http://127.0.0.1:45000" + activity.getString(R.string.app_index_release_path)
                    + DisplayMetricsHelper.getDisplayMetricsString(activity.getWindowManager()), opened.getDataString());

            // Starts App with exactly the intent it was sent. Its WebView is the first child of
            // the content view and must have loaded that URL with JavaScript enabled.
            App app = Robolectric.buildActivity(App.class, opened).setup().get();
            WebView webView = (WebView) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(opened.getDataString(), shadowOf(webView).getLastLoadedUrl());
            assertTrue(webView.getSettings().getJavaScriptEnabled());
        }
    }
}
