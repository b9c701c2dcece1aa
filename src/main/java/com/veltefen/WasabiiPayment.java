/*
 * Charges a point amount from the stored login's wallet. onCreate validates the cash_point extra,
 * reads the platform id and session key from the login file and starts JsonDLAsync. Its
 * onPostExecute maps the reply to a result code and hands that to popResult. popResult only draws
 * the message; the result is set and the activity finished when the user taps the popup or its
 * text, so every outcome, including a missing amount, waits for that tap.
 */
package com.veltefen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * Pays the caller's cash_point from the Wasabii wallet, shows the outcome in the popup and returns
 * 250 (paid), 451 (no cash point), 452 (refused) or 455 (no answer).
 */
public class WasabiiPayment extends Activity {
	private RelativeLayout background;
	private Tool t;
	/**
	 * Screen width divided by 480; the popup's 480-based positions are multiplied by it.
	 */
	private double ratio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		ratio = displaymetrics.widthPixels / 480d;

		t = new Tool();
		background = new RelativeLayout(this);
		background.setBackgroundColor(Color.parseColor("#666666"));
		// The content view is set before the cash_point check because popResult adds its views to
		// background even on the early exit.
		setContentView(background);

		// A missing extra reads as 0, so absent, zero and negative amounts all end at 451 without
		// a request.
		int cash_point = getIntent().getIntExtra("cash_point", 0);
		if (cash_point <= 0) {
			popResult(451, "No cash point.", "No cash point.");
			return;
		}
		// Indices 2 and 3 are the user-platform-id and session-key lines of the login file.
		String[] content = t.readFromSDcard("WSDK");
		new JsonDLAsync().execute(t.getUrl(7), content[2], content[3], String.valueOf(cash_point));
	}

	// shows msg in the popup; a tap returns code and result_message to the caller
	void popResult(final int code, final String result_message, String msg) {
		ImageView popup = new ImageView(this);
		popup.setBackgroundResource(getResources().getIdentifier("popup_001", "drawable", getPackageName()));
		// At ratio 1 the popup is 315 by 139 pixels at left 80, top 100; the text below starts 20
		// pixels further in on both axes, so it lands inside it.
		RelativeLayout.LayoutParams popup_params = new RelativeLayout.LayoutParams((int) (315 * ratio), (int) (139 * ratio));
		popup_params.setMargins((int) (80 * ratio), (int) (100 * ratio), 0, 0);
		background.addView(popup, popup_params);

		TextView popup_text = new TextView(this);
		popup_text.setText(msg + "\n\n點擊後繼續。");
		popup_text.setTextSize(16);
		popup_text.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		text_params.setMargins((int) (100 * ratio), (int) (120 * ratio), 0, 0);
		background.addView(popup_text, text_params);

		View.OnClickListener done = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("result_message", result_message);
				// code and result_message are captured when popResult is called, so the values
				// returned are those of the popup that was tapped.
				setResult(code, intent);
				finish();
			}
		};
		// Both views share one listener, so a tap on either one returns the result.
		popup.setOnClickListener(done);
		popup_text.setOnClickListener(done);
	}

	private class JsonDLAsync extends AsyncTask<String, Object, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("user-platform-id", params[1]));
			nameValuePairs.add(new BasicNameValuePair("session-key", params[2]));
			nameValuePairs.add(new BasicNameValuePair("point", params[3]));
			return getJSON(params[0], nameValuePairs);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				if (json == null) {
					popResult(455, "WasabiiPayment: No JSON Response", "連線發生問題");
				} else if (Integer.parseInt(json.getString("result-code")) == 200) {
					// result_message goes back to the caller and msg is only displayed, so the
					// caller gets the server's text while the user sees the local wording.
					popResult(250, json.getString("result-message"), "付款成功");
				} else {
					popResult(452, json.getString("result-message"), "付款失敗\n" + json.getString("result-message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A missing key or a non-numeric result-code also reports 455, with its own
				// result_message.
				popResult(455, "WasabiiPayment: JSON access error", "連線發生問題");
			}
		}

		// Posts the AES-encrypted parameters and decrypts the answer
		private JSONObject getJSON(String URL, List<NameValuePair> nameValuePairs) {
			try {
				String aes_key = "5adc82439f1d465ebf5ec3b0db9fcb95";
				URL = URL.replace(".json", ".jsonenc");
				List<NameValuePair> enc_nameValuePairs = new ArrayList<NameValuePair>(3);
				// Only values are encrypted; names such as point stay readable in the form.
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
					// Lines are joined without breaks before decryption.
					while ((tmp = reader.readLine()) != null)
						result += tmp;
					reader.close();
					return new JSONObject(AES.Decrypt(aes_key, result));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null on no entity or on any exception, which onPostExecute reports as 455.
			return null;
		}
	}
}
