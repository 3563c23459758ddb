/*
 * Gives each test a new StubServer, points Apis at it, resets the app's static login state, and
 * records exceptions that reach the default uncaught handler, so a worker crash fails the test
 * after it ends. The helpers wrap Robolectric. start builds an activity through setup, and click
 * and answer drain the main looper after acting. waitFor and settle alternate real sleeps, which
 * let worker threads talk to the server, with advancing the main looper, which delivers their
 * results. Gallery stands in for the content providers that picture pickers query, and api reads
 * the server directly to verify what a screen wrote.
 */
package com.unicom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.unicom.stub.StubServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each job test gets a fresh stub web service on 127.0.0.1 and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	/**
	 * Created before every test and stopped after it. Tests use it to seed users and pictures and
	 * to slow chosen replies.
	 */
	protected StubServer server;
	/** What ended a worker thread: on a device, the app. */
	private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0);
		Apis.host = server.host();
		Apis.uploadHost = server.uploadHost();
		// These are static fields, so without this reset a value left by one test would carry into
		// the next.
		Home.userid = "0";
		Home.mobile = "";
		// Catches exceptions from any thread that has no handler of its own; the list is checked
		// in stopServer.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
	}

	@After
	public void stopServer() {
		server.stop();
		// The handler is cleared before the assertion, so a failing test does not leave it
		// installed for later ones.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertTrue("worker thread crashed: " + crashes, crashes.isEmpty());
	}

	/** A user on the server, logged in as the app keeps it. */
	protected String login(String name) {
		// Every user gets the password pw. The server's numeric id is returned as a string because
		// the app and the api calls use string ids.
		String id = String.valueOf(server.addUser(name, "pw"));
		Home.userid = id;
		// commit writes synchronously, so the stored id is in place before any screen started
		// afterwards reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(Utility.UNICOMDB, 0).edit().putString(Home.USERID, id).commit();
		return id;
	}

	/**
	 * Adds a non-competition picture with a fixed description and returns the id the server gave
	 * it.
	 */
	protected int pic(String owner, int column, String title) throws Exception {
		return server.addPic(Integer.parseInt(owner), column, title, "desc", false, png());
	}

	protected static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 4 by 4 RGB image encoded as PNG, small but decodable, so screens that load it get a
		// real drawable.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Lets the worker threads answer and the main looper deliver, until cond holds. */
	protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// At most 200 rounds, each with 20 ms of sleep and 20 ms of looper time, which gives about
		// 4 s of wall time before giving up.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// The condition is checked once more, so a condition reached during the last round still
		// passes.
		assertTrue("condition not reached", cond.getAsBoolean());
	}

	/**
	 * Ten rounds, about 200 ms, with no condition. It is used to let pending work finish before
	 * checking that something did not happen.
	 */
	protected static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	protected static <T extends Activity> T start(Class<T> c, Intent in) {
		// setup drives the activity through create, start, resume and becoming visible before it
		// is returned.
		return Robolectric.buildActivity(c, in).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs whatever the click posted to the main thread, so effects on the main thread are
		// visible right after the call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the text only. Nothing is run on the looper, because typing posts no work that the
	 * tests rely on.
	 */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static void answer(int which) {
		// Presses the latest dialog's button for the given DialogInterface constant, then drains
		// the looper so the listener's work is done.
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent next(Activity a) {
		// Removes and returns the oldest unread started intent, or null when none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	protected static String target(Intent in) {
		// Explicit intents are named by short class name, for example .FindFriendsActivity for a
		// class in the app's package. Implicit intents are named by their action.
		return in.getComponent() == null ? in.getAction() : in.getComponent().getShortClassName();
	}

	protected static int count(Activity a, int listId) {
		Adapter ad = ((AdapterView<?>) a.findViewById(listId)).getAdapter();
		// A list with no adapter yet counts as 0, so polling can start before the first load sets
		// one.
		return ad == null ? 0 : ad.getCount();
	}

	protected static void tapItem(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// Builds a fresh row view for the position and passes the position as both the position
		// and the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A picture file, as the camera or the gallery leaves it. */
	protected static File photo(String path) throws Exception {
		File f = new File(path);
		// Creates missing parent directories, then writes valid PNG bytes, so the file decodes
		// like a real photo.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), png());
		return f;
	}

	/** The gallery's content URI for a file; the test-side provider answers its DATA column. */
	protected static Uri gallery(File f) {
		// The same provider serves both the test authority and MediaStore's, so camera and gallery
		// lookups resolve through it.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		return Uri.parse("content://gallery" + f.getAbsolutePath());
	}

	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			// Answers one row with a DATA column holding the URI's path, whatever projection,
			// selection or order is asked for.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { uri.getPath() });
			return c;
		}

		/** MediaStore's scan, which the platform asks before it hands the camera a file URI. */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Treats arg as a file path and returns its file URI under EXTRA_STREAM. The method
			// name is not checked.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public String getType(Uri uri) {
			// Every URI is reported as a PNG image. The write methods below change nothing.
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** The web service's own answer, to read what a job left there. */
	protected String api(String call) throws Exception {
		// The call text is appended to the host as given, so it carries the method name and query
		// string. The reply is decoded as UTF-8 so that non-ASCII names and titles compare
		// correctly.
		try (InputStream in = new URL(server.host() + call).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
