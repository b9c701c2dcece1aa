/*
 * Drives the billing activities under Robolectric against PlatformServer. Each test sets up a
 * login with Support helpers, builds a page, clicks views found by id or child position, and
 * checks started activities, result codes, shown text and the stored login file. Steps that depend
 * on a server reply go through waitFor, and choose idles the main looper after confirming a
 * dialog. Cases cover binding through Bind_call, choosing a payment page, WasabiiPayment outcomes,
 * the records pages, refusal of an unknown session and layout limits on a wide screen.
 */
package com.veltefen;

import static com.veltefen.Support.app;
import static com.veltefen.Support.child;
import static com.veltefen.Support.login;
import static com.veltefen.Support.storeAccountLogin;
import static com.veltefen.Support.stored;
import static com.veltefen.Support.texts;
import static com.veltefen.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galmedor.Bind_call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	// taps the charge button, picks a payment and confirms; returns the number of payments offered
	private static int choose(View charge, int item) {
		charge.performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(item);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work posted by the confirm click run before the started
		// activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The adapter count is the number of payment choices offered, which the tests compare with
		// 1 or 2.
		return choice.getListView().getAdapter().getCount();
	}

	private static String alertMessage() {
		// Reads the message of the latest AlertDialog, which is how Bind_call's popAlert output is
		// checked.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void quickUserIsAskedToBindThenBindsTheAccount() throws Exception {
		login(3, "", "");
		Billing_page billing = Robolectric.buildActivity(Billing_page.class).setup().get();
		assertTrue(texts(billing).contains("您必須先綁定帳號才可\n使用儲值相關功能。"));
		// View id 11 on Billing_page starts Bind_call for a result.
		billing.findViewById(11).performClick();
		Intent intent = shadowOf(billing).getNextStartedActivityForResult().intent;
		assertEquals(Bind_call.class.getName(), intent.getComponent().getClassName());

		Bind_call bind = Robolectric.buildActivity(Bind_call.class, intent).setup().get();
		// Children 0, 1 and 2 are the account field, password field and bind button, in the order
		// Bind_call adds them; empty fields give the input alert without a request.
		child(bind, 2).performClick();
		assertEquals("請輸入正確的帳號與密碼。", alertMessage());
		((EditText) child(bind, 0)).setText("player01");
		((EditText) child(bind, 1)).setText("newsecret");
		// An existing account name is refused, so the alert carries the server's message and the
		// page stays open.
		child(bind, 2).performClick();
		waitFor(() -> alertMessage().equals("Account name taken."));
		assertFalse(bind.isFinishing());

		// A name built from nanoTime is unused, so this bind succeeds.
		String name = "bound" + System.nanoTime();
		((EditText) child(bind, 0)).setText(name);
		child(bind, 2).performClick();
		waitFor(() -> bind.isFinishing());
		assertEquals(200, shadowOf(bind).getResultCode());
		// Index 0 is state, 1 soc-user-id and 4 pwd, following the line order Bind_call writes.
		assertEquals("2", stored()[0]);
		assertEquals(name, stored()[1]);
		assertEquals("newsecret", stored()[4]);
		// Logging in with the new account shows that the bind created it on the server.
		login(2, name, "newsecret");
	}

	@Test
	public void accountUserSeesWalletAndProfileAndChoosesHowToCharge() throws Exception {
		login(2, "player01", "secret01");
		// The 30-point credit is the balance the page is expected to display.
		PlatformServer.credit("player01", 30);
		Billing_page billing = Robolectric.buildActivity(Billing_page.class, new Intent().putExtra("cash_point", 5)).setup().get();
		waitFor(() -> texts(billing).contains("已認證 0912-345-678"));
		waitFor(() -> texts(billing).contains("30"));
		assertTrue(texts(billing).contains("暱稱: Hero"));
		assertTrue(texts(billing).contains("Wasabii: 已綁定"));

		// Item 0 of the two choices opens GoogleWallet; item 1 opens WasabiiPayment with the
		// page's cash_point of 5.
		assertEquals(2, choose(child(billing, 15), 0));
		assertEquals(GoogleWallet.class.getName(), started(billing));
		choose(child(billing, 15), 1);
		Intent pay = shadowOf(billing).getNextStartedActivity();
		assertEquals(WasabiiPayment.class.getName(), pay.getComponent().getClassName());
		assertEquals(5, pay.getIntExtra("cash_point", 0));

		// Children 17 and 18 open ConsumeRec and ChargeRec.
		child(billing, 17).performClick();
		assertEquals(ConsumeRec.class.getName(), started(billing));
		child(billing, 18).performClick();
		assertEquals(ChargeRec.class.getName(), started(billing));
	}

	private static void unknownSession() throws Exception {
		app();
		// The stored session is one the server rejects, as the later Unknown session results show.
		storeAccountLogin("player01", "1", "none", "secret01");
	}

	@Test
	public void unknownSessionShowsTheQueryFailedPopupAndCode() throws Exception {
		unknownSession();
		Billing_page billing = Robolectric.buildActivity(Billing_page.class).setup().get();
		// 473 is what Billing_page returns when its balance query is refused.
		waitFor(() -> shadowOf(billing).getResultCode() == 473);
		assertTrue(texts(billing).contains("查詢餘額失敗"));
	}

	/**
	 * A null cash_point leaves the extra out, and WasabiiPayment reads that as 0.
	 */
	private static Activity pay(Integer cash_point, int code) throws Exception {
		Intent intent = new Intent();
		if (cash_point != null)
			intent.putExtra("cash_point", cash_point);
		Activity pay = Robolectric.buildActivity(WasabiiPayment.class, intent).setup().get();
		// Child 0 is the popup image, the first view popResult adds; the result exists only after
		// it is tapped.
		waitFor(() -> child(pay, 0) != null);
		child(pay, 0).performClick();
		assertTrue(pay.isFinishing());
		assertEquals(code, shadowOf(pay).getResultCode());
		return pay;
	}

	private static void assertRecords(Activity records, String... shown) throws Exception {
		waitFor(() -> texts(records).contains(shown[0]));
		for (String text : shown)
			assertTrue(text, texts(records).contains(text));
	}

	@Test
	public void wasabiiPaymentPaysTheCashPointAndTheRecordsShowIt() throws Exception {
		login(2, "player04", "secret04");
		PlatformServer.credit("player04", 50);
		// With 50 points, paying 20 succeeds and leaves 30, so 100 is refused with 452, and a
		// missing amount gives 451.
		assertTrue(texts(pay(20, 250)).contains("付款成功\n\n點擊後繼續。"));
		assertEquals("Not enough points.", shadowOf(pay(100, 452)).getResultIntent().getStringExtra("result_message"));
		assertEquals("No cash point.", shadowOf(pay(null, 451)).getResultIntent().getStringExtra("result_message"));

		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// The single payment shows as 50 to 30 in both ConsumeRec classes, and both ChargeRec
		// classes list the 50-point test credit.
		assertRecords(Robolectric.buildActivity(ConsumeRec.class).setup().get(), "50pt. → 30pt.", "wa-point", " x 1");
		assertRecords(Robolectric.buildActivity(com.billing.ConsumeRec.class).setup().get(), "50pt. → 30pt.", "wa-point");
		assertRecords(Robolectric.buildActivity(ChargeRec.class).setup().get(), "+50pt.", "test credit");
		assertRecords(Robolectric.buildActivity(com.billing.ChargeRec.class).setup().get(), "test credit");
		Activity charges = Robolectric.buildActivity(ChargeRec.class).setup().get();
		// Some charge row must be exactly 12 characters long and start with today's date in
		// yyyy-MM-dd form.
		waitFor(() -> texts(charges).stream().anyMatch(t -> t.length() == 12 && t.startsWith(today)));
	}

	/**
	 * Walks the whole view tree and fails on any width or height below WRAP_CONTENT: -1, -2 and
	 * non-negative sizes pass, while -3 fails.
	 */
	private static void assertValidSizes(View v) {
		assertTrue(v + " " + v.getLayoutParams().width, v.getLayoutParams().width >= ViewGroup.LayoutParams.WRAP_CONTENT);
		assertTrue(v + " " + v.getLayoutParams().height, v.getLayoutParams().height >= ViewGroup.LayoutParams.WRAP_CONTENT);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				assertValidSizes(((ViewGroup) v).getChildAt(i));
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp")
	public void wideScreenPagesKeepTheirSizesWithinTheScreen() throws Exception {
		unknownSession();
		ConsumeRec records = Robolectric.buildActivity(ConsumeRec.class).setup().get();
		// Waiting for the refusal text means the page's final layout is the one checked.
		waitFor(() -> texts(records).contains("查詢消費紀錄失敗。"));
		assertValidSizes(records.findViewById(android.R.id.content));

		login(2, "player01", "secret01");
		Billing_page billing = Robolectric.buildActivity(Billing_page.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View note = child(billing, 10);
		assertTrue(((TextView) note).getText().toString().startsWith("※"));
		int[] at = new int[2];
		note.getLocationInWindow(at);
		// On the 720dp-wide screen, the note at child 10 must end at or before x 720.
		assertTrue(at[0] + note.getWidth() <= 720);
		assertValidSizes(billing.findViewById(android.R.id.content));
	}

	@Test
	public void recordsRefuseAnUnknownSession() throws Exception {
		unknownSession();
		Activity[] pages = { Robolectric.buildActivity(ConsumeRec.class).setup().get(),
				Robolectric.buildActivity(com.billing.ChargeRec.class).setup().get(),
				Robolectric.buildActivity(com.billing.ConsumeRec.class).setup().get() };
		// Expected codes in build order: ConsumeRec 478, com.billing.ChargeRec 473,
		// com.billing.ConsumeRec 478.
		int[] codes = { 478, 473, 478 };
		for (int i = 0; i < pages.length; i++) {
			Activity page = pages[i];
			waitFor(() -> shadowOf(page).getResultIntent() != null);
			assertEquals(codes[i], shadowOf(page).getResultCode());
			assertEquals("Unknown session.", shadowOf(page).getResultIntent().getStringExtra("result_message"));
		}
	}

	@Test
	public void googleWalletConfirmsOrCancels() throws Exception {
		login(2, "player03", "secret03");
		GoogleWallet wallet = Robolectric.buildActivity(GoogleWallet.class).setup().get();
		// View id 11 is the popup; tapping it removes the continue hint, and view id 1 then
		// returns 252.
		View popup = wallet.findViewById(11);
		assertTrue(texts(wallet).contains("點擊後繼續。"));
		popup.performClick();
		assertFalse(texts(wallet).contains("點擊後繼續。"));
		wallet.findViewById(1).performClick();
		assertEquals(252, shadowOf(wallet).getResultCode());

		GoogleWallet confirmed = Robolectric.buildActivity(GoogleWallet.class).setup().get();
		// A fresh GoogleWallet labels child 1 with the success text, and tapping it returns 251.
		assertEquals("交易成功", ((TextView) child(confirmed, 1)).getText().toString());
		child(confirmed, 1).performClick();
		assertEquals(251, shadowOf(confirmed).getResultCode());
	}

	@Test
	public void billingPageAGameOpens() throws Exception {
		login(2, "player03", "secret03");
		com.billing.Billing_page noKey = Robolectric.buildActivity(com.billing.Billing_page.class).setup().get();
		// Without an app_key extra the page finishes at once.
		assertTrue(noKey.isFinishing());

		Intent hidden = new Intent().putExtra("app_key", "testappkey02");
		com.billing.Billing_page googleOnly = Robolectric.buildActivity(com.billing.Billing_page.class, hidden).setup().get();
		// Child 9, the charge view, becomes visible only later, so the test waits; testappkey02
		// offers one choice, GoogleWallet.
		waitFor(() -> child(googleOnly, 9).getVisibility() == View.VISIBLE);
		assertEquals(1, choose(child(googleOnly, 9), 0));
		assertEquals(GoogleWallet.class.getName(), shadowOf(googleOnly).getNextStartedActivityForResult().intent.getComponent().getClassName());

		Intent game = new Intent().putExtra("app_key", "testappkey01").putExtra("cash_point", 7);
		com.billing.Billing_page billing = Robolectric.buildActivity(com.billing.Billing_page.class, game).setup().get();
		waitFor(() -> child(billing, 9).getVisibility() == View.VISIBLE);
		assertEquals(2, choose(child(billing, 9), 1));
		Intent pay = shadowOf(billing).getNextStartedActivityForResult().intent;
		assertEquals(WasabiiPayment.class.getName(), pay.getComponent().getClassName());
		assertEquals(7, pay.getIntExtra("cash_point", 0));

		// A 452 from WasabiiPayment is passed on, and the page finishes with the same code.
		shadowOf(billing).receiveResult(pay, 452, new Intent().putExtra("result_message", "Not enough points."));
		assertTrue(billing.isFinishing());
		assertEquals(452, shadowOf(billing).getResultCode());
	}
}
