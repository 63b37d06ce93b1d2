package com.selmetra.webviewapp;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import org.mozilla.gecko.R;

public class DisplayMetricsHelper {
	public  DisplayMetricsHelper() {
	
	}
	
	/**
	 * Buckets the density and divides pixels by the scale. For example, 320 dpi at 1080x1920 gives
	 * scale floor(320/150)=2, width 540, height 960, density 320. At 240 dpi the scale is 1.5 and
	 * density 240.
	 */
	public static String getDisplayMetricsString(WindowManager windowManager) {

        float scale;
		int width;
		int height;
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);

		float densityDpi = outMetrics.densityDpi;
		// Physical diagonal in inches, from pixels divided by dots per inch on each axis.
		float screenRealSize = (float)Math.sqrt((Math.pow(outMetrics.widthPixels/outMetrics.xdpi, 2) + Math.pow(outMetrics.heightPixels/outMetrics.ydpi, 2)));
		
		// scale the html content 100% for devices with a density of <200
		if (densityDpi < 200)  {
			densityDpi = 160f;
			scale = 1f;
		}
		// scale the html content 150 % for devices with a density between 200 and 300
		else if (densityDpi <= 300) {
			densityDpi = 240f;
			scale = 1.5f;
		}
		// scale the html content in full integer steps of 100% for devices of higher densities
		else {
			// Only reached above 300 dpi, so the scale is at least 2. For example, 480 dpi gives
			// 3.
			scale = (float)Math.floor(densityDpi / 150f);
		}
        width = (int)(outMetrics.widthPixels/scale);
        height = (int)(outMetrics.heightPixels/scale);

        return "?width=" + width + "&height=" + height + "&scale=" + scale + "&density=" + densityDpi + "&screenRealSize=" + screenRealSize ;
	}

	public static Uri getUrl(String hostname, Context ctx, WindowManager windowManager) {
		
		String densityParameter  = getDisplayMetricsString(windowManager);

		Log.d("DisplayMetricsHelper", "URI: " + Uri.parse( hostname + ctx.getString(R.string.app_index_release_path) +  densityParameter ));

		// Parse the Service URL string with information about the device display metrics and initiate a URI 
		return Uri.parse( hostname  + ctx.getString(R.string.app_index_release_path) +  densityParameter );		
		
	}
	
}
