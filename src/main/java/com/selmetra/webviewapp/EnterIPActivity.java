/*
 * Screen where the user types a server address. A click disables the connect button and passes the
 * typed text to a new NetworkTester. That tester gets this activity twice, the window manager and
 * the not-found message. It calls back through enableUI when it is done.
 */
package com.selmetra.webviewapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import org.mozilla.gecko.R;

/**
 * Lets the user type the server's address and tests it with NetworkTester, which opens App on
 * success.
 */
public class EnterIPActivity extends Activity implements UICallback {
	private EditText ipAddressField;
	private Button connectButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.enterip);
		ipAddressField = findViewById(R.id.ipAddressField);
		initializeConnectButton();
	}

	private void initializeConnectButton() {
		connectButton = findViewById(R.id.connectButton);
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button stays disabled until NetworkTester calls enableUI.
				connectButton.setEnabled(false);
				// A new tester is built for every click, and execute receives the text exactly as
				// typed, which may be empty.
				NetworkTester networkTester = new NetworkTester(EnterIPActivity.this, getWindowManager(), getString(R.string.host_not_found_front_page), EnterIPActivity.this, EnterIPActivity.this);
				networkTester.execute(ipAddressField.getText().toString());
			}
		});
	}

	@Override
	public void enableUI() {
		// UICallback hook: it only re-enables the button and leaves the typed address in the field
		// for another try.
		connectButton.setEnabled(true);
	}
}
