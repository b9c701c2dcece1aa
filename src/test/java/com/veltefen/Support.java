/*
 * Shared helpers for the Robolectric tests. app() gets the server running and the HostApp signed,
 * and waitFor pumps the main looper until a condition holds or 20 seconds pass. stored() and
 * storeAccountLogin read and write the WSDK login file through Tool. login() and child() drive a
 * page by the fixed positions of its fields and buttons, and texts() collects every shown text
 * from a view tree.
 */
package com.veltefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.login.Login_page;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/** Test helpers: the stand-in server, waiting for the pages' server calls, the view tree. */
public class Support {
	public static HostApp app() {
		try {
			// Runs on every call, so each helper and test that calls app() can count on the server
			// being up.
			PlatformServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// The test runner's application is expected to be a HostApp, which holds the flags the
		// tests set and read.
		HostApp app = (HostApp) RuntimeEnvironment.getApplication();
		// an installed app is signed; CheckIdentity reads the signatures
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("0a0b") };
		return app;
	}

	public static void waitFor(BooleanSupplier done) throws Exception {
		// A 20-second limit, checked once per pass, so a condition that never holds fails the test
		// instead of hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			// The sleep gives other threads time to finish their calls; idling then runs whatever
			// they posted to the main looper before the next check.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Stores an account login as the SDK does, its account and password encrypted. */
	public static void storeAccountLogin(String account, String upid, String sskey, String pwd) throws Exception {
		// The file holds one key=value line per field in the order stored() returns them: state,
		// user id, platform id, session key, pwd and isbind. The account and password go through
		// AES with Tool.aes_key.
		new Tool().writeToSDcard("WSDK", "state=2\nsoc-user-id=" + AES.Encrypt(Tool.aes_key, account) + "\nuser-platform-id=" + upid
				+ "\nsession-key=" + sskey + "\npwd=" + AES.Encrypt(Tool.aes_key, pwd) + "\nisbind=Y");
	}

	public static String[] stored() {
		return new Tool().readFromSDcard("WSDK");
	}

	/** The i-th child of the page's own layout (inside its scroll view, if it has one). */
	public static View child(Activity a, int i) {
		View page = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		if (page instanceof ScrollView)
			page = ((ScrollView) page).getChildAt(0);
		// Throws if the page's root is neither a ViewGroup nor a ScrollView wrapping one.
		return ((ViewGroup) page).getChildAt(i);
	}

	/** Every text the activity shows. */
	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	public static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		collect(v, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		// TextView subclasses such as EditText and Button count too, so their text is included.
		if (v instanceof TextView)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	/** Logs in through Login_page; i is the button: 2 account, 3 quick, 4 Facebook. */
	public static Login_page login(int button, String account, String pwd) throws Exception {
		app();
		final Login_page page = Robolectric.buildActivity(Login_page.class).setup().get();
		((EditText) child(page, 0)).setText(account);
		((EditText) child(page, 1)).setText(pwd);
		child(page, button).performClick();
		// The click may answer only after a server reply, so the page's finishing is polled for
		// rather than checked at once.
		waitFor(() -> page.isFinishing());
		return page;
	}
}
