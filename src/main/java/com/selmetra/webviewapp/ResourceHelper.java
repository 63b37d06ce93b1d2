/*
 * Turns a whole byte stream into a String by copying it through a fixed buffer into memory.
 */
package com.selmetra.webviewapp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ResourceHelper {

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String readTextFromInputStream(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Text is decoded as UTF-8 only once at the end, so a multi-byte character split across
		// two 4096-byte reads stays intact.
		byte[] buffer = new byte[4096];
		try {
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			inputStream.close();
		} catch (IOException e) {
			// On a read failure the trace is printed and the text read up to that point is
			// returned instead of an exception.
			e.printStackTrace();
		}
		return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
	}
}
