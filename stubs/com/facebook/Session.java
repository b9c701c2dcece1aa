// Stand-in for Facebook sign-in. No Facebook here: a session opens only for the user that a
// test's own call has put here with setTestUser; otherwise the login fails and the session is closed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static String testUserId, testAccessToken;
	private static Session activeSession;

	final String userId;
	private final String accessToken;

	private Session(String userId, String accessToken) {
		this.userId = userId;
		this.accessToken = accessToken;
	}

	public static void setTestUser(String userId, String accessToken) {
		testUserId = userId;
		testAccessToken = accessToken;
	}

	/**
	 * No login screen is shown whatever allowLoginUI says, unlike the SDK.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		activeSession = new Session(testUserId, testAccessToken);
		if (activeSession.isOpened())
			callback.call(activeSession, SessionState.OPENED, null);
		else
			callback.call(activeSession, SessionState.CLOSED_LOGIN_FAILED, new Exception("No Facebook user"));
		return activeSession;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public boolean isOpened() {
		return userId != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Always false; the SDK's Session handles its login result here.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
