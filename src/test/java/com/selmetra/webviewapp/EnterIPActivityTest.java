/*
 * Drives EnterIPActivity end to end by typing an address, clicking connect and running the main
 * looper until the button is enabled again. It then checks what was started or shown. One case has
 * a local server advertising over mDNS and serving stubs/www on port 45000. The other has nothing
 * answering.
 */
package com.selmetra.webviewapp;

import static com.selmetra.webviewapp.Loopback.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.selmetra.cubaseicpro.App;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.gecko.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.DesktopServer;

@RunWith(RobolectricTestRunner.class)
public class EnterIPActivityTest {

    private EnterIPActivity activity;
    private Button connectButton;

    /**
     * A fresh activity is built per call, so the fields always refer to the latest attempt.
     */
    private void connectTo(String address) throws InterruptedException {
        activity = Robolectric.buildActivity(EnterIPActivity.class).setup().get();
        connectButton = activity.findViewById(R.id.connectButton);
        ((EditText) activity.findViewById(R.id.ipAddressField)).setText(address);
        connectButton.performClick();
        // The button must be disabled right after the click. The bounded wait then covers the
        // whole network test.
        assertFalse(connectButton.isEnabled());
        waitUntil("the connect button is enabled again", connectButton::isEnabled);
    }

    @Test
    public void typedAddressOfARunningServerOpensItsWebApp() throws Exception {
        try (DesktopServer studio = new DesktopServer(RuntimeEnvironment.getApplication().getString(R.string.bonjour_service_type), "Studio").serve(new File("stubs/www"))) {
            connectTo("127.0.0.1");
            Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(App.class.getName(), opened.getComponent().getClassName());
            // The expected URL joins address, fixed port, release index path and the metrics query
            // for this same window manager.
            assertEquals("http://127.0.0.1:45000" + activity.getString(R.string.app_index_release_path)
                    + DisplayMetricsHelper.getDisplayMetricsString(activity.getWindowManager()), opened.getDataString());
        }
    }

    @Test
    public void emptyAddressWithNothingAnsweringShowsError() throws Exception {
        connectTo("");
        assertEquals(activity.getString(R.string.host_not_found_front_page), ShadowToast.getTextOfLatestToast());
        // On failure only the toast appears and no activity is started.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
