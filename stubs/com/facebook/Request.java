// Stand-in for Facebook's Graph API request: the /me request answers the session's user.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/**
	 * No network call, unlike the SDK: the user holds only the session's id.
	 */
	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				GraphUser user = null;
				if (session.isOpened()) {
					user = new GraphUser() {
						public String getId() {
							return session.userId;
						}
					};
				}
				callback.onCompleted(user, new Response());
			}
		});
	}
}
