/*
 * Boots the app under Robolectric and checks that the application object is HostApp and that the
 * launcher intent names IMAdTrackerSampleAppActivity. It then starts that activity and checks that
 * the activity and HostApp.getAppContext share that application. Last, it checks the IMAdTracker
 * singleton's appId and that its goals include download.
 */
package com.veltefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.inmobi.adtracker.sample.IMAdTrackerSampleAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void launcherRunsOnHostAppAndTellsTheAdTracker() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof HostApp);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(IMAdTrackerSampleAppActivity.class.getName(), launch.getComponent().getClassName());

		Activity activity = Robolectric.buildActivity(IMAdTrackerSampleAppActivity.class, launch).setup().get();
		assertSame(app, activity.getApplication());
		// This holds only once HostApp.onCreate has stored the instance.
		assertSame(app, HostApp.getAppContext());
		assertEquals("", IMAdTracker.getInstance().appId);
		assertTrue(IMAdTracker.getInstance().goals.contains("download"));
	}
}
