package com.obvevio.tapnsell;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.obvevio.tapnsell.utils.Globals;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.obvevio.tapnsell.utils.WebServices;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import tapnsell.backend.Backend;

/** Starts the back-end replacement once, on a free port that WebServices is pointed at, with fresh seed data per test. */
public final class TestBackend {

	public static final String SEED = "stubs/backend/seed.json";
	private static Backend backend;

	public static Backend start() throws Exception {
		settle();
		if (backend == null) {
			String server = System.getProperty("tapnsell.server");
			int port = server == null ? 0 : Integer.parseInt(server.replaceAll("\\D*$", "").replaceAll(".*:", ""));
			backend = new Backend(port, SEED);
			System.setProperty("tapnsell.server", "http://127.0.0.1:" + backend.port() + "/");
		} else {
			backend.load(SEED);
		}
		return backend;
	}

	/** Lets the last test's background requests end and runs what they left for the main thread, then forgets what it showed and started, so that none of it reaches this test. */
	private static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
		}
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException e) {
			// a closed screen of the last test failing: not this test's concern
		}
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// drained
		}
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
	}

	/** Puts the phone at a position, with its GPS on or off. */
	public static void placeAt(double latitude, double longitude, boolean gpsOn) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		shadowOf(lm).simulateLocation(here);
	}

	/** Signs in as a seed user, as the sign-in screen stores it. */
	public static void signIn(String userId, String firstName) {
		prefs().edit().putString(Globals.USER_ID, userId).putString(Globals.REG_FNAME, firstName).commit();
	}

	/** The message of the dialog shown last (Custom_Dialog's). */
	public static String dialogMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The screen the activity started last, with its extras. */
	public static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits for the screen to start one of the given type, passing over any other it started. */
	public static Intent awaitStarted(final Activity screen, final Class<?> type) throws Exception {
		final Intent[] found = new Intent[1];
		await(() -> {
			for (Intent next; (next = started(screen)) != null;) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	public interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps with the app's requests answered by a server that sends reply to each ("" sends no JSON). */
	public static void answering(String reply, Steps steps) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String base = WebServices.newBaseUrl;
		WebServices.newBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			steps.run();
		} finally {
			WebServices.newBaseUrl = base;
			server.stop(0);
		}
	}

	/** Does the step, then lays the rows out again once the request it starts is done but before its result reaches the main thread, as a scroll then would. */
	public static void layOutAfterFetch(ListView list, Runnable step) throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long done = pool.getCompletedTaskCount();
		step.run();
		while (pool.getCompletedTaskCount() == done || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
			Thread.sleep(20);
		}
		list.layout(0, 0, list.getWidth() + 1, list.getHeight() + 1);
	}
}
