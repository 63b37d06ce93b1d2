/*
 * Checks that HelpActivity shows the raw version resource on its version line, loads the raw help
 * page into its WebView and finishes when cancel is clicked.
 */
package com.selmetra.webviewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.gecko.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsVersionAndHelpPageAndCancelCloses() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        String version = ResourceHelper.readTextFromInputStream(activity.getResources().openRawResource(R.raw.version));
        String versionLine = ((TextView) activity.findViewById(R.id.versionNumber)).getText().toString();
        // The line must end in a space plus the version and have text before that. For version
        // 1.2, "Version 1.2" passes but " 1.2" fails, since its length 4 is not above 3 + 1.
        assertTrue(versionLine, versionLine.endsWith(" " + version) && versionLine.length() > version.length() + 1);

        WebView webView = activity.findViewById(R.id.webView);
        String helpPage = ResourceHelper.readTextFromInputStream(activity.getResources().openRawResource(R.raw.connectionpagehelp));
        // Makes sure the page has real content, so the equality below cannot pass on an empty or
        // wrong resource.
        assertTrue(helpPage.contains("Enter IP"));
        assertEquals(helpPage, shadowOf(webView).getLastLoadData().data);

        activity.findViewById(R.id.cancelButtonHelp).performClick();
        assertTrue(activity.isFinishing());
    }
}
