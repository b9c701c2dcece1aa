/*
 * Lets a user link the stored login to an account name and password. onCreate reads the login file
 * into content and builds two fields and a button. The button's listener checks the input and
 * starts JsonDLAsync. Its doInBackground posts an encrypted form through getJSON, and its
 * onPostExecute either rewrites the login file and returns 200 or shows the server's message.
 * content must be read before any task runs, because doInBackground takes the platform id and
 * session key from it.
 */
package com.galmedor;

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

import com.veltefen.AES;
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
import org.json.JSONObject;

/**
 * Binds a quick-login account to a platform account. On success the stored login becomes an
 * account login (state 2) and 200 is returned.
 */
public class Bind_call extends Activity {
	private RelativeLayout background;
	private EditText account, pwd;
	private Button bind;
	private Tool t;
	/**
	 * Lines of the login file by position; indices 2 and 3 are sent as user-platform-id and
	 * session-key, matching the line order the login pages write.
	 */
	private String[] content;
	/**
	 * Screen width divided by 480, so every position below is written for a 480-pixel-wide layout
	 * and scaled; a 720-pixel screen gives 1.5.
	 */
	private double ratio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		ratio = displaymetrics.widthPixels / 480d;

		t = new Tool();
		content = t.readFromSDcard("WSDK");
		background = new RelativeLayout(this);
		account = new EditText(this);
		pwd = new EditText(this);
		bind = new Button(this);

		background.setBackgroundColor(Color.parseColor("#666666"));

		account.setHint("帳號");
		account.setTextColor(Color.BLACK);
		// The drawable is looked up by name at run time, so a missing one yields id 0 instead of a
		// build error.
		account.setBackgroundResource(getResources().getIdentifier("input", "drawable", getPackageName()));
		// Views are added as account, pwd, bind, which makes them children 0, 1 and 2 of
		// background.
		background.addView(account, params(90, 150, 300, 50));

		pwd.setHint("密碼");
		pwd.setTextColor(Color.BLACK);
		pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwd.setBackgroundResource(getResources().getIdentifier("input", "drawable", getPackageName()));
		background.addView(pwd, params(90, 215, 300, 50));

		bind.setText("綁定帳號");
		background.addView(bind, params(90, 290, 300, 60));

		bind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String user_account = account.getText().toString();
				String user_pwd = pwd.getText().toString();
				// Empty fields, or an account that t.filter rejects in mode 2, stop here with an
				// alert and send no request.
				if (user_account.equals("") || user_pwd.equals("") || !t.filter(user_account, 2)) {
					popAlert("請輸入正確的帳號與密碼。");
					return;
				}
				// The endpoint goes first and the credentials after it, matching the params
				// indices doInBackground reads.
				new JsonDLAsync().execute(t.getUrl(3), user_account, user_pwd);
			}
		});

		setContentView(background);
	}

	private RelativeLayout.LayoutParams params(int left, int top, int width, int height) {
		// At ratio 1.5, params(90, 150, 300, 50) gives a 450 by 75 view with margins 135 and 225;
		// the int casts truncate toward zero.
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

	private class JsonDLAsync extends AsyncTask<String, Object, JSONObject> {
		/**
		 * These shadow the outer EditText fields; they keep the submitted credentials so
		 * onPostExecute stores exactly what was sent.
		 */
		private String account, pwd;

		@Override
		protected JSONObject doInBackground(String... params) {
			account = params[1];
			pwd = params[2];
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("user-platform-id", content[2]));
			nameValuePairs.add(new BasicNameValuePair("session-key", content[3]));
			nameValuePairs.add(new BasicNameValuePair("account", account));
			nameValuePairs.add(new BasicNameValuePair("password", pwd));
			return getJSON(params[0], nameValuePairs);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				// A null here covers every failure inside getJSON: no entity, a network error, or
				// a reply that does not decrypt or parse.
				if (json == null) {
					popAlert("連線發生問題");
				} else if (Integer.parseInt(json.getString("result-code")) == 200) {
					// Overwrites the login file as an account login. Account and password are
					// encrypted with Tool.aes_key, which differs from the key getJSON uses, and
					// the platform id and session key come from the reply.
					t.writeToSDcard("/WSDK", "state=2\n" + "soc-user-id=" + AES.Encrypt(Tool.aes_key, account) + "\n" + "user-platform-id="
							+ json.getString("user-platform-id") + "\n" + "session-key=" + json.getString("session-key")
							+ "\n" + "pwd=" + AES.Encrypt(Tool.aes_key, pwd) + "\n" + "isbind=" + json.getString("bind-mobile-phone"));
					Intent intent = new Intent();
					intent.putExtra("result_message", json.getString("result-message"));
					setResult(200, intent);
					finish();
				} else {
					popAlert(json.getString("result-message"));
				}
			} catch (Exception e) {
				// Reached when a key is missing from the reply or result-code is not a number; the
				// user sees the same alert as for no connection and the page stays open.
				e.printStackTrace();
				popAlert("連線發生問題");
			}
		}

		// Posts the AES-encrypted parameters and decrypts the answer
		private JSONObject getJSON(String URL, List<NameValuePair> nameValuePairs) {
			try {
				String aes_key = "5adc82439f1d465ebf5ec3b0db9fcb95";
				// Example: a URL ending in bind.json is posted to bind.jsonenc; replace changes
				// every occurrence of .json.
				URL = URL.replace(".json", ".jsonenc");
				List<NameValuePair> enc_nameValuePairs = new ArrayList<NameValuePair>(4);
				// Only values are encrypted; parameter names go out as plain text.
				for (NameValuePair nvp : nameValuePairs)
					enc_nameValuePairs.add(new BasicNameValuePair(nvp.getName(), AES.Encrypt(aes_key, nvp.getValue())));
				HttpClient httpclient = t.getNewHttpClient();
				HttpPost httppost = new HttpPost(URL);
				httppost.setEntity(new UrlEncodedFormEntity(enc_nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
					String result = "";
					String tmp;
					// readLine drops line breaks, so a reply spread over several lines is joined
					// into one string before decryption.
					while ((tmp = reader.readLine()) != null)
						result += tmp;
					reader.close();
					return new JSONObject(AES.Decrypt(aes_key, result));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
