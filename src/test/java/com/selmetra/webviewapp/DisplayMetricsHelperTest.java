/*
 * Checks the query string DisplayMetricsHelper builds from a WindowManager in three simulated
 * screens, one in each density band.
 */
package com.selmetra.webviewapp;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayMetricsHelperTest {

    /**
     * The qualifiers are set before the window manager is fetched, so each call measures the newly
     * configured screen.
     */
    private static String metricsFor(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return DisplayMetricsHelper.getDisplayMetricsString(windowManager);
    }

    @Test
    public void densityBucketsGiveScaleAndSize() {
        // 160 dpi, 320x480 px (2x3 inches): below 200, scale 1.
        String low = metricsFor("w320dp-h480dp-mdpi");
        // screenRealSize is the diagonal in inches: sqrt(2² + 3²) = sqrt(13) ≈ 3.6055512.
        assertTrue(low, low.startsWith("?width=320&height=480&scale=1.0&density=160.0&screenRealSize=3.6055512"));
        // 213 dpi lies in 200 to 300: scale 1.5, density reported as 240.
        String middle = metricsFor("w320dp-h480dp-tvdpi");
        // Width and height shrink by 213/240: 320 × 213 / 240 = 284 and 480 × 213 / 240 = 426. The
        // size is not checked here.
        assertTrue(middle, middle.startsWith("?width=284&height=426&scale=1.5&density=240.0&screenRealSize="));
        // 480 dpi, 960x1440 px (2x3 inches): above 300, scale floor(480/150) = 3.
        String high = metricsFor("w320dp-h480dp-xxhdpi");
        assertTrue(high, high.startsWith("?width=320&height=480&scale=3.0&density=480.0&screenRealSize=3.6055512"));
    }
}
