/*
 * Reads a whole input stream as UTF-8 text, line by line, and returns it as one String.
 */
package com.obvevio.tapnsell.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Refrence {

	public static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			// readLine drops each line ending and a "\n" is appended instead, so "a\r\nb" becomes
			// "a\nb\n" and any non-empty result ends with a newline.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			is.close();
		} catch (IOException e) {
			// On a read error the text read so far is returned instead of an exception.
			e.printStackTrace();
		}
		return sb.toString();
	}
}
