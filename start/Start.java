// The start command (README: mvn -q test -Pstart). Runs the app under Robolectric as Android would:
// HostApp as the application, the launcher activity from the manifest, the stand-in platform
// server up; then the Unity game's part of README's example, which shows the login page.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.veltefen.CallLogin;
import com.veltefen.HostApp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import platform.PlatformServer;

/**
 * NATIVE graphics mode makes Robolectric draw real pixels, so the screenshot at the end shows the
 * rendered page rather than a blank bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// Started first so the platform endpoints answer before any activity sends a request; a
		// second call returns at once.
		PlatformServer.start();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());

		// Resolved from the manifest's launcher entry; with none the intent is null and activity()
		// throws a NullPointerException.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity game = Robolectric.buildActivity(activity(launch), launch).setup().get();
		System.out.println("Launcher: " + game.getClass().getName());
		System.out.println("Ad tracker: init with app id \"" + IMAdTracker.getInstance().appId + "\", goals " + IMAdTracker.getInstance().goals);

		// the Unity game's part
		((HostApp) game.getApplication()).startActivity = game;
		// Robolectric does not start the new activity; it only records the intent, which the next
		// line takes back so it can be built by hand.
		game.startActivityForResult(new Intent(game, CallLogin.class).putExtra("is_unity", true), 1);
		Intent call = shadowOf(game).getNextStartedActivityForResult().intent;
		Activity callLogin = Robolectric.buildActivity(activity(call), call).setup().get();
		// CallLogin's own setup must have started an activity for result, or this returns null and
		// reading intent throws.
		Intent login = shadowOf(callLogin).getNextStartedActivityForResult().intent;
		Activity page = Robolectric.buildActivity(activity(login), login).setup().visible().get();
		System.out.println("On screen: " + page.getClass().getName());

		View root = page.getWindow().getDecorView();
		// The size comes from the layout that setup ran; a zero width or height makes createBitmap
		// throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// Resolved against the working directory; target must already exist or FileOutputStream
		// throws.
		File file = new File("target/start-screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file);
	}

	/**
	 * Needs an explicit component; a class that is not an Activity gives a ClassCastException.
	 */
	private static Class<? extends Activity> activity(Intent intent) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}
}
