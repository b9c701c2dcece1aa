/*
 * Robolectric tests of the SDK start, where a game activity gets a RelativeLayout background and
 * CheckIdentity is built on it with an app key. Each test then reads the WSDK login file through
 * stored(), the activities started from the game, and the latest dialog to see which path the
 * start took. A login stored by Support.login is expected to log in again with a new session key.
 * A missing, unreadable or refused login instead leads to CallLogin or a popup. Tests share the
 * HostApp fields checked, movable, is_payment_on and startActivity, so a test clears checked
 * before any start it waits on.
 */
package com.veltefen;

import static com.veltefen.Support.app;
import static com.veltefen.Support.login;
import static com.veltefen.Support.storeAccountLogin;
import static com.veltefen.Support.stored;
import static com.veltefen.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.inmobi.adtracker.sample.IMAdTrackerSampleAppActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckIdentityTest {
	private Activity game;
	private RelativeLayout bg;

	@After
	public void noFacebookUser() {
		// Session's test user is set statically, so a Facebook user set by one test would
		// otherwise let a later test's Facebook login succeed.
		Session.setTestUser(null, null);
	}

	// the game's part: its background, then the SDK start with its app key
	private void startSdk(String appKey) throws Exception {
		// app() runs first so the server is up and the package carries a signature before
		// CheckIdentity reads it.
		app();
		game = Robolectric.buildActivity(IMAdTrackerSampleAppActivity.class).setup().get();
		bg = new RelativeLayout(game);
		game.setContentView(bg);
		// The instance is not kept. Only its effects are checked: children added to bg, activities
		// started from game, a popup, and the stored file.
		new CheckIdentity(game, bg, true, appKey);
	}

	private void assertLoggedInAgain(String[] before) throws Exception {
		// checked is cleared first so the wait below sees the flag set by this start, not one left
		// over from the earlier login.
		app().checked = false;
		startSdk("testappkey01");
		waitFor(() -> app().checked);
		String[] after = stored();
		assertEquals(before[0], after[0]);
		assertEquals(before[1], after[1]);
		// Index 3 is the session key: a new login must hand out a new one, while the state and
		// user id stay the same.
		assertNotEquals(before[3], after[3]);
		// bg gains the panel and the quick button, the two children AttachWasabii.add puts there
		// in QuickButtonTest.
		assertEquals(2, bg.getChildCount());
	}

	@Test
	public void noStoredLoginStartsCallLoginAndConfigsHidePayment() throws Exception {
		startSdk("testappkey02");
		// The login page is started for a result, so the pending result-started activity is polled
		// rather than a plain start.
		waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		assertEquals(CallLogin.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		// With this key and no stored login, payment stays off and the button stays fixed.
		assertFalse(app().is_payment_on);
		assertFalse(app().movable);
	}

	@Test
	public void storedQuickLoginLogsInAgain() throws Exception {
		login(3, "", "");
		assertLoggedInAgain(stored());
		assertTrue(app().is_payment_on);
	}

	@Test
	public void storedAccountLoginGoesThroughTokenAndLogsInAgain() throws Exception {
		login(2, "player02", "secret02");
		assertLoggedInAgain(stored());
		// Index 4 reads back as the plain password, so stored() hands out decrypted values even
		// though the file holds them encrypted.
		assertEquals("secret02", stored()[4]);
		// the file keeps the account and password only encrypted
		String file = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "WS/WSDK").toPath()), "UTF-8");
		// The file content is the failure message, so a leak shows exactly what was written.
		assertFalse(file, file.contains("player02") || file.contains("secret02"));
	}

	@Test
	public void aStoredLoginThatCannotBeReadAsksForALogin() throws Exception {
		app();
		new Tool().writeToSDcard("WSDK", "");
		String[] read = new String[1];
		Thread reader = new Thread(() -> read[0] = stored()[0]);
		reader.setDaemon(true); // a read that never ends must not keep the run alive
		reader.start();
		// The 20-second join bounds a hanging read: read[0] then stays null and the assertion
		// fails instead of the test blocking.
		reader.join(20000);
		assertEquals("0", read[0]);
		// an account and password stored unencrypted
		new Tool().writeToSDcard("WSDK", "state=2\nsoc-user-id=player02\nuser-platform-id=1\nsession-key=1\npwd=secret02\nisbind=N");
		assertEquals("0", stored()[0]);
	}

	@Test
	public void storedFacebookLoginLogsInAgain() throws Exception {
		// The test user supplies the Facebook id and token for both the first login and the
		// re-login.
		Session.setTestUser("fb1001", "fbtoken");
		login(4, "", "");
		assertLoggedInAgain(stored());
	}

	private void assertPopupAlert(String message) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		// The dialog must show exactly one text, the given message.
		assertEquals(List.of(message), Support.texts(alert.getWindow().getDecorView()));
		// A failed start never counts as checked.
		assertFalse(app().checked);
	}

	@Test
	public void unknownAppKeyShowsThePopupAlert() throws Exception {
		startSdk("no-such-key");
		assertPopupAlert("初始化失敗");
	}

	@Test
	public void refusedLoginShowsThePopupAlert() throws Exception {
		storeAccountLogin("player02", "1", "1", "wrong");
		startSdk("testappkey01");
		assertPopupAlert("初始化失敗");
	}

	@Test
	public void noAnswerShowsTheConnectionPopupAlert() throws Exception {
		// a stored quick login without its id: the login call is never answered
		new Tool().writeToSDcard("WSDK", "state=1\n");
		startSdk("testappkey01");
		assertPopupAlert("連線發生問題");
	}

	@Test
	public void playerInfoGivesTheStoredLogin() throws Exception {
		app();
		login(3, "", "");
		String[] quick = stored();
		assertEquals("state:1\nsoc-user-id:" + quick[1] + "\nuser-platform-id:" + quick[2] + "\nsession-key:" + quick[3],
				new SDK().getPlayerInfo());
		login(2, "player02", "secret02");
		String[] account = stored();
		assertEquals("state:2\nsoc-user-id:player02\nuser-platform-id:" + account[2] + "\nsession-key:" + account[3],
				new SDK().getPlayerInfo());
	}

	@Test
	public void logoutEndsTheSessionClearsTheLoginAndRestarts() throws Exception {
		login(2, "player02", "secret02");
		app().checked = false;
		startSdk("testappkey01");
		waitFor(() -> app().checked);
		File portrait = new File(Environment.getExternalStorageDirectory(), "WS/Portrait");
		// An empty file is enough: the test only checks that logout removes it.
		portrait.createNewFile();
		String[] session = stored();

		new SDK().logout_call();
		// The restart is started from the application, so it is read from app()'s shadow, not the
		// game's.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent restart = shadowOf(app()).getNextStartedActivity();
		assertEquals(IMAdTrackerSampleAppActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("0", stored()[0]);
		assertFalse(portrait.exists());
		// the restarted game's SDK start asks for a login again
		startSdk("testappkey01");
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		assertEquals(CallLogin.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		// with no start activity to run again, a logout only clears
		app().startActivity = null;
		new SDK().logout_call();
		assertNull(shadowOf(app()).getNextStartedActivity());

		// the old session is refused now
		storeAccountLogin("player02", session[2], session[3], "secret02");
		ChargeRec records = Robolectric.buildActivity(ChargeRec.class).setup().get();
		// ChargeRec checks the stored session on its own; with the refused old session it sets
		// result code 473, which is polled for.
		waitFor(() -> shadowOf(records).getResultCode() == 473);
	}

	@Test
	public void cryptoHelpersRoundTrip() throws Exception {
		String key = "5a1c9e3b7d2f4a6e8b0c1d3e5f7a9b2c";
		String sealed = AES.Encrypt(key, "登入 player01");
		// Two encryptions of the same text must differ, yet both must decrypt back to it.
		assertNotEquals(sealed, AES.Encrypt(key, "登入 player01"));
		assertEquals("登入 player01", AES.Decrypt(key, sealed));
		// Both DES classes must round-trip with an 8-byte key.
		assertEquals("secret", DES.decrypt(DES.encrypt("secret", "8bytekey"), "8bytekey"));
		assertEquals("secret", com.billing.DES.decrypt(com.billing.DES.encrypt("secret", "8bytekey"), "8bytekey"));
		// a failure is thrown, not handed back as an empty text
		assertThrows(Exception.class, () -> DES.encrypt("secret", "short"));
		assertThrows(Exception.class, () -> DES.decrypt(DES.encrypt("secret", "8bytekey"), "otherkey"));
		String xored = Encrypt.xorEncode("code|player01|secret01|authorization");
		assertNotEquals("code|player01|secret01|authorization", xored);
		// xorEncode is its own inverse: encoding twice gives the input back.
		assertEquals("code|player01|secret01|authorization", Encrypt.xorEncode(xored));
	}
}
