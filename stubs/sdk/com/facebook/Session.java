// Stand-in for the Facebook SDK 3.x Session (com.facebook.Session). No Facebook service is reached:
// opening a session or asking for more permissions succeeds with the permissions asked for, and the
// status callbacks hear of it later on the main thread, as they do after the SDK's login screen.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Session build() {
			return new Session(context);
		}
	}

	public static class OpenRequest {
		private StatusCallback callback;
		private List<String> permissions = Collections.emptyList();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	// The active session lives on in this process, so the bundle need not carry it.
	public static void saveSession(Session session, Bundle bundle) {
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	// Nothing closes a stand-in session.
	public boolean isClosed() {
		return false;
	}

	public void openForRead(OpenRequest openRequest) {
		open(openRequest);
	}

	public void openForPublish(OpenRequest openRequest) {
		open(openRequest);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		grant(newPermissionsRequest.permissions, SessionState.OPENED_TOKEN_UPDATED);
	}

	// No login screen of the SDK is ever started, so no activity result is the session's.
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void open(OpenRequest openRequest) {
		addCallback(openRequest.callback);
		grant(openRequest.permissions, SessionState.OPENED);
	}

	private void grant(final List<String> requested, final SessionState newState) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (String permission : requested) {
					if (!permissions.contains(permission)) {
						permissions.add(permission);
					}
				}
				state = newState;
				for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
					callback.call(Session.this, newState, null);
				}
			}
		});
	}
}
