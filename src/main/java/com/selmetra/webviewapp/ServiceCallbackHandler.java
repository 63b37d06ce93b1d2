/*
 * A Handler subclass that adds no behavior of its own.
 */
package com.selmetra.webviewapp;

import android.os.Handler;

public class ServiceCallbackHandler extends Handler {
}
