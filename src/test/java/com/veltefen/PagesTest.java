/*
 * Robolectric tests of the SDK's own pages: navigation, web content, settings rows, the profile
 * editors and the quick button. Each page is opened fresh through open(), which runs app() first
 * so the server and signature are in place. Navigation is checked through the next started
 * activity, which the shadow hands out once. Web content is checked through the last URL each
 * WebView loaded, collected by walking the view tree. Views are found by the numeric ids the pages
 * use. The HostApp fields is_payment_on, checked and startActivity change what a page shows.
 */
package com.veltefen;

import static com.veltefen.Support.app;
import static com.veltefen.Support.login;
import static com.veltefen.Support.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inmobi.adtracker.sample.IMAdTrackerSampleAppActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	private static <T extends Activity> T open(Class<T> page) {
		app();
		return Robolectric.buildActivity(page).setup().get();
	}

	private static String started(Activity a) {
		// getNextStartedActivity consumes the entry, so each call checks one start. If nothing was
		// started it returns null and getComponent throws.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * The walk is depth-first, so URLs come in view-tree order. Views that are not WebViews add
	 * nothing but are still searched for children.
	 */
	private static List<String> urls(View v, List<String> urls) {
		if (v instanceof WebView)
			urls.add(shadowOf((WebView) v).getLastLoadedUrl());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				urls(((ViewGroup) v).getChildAt(i), urls);
		return urls;
	}

	private static int[] at(View v) {
		int[] at = new int[2];
		// These are window coordinates, used to aim a touch at a view's centre and to check that a
		// view fits inside the decor view.
		v.getLocationInWindow(at);
		return at;
	}

	private static List<String> urls(Activity a) {
		return urls(a.getWindow().getDecorView(), new ArrayList<String>());
	}

	@Test
	public void everyNavBarMovesBetweenPages() {
		Class<?>[] pages = { Main_page.class, Event_page.class, Config_page.class, Profile_page.class, Portrait.class,
				Change_nickname.class, Change_intro.class, FAQ.class, About.class };
		Class<?>[] targets = { Main_page.class, Event_page.class, Billing_page.class, Config_page.class };
		for (Class<?> page : pages)
			for (int id = 3; id <= 6; id++) {
				Activity a = open(page.asSubclass(Activity.class));
				a.findViewById(id).performClick();
				assertEquals(page + " " + id, targets[id - 3].getName(), started(a));
			}
	}

	@Test
	public void mainAndEventPagesShowTheirWebPageAndHideBillingWhenPaymentIsOff() {
		Main_page main = open(Main_page.class);
		assertEquals(List.of("https://www.gameportal.example/static/main.htm"), urls(main));
		// the portal pages run no plugins and read no local files
		for (View page : List.<View> of(main.findViewById(7), new Main_page_view_unity(main).getLayout().findViewById(7))) {
			WebSettings settings = ((WebView) page).getSettings();
			assertFalse(settings.getAllowFileAccess());
			assertEquals(WebSettings.PluginState.OFF, settings.getPluginState());
		}
		Event_page event = open(Event_page.class);
		assertEquals(List.of("https://www.gameportal.example/static/event.htm"), urls(event));
		event.findViewById(3).performClick();
		// On Event_page, the Main entry finishes the page as well as starting Main_page.
		assertTrue(event.isFinishing());
		// With payment off, id 5, the entry the nav test expects to start Billing_page, must be
		// gone.
		app().is_payment_on = false;
		assertEquals(View.GONE, open(Main_page.class).findViewById(5).getVisibility());
		assertEquals(View.GONE, open(Event_page.class).findViewById(5).getVisibility());
	}

	@Test
	public void configPageGivesQuickUsersTheNoticeAndOpensItsRows() throws Exception {
		login(3, "", "");
		Config_page config = open(Config_page.class);
		config.findViewById(14).performClick();
		// A quick login makes row 14 show this notice instead of starting Profile_page.
		assertEquals("快速登入無法使用此功能。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(config).getNextStartedActivity());

		login(2, "player03", "secret03");
		// The same open page now acts on the account login, so the stored state is read at click
		// time, not when the page opened.
		config.findViewById(14).performClick();
		assertEquals(Profile_page.class.getName(), started(config));
		config.findViewById(18).performClick();
		assertEquals(About.class.getName(), started(config));
		config.findViewById(19).performClick();
		assertEquals(FAQ.class.getName(), started(config));
	}

	@Test
	public void profilePageShowsThePortraitAndOpensItsEditors() throws Exception {
		Profile_page profile = open(Profile_page.class);
		// No portrait has been saved in this test, so the image is expected empty.
		assertNull(((ImageView) profile.findViewById(8)).getDrawable());
		profile.findViewById(9).performClick();
		assertEquals(Portrait.class.getName(), started(profile));
		profile.findViewById(11).performClick();
		assertEquals(Change_nickname.class.getName(), started(profile));
		profile.findViewById(13).performClick();
		assertEquals(Change_intro.class.getName(), started(profile));
	}

	public static class Gallery extends ContentProvider {
		/**
		 * Static, since Robolectric creates the provider instance itself and the test cannot reach
		 * it.
		 */
		static String path;

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void portraitSavesAGalleryPickAndACameraShot() throws Exception {
		File saved = new File(Environment.getExternalStorageDirectory(), "WS/Portrait");
		File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Gallery.path = picked.getPath();
		// Registers the provider under the authority used by the pick Uri below.
		Robolectric.setupContentProvider(Gallery.class, "gallery");

		Portrait portrait = open(Portrait.class);
		// Id 10 starts the gallery pick for a result; id 9 starts the camera.
		portrait.findViewById(10).performClick();
		Intent pick = shadowOf(portrait).getNextStartedActivityForResult().intent;
		shadowOf(portrait).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
		assertTrue(saved.length() > 0);
		assertNotNull(((ImageView) portrait.findViewById(8)).getDrawable());
		// A newly opened Profile_page reads the saved file, so the portrait survives outside the
		// page that saved it.
		assertNotNull(((ImageView) open(Profile_page.class).findViewById(8)).getDrawable());

		// a documents provider's pick has no file path: the image comes from the Uri itself
		saved.delete();
		Uri document = Uri.parse("content://documents/image/1");
		// Only an input stream is registered for this Uri: no provider answers a query for it, so
		// the saved bytes must come from reading the Uri.
		shadowOf(portrait.getContentResolver()).registerInputStream(document, new FileInputStream(picked));
		portrait.findViewById(10).performClick();
		shadowOf(portrait).receiveResult(shadowOf(portrait).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(document));
		assertTrue(saved.length() > 0);

		saved.delete();
		portrait.findViewById(9).performClick();
		Intent camera = shadowOf(portrait).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(portrait).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertTrue(saved.length() > 0);

		portrait.findViewById(9).performClick();
		shadowOf(portrait).receiveResult(shadowOf(portrait).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A cancelled camera shot sends the user on to Config_page.
		assertEquals(Config_page.class.getName(), started(portrait));
	}

	private static void assertEditorRemovesLineBreaksAndSavesOnce(Activity editor, String popupText) {
		EditText input = editor.findViewById(8);
		// Idling lets layout run so the field has a real position and height.
		shadowOf(Looper.getMainLooper()).idle();
		// The input's bottom edge must lie within the decor view, so the whole field is on screen.
		assertTrue(at(input)[1] + input.getHeight() <= editor.getWindow().getDecorView().getHeight());
		// Appending line breaks one at a time must still leave none behind.
		for (String typed : new String[] { "new", "\n", "name", "\n" })
			input.append(typed);
		assertEquals("newname", input.getText().toString());
		// A text set in one go loses all its breaks too, including doubled ones.
		input.setText("new\n\nname\n\n");
		assertEquals("newname", input.getText().toString());
		editor.findViewById(9).performClick();
		// Two taps on save must show the popup text only once.
		editor.findViewById(9).performClick();
		assertEquals(1, texts(editor).stream().filter(popupText::equals).count());
		// Id 10 leaves the editor for Config_page.
		editor.findViewById(10).performClick();
		assertEquals(Config_page.class.getName(), started(editor));
	}

	@Test
	public void nicknameAndIntroRemoveLineBreaksAndShowTheSavePopupOnce() {
		assertEditorRemovesLineBreaksAndSavesOnce(open(Change_nickname.class), "新暱稱已設定完成。");
		assertEditorRemovesLineBreaksAndSavesOnce(open(Change_intro.class), "新簡介已設定完成。");
	}

	@Test
	public void faqAndAboutPagesLoadTheirPages() throws Exception {
		assertEquals(List.of("https://www.sdk-host.example/static/qanda.html"), urls(open(FAQ.class)));
		About aboutPage = open(About.class);
		assertEquals(List.of("https://www.vendor.example/static/personal_info.html", "https://www.vendor.example/static/apps.html"), urls(aboutPage));
		View title = aboutPage.findViewById(7);
		assertEquals("關於本APP", ((TextView) title).getText().toString());
		// the first page sits below the title
		View firstPage = ((ViewGroup) title.getParent()).getChildAt(7);
		assertEquals(7, ((RelativeLayout.LayoutParams) firstPage.getLayoutParams()).getRule(RelativeLayout.BELOW));
		for (Class<? extends Activity> about : List.of(com.login.About.class, com.galmedor.About.class)) {
			Activity page = open(about);
			// The login and galmedor About pages load bundled asset files rather than remote
			// pages.
			assertEquals(List.of("file:///android_asset/wasabiiapps.html", "file:///android_asset/personal_info.html"), urls(page));
			// Opening each asset shows that the files the URLs name exist in the build.
			page.getAssets().open("wasabiiapps.html").close();
			page.getAssets().open("personal_info.html").close();
		}
	}

	@Test
	public void aLoggedInPageGetsTheQuickButtonWhoseTapReturnsToTheStartActivity() {
		app().startActivity = Robolectric.buildActivity(IMAdTrackerSampleAppActivity.class).setup().get();
		// With checked set, the page adds the quick button as id 2; startActivity is where its tap
		// leads.
		app().checked = true;
		Main_page page = open(Main_page.class);
		// Layout must run before the button has a size and a place to aim at.
		shadowOf(Looper.getMainLooper()).idle();
		// a finger on the quick button's place: the window finds what takes the tap
		View button = page.findViewById(2);
		// The centre of the button in window coordinates: its location plus half its width and
		// height.
		float x = at(button)[0] + button.getWidth() / 2f, y = at(button)[1] + button.getHeight() / 2f;
		View window = page.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(IMAdTrackerSampleAppActivity.class.getName(), started(page));
		// The tap finishes the SDK page as well as starting the game's activity.
		assertTrue(page.isFinishing());
	}
}
