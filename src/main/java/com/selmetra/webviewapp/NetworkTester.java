/*
 * Checks on a background thread whether a chosen host answers HTTP on port 45000 by fetching a
 * fixed help page. Then, on the UI thread, it either opens the App activity with a URL for that
 * host plus display metrics or shows an error toast. In every path the UICallback's enableUI runs,
 * so the caller's list is usable again.
 */
package com.selmetra.webviewapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.selmetra.cubaseicpro.App;

import java.net.HttpURLConnection;
import java.net.URL;

import org.mozilla.gecko.R;

class NetworkTester  extends AsyncTask<String, String, String>{
	private static final String PORT_NUMBER = ":45000";
	private static final String TEST_QUERY_PATH = "cubaseicpro/web/resources/help/index.html";

	private Context ctx;
	private WindowManager manager;
	private String errorString;
	private String targetIP;
	private String androidIntentActionView;
	private UICallback callback;
	private Activity activity;
	private URL url;

	public NetworkTester(Context ctx, WindowManager manager, String errorString, UICallback callback, Activity activity) {
		super();
		this.ctx = ctx;
		this.manager = manager;
		this.errorString = errorString;
		androidIntentActionView = this.ctx.getResources().getString(R.string.intent_view);
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {

		targetIP = params[0];
		// -1 means no answer. getContentLength also returns -1 when the response gives no length,
		// so such a host counts as not answering.
		String resultLength = "-1";

		try {
			// http request to test if a connection to the hostName can be established 
			url = new URL("http://" + targetIP + PORT_NUMBER + "/" + TEST_QUERY_PATH);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			Log.d("NetworkTester", "Result is: " + connection.getContentLength() + " URL: " + url);
			resultLength = String.valueOf(connection.getContentLength());
			connection.disconnect();
		} catch (final Exception e) {
			// Any exception, such as an unknown host or a refused connection, shows the error and
			// re-enables the UI. It does this on the UI thread, because toasts and views must not
			// be touched from the background thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Log.d("NetworkTester", "Exception: " + e.toString());
					Toast.makeText(ctx, errorString, Toast.LENGTH_LONG).show();
					callback.enableUI();
				}
			});
			// The failure is shown above, so onPostExecute is skipped.
			cancel(false);
		} 

		return resultLength;
	}

	/**
	 * Runs on the UI thread after doInBackground returns, but not after the failure path above,
	 * which cancels the task.
	 */
	protected void onPostExecute(String result) {

		if (hostHasAnswered(result)) {
			openiCPro();
		} else {
			Toast.makeText(ctx, errorString, Toast.LENGTH_LONG).show();
		}

		callback.enableUI();

	}

	private void openiCPro() {
		Intent intentAction = new Intent(androidIntentActionView, DisplayMetricsHelper.getUrl("http://" + targetIP + PORT_NUMBER, ctx, manager), ctx, App.class);
		intentAction.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intentAction);
	}

	private boolean hostHasAnswered(String result) {
		return !(result.equals("-1")); 
	}
}
