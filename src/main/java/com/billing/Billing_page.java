/*
 * Builds a stored-value wallet screen whose layout is hand-placed on a 480-pixel-wide design and
 * scaled to the real screen width. The first entry of content decides the screen. When it is "1",
 * only a popup is shown, and tapping it opens Bind_call. Otherwise the screen requires an app_key
 * extra and starts three background JsonDLAsync POST requests for app configs, wallet balance and
 * user profile. onPostExecute fills in the labels when each reply arrives, turns on the charge
 * button, sets is_payment_on, which popAlert reads, or shows failure popups. Any child activity
 * that returns a non-cancelled result with data has that result passed on unchanged to this
 * activity's caller.
 */
package com.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmedor.Bind_call;
import com.veltefen.AES;
import com.veltefen.GoogleWallet;
import com.veltefen.Tool;
import com.veltefen.WasabiiPayment;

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
 * Several views are kept as fields because JsonDLAsync.onPostExecute updates them after the layout
 * has been built. Most of them exist only in the bound-account branch of onCreate.
 */
public class Billing_page extends Activity
{
	private RelativeLayout background;
	private ScrollView scrollView;
	private TextView pointNum, nickname_view, uid_view, bind_state, otp_state, note_view, popup_text, popup_text2;
	private ImageView popup, charge;
	/**
	 * The screen shows 0 until a query_wallet reply with result-code 200 replaces it with the
	 * parsed balance.
	 */
	private int points = 0;
	private String mobile_phone_number, bind_mobile_phone;
	/**
	 * This array is filled in onCreate. Index 0 selects the screen branch, index 2 is shown as the
	 * platform ID and sent as user-platform-id, and index 3 is sent as session-key.
	 */
	private String[] content;
	private Tool t;
	private Resources resource;
	private String pkgName;
	/**
	 * This flag stays false until a google_get_app_configs reply with code 200 sets it. popAlert
	 * reads it to decide whether to offer one payment choice or two.
	 */
	private boolean is_payment_on;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// scale factor relative to a 480px-wide layout
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		// Every design coordinate is multiplied by this factor and then cast to int. On a
		// 1080-pixel-wide screen the factor is 2.25, so the 315x139 popup at margin (80,100)
		// becomes 708x312 at (180,225).
		double density = (double) width / 480;

		background = new RelativeLayout(this);
		scrollView = new ScrollView(this);
		popup = new ImageView(this);
		popup_text = new TextView(this);
		popup_text2 = new TextView(this);
		t = new Tool();
		resource = this.getResources();
		pkgName = this.getPackageName();

		/* init views */

		// background init
		background.setBackgroundColor(Color.parseColor("#666666"));
		scrollView.setBackgroundColor(Color.parseColor("#666666"));
		scrollView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// Element 0 of content chooses the branch below, and elements 2 and 3 are read later by
		// the labels and by every request.
		content = t.readFromSDcard("WSDK");
		RelativeLayout.LayoutParams rl_top;
		
		rl_top  = new RelativeLayout.LayoutParams(491, 69);
		rl_top  = new RelativeLayout.LayoutParams(315, 139);
		rl_top.setMargins(80, 100, 0, 0);
		rl_top.height = (int) (rl_top.height * density);
		rl_top.width = (int) (rl_top.width * density);
		rl_top.leftMargin = (int) (rl_top.leftMargin * density);
		rl_top.topMargin = (int) (rl_top.topMargin * density);

		// The popup is created for both branches. Here it is attached at once, while the other
		// branch attaches it only when a request fails.
		popup.setLayoutParams(rl_top);
		popup.setBackgroundResource(resource.getIdentifier("popup_001", "drawable", pkgName));
		popup.setId(11);

		rl_top  = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_top.setMargins(130, 150, 0, 0);
		rl_top.leftMargin = (int) (rl_top.leftMargin * density);
		rl_top.topMargin = (int) (rl_top.topMargin * density);

		popup_text.setLayoutParams(rl_top);
		popup_text.setText("您必須先綁定帳號才可\n使用儲值相關功能。");
		popup_text.setTextSize(16);
		popup_text.setTextColor(Color.WHITE);

		rl_top  = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_top.setMargins(250, 210, 0, 0);
		rl_top.leftMargin = (int) (rl_top.leftMargin * density);
		rl_top.topMargin = (int) (rl_top.topMargin * density);

		popup_text2.setLayoutParams(rl_top);
		popup_text2.setText("點擊後繼續。");
		popup_text2.setTextSize(16);
		popup_text2.setTextColor(Color.WHITE);
		
		// account not bound yet: ask the user to bind first
		if(content[0].equals("1")){
			background.addView(popup);
			background.addView(popup_text);
			background.addView(popup_text2);
			popup.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(Billing_page.this , Bind_call.class);
					Billing_page.this.startActivityForResult(intent, 1);
				}
			});
		}else{// content[0]: 2 = Wasabii account, 3 = Facebook account
			// In this branch the popup appears only after a failure. Tapping it finishes the
			// activity, which delivers whatever setResult the failing reply stored.
			popup.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					Billing_page.this.finish();
				}
			});

			// The caller must supply app_key. Without it the activity finishes and returns before
			// setContentView, so no screen is ever shown and no request is sent.
			String app_key = getIntent().getStringExtra("app_key");
			if (app_key == null) {
				finish();
				return;
			}
			// The app key travels as params[1], the only extra parameter doInBackground reads. The
			// other two requests send only the stored platform ID and session key.
			new JsonDLAsync("google_get_app_configs").execute(t.getUrl(20), app_key);
			//get user data
			new JsonDLAsync("query_wallet").execute(t.getUrl(5));
			new JsonDLAsync("get_user_profile").execute(t.getUrl(21));

			// Nick Name
			nickname_view = new TextView(this);
			// The nickname starts empty. A get_user_profile reply either fills it in or hides the
			// view when the server's nickname is empty.
			nickname_view.setText("");
			nickname_view.setTextColor(Color.WHITE);
			rl_top = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl_top.setMargins(35,75, 0, 0);
			rl_top.leftMargin = (int) (rl_top.leftMargin * density);
			rl_top.topMargin = (int) (rl_top.topMargin * density);
			nickname_view.setLayoutParams(rl_top);
			background.addView(nickname_view);

			// UID
			uid_view = new TextView(this);
			uid_view.setText("平台ID: " + content[2]);
			uid_view.setTextColor(Color.WHITE);
			rl_top = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl_top.setMargins(35,95, 0, 0);
			rl_top.leftMargin = (int) (rl_top.leftMargin * density);
			rl_top.topMargin = (int) (rl_top.topMargin * density);
			uid_view.setLayoutParams(rl_top);
			background.addView(uid_view);

			// Bind State
			bind_state = new TextView(this);
			if(content[0].equals("2"))
			{
				bind_state.setText("Wasabii: 已綁定");
			}else if(content[0].equals("3"))
			{
				bind_state.setText("Facebook: 已綁定");
			}
			bind_state.setTextColor(Color.WHITE);
			rl_top = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl_top.setMargins(35,115, 0, 0);
			rl_top.leftMargin = (int) (rl_top.leftMargin * density);
			rl_top.topMargin = (int) (rl_top.topMargin * density);
			bind_state.setLayoutParams(rl_top);
			background.addView(bind_state);

			// OTP State
			otp_state = new TextView(this);
			// This label stays blank until get_user_profile reports bind-mobile-phone. It also
			// stays blank for any value other than "Y" or "N".
			otp_state.setText("");
			otp_state.setTextColor(Color.WHITE);
			rl_top = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl_top.setMargins(35,135, 0, 0);
			rl_top.leftMargin = (int) (rl_top.leftMargin * density);
			rl_top.topMargin = (int) (rl_top.topMargin * density);
			otp_state.setLayoutParams(rl_top);
			background.addView(otp_state);

			// Note
			note_view = new TextView(this);
			note_view.setText("※購買任何遊戲道具皆需儲存Wa幣後，才能進到遊戲裡進行消費購買。(Wa幣1點=NTD 1元)");
			note_view.setTextColor(Color.WHITE);
			// The width is 440 design units so the long note wraps instead of running off the
			// screen. At a factor of 2.25 it becomes 990 pixels.
			rl_top = new RelativeLayout.LayoutParams(480-40, LayoutParams.WRAP_CONTENT);
			rl_top.setMargins(35,195, 0, 0);
			rl_top.width = (int) (rl_top.width * density);
			rl_top.leftMargin = (int) (rl_top.leftMargin * density);
			rl_top.topMargin = (int) (rl_top.topMargin * density);
			note_view.setLayoutParams(rl_top);
			background.addView(note_view);

			// Title: E-money Account
			TextView e_money = new TextView(this);
			e_money.setText("電子錢包");
			e_money.setTextColor(Color.WHITE);
			rl_top = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl_top.setMargins(35, 275, 0, 0);
			rl_top.leftMargin = (int) (rl_top.leftMargin * density);
			rl_top.topMargin = (int) (rl_top.topMargin * density);
			e_money.setLayoutParams(rl_top);
			background.addView(e_money);

			// current point text
			TextView current_wa_text = new TextView(this);
			current_wa_text.setText("持有Wa幣");
			current_wa_text.setTextColor(Color.WHITE);
			rl_top = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl_top.setMargins(130, 325, 0, 0);
			rl_top.leftMargin = (int) (rl_top.leftMargin * density);
			rl_top.topMargin = (int) (rl_top.topMargin * density);
			current_wa_text.setLayoutParams(rl_top);
			background.addView(current_wa_text);

			// point number
			pointNum = new TextView(this);
			pointNum.setText(""+points);
			pointNum.setTextColor(Color.YELLOW);
			pointNum.setTextSize(24);
			rl_top = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl_top.setMargins(222, 315, 0, 0);
			rl_top.leftMargin = (int) (rl_top.leftMargin * density);
			rl_top.topMargin = (int) (rl_top.topMargin * density);
			pointNum.setLayoutParams(rl_top);
			background.addView(pointNum);

			// point
			TextView point_text = new TextView(this);
			point_text.setText("點");
			point_text.setTextColor(Color.WHITE);
			rl_top = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl_top.setMargins(390, 325, 0, 0);
			rl_top.leftMargin = (int) (rl_top.leftMargin * density);
			rl_top.topMargin = (int) (rl_top.topMargin * density);
			point_text.setLayoutParams(rl_top);
			background.addView(point_text);

			// charge
			charge = new ImageView(this);
			charge.setBackgroundResource(resource.getIdentifier("web_money_005", "drawable", pkgName));
			// The charge button stays hidden until the app-config request succeeds. As a result,
			// popAlert can only be reached after is_payment_on already holds the server's setting.
			charge.setVisibility(View.GONE);
			rl_top  = new RelativeLayout.LayoutParams(413, 60); //charge
			rl_top.setMargins(35, 400, 0, 0);
			rl_top.height = (int) (rl_top.height * density);
			rl_top.width = (int) (rl_top.width * density);
			rl_top.leftMargin = (int) (rl_top.leftMargin * density);
			rl_top.topMargin = (int) (rl_top.topMargin * density);
			charge.setLayoutParams(rl_top);
			charge.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					popAlert("選擇付費方式");
				}
			});
			background.addView(charge);

			// separator line
			View history = new View(this);
			history.setBackgroundColor(Color.WHITE);
			rl_top = new RelativeLayout.LayoutParams(428,1);
			rl_top.setMargins(20, 480, 0, 0);
			rl_top.height = (int) (rl_top.height * density);
			rl_top.width = (int) (rl_top.width * density);
			rl_top.leftMargin = (int) (rl_top.leftMargin * density);
			rl_top.topMargin = (int) (rl_top.topMargin * density);
			history.setLayoutParams(rl_top);
			background.addView(history);
			
			// Consume
			ImageView consume = new ImageView(this);
			consume.setBackgroundResource(resource.getIdentifier("web_money_006", "drawable", pkgName));
			rl_top = new RelativeLayout.LayoutParams(413, 60);
			rl_top.setMargins(35, 530, 0, 0);
			rl_top.height = (int) (rl_top.height * density);
			rl_top.width = (int) (rl_top.width * density);
			rl_top.leftMargin = (int) (rl_top.leftMargin * density);
			rl_top.topMargin = (int) (rl_top.topMargin * density);
			consume.setLayoutParams(rl_top);
			consume.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(Billing_page.this,ConsumeRec.class);
					startActivityForResult(intent, 1);
				}
			});
			background.addView(consume);
			
			// charge history
			ImageView charge_history = new ImageView(this);
			charge_history.setBackgroundResource(resource.getIdentifier("web_money_007", "drawable", pkgName));
			rl_top = new RelativeLayout.LayoutParams(413, 60);
			rl_top.setMargins(35, 600, 0, 0);
			rl_top.height = (int) (rl_top.height * density);
			rl_top.width = (int) (rl_top.width * density);
			rl_top.leftMargin = (int) (rl_top.leftMargin * density);
			rl_top.topMargin = (int) (rl_top.topMargin * density);
			charge_history.setLayoutParams(rl_top);
			charge_history.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(Billing_page.this,ChargeRec.class);
					startActivityForResult(intent, 1);
				}
			});
			background.addView(charge_history);
		}


		scrollView.addView(background);
		setContentView(scrollView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// pass the result of a child activity back to the caller
		super.onActivityResult(requestCode, resultCode, data);
		// 0 is RESULT_CANCELED, so a cancelled child or one with no data leaves this page open.
		// Any other result, including one from Bind_call, is passed to the caller and this page
		// closes.
		if(resultCode != 0 && data != null)
		{
			setResult(resultCode, data);
			finish();
		}
	}

	/**
	 * The dialog lists "Google IAP" always and the second option only when is_payment_on is true.
	 * The single ButtonOnClick instance receives both the list taps and the button taps.
	 */
	void popAlert(String title)
	{
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle(title);
		ButtonOnClick buttonOnClick = new ButtonOnClick(0); 
		if (is_payment_on) {
			MyAlertDialog.setSingleChoiceItems(new String[] {"Google IAP", "Wasabii"}, 0, buttonOnClick);
		} else {
			MyAlertDialog.setSingleChoiceItems(new String[] {"Google IAP"}, 0, buttonOnClick);
		}
		MyAlertDialog.setPositiveButton("確定", buttonOnClick); 
		MyAlertDialog.setNegativeButton("取消", buttonOnClick); 
		MyAlertDialog.show();
	}

	/**
	 * The index field remembers the last list row tapped, starting at 0 to match the pre-checked
	 * row. The positive button then acts on that row.
	 */
	private class ButtonOnClick implements DialogInterface.OnClickListener{
		private int index; 
		public ButtonOnClick(int _index)
		{
			index = _index; 
		}

		public void onClick(DialogInterface dialog, int whichButton) { 
			// List rows report their position (0, 1 and so on), while dialog buttons report
			// negative constants. So only row taps overwrite index.
			if(whichButton >= 0)
			{ 
				index = whichButton; 
			}

			// BUTTON1 is the deprecated alias of BUTTON_POSITIVE. The negative button matches
			// neither branch and only closes the dialog.
			if(whichButton == DialogInterface.BUTTON1) //positive button
			{ 
				if (index == 0) {
					Intent intent = new Intent(Billing_page.this,GoogleWallet.class);
					startActivityForResult(intent, 1);
				} else if (index == 1){
					// The activity's own launching intent is reused and retargeted with setClass,
					// so its extras, including cash_point, are forwarded to WasabiiPayment.
					Intent intent = getIntent();
					if (intent == null) {
						intent = new Intent();
						intent.putExtra("result_message", "No cash point.");
						setResult(451, intent);
						finish();
					} else {
						System.out.println("Billing_page cash_point:" + intent.getIntExtra("cash_point", -1));
						intent.setClass(Billing_page.this,WasabiiPayment.class);
						startActivityForResult(intent, 1);
					}
				}
			} 
		} 
	} 
	
	/**
	 * Shows a title-less, transparent-background dialog with the popup image and a centered
	 * message, sized to the same 315x139 design scaled by screen width. Tapping the text dismisses
	 * it and closes the page. If reading the display metrics throws, the page finishes at once
	 * without a dialog.
	 */
	public void popAlertEnd(String msg) {
		DisplayMetrics dm = new DisplayMetrics();
		Display d = getWindowManager().getDefaultDisplay();
		int width;
		try
		{
			d.getMetrics(dm);
			width = dm.widthPixels;
		} catch (Exception e)
		{
			System.out.println(e.toString());
			e.printStackTrace();
			finish();
			return;
		}
		final double screen_density = ((double) width / 480);

		RelativeLayout bg_layout = new RelativeLayout(this);
		LayoutParams bg_layoutparams = new RelativeLayout.LayoutParams((int) (315 * screen_density), (int) (139 * screen_density));
		bg_layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bg_layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
		bg_layout.setLayoutParams(bg_layoutparams);

		ImageView bg_img = new ImageView(this);
		bg_img.setBackgroundResource(getResources().getIdentifier("popup_001", "drawable", getPackageName()));
		bg_layout.addView(bg_img, bg_layoutparams);

		TextView text = new TextView(this);
		text.setText(msg);
		text.setTextColor(Color.WHITE);
		LayoutParams text_layoutparams = new RelativeLayout.LayoutParams((int) (315 * screen_density), LayoutParams.WRAP_CONTENT);
		text_layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		text_layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
		bg_layout.addView(text, text_layoutparams);

		final Dialog alert_dialog = new Dialog(this);
		alert_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alert_dialog.show();
		// The content is set after show(), and title removal has already been requested before
		// that point.
		alert_dialog.setContentView(bg_layout, text_layoutparams);
		text.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				alert_dialog.dismiss();
				Billing_page.this.finish();
			}
		});
	}	


	/**
	 * One task is created per request. The state string chosen at construction decides both which
	 * form fields doInBackground posts and how onPostExecute reads the reply.
	 */
	private class JsonDLAsync extends AsyncTask<String, Object, JSONObject>
	{
		private String state = "";
		private JsonDLAsync(String _state)
		{
			state = _state;
		}

		@Override
		protected org.json.JSONObject doInBackground(String... params) {
			//set post value
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// These two fields are the default body. The app-config state replaces the whole list
			// with package-name and app-key, and any other state sends nothing.
			nameValuePairs.add(new BasicNameValuePair("user-platform-id", content[2]));
			nameValuePairs.add(new BasicNameValuePair("session-key", content[3]));

			JSONObject json;
			if (state.equals("query_wallet") || state.equals("get_user_profile")) {
				json = getJSON(params[0], nameValuePairs, true);
			} else if (state.equals("google_get_app_configs")) {
				nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("package-name", getPackageName()));
				nameValuePairs.add(new BasicNameValuePair("app-key", params[1]));
				json = getJSON(params[0], nameValuePairs, true);
			} else {
				// An unknown state yields null, which onPostExecute handles exactly like a failed
				// request.
				System.out.println("com.billing Invalid state: " + state);
				json = null;
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json)
		{
			int status_value;
			Intent intent = new Intent();
			if(json == null)
			{
				intent.putExtra("result_message", "query wallet: No JSON Response");
				Billing_page.this.setResult(475, intent);// result fail
				// several requests may fail at once; the popup can only be attached once
				if (popup.getParent() == null) {
					background.addView(popup);
					background.addView(popup_text);
					background.addView(popup_text2);
				}
				popup_text.setText("查詢餘額失敗");
			} else {
				String result_message = "";
				
				try {
					// result-code arrives as a string and is parsed here. A missing key throws
					// JSONException and jumps to the catch block below.
					status_value = Integer.parseInt(json.getString("result-code"));
					if (state.equals("query_wallet")) {
						if(status_value == 0)
						{	
							Billing_page.this.setResult(471, intent);
						}
						else if(status_value == 400)
						{	
							Billing_page.this.setResult(472, intent);// result fail
						}
						else if (status_value == 401)
						{	
							Billing_page.this.setResult(473, intent);// result fail
						} else if (status_value == 200) {//success
							points = Integer.parseInt(json.getString("balance"));
							pointNum.setText(""+points);
						}
						if (status_value == 0 || status_value == 400 || status_value == 401) {
							result_message = json.getString("result-message");
							intent.putExtra("result_message", result_message);
							background.addView(popup);
							background.addView(popup_text);
							background.addView(popup_text2);
							popup_text.setText("查詢餘額失敗");
						}
					} else if (state.equals("get_user_profile")) {
						if (status_value == 200) {//success
							bind_mobile_phone = json.getString("bind-mobile-phone");
							mobile_phone_number = json.getString("mobile-phone-number");
							
							// An empty nickname hides the label instead of showing just the
							// prefix.
							if (json.getString("nickname").equals("")) {
								nickname_view.setVisibility(View.GONE);
							} else {
								nickname_view.setText("暱稱: " + json.getString("nickname"));
							}
							
							if(bind_mobile_phone.equals("Y"))
							{
								// The number is shown in 4-3-3 groups. For example, "0123456789"
								// is displayed as 0123-456-789 after the status text.
								String part1 = mobile_phone_number.substring(0,4);
								String part2 = mobile_phone_number.substring(4,7);
								String part3 = mobile_phone_number.substring(7,10);
								otp_state.setText("已認證 "+part1+"-"+part2+"-"+part3);
							}else if(bind_mobile_phone.equals("N")){
								otp_state.setText("未認證 ");
							}
						}
					} else if (state.equals("google_get_app_configs")) {
						if (status_value == 200) {//success
							// Payment is on unless hide-payment is exactly "Y". Revealing charge
							// here makes popAlert reachable only after this flag is set.
							is_payment_on = !json.getString("hide-payment").equals("Y");
							System.out.println("Payment enabled? " + is_payment_on);
							charge.setVisibility(View.VISIBLE);
						} else if(status_value == 0 || status_value == 400 || status_value == 404) {//fail
							// These failure codes show popAlertEnd, whose tap closes the page.
							// Other non-200 codes leave the charge button hidden with no message.
							popAlertEnd("發生錯誤");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Only a wallet reply reports malformed JSON to the caller and shows the
					// popup. Profile and config replies with missing keys leave the screen as it
					// was.
					if (state.equals("query_wallet")) {
						intent.putExtra("result_message", "query wallet: JSON access error");
						setResult(474, intent);// result fail
						background.addView(popup);
						background.addView(popup_text);
						background.addView(popup_text2);
						popup_text.setText("查詢餘額失敗");
					}
				}
			}
		}

		/**
		 * Returns null on any exception or when the response has no body, and onPostExecute treats
		 * that null as failure. Every call shown passes true for encrypt_enabled.
		 */
		private JSONObject getJSON(String URL, List<NameValuePair> nameValuePairs, boolean encrypt_enabled)
		{
			try {
				JSONObject jArray = null;
				// The same key encrypts each form value and decrypts the whole response body, so
				// both directions depend on it.
				String aes_key = "5adc82439f1d465ebf5ec3b0db9fcb95";
				if (encrypt_enabled) {
					// Encrypted requests go to the .jsonenc variant of a .json endpoint. URLs with
					// any other ending are posted unchanged.
					if (URL.endsWith(".json")) {
						URL = URL.replace(".json", ".jsonenc");
					}
					if (nameValuePairs != null) {
						List<NameValuePair> enc_nameValuePairs = new ArrayList<NameValuePair>(3);
						for (NameValuePair nvp : nameValuePairs) {
							// Only the values are encrypted, and the field names stay readable in
							// the form body. Each value goes through AES.Encrypt separately.
							enc_nameValuePairs.add(new BasicNameValuePair(nvp.getName(), AES.Encrypt(aes_key, nvp.getValue())));
						}
						// The caller's list is emptied and replaced. doInBackground builds a new
						// list for each call, so nothing else sees the cleared list.
						nameValuePairs.clear();
						nameValuePairs = enc_nameValuePairs;
					}
				}
				//http post
				HttpClient httpclient = t.getNewHttpClient();
				HttpPost httppost = new HttpPost(URL);
				if (nameValuePairs != null) httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();

				//convert response to string
				if (entity != null) {
					InputStream instream = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
					String result= "";
					String tmp;
					while ((tmp = reader.readLine()) != null) result = result + tmp;
					reader.close();
					// Decryption happens before parsing, so the JSONObject is always built from
					// the decrypted text. A failure in either step lands in the catch below and
					// yields null.
					if (encrypt_enabled) result = AES.Decrypt(aes_key, result);

					System.out.println(getPackageName() + " HTTP RESPONSE Begin");
					System.out.println(result);
					System.out.println("HTTP RESPONSE End");
					jArray = new JSONObject(result);

					instream.close();
				}
				return jArray;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
