/*
 * Shows the help screen in a window with no title. It shows a version line built from a raw text
 * resource after a fixed label, loads an HTML help page from another raw resource into a WebView,
 * and has a cancel button that closes the activity.
 */
package com.selmetra.webviewapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;

import org.mozilla.gecko.R;

public class HelpActivity extends Activity {
	private static final String VERSION_NUMBER_PREFIX = "Cubase iC Pro ";
	private Button cancelButton;
	private Button backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android rejects it once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		initializeCancelButton();
		writeVersionNumber();
		loadWebView();
	}

	private void writeVersionNumber() {
		TextView versionNumberView = findViewById(R.id.versionNumber);
		String versionNumber = ResourceHelper.readTextFromInputStream(getInputStreamFromResource(R.raw.version));
		versionNumberView.setText(VERSION_NUMBER_PREFIX + versionNumber);
	}
	
	private void loadWebView() {
		WebView webView = findViewById(R.id.webView);
		// The whole raw resource is read into one string and handed to loadData as text/html.
		final String htmlString = ResourceHelper.readTextFromInputStream(getInputStreamFromResource(R.raw.connectionpagehelp));
		// load an HTML file
		webView.loadData(htmlString, "text/html", "");
	}
	
	private void initializeCancelButton() {
		cancelButton = findViewById(R.id.cancelButtonHelp);
		cancelButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				finish();								
			}

		});			
	}
	
	private InputStream getInputStreamFromResource(int resourceID) {
		return getResources().openRawResource(resourceID);
	}

}
