/*
 * Uploads an item's extra media in the background. The intent carries a user id and an item id,
 * and the service posts the camera images numbered 2 to 4 and a recorded video from the app's
 * folder on external storage to the item-image endpoint as multipart requests. Images are sent in
 * order, and each later number is tried only when the one before it exists; the video is sent
 * whenever its file exists. postImage and postVideo share the iStream and inputData fields, and
 * each call overwrites them. An IntentService handles its intents one at a time on a single worker
 * thread.
 */
package com.obvevio.tapnsell.seller;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.obvevio.tapnsell.utils.WebServices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIntentService extends IntentService {
	/**
	 * Base folder on external storage. Images are expected under CameraImage and the video under
	 * CameraVideo.
	 */
	private String FILEPATH = Environment.getExternalStorageDirectory() + "/TapNSell";
	private InputStream iStream;
	private byte[] inputData;

	public MyIntentService() {
		super("MyIntentService");
	}

	/**
	 * Only this constructor turns on intent redelivery; the no-argument constructor leaves the
	 * default.
	 */
	public MyIntentService(String name) {
		super(MyIntentService.class.getName());
		setIntentRedelivery(true);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Both ids come from the intent extras and are sent unchanged as form fields.
		String strUserId = intent.getStringExtra("strUserId");
		String strItemId = intent.getStringExtra("strItemId");
		Log.i("INSIDE", "ON HANDLE INTENT");
		UploadImage(strUserId, strItemId);

	}

	public void UploadImage(String strUserId, String strItemId) {
		Log.i("INSIDE", "UPLOAD IMAGE");
		String strDataResponse = "";

		// The checks are nested, so a gap stops the chain. For example, if 2.jpeg and 4.jpeg exist
		// but 3.jpeg does not, only 2.jpeg is posted.
		final File image2 = new File(FILEPATH + "/CameraImage/" + 2 + ".jpeg");
		if (image2.exists()) {
			Log.i("file 2", "exists");
			postImage(image2, strUserId, strItemId, strDataResponse);

			File image3 = new File(FILEPATH + "/CameraImage/" + 3 + ".jpeg");
			if (image3.exists()) {
				Log.i("file 3", "exists");
				postImage(image3, strUserId, strItemId, strDataResponse);
				File image4 = new File(FILEPATH + "/CameraImage/" + 4 + ".jpeg");
				if (image4.exists()) {
					Log.i("file 4", "exists");
					postImage(image4, strUserId, strItemId, strDataResponse);
				} else {
					Log.i("file 4", "does not exists");
				}
			} else {
				Log.i("file 3", "does not exists");
			}
		} else {
			Log.i("file 2", "does not exists");
		}

		// The video is checked whether or not any image was found.
		File VideoPath = new File(FILEPATH + "/CameraVideo/" + "TapnSellVideo" + ".mp4");
		if (VideoPath.exists()) {
			Log.i("file video", "exists");
			postVideo(VideoPath, strUserId, strItemId, strDataResponse);
		}
	}

	/**
	 * Reads the whole file into inputData, then posts it together with the user and item ids. If
	 * the file cannot be read, it returns before any request is made. strDataResponse is a local
	 * copy, so the response is not passed back to UploadImage.
	 */
	public void postImage(final File file, String strUserId, String strItemId, String strDataResponse) {
		Uri selectedImage = Uri.fromFile(file);
		try {
			iStream = getContentResolver().openInputStream(selectedImage);
			inputData = getBytes(iStream);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		MyHttpClient client = new MyHttpClient(WebServices.localBaseUrl + "Items/additemimage");
		try {
			client.connectForMultipart();
			client.addFilePart("image", "image.jpg", inputData);
			client.addFormPart("userid", strUserId);
			client.addFormPart("itemid", strItemId);
			// Image parts are sent with is_default "N" and type "I". postVideo sends "Y" and "V"
			// to the same endpoint.
			client.addFormPart("is_default", "N");
			client.addFormPart("type", "I");
			client.finishMultipart();
			// If the connection or a write throws, strDataResponse keeps the empty string passed
			// in, and the parse below fails.
			strDataResponse = client.getResponse();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.v("RESPONSE fb Upload", strDataResponse);
		try {
			// The response must be JSON containing a "successfull" key. An empty or non-JSON
			// reply, or a missing key, only logs a stack trace.
			new JSONObject(strDataResponse).get("successfull").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void postVideo(final File file, String strUserId, String strItemId, String strDataResponse) {
		Uri selectedImage = Uri.fromFile(file);
		try {
			iStream = getContentResolver().openInputStream(selectedImage);
			inputData = getBytes(iStream);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		// The video goes to the same URL as the images; the "video" file part name and the type
		// field tell it apart.
		MyHttpClient client = new MyHttpClient(WebServices.localBaseUrl + "Items/additemimage");
		try {
			client.connectForMultipart();
			client.addFilePart("video", "Video.mp4", inputData);
			client.addFormPart("userid", strUserId);
			client.addFormPart("itemid", strItemId);
			client.addFormPart("is_default", "Y");
			client.addFormPart("type", "V");
			client.finishMultipart();
			strDataResponse = client.getResponse();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.v("RESPONSE fb Upload", strDataResponse);
		try {
			new JSONObject(strDataResponse).get("successfull").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the stream into memory in chunks of 1024 bytes until read returns -1, so the whole
	 * file is held in one array. An empty file gives an empty array.
	 */
	public byte[] getBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}

}
