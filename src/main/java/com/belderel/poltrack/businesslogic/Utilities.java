/*
 * Reads a whole stream into text.
 */
package com.belderel.poltrack.businesslogic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utilities {

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		try {
			// Reads in 4096-byte chunks until read returns -1; the finally closes the stream even
			// when read throws.
			while ((length = is.read(buffer)) != -1) {
				result.write(buffer, 0, length);
			}
		} finally {
			is.close();
		}
		// Decoding once at the end keeps a UTF-8 character that is split across two chunks intact.
		return result.toString("UTF-8");
	}
}
