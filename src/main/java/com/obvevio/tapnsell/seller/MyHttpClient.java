/*
 * Builds a multipart/form-data body on one HttpURLConnection, streaming each part as it is added.
 * connectForMultipart opens the connection and its output stream, which all later calls share. The
 * part methods write the boundary, headers and value. finishMultipart writes the closing boundary
 * and closes the stream. getResponse reads the reply and disconnects. Calling a part method before
 * connectForMultipart finds out still null and throws NullPointerException.
 */
package com.obvevio.tapnsell.seller;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import com.obvevio.tapnsell.utils.Refrence;

/**
 * A multipart/form-data POST. Use in this order: connectForMultipart, then the parts, then
 * finishMultipart, then getResponse.
 */
public class MyHttpClient {

	private static final String LINE_END = "\r\n";

	private final String url;
	/**
	 * One boundary per instance, made unique by the creation time; a part whose data contains this
	 * exact text would break the body.
	 */
	private final String boundary = "TapNSellBoundary" + System.currentTimeMillis();
	private HttpURLConnection connection;
	private OutputStream out;

	public MyHttpClient(String url) {
		this.url = url;
	}

	public void connectForMultipart() throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		out = connection.getOutputStream();
	}

	public void addFormPart(String name, String value) throws IOException {
		write("--" + boundary + LINE_END);
		write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END);
		write(value + LINE_END);
	}

	public void addFilePart(String field, String fileName, byte[] data) throws IOException {
		// Chosen from the file name's extension, e.g. "1.jpeg" gives "image/jpeg"; a name it
		// cannot match gives null, sent as application/octet-stream.
		String type = URLConnection.guessContentTypeFromName(fileName);
		write("--" + boundary + LINE_END);
		write("Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName + "\"" + LINE_END);
		write("Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_END + LINE_END);
		out.write(data);
		write(LINE_END);
	}

	public void finishMultipart() throws IOException {
		// The trailing "--" marks the last boundary, and closing the stream ends the request body.
		write("--" + boundary + "--" + LINE_END);
		out.close();
	}

	/** The reply body; an HTTP error status throws IOException. */
	public String getResponse() throws IOException {
		try {
			return Refrence.convertStreamToString(connection.getInputStream());
		} finally {
			// Runs even when getInputStream throws for an error status, so the connection is
			// released either way.
			connection.disconnect();
		}
	}

	private void write(String text) throws IOException {
		// Headers and text values go out as UTF-8, while file bytes are written raw by
		// addFilePart.
		out.write(text.getBytes("UTF-8"));
	}
}
