/*
 * Runs three login flows as a chain of JsonDLAsync tasks steered by the state field. Each click or
 * callback sets state and starts a task; doInBackground builds the request for that state, and
 * onPostExecute checks the reply and then either moves state on and starts the next task or ends
 * in succeed. Account login goes get_auth_code, get_code, wasabii_login; quick login goes
 * register_express, express_login; Facebook goes straight to fb_login. user_account and user_pwd
 * carry the credentials between steps.
 */
package com.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.veltefen.AES;
import com.veltefen.Encrypt;
import com.veltefen.HostApp;
import com.veltefen.Tool;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login page that CallLogin opens: account, quick or Facebook login. A success stores the login
 * file as CheckIdentity does, and returns 200 (account), 202 (quick) or 203 (Facebook).
 */
public class Login_page extends Activity {
	private RelativeLayout background;
	private EditText account, pwd;
	private Button login, quick, facebook;
	private Tool t;
	/**
	 * state is read by doInBackground on a worker thread and again by onPostExecute, so it must
	 * still name the step that started the task; user_account and user_pwd are what succeed
	 * stores.
	 */
	private String state, user_account, user_pwd;
	private double ratio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		ratio = displaymetrics.widthPixels / 480d;

		t = new Tool();
		background = new RelativeLayout(this);
		account = new EditText(this);
		pwd = new EditText(this);
		login = new Button(this);
		quick = new Button(this);
		facebook = new Button(this);

		background.setBackgroundColor(Color.parseColor("#666666"));

		account.setHint("帳號");
		account.setTextColor(Color.BLACK);
		account.setBackgroundResource(getResources().getIdentifier("input", "drawable", getPackageName()));
		background.addView(account, params(90, 150, 300, 50));

		pwd.setHint("密碼");
		pwd.setTextColor(Color.BLACK);
		pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwd.setBackgroundResource(getResources().getIdentifier("input", "drawable", getPackageName()));
		background.addView(pwd, params(90, 215, 300, 50));

		login.setText("登入");
		background.addView(login, params(90, 290, 300, 60));
		quick.setText("快速登入");
		background.addView(quick, params(90, 360, 300, 60));
		facebook.setText("Facebook 登入");
		background.addView(facebook, params(90, 430, 300, 60));

		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				user_account = account.getText().toString();
				user_pwd = pwd.getText().toString();
				// Empty input, or an account that t.filter rejects in mode 2, stops here before
				// any request.
				if (user_account.equals("") || user_pwd.equals("") || !t.filter(user_account, 2)) {
					popAlert("請輸入正確的帳號與密碼。");
					return;
				}
				state = "get_auth_code";
				// The first account step posts no form; the URL is all that doInBackground needs
				// for get_auth_code.
				new JsonDLAsync().execute(t.getUrl(10));
			}
		});

		quick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				state = "register_express";
				// Quick login takes no input; the server's reply supplies the user id for the next
				// step.
				new JsonDLAsync().execute(t.getUrl(4));
			}
		});

		facebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The callback can fire several times as the session changes; only an opened
				// session or a failed login is acted on, and other states are ignored.
				Session.openActiveSession(Login_page.this, true, new Session.StatusCallback() {
					@Override
					public void call(final Session session, SessionState sessionState, Exception exception) {
						if (session.isOpened()) {
							Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
								@Override
								public void onCompleted(GraphUser user, Response response) {
									// A null user means the profile request failed, and nothing is
									// shown.
									if (user != null) {
										user_account = user.getId();
										user_pwd = session.getAccessToken();
										state = "fb_login";
										new JsonDLAsync().execute(t.getUrl(1), user_account, user_pwd);
									}
								}
							});
						} else if (sessionState == SessionState.CLOSED_LOGIN_FAILED) {
							popAlert("Facebook 登入失敗");
						}
					}
				});
			}
		});

		setContentView(background);
	}

	private RelativeLayout.LayoutParams params(int left, int top, int width, int height) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width * ratio), (int) (height * ratio));
		params.setMargins((int) (left * ratio), (int) (top * ratio), 0, 0);
		return params;
	}

	void popAlert(String m) {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setMessage(m);
		MyAlertDialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		MyAlertDialog.show();
	}

	// stores the login, marks the user as checked and returns the code to CallLogin
	private void succeed(int code, String login_data, JSONObject json) throws JSONException {
		// The file is written and checked is set before result-message is read, so a reply lacking
		// that key still leaves the login stored and then falls to onPostExecute's catch.
		t.writeToSDcard("WSDK", login_data);
		((HostApp) getApplication()).checked = true;
		Intent intent = new Intent();
		intent.putExtra("result_message", json.getString("result-message"));
		setResult(code, intent);
		finish();
	}

	private class JsonDLAsync extends AsyncTask<String, Object, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... urls) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			// register_express posts no form either, but it takes the encrypted path, so its URL
			// is rewritten and its reply decrypted.
			if (state.equals("get_auth_code") || state.equals("register_express")) {
				return getJSON(urls[0], null, state.equals("register_express"));
			} else if (state.equals("get_code")) {
				// The encoded auth string goes out unencrypted as p.
				nameValuePairs.add(new BasicNameValuePair("p", urls[1]));
				return getJSON(urls[0], nameValuePairs, false);
			}
			// login: binding 1 Facebook, 2 account, 3 quick
			String binding = state.equals("fb_login") ? "1" : state.equals("wasabii_login") ? "2" : "3";
			nameValuePairs.add(new BasicNameValuePair("binding", binding));
			nameValuePairs.add(new BasicNameValuePair("user-id", urls[1]));
			// With only a URL and one value, as in quick and account login, the id doubles as the
			// access token; Facebook passes a real token as the third value.
			nameValuePairs.add(new BasicNameValuePair("access-token", urls.length > 2 ? urls[2] : urls[1]));
			return getJSON(urls[0], nameValuePairs, true);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				if (json == null) {
					popAlert("連線發生問題");
				} else if (state.equals("get_code")) {
					if (Integer.parseInt(json.getString("msgCode")) == 1) {
						state = "wasabii_login";
						// The code from the reply becomes both user-id and access-token of the
						// final login call.
						new JsonDLAsync().execute(t.getUrl(1), json.getString("code"));
					} else {
						popAlert(json.getString("msg"));
					}
				} else if (Integer.parseInt(json.getString("result-code")) != 200) {
					popAlert(json.getString("result-message"));
				} else if (state.equals("get_auth_code")) {
					// auth-code, account, password and a fixed tag are joined with | and passed
					// through Encrypt.xorEncode. The result is Base64-encoded from its ISO-8859-1
					// bytes, where chars 0 to 255 map one to one.
					String code = Encrypt.xorEncode(json.getString("auth-code") + "|" + user_account + "|" + user_pwd + "|" + "authorization");
					state = "get_code";
					new JsonDLAsync().execute(t.getUrl(13), android.util.Base64.encodeToString(code.getBytes("ISO-8859-1"), android.util.Base64.DEFAULT));
				} else if (state.equals("register_express")) {
					// The server-issued id replaces user_account and is stored in plain form in
					// the state=1 file.
					user_account = json.getString("soc-user-id");
					state = "express_login";
					new JsonDLAsync().execute(t.getUrl(1), user_account);
				} else if (state.equals("express_login")) {
					succeed(202, "state=1\n" + "soc-user-id=" + user_account + "\n" + "user-platform-id=" + json.getString("user-platform-id")
							+ "\n" + "session-key=" + json.getString("session-key"), json);
				} else if (state.equals("wasabii_login")) {
					// Account logins store account and password encrypted with Tool.aes_key, while
					// the Facebook branch stores id and token as they are.
					succeed(200, "state=2\n" + "soc-user-id=" + AES.Encrypt(Tool.aes_key, user_account) + "\n" + "user-platform-id=" + json.getString("user-platform-id")
							+ "\n" + "session-key=" + json.getString("session-key") + "\n" + "pwd=" + AES.Encrypt(Tool.aes_key, user_pwd) + "\n" + "isbind="
							+ json.getString("bind-mobile-phone"), json);
				} else if (state.equals("fb_login")) {
					succeed(203, "state=3\n" + "soc-user-id=" + user_account + "\n" + "user-platform-id=" + json.getString("user-platform-id")
							+ "\n" + "session-key=" + json.getString("session-key") + "\n" + "pwd=" + user_pwd + "\n" + "isbind="
							+ json.getString("bind-mobile-phone"), json);
				}
			} catch (Exception e) {
				// A missing key or a non-numeric code at any step ends the chain here with the
				// connection alert.
				e.printStackTrace();
				popAlert("連線發生問題");
			}
		}

		// Posts the parameters; when encryption is enabled, values and response are AES-encrypted
		private JSONObject getJSON(String URL, List<NameValuePair> nameValuePairs, boolean encrypt_enabled) {
			try {
				String aes_key = "5adc82439f1d465ebf5ec3b0db9fcb95";
				if (encrypt_enabled) {
					// The endsWith test means only a URL ending in .json is rewritten to .jsonenc.
					if (URL.endsWith(".json"))
						URL = URL.replace(".json", ".jsonenc");
					if (nameValuePairs != null) {
						List<NameValuePair> enc_nameValuePairs = new ArrayList<NameValuePair>(3);
						for (NameValuePair nvp : nameValuePairs)
							enc_nameValuePairs.add(new BasicNameValuePair(nvp.getName(), AES.Encrypt(aes_key, nvp.getValue())));
						nameValuePairs = enc_nameValuePairs;
					}
				}
				HttpClient httpclient = t.getNewHttpClient();
				HttpPost httppost = new HttpPost(URL);
				// Without pairs the POST is sent with no body.
				if (nameValuePairs != null)
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
					String result = "";
					String tmp;
					while ((tmp = reader.readLine()) != null)
						result += tmp;
					reader.close();
					// Only encrypted calls decrypt the reply; get_auth_code and get_code replies
					// are parsed as plain JSON.
					if (encrypt_enabled)
						result = AES.Decrypt(aes_key, result);
					return new JSONObject(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
