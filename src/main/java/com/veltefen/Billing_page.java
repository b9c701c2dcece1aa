/*
 * Builds a wallet screen in code, laying out every view on a 480-pixel-wide design grid that is
 * scaled to the real screen width. onCreate reads a saved account record through Tool and then
 * takes one of two paths: it either shows a popup that sends the user to Bind_call, or it starts
 * two background POST requests whose replies fill in the balance, nickname and phone labels. The
 * top row of buttons replaces this screen with other pages, and the charge tile opens a dialog
 * whose choice decides which payment screen is started. getJSON sends request values through AES
 * and decrypts the reply before it is parsed.
 */
package com.veltefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmedor.Bind_call;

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
 * Every visit builds a new view tree; the fields below are shared between onCreate, the payment
 * dialog listener and the two background tasks.
 */
public class Billing_page extends Activity{

	private RelativeLayout background;
	private ScrollView scrollView;
	private ImageView quick_line,popup;
	private Button quick_btn,game,event,billing,config;
	private TextView nickname_view,uid_view,bind_state,otp_state,pointNum,popup_text,popup_text2,note_view;
	private Resources resource;
	private Tool t;
	private String pkgName;
	/**
	 * Account record from storage: index 0 is the bind state compared with "1", "2" and "3", index
	 * 2 is the platform id that is shown and sent, and index 3 is the session key sent with each
	 * request.
	 */
	private String[] content;
	/**
	 * Set only from a profile reply with code 200, inside onPostExecute on the UI thread.
	 */
	private String mobile_phone_number,bind_mobile_phone;
	/**
	 * Balance shown in pointNum; it stays 0 until a wallet reply with code 200 arrives, so the
	 * label first reads 0.
	 */
	private int points=0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		// Every size below is written for a 480-pixel-wide screen and multiplied by this ratio. On
		// a 720-pixel screen the ratio is 1.5, so the 491x69 header becomes 736x103 after the int
		// casts drop the fractions.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width  = displaymetrics.widthPixels;
		double ratio=(double)width/480; 

		background = new RelativeLayout(this);
		scrollView = new ScrollView(this);
		quick_line=new ImageView(this);
		quick_btn=new Button(this);
		game=new Button(this);
		event=new Button(this);
		billing=new Button(this);
		config=new Button(this);
		popup=new ImageView(this);
		popup_text=new TextView(this);
		popup_text2=new TextView(this);
		t=new Tool();


		resource=this.getResources();
		pkgName=this.getPackageName();

		background.setBackgroundColor(Color.parseColor("#666666"));
		scrollView.setBackgroundColor(Color.parseColor("#666666"));
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		// Read before any branch indexes it; the background tasks read indexes 2 and 3 of the same
		// array.
		content=t.readFromSDcard("WSDK");

		RelativeLayout.LayoutParams quick_line_params = new RelativeLayout.LayoutParams(491,69); 
		quick_line_params.height = (int)(quick_line_params.height*ratio); 
		quick_line_params.width  = (int)(quick_line_params.width*ratio);
		quick_line_params.setMargins(0, 0, 0, 0);
		quick_line.setLayoutParams(quick_line_params);
		quick_line.setBackgroundResource(resource.getIdentifier("quick_001", "drawable", pkgName));
		// Ids 1 to 6 let the later RIGHT_OF rules chain the tab buttons: event follows id 3,
		// billing follows 4 and config follows 5.
		quick_line.setId(1);
		background.addView(quick_line);

		RelativeLayout.LayoutParams quick_btn_params = new RelativeLayout.LayoutParams(58,59); 
		// Margins are set in design units first and scaled afterwards; calling setMargins after
		// the scaling would overwrite the scaled values with unscaled ones.
		quick_btn_params.setMargins(10, 6, 0, 0);
		quick_btn_params.height = (int)(quick_btn_params.height*ratio); 
		quick_btn_params.width  = (int)(quick_btn_params.width*ratio);
		quick_btn_params.leftMargin = (int)(quick_btn_params.leftMargin*ratio); 
		quick_btn_params.topMargin  = (int)(quick_btn_params.topMargin*ratio); 
		quick_btn.setLayoutParams(quick_btn_params);
		quick_btn.setBackgroundResource(resource.getIdentifier("quick_002", "drawable", pkgName));
		quick_btn.setId(2);
		background.addView(quick_btn);

		RelativeLayout.LayoutParams game_params = new RelativeLayout.LayoutParams(34,48); 
		// Only game is placed at an absolute x of 260; the other tab buttons are positioned from
		// it.
		game_params.setMargins(260, 15, 0, 0);
		game_params.height = (int)(game_params.height*ratio); 
		game_params.width  = (int)(game_params.width*ratio);
		game_params.leftMargin = (int)(game_params.leftMargin*ratio); 
		game_params.topMargin  = (int)(game_params.topMargin*ratio);
		game.setLayoutParams(game_params);
		game.setBackgroundResource(resource.getIdentifier("quick_007", "drawable", pkgName));
		game.setId(3);
		background.addView(game);

		RelativeLayout.LayoutParams event_params = new RelativeLayout.LayoutParams(34,48); 
		event_params.addRule(RelativeLayout.RIGHT_OF, 3);
		event_params.setMargins(20, 15, 0, 0);  
		event_params.height = (int)(event_params.height*ratio); 
		event_params.width  = (int)(event_params.width*ratio);
		event_params.leftMargin = (int)(event_params.leftMargin*ratio); 
		event_params.topMargin  = (int)(event_params.topMargin*ratio);
		event.setLayoutParams(event_params);
		event.setBackgroundResource(resource.getIdentifier("quick_006", "drawable", pkgName));
		event.setId(4);
		background.addView(event);

		RelativeLayout.LayoutParams billing_params = new RelativeLayout.LayoutParams(34,48); 
		billing_params.addRule(RelativeLayout.RIGHT_OF, 4);
		billing_params.setMargins(20, 15, 0, 0);   
		billing_params.height = (int)(billing_params.height*ratio); 
		billing_params.width  = (int)(billing_params.width*ratio);
		billing_params.leftMargin = (int)(billing_params.leftMargin*ratio); 
		billing_params.topMargin  = (int)(billing_params.topMargin*ratio);
		billing.setLayoutParams(billing_params);
		billing.setBackgroundResource(resource.getIdentifier("quick_004", "drawable", pkgName));
		billing.setId(5);
		// Hidden when HostApp reports payment as off, but it is still added, so id 5, which
		// config's RIGHT_OF rule names, stays in the layout.
		if(!((HostApp) this.getApplication()).is_payment_on){
			billing.setVisibility(View.GONE);
		}
		background.addView(billing);

		RelativeLayout.LayoutParams config_params = new RelativeLayout.LayoutParams(34,48); 
		config_params.addRule(RelativeLayout.RIGHT_OF, 5);
		config_params.setMargins(20, 15, 0, 0);  
		config_params.height = (int)(config_params.height*ratio); 
		config_params.width  = (int)(config_params.width*ratio);
		config_params.leftMargin = (int)(config_params.leftMargin*ratio); 
		config_params.topMargin  = (int)(config_params.topMargin*ratio);
		config.setLayoutParams(config_params);
		config.setBackgroundResource(resource.getIdentifier("quick_005", "drawable", pkgName));
		config.setId(6);
		background.addView(config);

		// Each tab listener starts its page and finishes this one, so pressing back does not
		// return to this screen.
		config.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent();
				intent.setClass(Billing_page.this, Config_page.class);
				startActivity(intent);
				finish();
			}
		});

		game.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent();
				intent.setClass(Billing_page.this, Main_page.class);
				startActivity(intent);
				finish();
			}
		});

		event.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent();
				intent.setClass(Billing_page.this, Event_page.class);
				startActivity(intent);
				finish();
			}
		});

		// Starts a new instance of this same page, which runs onCreate again, rereads the record
		// and sends both requests again.
		billing.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent();
				intent.setClass(Billing_page.this, Billing_page.class);
				startActivity(intent);
				finish();
			}
		});

		// The popup is built on every path, but it is added to the layout only when binding is
		// required or when a request fails.
		RelativeLayout.LayoutParams popup_params = new RelativeLayout.LayoutParams(315,139); 	
		popup_params.setMargins(80,100, 0, 0);
		popup_params.height = (int)(popup_params.height*ratio); 
		popup_params.width  = (int)(popup_params.width*ratio);
		popup_params.leftMargin = (int)(popup_params.leftMargin*ratio); 
		popup_params.topMargin  = (int)(popup_params.topMargin*ratio); 
		popup.setLayoutParams(popup_params);
		popup.setBackgroundResource(resource.getIdentifier("popup_001", "drawable", pkgName));
		popup.setId(11);


		RelativeLayout.LayoutParams popup_text_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
		popup_text_params.setMargins(130,150, 0, 0);
		popup_text_params.leftMargin = (int)(popup_text_params.leftMargin*ratio); 
		popup_text_params.topMargin  = (int)(popup_text_params.topMargin*ratio); 
		popup_text.setLayoutParams(popup_text_params);
		// Tells the user that an account must be bound before the top-up features can be used.
		popup_text.setText("您必須先綁定帳號才可\n使用儲值相關功能。");
		popup_text.setTextSize(16);
		popup_text.setTextColor(Color.WHITE);

		RelativeLayout.LayoutParams popup_text2_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
		popup_text2_params.setMargins(250,210, 0, 0);
		popup_text2_params.leftMargin = (int)(popup_text2_params.leftMargin*ratio); 
		popup_text2_params.topMargin  = (int)(popup_text2_params.topMargin*ratio); 
		popup_text2.setLayoutParams(popup_text2_params);
		popup_text2.setText("點擊後繼續。");
		popup_text2.setTextSize(16);
		popup_text2.setTextColor(Color.WHITE);


		// A bind state of "1" shows the popup at once, and tapping it opens Bind_call with request
		// code 1. Any other value builds the wallet screen instead.
		if(content[0].equals("1")){
			background.addView(popup);
			background.addView(popup_text);
			background.addView(popup_text2);
			popup.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Intent intent=new Intent();
					intent.setClass(Billing_page.this, Bind_call.class);
					startActivityForResult(intent, 1);
				}
			});

		}else{

			// On this path the popup appears only after a failed request, and tapping it closes
			// the screen.
			popup.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					finish();
				}
			});

			// Sent before the labels below exist. This works because onPostExecute is posted to
			// the UI thread and cannot run until onCreate has returned. The two replies may arrive
			// in either order.
			new JsonDLAsync("query_wallet").execute(t.getUrl(5));
			new JsonDLAsync("get_user_profile").execute(t.getUrl(21));

			// Starts empty; the profile reply either fills it or hides it.
			nickname_view=new TextView(this);
			nickname_view.setText("");
			nickname_view.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams nickname_view_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			nickname_view_params.setMargins(35,75, 0, 0);
			nickname_view_params.leftMargin = (int)(nickname_view_params.leftMargin*ratio); 
			nickname_view_params.topMargin  = (int)(nickname_view_params.topMargin*ratio); 
			nickname_view.setLayoutParams(nickname_view_params);
			background.addView(nickname_view);

			uid_view=new TextView(this);
			uid_view.setText("平台ID: "+content[2]);
			uid_view.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams uid_view_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			uid_view_params.setMargins(35,95, 0, 0);
			uid_view_params.leftMargin = (int)(uid_view_params.leftMargin*ratio); 
			uid_view_params.topMargin  = (int)(uid_view_params.topMargin*ratio); 
			uid_view.setLayoutParams(uid_view_params);
			background.addView(uid_view);

			bind_state=new TextView(this);
			// Any bind state other than "2" or "3" leaves this label empty.
			if(content[0].equals("2")){
				bind_state.setText("Wasabii: 已綁定");
			}else if(content[0].equals("3")){
				bind_state.setText("Facebook: 已綁定");

			}

			bind_state.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams bind_state_params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
			bind_state_params.setMargins(35, 115, 0, 0);
			bind_state_params.leftMargin = (int)(bind_state_params.leftMargin*ratio); 
			bind_state_params.topMargin  = (int)(bind_state_params.topMargin*ratio); 
			bind_state.setLayoutParams(bind_state_params);
			background.addView(bind_state);

			// Empty until the profile reply reports whether a phone number is verified.
			otp_state=new TextView(this);
			otp_state.setText("");
			otp_state.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams otp_state_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			otp_state_params.setMargins(35,135, 0, 0);
			otp_state_params.leftMargin = (int)(otp_state_params.leftMargin*ratio); 
			otp_state_params.topMargin  = (int)(otp_state_params.topMargin*ratio);
			otp_state.setLayoutParams(otp_state_params);
			background.addView(otp_state);

			note_view=new TextView(this);
			note_view.setText("※購買任何遊戲道具皆需儲存Wa幣後，才能進到遊戲裡進行消費購買。(Wa幣1點=NTD 1元)");
			note_view.setTextColor(Color.WHITE);
			// The fixed width of 440 design units, scaled, lets the long note wrap onto several
			// lines; the height follows the text.
			RelativeLayout.LayoutParams note_view_params = new RelativeLayout.LayoutParams(480-40,RelativeLayout.LayoutParams.WRAP_CONTENT);
			note_view_params.setMargins(35,195, 0, 0);
			note_view_params.width  = (int)(note_view_params.width*ratio);
			note_view_params.leftMargin = (int)(note_view_params.leftMargin*ratio); 
			note_view_params.topMargin  = (int)(note_view_params.topMargin*ratio);
			note_view.setLayoutParams(note_view_params);
			background.addView(note_view);

			TextView wallet=new TextView(this);
			wallet.setText("電子錢包");
			wallet.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams wallet_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			wallet_params.setMargins(35,275, 0, 0);
			wallet_params.leftMargin = (int)(wallet_params.leftMargin*ratio); 
			wallet_params.topMargin  = (int)(wallet_params.topMargin*ratio);
			wallet.setLayoutParams(wallet_params);
			background.addView(wallet);

			TextView currentBalance=new TextView(this);
			currentBalance.setText("持有Wa幣");
			currentBalance.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams currentBalance_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			currentBalance_params.setMargins(130,325, 0, 0);
			currentBalance_params.leftMargin = (int)(currentBalance_params.leftMargin*ratio); 
			currentBalance_params.topMargin  = (int)(currentBalance_params.topMargin*ratio);
			currentBalance.setLayoutParams(currentBalance_params);
			background.addView(currentBalance);

			pointNum=new TextView(this);
			// Shows 0 here, because no reply can have arrived yet.
			pointNum.setText(String.valueOf(points));
			pointNum.setTextColor(Color.YELLOW);
			pointNum.setTextSize(24);
			RelativeLayout.LayoutParams pointNum_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			pointNum_params.setMargins(222,315, 0, 0);
			pointNum_params.leftMargin = (int)(pointNum_params.leftMargin*ratio); 
			pointNum_params.topMargin  = (int)(pointNum_params.topMargin*ratio);
			pointNum.setLayoutParams(pointNum_params);
			background.addView(pointNum);

			TextView pointText=new TextView(this);
			pointText.setText("點");
			pointText.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams pointText_params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			pointText_params.setMargins(390, 325, 0, 0);
			pointText_params.leftMargin = (int)(pointText_params.leftMargin*ratio); 
			pointText_params.topMargin  = (int)(pointText_params.topMargin*ratio);
			pointText.setLayoutParams(pointText_params);
			background.addView(pointText);

			ImageView charge=new ImageView(this);
			charge.setBackgroundResource(resource.getIdentifier("web_money_005", "drawable", pkgName));
			RelativeLayout.LayoutParams charge_params = new RelativeLayout.LayoutParams(413,60);
			charge_params.setMargins(35,400, 0, 0);
			charge_params.height = (int)(charge_params.height*ratio); 
			charge_params.width  = (int)(charge_params.width*ratio);
			charge_params.leftMargin = (int)(charge_params.leftMargin*ratio); 
			charge_params.topMargin  = (int)(charge_params.topMargin*ratio);
			charge.setLayoutParams(charge_params);
			// Opens the dialog for choosing a payment method.
			charge.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					popAlert("選擇付費方式");
				}
			});
			background.addView(charge);

			View seperateLine=new View(this);
			seperateLine.setBackgroundColor(Color.WHITE);
			RelativeLayout.LayoutParams seperateLine_params = new RelativeLayout.LayoutParams(428,1);
			seperateLine_params.setMargins(20,480, 0, 0);
			seperateLine_params.height = (int)(seperateLine_params.height*ratio); 
			seperateLine_params.width  = (int)(seperateLine_params.width*ratio);
			seperateLine_params.leftMargin = (int)(seperateLine_params.leftMargin*ratio); 
			seperateLine_params.topMargin  = (int)(seperateLine_params.topMargin*ratio);
			seperateLine.setLayoutParams(seperateLine_params);
			background.addView(seperateLine);


			ImageView consumeLog=new ImageView(this);
			consumeLog.setBackgroundResource(resource.getIdentifier("web_money_006", "drawable", pkgName));
			RelativeLayout.LayoutParams consumeLog_params = new RelativeLayout.LayoutParams(413,60);
			consumeLog_params.setMargins(35,530, 0, 0);
			consumeLog_params.height = (int)(consumeLog_params.height*ratio); 
			consumeLog_params.width  = (int)(consumeLog_params.width*ratio);
			consumeLog_params.leftMargin = (int)(consumeLog_params.leftMargin*ratio); 
			consumeLog_params.topMargin  = (int)(consumeLog_params.topMargin*ratio);
			consumeLog.setLayoutParams(consumeLog_params);
			// The log tiles start their screens with request code 1; onActivityResult does nothing
			// with what they return.
			consumeLog.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Intent intent=new Intent(Billing_page.this, ConsumeRec.class);
					startActivityForResult(intent, 1);
				}
			});
			background.addView(consumeLog);

			ImageView chargeLog=new ImageView(this);
			chargeLog.setBackgroundResource(resource.getIdentifier("web_money_007", "drawable", pkgName));
			RelativeLayout.LayoutParams chargeLog_params = new RelativeLayout.LayoutParams(413,60);
			chargeLog_params.setMargins(35,600, 0, 0);
			chargeLog_params.height = (int)(chargeLog_params.height*ratio); 
			chargeLog_params.width  = (int)(chargeLog_params.width*ratio);
			chargeLog_params.leftMargin = (int)(chargeLog_params.leftMargin*ratio); 
			chargeLog_params.topMargin  = (int)(chargeLog_params.topMargin*ratio);
			chargeLog.setLayoutParams(chargeLog_params);
			chargeLog.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Intent intent=new Intent(Billing_page.this, ChargeRec.class);
					startActivityForResult(intent, 1);
				}
			});
			background.addView(chargeLog);
		}

		// Receives the filled background layout before it is placed in the scroll view.
		new CheckIdentity(this,background,false);
		// Tiles go down to 600 design units, so the layout is wrapped in a scroll view to reach
		// them on short screens.
		scrollView.addView(background);
		setContentView(scrollView);

	}

	/**
	 * All screens started here use request code 1, and their results go only to the superclass, so
	 * the balance is not queried again on return.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * One ButtonOnClick instance serves both the list and the two buttons, so the list choice is
	 * still known when OK is pressed. Item 0 is pre-checked, which matches the listener's starting
	 * index of 0.
	 */
	void popAlert(String msg) {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle(msg);
		DialogInterface.OnClickListener listener =new ButtonOnClick(0);
		String[] items={"Google IAP","Wasabii"};
		MyAlertDialog.setSingleChoiceItems(items,0,listener);
		MyAlertDialog.setPositiveButton("確定",listener);
		MyAlertDialog.setNegativeButton("取消", listener).show();
	}

	private class ButtonOnClick implements DialogInterface.OnClickListener{
		/**
		 * The last option chosen from the list; it starts at the value passed to the constructor.
		 */
		private int index;

		public ButtonOnClick(int index){
			this.index=index;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// non-negative values are list selections, negative values are the dialog buttons
			if(which>=0){
				index=which;
			}else if(which==DialogInterface.BUTTON_POSITIVE){
				// Example: the user taps "Wasabii" (which is 1, so index becomes 1) and then OK
				// (BUTTON_POSITIVE, a negative value), and WasabiiPayment is started. With no tap
				// on the list, OK starts GoogleWallet. Cancel falls through both branches and does
				// nothing more.
				if(index==0){
					Intent chargeIntent = new Intent(Billing_page.this, GoogleWallet.class);
					startActivityForResult(chargeIntent, 1);
				}else if(index==1){
					// Reuses this activity's own launch intent with a new target class, so its
					// extras are carried on to WasabiiPayment.
					Intent chargeIntent = Billing_page.this.getIntent();
					// When there is no launch intent, this activity ends with a result intent
					// holding a message and starts no payment screen.
					if (chargeIntent==null) {
						chargeIntent = new Intent();
						chargeIntent.putExtra("result_message", "No cash point.");
						Billing_page.this.setResult(451, chargeIntent);
						Billing_page.this.finish();
						return;
					}
					chargeIntent.setClass(Billing_page.this, WasabiiPayment.class);
					startActivityForResult(chargeIntent, 1);

				}
			}
		}
	}

	/**
	 * The state string decides which reply fields are read; the URL comes in as the first argument
	 * to execute.
	 */
	private class JsonDLAsync extends AsyncTask<String, Object, JSONObject> {
		private String state="";

		private JsonDLAsync(String temp) {
			state=temp;
		}

		@Override
		protected JSONObject doInBackground(String... arg) {

			// Both requests send the same two fields, taken from the stored record on the worker
			// thread.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("user-platform-id",content[2]));
			nameValuePairs.add(new BasicNameValuePair("session-key", content[3]));
			JSONObject ret=null;
			// An unknown state skips the network call and returns null, which onPostExecute
			// handles as a failure.
			if(state.equals("query_wallet")||state.equals("get_user_profile")){
				ret=getJSON(arg[0],nameValuePairs,true);
			}else{
				System.out.println("com.veltefen Invalid state: "+state);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The message goes into this activity's result for whoever started it. Since both
			// tasks may call setResult, the later reply overwrites the earlier one.
			Intent intent = new Intent();
			// A null result comes from a network, decryption or parse failure in getJSON, or from
			// an unknown state. It brings up the balance-failure popup whichever request produced
			// it.
			if (result==null) {
				intent.putExtra("result_message","query wallet: No JSON Response");
				Billing_page.this.setResult(475, intent);
				// both requests may fail; the popup can only be added once
				if (Billing_page.this.popup.getParent()==null) {
					Billing_page.this.background.addView(Billing_page.this.popup);
					Billing_page.this.background.addView(Billing_page.this.popup_text);
					Billing_page.this.background.addView(Billing_page.this.popup_text2);
				}
				Billing_page.this.popup_text.setText("查詢餘額失敗");
			}else {
				try {
					int resultCode= Integer.parseInt(result.getString("result-code"));
					if(state.equals("query_wallet")){
						// Codes 0, 400 and 401 each set a different activity result code and show
						// the popup. Code 200 updates the balance. Any other code leaves
						// everything unchanged.
						if (resultCode==0) {
							Billing_page.this.setResult(471, intent);
						}else if(resultCode==400){
							Billing_page.this.setResult(472, intent);
						}else if(resultCode==401){
							Billing_page.this.setResult(473, intent);
						}else if(resultCode==200){
							// The balance comes as a string and is parsed into points before it is
							// displayed.
							points=Integer.parseInt(result.getString("balance"));
							pointNum.setText(String.valueOf(points));
						}
						if(resultCode==0||resultCode==400||resultCode==401){
							intent.putExtra("result_message", result.getString("result-message"));
							if (Billing_page.this.popup.getParent()==null) {
								Billing_page.this.background.addView(Billing_page.this.popup);
								Billing_page.this.background.addView(Billing_page.this.popup_text);
								Billing_page.this.background.addView(Billing_page.this.popup_text2);
							}
							Billing_page.this.popup_text.setText("查詢餘額失敗");
						}
					}else if(state.equals("get_user_profile")){
						if(resultCode==200){
							bind_mobile_phone=result.getString("bind-mobile-phone");
							mobile_phone_number=result.getString("mobile-phone-number");

							// An empty nickname hides the label, so no bare prefix is left
							// showing.
							if(result.getString("nickname").equals("")){
								nickname_view.setVisibility(View.GONE);
							}else{
								nickname_view.setText("暱稱: "+result.getString("nickname"));
							}

							// Formats the first ten characters in groups of 4, 3 and 3; for
							// example "0912345678" is shown as "0912-345-678". Characters after
							// the tenth are dropped.
							if(bind_mobile_phone.equals("Y")){
								String part1=mobile_phone_number.substring(0,4);
								String part2=mobile_phone_number.substring(4,7);
								String part3=mobile_phone_number.substring(7,10);
								otp_state.setText("已認證 "+part1+"-"+part2+"-"+part3);
							}else if(bind_mobile_phone.equals("N")){
								otp_state.setText("未認證 ");
							}
						}

					}
				} catch (JSONException e) {
					// A malformed profile reply is only printed; only the wallet request shows the
					// failure popup.
					e.printStackTrace();
					if(state.equals("query_wallet")){
						intent.putExtra("result_message","query wallet: JSON access error");
						Billing_page.this.setResult(474, intent);
						if (Billing_page.this.popup.getParent()==null) {
							Billing_page.this.background.addView(Billing_page.this.popup);
							Billing_page.this.background.addView(Billing_page.this.popup_text);
							Billing_page.this.background.addView(Billing_page.this.popup_text2);
						}
						Billing_page.this.popup_text.setText("查詢餘額失敗");
					}
				} 
				
			}
		}

		/**
		 * Returns the parsed reply, or null on any failure, because every exception is caught
		 * below.
		 */
		private JSONObject getJSON ( String URL, List<NameValuePair> nameValuePairs, boolean encrypt_enabled) {
			JSONObject result = null;
			try{

				// The same key encrypts the request values and decrypts the reply, so both sides
				// must use it.
				String aes_key = "5adc82439f1d465ebf5ec3b0db9fcb95";
				if (encrypt_enabled) {
					// Encrypted endpoints use the .jsonenc name instead of .json; a URL without
					// that ending is posted unchanged.
					if (URL.endsWith(".json")) URL = URL.replace(".json", ".jsonenc");
					if (nameValuePairs != null) {
						List<NameValuePair> enc_nameValuePairs = new ArrayList<NameValuePair>(3);
						for (NameValuePair nvp : nameValuePairs) {
							String name = nvp.getName();
							String value = nvp.getValue();				
							// Each value is encrypted separately while the field names stay as
							// they are, so the form keys arrive unencrypted with encrypted values.
							enc_nameValuePairs.add(new BasicNameValuePair(name, AES.Encrypt(aes_key, value)));
						}

						// This empties the caller's list, which is safe to do because
						// doInBackground builds a new list for every request.
						nameValuePairs.clear();
						nameValuePairs = enc_nameValuePairs;
					}
				}

				HttpClient httpclient = t.getNewHttpClient();
				HttpPost httppost = new HttpPost(URL);

				if(nameValuePairs!=null) httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();

				// With no response entity, result stays null.
				if(entity!=null){
					InputStream instream = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(instream,"UTF-8"));
					String resultstr = "";
					String tmp = "";

					while((tmp=reader.readLine())!=null) resultstr+=tmp;

					reader.close();

					// Decryption must come before parsing because the server returns ciphertext;
					// the printed text is the decrypted plain reply.
					if (encrypt_enabled) resultstr = AES.Decrypt(aes_key, resultstr);
					System.out.println(Billing_page.this.getPackageName()+" HTTP RESPONSE Begin");
					System.out.println(resultstr);
					System.out.println("HTTP RESPONSE End");
					result= new JSONObject(resultstr);
					instream.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			return result;
		}
	}
}
