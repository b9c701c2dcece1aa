/*
 * End-to-end tests of the login flow. CheckIdentity opens CallLogin, and CallLogin opens
 * Login_page with return_til_succ set. The test fills and taps the page, then hands its result
 * back to CallLogin, which must finish with result_message OK and a code per login type: 200
 * account, 202 quick, 203 Facebook. After a success, the stored state, the checked and movable
 * flags and the quick button on the game background are checked. A failed login must keep the page
 * open behind an alert.
 */
package com.veltefen;

import static com.veltefen.Support.app;
import static com.veltefen.Support.child;
import static com.veltefen.Support.stored;
import static com.veltefen.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.inmobi.adtracker.sample.IMAdTrackerSampleAppActivity;
import com.login.Login_page;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Activity game;
	private RelativeLayout bg;

	@After
	public void noFacebookUser() {
		Session.setTestUser(null, null);
	}

	// the Android game starts the SDK with no stored login: CheckIdentity opens CallLogin
	private CallLogin callLogin() throws Exception {
		app();
		game = Robolectric.buildActivity(IMAdTrackerSampleAppActivity.class).setup().get();
		bg = new RelativeLayout(game);
		game.setContentView(bg);
		new CheckIdentity(game, bg, true, "testappkey01");
		waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		// CallLogin is built from the very intent CheckIdentity started, so it sees the extras the
		// SDK put there.
		return Robolectric.buildActivity(CallLogin.class, shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
	}

	// fills the page's fields, taps button (2 account, 3 quick, 4 Facebook) and hands the result to CallLogin
	private int login(CallLogin call, int button, String account, String pwd) throws Exception {
		// CallLogin has already started Login_page for a result during setup; that intent is
		// reused to build the page.
		Intent intent = shadowOf(call).getNextStartedActivityForResult().intent;
		assertEquals(Login_page.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("return_til_succ", false));
		Login_page page = Robolectric.buildActivity(Login_page.class, intent).setup().get();
		((EditText) child(page, 0)).setText(account);
		((EditText) child(page, 1)).setText(pwd);
		// The button index picks the login type, as in Support.login.
		child(page, button).performClick();
		waitFor(() -> page.isFinishing());
		// Robolectric does not pass results between these activities, so the page's result code
		// and intent are delivered to CallLogin by hand.
		shadowOf(call).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertTrue(call.isFinishing());
		assertEquals("OK", shadowOf(call).getResultIntent().getStringExtra("result_message"));
		return shadowOf(call).getResultCode();
	}

	private void assertQuickButtonOnTheGame(String state) {
		assertEquals(state, stored()[0]);
		assertTrue(app().checked);
		assertTrue(app().movable);
		assertEquals(2, bg.getChildCount());
		// Child 0 is the panel, and child 1 is the quick button as an ImageView.
		assertTrue(bg.getChildAt(1) instanceof ImageView);
	}

	@Test
	public void accountLogin() throws Exception {
		assertEquals(200, login(callLogin(), 2, "player03", "secret03"));
		assertQuickButtonOnTheGame("2");
		assertEquals("player03", stored()[1]);
	}

	@Test
	public void quickLogin() throws Exception {
		assertEquals(202, login(callLogin(), 3, "", ""));
		assertQuickButtonOnTheGame("1");
	}

	@Test
	public void facebookLogin() throws Exception {
		Session.setTestUser("fb2002", "fbtoken2");
		assertEquals(203, login(callLogin(), 4, "", ""));
		assertQuickButtonOnTheGame("3");
		// A Facebook login stores the Facebook id as the user id and the token in the pwd slot.
		assertEquals("fb2002", stored()[1]);
		assertEquals("fbtoken2", stored()[4]);
	}

	@Test
	public void unityLoginAttachesThePanelToTheStartActivity() throws Exception {
		Activity unity = Robolectric.buildActivity(IMAdTrackerSampleAppActivity.class).setup().get();
		ViewGroup content = unity.findViewById(android.R.id.content);
		// For a Unity login the panel goes on startActivity rather than on a background passed in.
		app().startActivity = unity;
		unity.startActivityForResult(new Intent(unity, CallLogin.class).putExtra("is_unity", true), 1);
		CallLogin call = Robolectric.buildActivity(CallLogin.class, shadowOf(unity).getNextStartedActivityForResult().intent).setup().get();
		assertEquals(202, login(call, 3, "", ""));
		// The activity's own layout stays child 0; the login adds a FrameLayout and then the
		// ImageView button after it.
		assertEquals(3, content.getChildCount());
		assertTrue(content.getChildAt(1) instanceof FrameLayout);
		assertTrue(content.getChildAt(2) instanceof ImageView);
	}

	private void assertAlertAndStays(Login_page page, String message) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		assertFalse(page.isFinishing());
		assertFalse(app().checked);
	}

	@Test
	public void emptyFieldWrongPasswordAndNoFacebookUserKeepThePageOpen() throws Exception {
		app();
		Login_page page = Robolectric.buildActivity(Login_page.class).setup().get();
		// Button 2 with both fields empty must give the alert without finishing the page.
		child(page, 2).performClick();
		assertAlertAndStays(page, "請輸入正確的帳號與密碼。");

		((EditText) child(page, 0)).setText("player03");
		((EditText) child(page, 1)).setText("wrong");
		child(page, 2).performClick();
		// The wrong-password alert comes from the server reply, so the wait is for the message to
		// change; otherwise the first dialog, still the latest, would pass the check below.
		waitFor(() -> !"請輸入正確的帳號與密碼。".equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()));
		assertAlertAndStays(page, "Wrong account or password.");

		// The Facebook test user is cleared after every test, so this Facebook login fails.
		child(page, 4).performClick();
		assertAlertAndStays(page, "Facebook 登入失敗");
		// None of the three failures stored a login.
		assertEquals("0", stored()[0]);
	}
}
