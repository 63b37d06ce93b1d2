/*
 * Lets a background connection check re-enable its caller's UI.
 */
package com.selmetra.webviewapp;

public interface UICallback {
	public void enableUI();
}
