/*
 * An Android started service that uploads three fixed camera images for one user and item to the
 * Items/additemimage endpoint, off the main thread. onStartCommand copies the user and item ids
 * from the intent into fields, then starts a uploadimg task whose doInBackground calls upload. For
 * each image, upload reads the file into bytes with getBytes, posts it as a multipart request
 * through MyHttpClient, then logs the msg field of the JSON reply. The ids, the byte buffer and
 * the last response are instance fields shared by every iteration and every task this service
 * starts.
 */
package com.obvevio.tapnsell.seller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPic extends Service {
	private String strMsg = "";
	/**
	 * Set by each start before its task is queued and read by upload for every request, so a later
	 * start changes the ids used by a task that has not yet finished.
	 */
	private String strUserId = "";
	private String strItemId = "";
	/**
	 * Holds the body of the last reply; when a request throws, it keeps the previous image's body,
	 * or the initial empty string, and that is what gets logged and parsed.
	 */
	private String strDataResponse = "";

	int progress = 0;
	int id = 10;
	NotificationManager notificationManager;
	Notification notification;
	ArrayList<File> img;
	/**
	 * Overwritten by each readable image before its request is built.
	 */
	private byte[] inputData;
	private InputStream iStream;
	static int imageIndex = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		File root = Environment.getExternalStorageDirectory();
		String fileString = root + File.separator + "load";
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// getStringExtra returns null when the starter left an extra out, and that null is what
		// the form parts receive.
		strUserId = intent.getStringExtra("strUserId");
		strItemId = intent.getStringExtra("strItemId");
		// execute queues doInBackground on a background thread, so the start call returns at once
		// and each start queues its own task.
		uploadimg pic = new uploadimg(img, imageIndex);
		pic.execute();
		// Not sticky: a restart would bring a null intent, with no user or item to upload for.
		return START_NOT_STICKY;
	}

	/**
	 * Each image goes out as its own multipart POST to Items/additemimage, one after another on
	 * the calling thread, so this must run off the main thread. An image that cannot be read is
	 * skipped; a failed request or parse is only printed, and the loop goes on to the next image.
	 */
	public void upload(final ArrayList<File> mlist, int index)
			throws IOException {
		// Uploads the three camera images 2.jpeg, 3.jpeg and 4.jpeg in turn
		for (int i = 0; i < 3; i++) {
			if (i == 0) {
				
				
				// Uri.fromFile yields a file URI that the content resolver opens as a plain file;
				// a missing file throws FileNotFoundException, an IOException, so the continue
				// skips to the next image without sending anything.
				Uri selectedImageUri = Uri.fromFile(new File(Globals.FILEPATH+"/CameraImage/2.jpeg"));
				
				try {
					iStream = getContentResolver().openInputStream(
							selectedImageUri);
					inputData = getBytes(iStream);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					continue;
				}
				MyHttpClient client = new MyHttpClient(WebServices.localBaseUrl
						+ "Items/additemimage");
				try {
					client.connectForMultipart();
					client.addFilePart("image", "image.jpg", inputData);
					client.addFormPart("userid", strUserId);
					client.addFormPart("itemid", strItemId);
					// All three images send is_default N and type I, so only the file bytes differ
					// between requests.
					client.addFormPart("is_default", "N");
					client.addFormPart("type", "I");
					client.finishMultipart();
					strDataResponse = client.getResponse();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				Log.v("RESPONSE fb Upload", strDataResponse);
				try {
					// An empty or non-JSON body, or one without a response object holding msg,
					// throws JSONException, which is printed before the loop moves on.
					JSONObject jObj = new JSONObject(strDataResponse);

					JSONObject jObjResponse = jObj.getJSONObject("response");
					Log.v("RESPONSE fb Upload",
							"" + jObjResponse.getString("msg"));
					jObjResponse.getString("msg");

				} catch (JSONException e) {

					e.printStackTrace();

				}
			} else if (i == 1) {
// Same steps as the first branch, applied to 3.jpeg.
Uri selectedImageUri = Uri.fromFile(new File(Globals.FILEPATH+"/CameraImage/3.jpeg"));
				
				try {
					iStream = getContentResolver().openInputStream(
							selectedImageUri);
					inputData = getBytes(iStream);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					continue;
				}
				MyHttpClient client = new MyHttpClient(WebServices.localBaseUrl
						+ "Items/additemimage");
				try {
					client.connectForMultipart();
					client.addFilePart("image", "image.jpg", inputData);
					client.addFormPart("userid", strUserId);
					client.addFormPart("itemid", strItemId);
					client.addFormPart("is_default", "N");
					client.addFormPart("type", "I");
					client.finishMultipart();
					strDataResponse = client.getResponse();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				Log.v("RESPONSE fb Upload", strDataResponse);
				try {
					JSONObject jObj = new JSONObject(strDataResponse);

					JSONObject jObjResponse = jObj.getJSONObject("response");
					Log.v("RESPONSE fb Upload",
							"" + jObjResponse.getString("msg"));
					jObjResponse.getString("msg");

				} catch (JSONException e) {

					e.printStackTrace();

				}
			} else if (i == 2) {
				Uri selectedImageUri = Uri.fromFile(new File(Globals.FILEPATH+"/CameraImage/4.jpeg"));
				
				try {
					iStream = getContentResolver().openInputStream(
							selectedImageUri);
					inputData = getBytes(iStream);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					continue;
				}
				MyHttpClient client = new MyHttpClient(WebServices.localBaseUrl
						+ "Items/additemimage");
				try {
					client.connectForMultipart();
					client.addFilePart("image", "image.jpg", inputData);
					client.addFormPart("userid", strUserId);
					client.addFormPart("itemid", strItemId);
					client.addFormPart("is_default", "N");
					client.addFormPart("type", "I");
					client.finishMultipart();
					strDataResponse = client.getResponse();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				Log.v("RESPONSE fb Upload", strDataResponse);
				try {
					JSONObject jObj = new JSONObject(strDataResponse);

					JSONObject jObjResponse = jObj.getJSONObject("response");
					Log.v("RESPONSE fb Upload",
							"" + jObjResponse.getString("msg"));
					jObjResponse.getString("msg");

				} catch (JSONException e) {

					e.printStackTrace();

				}

			}
		}

	}

	/**
	 * Decodes the whole file into a Bitmap and re-encodes it as JPEG at quality 1 on a 0 to 100
	 * scale. A missing file returns null, and so does an undecodable one, because the null Bitmap
	 * makes compress throw a NullPointerException that is caught here.
	 */
	private byte[] convertToBytes(String path) {
		byte[] data = null;
		try {
			InputStream inputStream = new FileInputStream(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap selectedThumbNail = BitmapFactory.decodeStream(inputStream);

			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			selectedThumbNail.compress(Bitmap.CompressFormat.JPEG, 1,
					byteStream);

			data = byteStream.toByteArray();
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Copies the stream to its end in 1024-byte chunks and returns everything read. For example, a
	 * 2500-byte file takes reads of 1024, 1024 and 452 bytes before read returns -1. An empty
	 * stream gives an empty array.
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

	/**
	 * Carries the list and index given at construction into upload. It ignores execute arguments,
	 * always returns null, and defines no progress or completion steps.
	 */
	public class uploadimg extends AsyncTask<String, String, String> {
		ArrayList<File> mlist;
		int index;

		public uploadimg(ArrayList<File> mlist, int index) {
			this.mlist = mlist;
			this.index = index;
		}

		@Override
		protected String doInBackground(String... arg0) {

			try {
				upload(mlist, index);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

}
