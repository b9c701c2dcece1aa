/*
 * Runs a startup identity check for an activity: it reads a stored login record and, when given an
 * app key, asks the server for app configuration before choosing a login path from the record's
 * first field. Each step is an asynchronous POST whose result handler launches the next step, so a
 * login can run as a chain such as get_auth_code, then get_code, then wasabii_login. The single
 * state field tells each JsonDLAsync both how to build its request and how to read its response,
 * so it must be set before every execute call. On success the record is rewritten,
 * AttachWasabii.add is called and HostApp.checked is set. On failure a popup appears, and tapping
 * it finishes the activity.
 */
package com.veltefen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CheckIdentity {
	private Activity activity;
	private RelativeLayout background;
	private Tool tool;
	/**
	 * Fields of the record read under "WSDK". Index 0 selects the login path ("0" to "3"), index 1
	 * is sent as the user id, and index 4 goes into the auth-code string.
	 */
	private String[] content;
	/**
	 * Name of the current request step, shared by all tasks of this object. A newly executed task
	 * reads whatever value was set last.
	 */
	private String state;
	private boolean movable = false;
	private View view;

	public CheckIdentity(Activity activity, RelativeLayout background,
			boolean movable) {
		// With a null app key no config request starts, so unless HostApp.checked is already true
		// the constructor only records the activity.
		this(activity, background, movable, null);
	}

	public CheckIdentity(Activity activity, RelativeLayout background,
			boolean movable, String app_key) {
		this.background = background;
		this.movable = movable;
		this.activity = activity;
		tool = new Tool();
		// Read before anything else because checkLoginState and the auth-code step index into it.
		content = tool.readFromSDcard("WSDK");

		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		// The first activity that builds a CheckIdentity stays as startActivity; later ones never
		// overwrite it.
		if (((HostApp) activity.getApplication()).startActivity == null) {
			((HostApp) activity.getApplication()).startActivity = activity;
		}
		if (movable) {
			((HostApp) activity.getApplication()).currentActivity = activity;
			((HostApp) activity.getApplication()).currentActiBg = background;
		}
		// A check that already succeeded skips the network and attaches at once. Otherwise the
		// config request's success handler is what calls checkLoginState.
		if (((HostApp) activity.getApplication()).checked) {
			AttachWasabii.add(activity, background,
					movable);
		} else if (app_key != null) {
			System.out.println("google_get_app_configs starts...");
			state = "google_get_app_configs";
			// The URL arrives as urls[0] and the app key as urls[1], matching the
			// google_get_app_configs branch of doInBackground.
			new JsonDLAsync().execute(tool.getUrl(20), app_key);
		}
	}

	/**
	 * Value "0" clears HostApp.movable and opens CallLogin with request code 1. Values "1" to "3"
	 * start a network login only while HostApp.checked is false, and any other value does nothing.
	 */
	private void checkLoginState() {
		if (content[0].equals("0")) {
			((HostApp) activity.getApplication()).movable = false;
			Intent intent = new Intent(activity, CallLogin.class);
			activity.startActivityForResult(intent, 1);
		} else if (!((HostApp) activity.getApplication()).checked
				&& content[0].equals("1")) {
			state = "express_login";
			new JsonDLAsync().execute(tool.getUrl(1),
					content[1]);
		} else if (!((HostApp) activity.getApplication()).checked
				&& content[0].equals("2")) {
			state = "get_auth_code";
			// First request of the three-step chain; it posts no parameters.
			new JsonDLAsync().execute(tool.getUrl(10));
		} else if (!((HostApp) activity.getApplication()).checked
				&& content[0].equals("3")) {
			state = "fb_login";
			FBListener(view);
		}
	}

	/**
	 * Opens the active session and allows the login UI. Whenever the callback sees an open session
	 * it asks for the current user, and a non-null user leads to a post of its id and token. It
	 * relies on state already being "fb_login", which checkLoginState sets before calling here.
	 */
	public void FBListener(View v) {
		Session.openActiveSession(activity, true, new Session.StatusCallback() {
			// callback when session changes state
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				if (session.isOpened()) {
					// make request to the /me API
					Request.executeMeRequestAsync(session,
							new Request.GraphUserCallback() {

								// callback after Graph API response with user
								// object
								@Override
								public void onCompleted(GraphUser user,
										Response response) {
									if (user != null) {
										// urls[1] is the user id and urls[2] the access token, as
										// the fb_login branch reads them.
										new JsonDLAsync()
												.execute(
														tool.getUrl(1),
														user.getId(),
														session.getAccessToken());
									}
								}
							});
				}
			}
		});
	}

	/**
	 * Scales a 315x139 box laid out for a 480-pixel-wide screen. For example, a 720-pixel width
	 * gives a ratio of 1.5 and a box of 472x208. If the metrics cannot be read, the activity
	 * finishes without any popup.
	 */
	public void popAlert(String msg) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		int screenWidth = 0;

		try {
			display.getMetrics(metrics);
			screenWidth = metrics.widthPixels;

		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			activity.finish();
			return;
		}
		double ratio = screenWidth / 480.0;

		RelativeLayout bg = new RelativeLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (315.0 * ratio),
				(int) (139.0 * ratio));

		params.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		bg.setLayoutParams(params);

		ImageView bg_img = new ImageView(activity);
		bg_img.setBackgroundResource(activity.getResources().getIdentifier(
				"popup_001", "drawable", activity.getPackageName()));
		bg.addView(bg_img, params);

		TextView text = new TextView(activity);
		text.setText(msg);
		text.setTextColor(android.graphics.Color.WHITE);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				(int) (315.0 * ratio),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		bg.addView(text, params1);

		final Dialog alert_dialog = new Dialog(activity);
		alert_dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		alert_dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alert_dialog.show();
		alert_dialog.setContentView(bg, params1);

		// Only a tap on the text closes the dialog, and it also finishes the activity, so every
		// alert ends the current screen.
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert_dialog.dismiss();
				activity.finish();
			}
		});
	}

	/**
	 * Each instance performs one request. account and pwd are copied from the arguments in
	 * doInBackground and read in onPostExecute of the same instance, so they are passed on to the
	 * next step through its execute arguments.
	 */
	private class JsonDLAsync extends AsyncTask<String, Object, JSONObject> {

		private String account, pwd;

		@Override
		protected JSONObject doInBackground(String... urls) {
			JSONObject json = null;
			// Argument layout by state: express_login [url, id]; get_auth_code [url]; get_code
			// [url, encoded code, account, pwd]; wasabii_login [url, account, code, pwd]; fb_login
			// [url, user id, token]; google_get_app_configs [url, app key]. An unmatched state
			// returns null, which shows the popup.
			if (state.equals("express_login")) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						3);
				nameValuePairs.add(new BasicNameValuePair("binding", "3"));
				nameValuePairs.add(new BasicNameValuePair("user-id", urls[1]));
				nameValuePairs
						.add(new BasicNameValuePair("access-token", urls[1]));
				json = getJSON(urls[0], nameValuePairs, true);
			} else if (state.equals("get_auth_code")) {
				json = getJSON(urls[0], null, false);
			} else if (state.equals("get_code")) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs.add(new BasicNameValuePair("p", urls[1]));
				account = urls[2];
				pwd = urls[3];
				// Unlike the login steps, get_code is posted without encryption.
				json = getJSON(urls[0], nameValuePairs, false);
			} else if (state.equals("wasabii_login")) {
				account = urls[1];
				pwd = urls[3];
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						3);
				nameValuePairs.add(new BasicNameValuePair("binding", "2"));
				// The code returned by get_code is sent as both user-id and access-token. The
				// account and pwd are kept only so they can be written to the record.
				nameValuePairs.add(new BasicNameValuePair("user-id", urls[2]));
				nameValuePairs
						.add(new BasicNameValuePair("access-token", urls[2]));
				json = getJSON(urls[0], nameValuePairs, true);
			} else if (state.equals("fb_login")) {
				account = urls[1];
				pwd = urls[2];
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						3);
				nameValuePairs.add(new BasicNameValuePair("binding", "1"));
				nameValuePairs.add(new BasicNameValuePair("user-id", urls[1]));
				nameValuePairs
						.add(new BasicNameValuePair("access-token", urls[2]));
				json = getJSON(urls[0], nameValuePairs, true);
			} else if (state.equals("google_get_app_configs")) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("package-name", activity.getPackageName()));
				nameValuePairs.add(new BasicNameValuePair("app-key", urls[1]));
				json = getJSON(urls[0], nameValuePairs, true);
				
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				// A null result covers every failure in getJSON: network, decryption, parsing or a
				// missing entity.
				if (json == null) {
					System.out.println("No JSON Response");
					popAlert("\u9023\u7dda\u767c\u751f\u554f\u984c");
				} else {
					if (state.equals("express_login")) {
						// result-code is read as a string and parsed. A non-numeric value throws
						// and ends in the outer catch's popup.
						if (Integer.parseInt(json.getString("result-code")) == 200) {
							tool.writeToSDcard(
									"WSDK",
									"state=1\n" + "soc-user-id="
											+ content[1] + "\n"
											+ "user-platform-id="
											+ json.getString("user-platform-id")
											+ "\n" + "session-key="
											+ json.getString("session-key"));
							AttachWasabii.add(activity, background,
									movable);
							((HostApp) activity.getApplication()).checked = true;
						} else {
							System.out.println(json.getString("result-message"));
							popAlert("\u521d\u59cb\u5316\u5931\u6557");
						}
					} else if (state.equals("get_auth_code")) {
						if (Integer.parseInt(json.getString("result-code")) == 200) {
							String auth_code = json.getString("auth-code");

							try {
								// Joins the auth code, content[1], content[4] and the literal
								// "authorization" with pipes, then XOR-encodes the result.
								// ISO-8859-1 turns each char 0 to 255 into one byte before Base64.
								String code = Encrypt.xorEncode(auth_code + "|"
										+ content[1] + "|" + content[4] + "|"
										+ "authorization");
								String encoded_code = android.util.Base64
										.encodeToString(
												code.getBytes("ISO-8859-1"),
												android.util.Base64.DEFAULT);
								// state must change before execute so that the new task's
								// doInBackground takes the get_code branch.
								state = "get_code";
								new JsonDLAsync().execute(
										tool.getUrl(13),
										encoded_code, content[1], content[4]);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								popAlert("\u521d\u59cb\u5316\u5931\u6557");
							}

						} else if (Integer.parseInt(json
								.getString("result-code")) == 0
								|| Integer.parseInt(json
										.getString("result-code")) == 500) {// Fail

							System.out.println(json.getString("result-message"));
							popAlert("\u521d\u59cb\u5316\u5931\u6557");
						}
					} else if (state.equals("get_code")) {
						// This step's response uses msgCode and msg instead of result-code and
						// result-message.
						if (Integer.parseInt(json.getString("msgCode")) == 1) {
							state = "wasabii_login";
							// The order account, code, pwd matches how wasabii_login reads
							// urls[1], urls[2] and urls[3].
							new JsonDLAsync().execute(
									tool.getUrl(1),
									account, json.getString("code"), pwd);

						} else {
							System.out.println(json.getString("msg"));
							popAlert("\u521d\u59cb\u5316\u5931\u6557");
						}
					} else if (state.equals("wasabii_login")) {
						if (Integer.parseInt(json.getString("result-code")) == 200) {
							String upid = json.getString("user-platform-id");
							String sskey = json.getString("session-key");
							// The account and pwd are stored AES-encrypted with Tool.aes_key.
							// state=2 means the next start takes the auth-code path again, and
							// isbind copies bind-mobile-phone.
							tool.writeToSDcard(
									"/WSDK",
									"state=2\n" + "soc-user-id=" + AES.Encrypt(Tool.aes_key, account)
											+ "\n" + "user-platform-id=" + upid
											+ "\n" + "session-key=" + sskey
											+ "\n" + "pwd=" + AES.Encrypt(Tool.aes_key, pwd) + "\n"
											+ "isbind="
											+ json.getString("bind-mobile-phone"));
							AttachWasabii.add(activity, background,
									movable);
							((HostApp) activity.getApplication()).checked = true;
						} else if (Integer.parseInt(json
								.getString("result-code")) == 0
								|| Integer.parseInt(json
										.getString("result-code")) == 400
								|| Integer.parseInt(json
										.getString("result-code")) == 401
								|| Integer.parseInt(json
										.getString("result-code")) == 500) {
							System.out.println(json.getString("result-message"));
							popAlert("\u521d\u59cb\u5316\u5931\u6557");
						}
					} else if (state.equals("fb_login")) {
						if (Integer.parseInt(json.getString("result-code")) == 200) {
							// state=3 stores the social user id and keeps the access token
							// unencrypted in the pwd field.
							tool.writeToSDcard(
									"WSDK",
									"state=3\n" + "soc-user-id=" + account
											+ "\n" + "user-platform-id="
											+ json.getString("user-platform-id")
											+ "\n" + "session-key="
											+ json.getString("session-key")
											+ "\n" + "pwd=" + pwd + "\n"
											+ "isbind="
											+ json.getString("bind-mobile-phone"));
							AttachWasabii.add(activity, background,
									movable);
							((HostApp) activity.getApplication()).checked = true;
						} else if (Integer.parseInt(json
								.getString("result-code")) == 0
								|| Integer.parseInt(json
										.getString("result-code")) == 400
								|| Integer.parseInt(json
										.getString("result-code")) == 401
								|| Integer.parseInt(json
										.getString("result-code")) == 500) {
							System.out.println(json.getString("result-message"));
							popAlert("\u521d\u59cb\u5316\u5931\u6557");
						}
					}
					else if (state.equals("google_get_app_configs")) {
						if (Integer.parseInt(json.getString("result-code")) == 200) {
							((HostApp) activity.getApplication()).is_payment_on = !json.getString("hide-payment").equals("Y");
							System.out.println("Payment enabled? " + ((HostApp) activity.getApplication()).is_payment_on);
							// In this class, a successful config response is the only caller of
							// checkLoginState.
							checkLoginState();	
						} else if (Integer.parseInt(json
								.getString("result-code")) == 0
								|| Integer.parseInt(json
										.getString("result-code")) == 400
								|| Integer.parseInt(json
										.getString("result-code")) == 404) {// Fail
							
							System.out.println(json.getString("result-message"));
							popAlert("\u521d\u59cb\u5316\u5931\u6557");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				popAlert("\u521d\u59cb\u5316\u5931\u6557");
			}
		}

		// Posts the parameters; when encryption is enabled, values and response are AES-encrypted
		private JSONObject getJSON(String URL,
				List<NameValuePair> nameValuePairs, boolean encrypt_enabled) {
			// A ".json" URL is sent to ".jsonenc" when encryption is on. For example,
			// "a/login.json" becomes "a/login.jsonenc". replace changes every occurrence, not just
			// the suffix.
			try {
				final String aes_key = "5adc82439f1d465ebf5ec3b0db9fcb95";

				if (encrypt_enabled) {
					if (URL.endsWith(".json"))
						URL = URL.replace(".json", ".jsonenc");

					// Parameter names stay readable and only the values are encrypted. The
					// caller's list is emptied, which is harmless because every caller builds a
					// new list.
					if (nameValuePairs != null) {
						List<NameValuePair> enc_nameValuePairs = new ArrayList<NameValuePair>(
								3);

						for (NameValuePair nvp : nameValuePairs) {
							enc_nameValuePairs.add((new BasicNameValuePair(nvp
									.getName(), AES.Encrypt(aes_key,
									nvp.getValue()))));
						}

						nameValuePairs.clear();
						nameValuePairs = enc_nameValuePairs;
					}
				}

				HttpClient httpclient = tool.getNewHttpClient();
				HttpPost httppost = new HttpPost(URL);
				// A null list produces a POST with no body, as get_auth_code sends.
				if (nameValuePairs != null)
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8"));

				HttpResponse response = httpclient.execute(httppost);

				HttpEntity entity = response.getEntity();
				if (null != entity) {
					InputStream instream = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(instream, "UTF-8"));
					String result = "";
					String tmp;
					// readLine drops line breaks, so the body is joined into one string before
					// decryption and parsing.
					while ((tmp = reader.readLine()) != null)
						result += tmp;
					reader.close();

					System.out.println(activity.getPackageName()
							+ " HTTP RESPONSE Begin");
					System.out.println("HTTP RESPONSE End");

					// The whole response body is decrypted with the same key used for the
					// parameters.
					if (encrypt_enabled)
						result = AES.Decrypt(aes_key, result);

					JSONObject json = new JSONObject(result);
					instream.close();
					return json;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			// Reached when the response has no entity, and the caller treats it like any other
			// failure.
			return null;
		}
	}
}
