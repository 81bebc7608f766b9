package com.obvevio.tapnsell.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads one list from the back end behind "Please wait": the rows of a successful reply, the reply's
 * message when it fails and the slow-connection message when there is none. The rows are shown either way.
 */
public abstract class ListLoader<T> extends AsyncTask<Void, Void, String> {

	private final Activity activity;
	private final ArrayList<T> rows = new ArrayList<T>();
	private ProgressDialog progressDialog;
	private String msg = "";

	protected ListLoader(Activity activity) {
		this.activity = activity;
	}

	/** The request, made in the background. */
	protected abstract JSONObject fetch();

	/** Adds the rows of a successful reply. */
	protected abstract void read(JSONObject json, ArrayList<T> rows) throws JSONException;

	/** Shows the rows, on the main thread. */
	protected abstract void show(ArrayList<T> rows);

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, "", "Please wait", true);
	}

	@Override
	protected String doInBackground(Void... params) {
		JSONObject json = fetch();
		if (json == null) {
			return "network";
		}
		try {
			if (!json.getString(Globals.REG_SUCCESSFULLY).equals(Globals.STATUS)) {
				msg = json.optString("message");
				return "false";
			}
			read(json, rows);
			return "true";
		} catch (JSONException e) {
			return "network";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		show(rows);
		if (result.equals("network")) {
			Custom_Dialog.dialogCode(2, null, "Your internet connection is too slow", activity);
		} else if (result.equals("false")) {
			Custom_Dialog.dialogCode(2, null, msg, activity);
		}
	}
}
