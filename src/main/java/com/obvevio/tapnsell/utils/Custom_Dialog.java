/*
 * Shows a one-button message dialog on the given context and can start another screen when OK is
 * pressed.
 */
package com.obvevio.tapnsell.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

public class Custom_Dialog {

	// Shows the message with an OK button; type 3 starts the given screen on OK.
	public static void dialogCode(int type, final Intent next, String message, final Context context) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message);
			// The dialog cannot be cancelled, so OK is the only way to close it and to reach the
			// next screen.
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The next screen is started whenever it is non-null, whatever type was
					// passed.
					if (next != null) {
						context.startActivity(next);
					}
				}
			});
			// show() can throw a RuntimeException, for example when the context's window is
			// already gone; the catch below logs it instead of crashing.
			builder.show();
		} catch (RuntimeException e) {
			// Concatenating with "" turns a null message into "null", so the log call always gets
			// a string.
			Log.e("Custom_Dialog", "" + message, e);
		}
	}
}
