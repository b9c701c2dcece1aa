/*
 * Tests the quick button that AttachWasabii puts on a game. add() places a panel at child 0 and
 * the button at child 1 of the background. Touches on the button either drag it, kept inside the
 * screen with sizes scaled by width / 480, or, on a tap, open and close the panel. With movable
 * false, a tap instead returns to HostApp.startActivity. Touches are built as MotionEvents and
 * dispatched straight to the button, except in the Unity case, where they go through the window.
 */
package com.veltefen;

import static com.veltefen.Support.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.inmobi.adtracker.sample.IMAdTrackerSampleAppActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickButtonTest {
	private Activity game;
	private RelativeLayout bg;
	private View button;
	private RelativeLayout panel;

	private void attach(boolean movable) {
		app().is_payment_on = true;
		game = Robolectric.buildActivity(IMAdTrackerSampleAppActivity.class).setup().get();
		bg = new RelativeLayout(game);
		game.setContentView(bg);
		AttachWasabii.add(game, bg, movable);
		panel = (RelativeLayout) bg.getChildAt(0);
		button = bg.getChildAt(1);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap() {
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		touch(MotionEvent.ACTION_UP, 0, 0);
		// Moves the paused main looper's clock on by 500 ms so work the tap posts with a delay
		// runs before the assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void dragKeepsTheButtonInsideTheScreen() {
		attach(true);
		int width = game.getResources().getDisplayMetrics().widthPixels;
		// Sizes scale by the screen width over 480, so at 480 pixels the ratio is 1.
		double ratio = width / 480d;
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		touch(MotionEvent.ACTION_MOVE, 5000, 5000);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
		// Dragging far right stops with the button's right edge at the screen edge; at width 480
		// that is 480 - 35 - 24 = 421.
		assertEquals(width - (int) (35 * ratio) - (int) (24 * ratio), params.leftMargin);
		touch(MotionEvent.ACTION_MOVE, -50, -50);
		// A drag past the left edge stops at 0.
		assertEquals(0, params.leftMargin);
		touch(MotionEvent.ACTION_MOVE, 100, 300);
		assertEquals((int) (100 - 24 * ratio), params.leftMargin);
		// The finger's point becomes the margins, less fixed offsets; at ratio 1, (100, 300) gives
		// left 76 and top 300 - 109 - 30 = 161.
		assertEquals((int) (300 - 109 - 30 * ratio), params.topMargin);
		// The panel's left margin follows the button.
		assertEquals(params.leftMargin, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).leftMargin);
	}

	@Test
	public void unityDragKeepsTheButtonUnderTheFinger() {
		app();
		game = Robolectric.buildActivity(IMAdTrackerSampleAppActivity.class).setup().get();
		// addUnity adds the button as the last child of the activity's content view.
		AttachWasabii.addUnity(game, null, true);
		ViewGroup content = game.findViewById(android.R.id.content);
		button = content.getChildAt(content.getChildCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		double ratio = game.getResources().getDisplayMetrics().widthPixels / 480d;
		int[] at = new int[2];
		button.getLocationOnScreen(at);
		View window = game.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// The touch starts 5 pixels inside the button and goes through the window, as a real
		// finger would.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
		button.getLocationOnScreen(at);
		assertEquals((int) (100 - 24 * ratio), at[0]);
		// Screen positions here: at ratio 1, (100, 300) puts the button at (76, 270), with no
		// vertical offset beyond 30 * ratio.
		assertEquals((int) (300 - 30 * ratio), at[1]);
	}

	@Test
	public void tapOpensAndClosesThePanel() {
		attach(true);
		// The closed panel is 1 pixel wide; opening it makes it fill the parent.
		assertEquals(1, panel.getLayoutParams().width);
		tap();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, panel.getLayoutParams().width);
		tap();
		assertEquals(1, panel.getLayoutParams().width);
	}

	@Test
	public void panelButtonsOpenTheirPages() {
		attach(true);
		Class<?>[] pages = { Main_page.class, Event_page.class, Billing_page.class, Config_page.class };
		for (int i = 0; i < pages.length; i++) {
			// Panel children 2 to 5 open Main_page, Event_page, Billing_page and Config_page in
			// that order.
			panel.getChildAt(2 + i).performClick();
			assertEquals(pages[i].getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		}
		app().is_payment_on = false;
		// A new Main_page_view is built after the flag changes and must hide its child 4.
		assertEquals(View.GONE, new Main_page_view(game).getLayout().getChildAt(4).getVisibility());
	}

	@Test
	public void tapOnAnSdkPageReturnsToTheStartActivity() {
		Activity start = Robolectric.buildActivity(IMAdTrackerSampleAppActivity.class).setup().get();
		app().startActivity = start;
		// movable false makes the button act as it does on an SDK page.
		attach(false);
		tap();
		assertEquals(IMAdTrackerSampleAppActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());
		// Going back to the game leaves the button movable again.
		assertTrue(app().movable);
	}
}
