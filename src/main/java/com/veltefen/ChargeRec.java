/*
 * Builds a purchase-history screen entirely in code, with every size and margin scaled from a
 * 480-pixel-wide design by the screen-width ratio. onCreate reads stored values through Tool and
 * starts JsonDLAsync before building any views. It then lays out a navigation bar and a failure
 * popup that is kept off screen. The task posts the user id and session key (content[2] and
 * content[3]) with values passed through AES.Encrypt, then decrypts and parses the reply. On
 * result-code 200, each log entry becomes a row drawn by createRecordView; on the handled failure
 * paths it sets an activity result of 471–475 and shows the popup.
 */
package com.veltefen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeRec extends Activity {
	private ImageView popup;
	private TextView popup_text;
	private TextView popup_text2;
	private RelativeLayout background;
	private RelativeLayout secondBg;
	private ScrollView chargeRecList;
	private ImageView quick_line;
	private Button quick_btn;
	private Button config;
	private Button billing;
	private Button event;
	private Button game;
	private Resources resource;
	private String pkgName;
	/**
	 * Values returned by Tool.readFromSDcard("WSDK"); the request uses index 2 as the user id and
	 * index 3 as the session key.
	 */
	private String[] content;
	/**
	 * Screen width divided by the 480-pixel design width; every design size below is multiplied by
	 * it and truncated to int.
	 */
	private double ratio;
	private Tool t;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tool must exist, and content must be filled, before the task starts, because
		// doInBackground reads both on another thread.
		t=new Tool();
		//抓取SDCARD資訊
		content = t.readFromSDcard("WSDK");
		// onPostExecute runs on the UI thread, so it cannot run until this onCreate returns; by
		// then background, secondBg and the popup views it uses are built.
		new JsonDLAsync().execute(t.getUrl(8));
		//取出螢幕當前螢幕解析度
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		//主要ratio: 須依照當前螢幕寬度／預設之寬度
		ratio = (double) width / 480;
		background=new RelativeLayout(this);
		quick_line=new ImageView(this);
		quick_btn=new Button(this);
		game=new Button(this);
		event=new Button(this);
		billing=new Button(this);
		config=new Button(this);
		popup=new ImageView(this);
		popup_text=new TextView(this);
		popup_text2=new TextView(this);
		secondBg=new RelativeLayout(this);
		resource=this.getResources();
		pkgName=getPackageName();
		/* 底色 */
		background.setBackgroundColor(Color.parseColor("#666666"));
		/* 最上方五個快速選擇按鈕 */
		//quick select bar
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(491,69);
		rlp.height = (int)(rlp.height*ratio);
		rlp.width = (int)(rlp.width*ratio);
		rlp.setMargins(0, 0, 0, 0);
		quick_line.setLayoutParams(rlp);
		quick_line.setBackgroundResource(resource.getIdentifier("quick_001", "drawable", pkgName));
		// The ids 1–6 set here and below are what the BELOW and RIGHT_OF rules refer to, so each
		// must stay unique within secondBg.
		quick_line.setId(1);
		secondBg.addView(quick_line);
		//second background
		RelativeLayout.LayoutParams rlp0 = new RelativeLayout.LayoutParams(491,LayoutParams.MATCH_PARENT);
		rlp0.width = (int)(rlp0.width*ratio);
		rlp0.addRule(RelativeLayout.BELOW,1);
		secondBg.setLayoutParams(rlp0);
		//quick select button
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(58,59);
		// Margins are set in design pixels first and only then scaled, so they go through the same
		// ratio as the sizes.
		rlp2.setMargins(10, 6, 0, 0);
		rlp2.height = (int)(rlp2.height*ratio);
		rlp2.width = (int)(rlp2.width*ratio);
		rlp2.leftMargin = (int)(rlp2.leftMargin*ratio);
		rlp2.topMargin = (int)(rlp2.topMargin*ratio);
		quick_btn.setLayoutParams(rlp2);
		quick_btn.setBackgroundResource(resource.getIdentifier("quick_002", "drawable", pkgName));
		quick_btn.setId(2);
		secondBg.addView(quick_btn);
		//quick select button - my_game
		RelativeLayout.LayoutParams rlp7 = new RelativeLayout.LayoutParams(34,48);
		// Only this button has an absolute left margin; event, billing and config chain to its
		// right through RIGHT_OF 3, 4 and 5, each 20 design pixels apart.
		rlp7.setMargins(260, 15, 0, 0);
		rlp7.height = (int)(rlp7.height*ratio);
		rlp7.width = (int)(rlp7.width*ratio);
		rlp7.leftMargin = (int)(rlp7.leftMargin*ratio);
		rlp7.topMargin = (int)(rlp7.topMargin*ratio);
		game.setLayoutParams(rlp7);
		game.setBackgroundResource(resource.getIdentifier("quick_007", "drawable", pkgName));
		game.setId(3);
		secondBg.addView(game);
		//quick select button - event
		RelativeLayout.LayoutParams rlp6 = new RelativeLayout.LayoutParams(34,48);
		rlp6.addRule(RelativeLayout.RIGHT_OF,3);
		rlp6.setMargins(20, 15, 0, 0);
		rlp6.height = (int)(rlp6.height*ratio);
		rlp6.width = (int)(rlp6.width*ratio);
		rlp6.leftMargin = (int)(rlp6.leftMargin*ratio);
		rlp6.topMargin = (int)(rlp6.topMargin*ratio);
		event.setLayoutParams(rlp6);
		event.setBackgroundResource(resource.getIdentifier("quick_006", "drawable", pkgName));
		event.setId(4);
		secondBg.addView(event);
		//quick select button - billing
		RelativeLayout.LayoutParams rlp5 = new RelativeLayout.LayoutParams(34,48);
		rlp5.addRule(RelativeLayout.RIGHT_OF,4);
		rlp5.setMargins(20, 15, 0, 0);
		rlp5.height = (int)(rlp5.height*ratio);
		rlp5.width = (int)(rlp5.width*ratio);
		rlp5.leftMargin = (int)(rlp5.leftMargin*ratio);
		rlp5.topMargin = (int)(rlp5.topMargin*ratio);
		billing.setLayoutParams(rlp5);
		billing.setBackgroundResource(resource.getIdentifier("quick_004", "drawable", pkgName));
		billing.setId(5);
		secondBg.addView(billing);
		//quick select button - config
		RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(34,48);
		rlp4.addRule(RelativeLayout.RIGHT_OF,5);
		rlp4.setMargins(20, 15, 0, 0);
		rlp4.height = (int)(rlp4.height*ratio);
		rlp4.width = (int)(rlp4.width*ratio);
		rlp4.leftMargin = (int)(rlp4.leftMargin*ratio);
		rlp4.topMargin = (int)(rlp4.topMargin*ratio);
		config.setLayoutParams(rlp4);
		config.setBackgroundResource(resource.getIdentifier("quick_005", "drawable", pkgName));
		config.setId(6);
		secondBg.addView(config);
		//監聽button
		config.setOnClickListener(new Button.OnClickListener(){
			// Each bar button opens its page and finishes this activity, so Back does not return
			// to the history list.
			public void onClick(View v){
				Intent intent=new Intent();
				intent.setClass(ChargeRec.this,Config_page.class);
				startActivity(intent);
				finish();
			}
		});
		billing.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent();
				intent.setClass(ChargeRec.this,Billing_page.class);
				startActivity(intent);
				finish();
			}
		});
		game.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent();
				intent.setClass(ChargeRec.this,Main_page.class);
				startActivity(intent);
				finish();
			}
		});
		event.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent();
				intent.setClass(ChargeRec.this,Event_page.class);
				startActivity(intent);
				finish();
			}
		});
		/* 蹦出視窗 */
		//popup box : background
		RelativeLayout.LayoutParams rlpu0 = new RelativeLayout.LayoutParams(315,139);
		// The popup image, its two texts and their click handler are prepared here but added to
		// background only on a failure path in onPostExecute.
		rlpu0.setMargins(80, 100, 0, 0);
		rlpu0.height = (int)(rlpu0.height*ratio);
		rlpu0.width = (int)(rlpu0.width*ratio);
		rlpu0.leftMargin = (int)(rlpu0.leftMargin*ratio);
		rlpu0.topMargin = (int)(rlpu0.topMargin*ratio);
		popup.setLayoutParams(rlpu0);
		popup.setBackgroundResource(resource.getIdentifier("popup_001", "drawable", pkgName));
		popup.setId(11);
		//popup text
		RelativeLayout.LayoutParams rlpu1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rlpu1.setMargins(130, 150, 0, 0);
		rlpu1.leftMargin = (int)(rlpu1.leftMargin*ratio);
		rlpu1.topMargin = (int)(rlpu1.topMargin*ratio);
		popup_text.setLayoutParams(rlpu1);
		popup_text.setText("查詢儲值紀錄失敗。");
		popup_text.setTextSize(16);
		popup_text.setTextColor(Color.WHITE);
		//popup text 2
		RelativeLayout.LayoutParams rlpu2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rlpu2.setMargins(250, 210, 0, 0);
		rlpu2.leftMargin = (int)(rlpu2.leftMargin*ratio);
		rlpu2.topMargin = (int)(rlpu2.topMargin*ratio);
		popup_text2.setLayoutParams(rlpu2);
		popup_text2.setText("點擊後繼續。");
		popup_text2.setTextSize(16);
		popup_text2.setTextColor(Color.WHITE);
		// Tapping the popup closes the activity, returning whatever result onPostExecute set for
		// the failure.
		popup.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		TextView chargeRec=new TextView(this);
		chargeRec.setText("儲值記錄");
		chargeRec.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams rlpu3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rlpu3.setMargins(35, 95, 0, 0);
		rlpu3.leftMargin = (int)(rlpu3.leftMargin*ratio);
		rlpu3.topMargin = (int)(rlpu3.topMargin*ratio);
		chargeRec.setLayoutParams(rlpu3);
		secondBg.addView(chargeRec);
		// secondBg sits inside a ScrollView, so rows added later by createRecordView scroll once
		// they pass the screen height.
		chargeRecList = new ScrollView(this);
		chargeRecList.addView(secondBg);
		background.addView(chargeRecList);

		new CheckIdentity(this,background,false);
		setContentView(background);
	}
		/**
		 * Posts the request off the UI thread and then updates views from onPostExecute; its
		 * single parameter is the request URL.
		 */
		private class JsonDLAsync extends AsyncTask<String, Object, JSONObject> {
			@Override
			protected JSONObject doInBackground(String... params) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("user-platform-id", content[2]));
				nameValuePairs.add(new BasicNameValuePair("session-key", content[3]));
				// Encryption is always on here, so both the URL and the form values are changed by
				// getJSON.
				return getJSON(params[0], nameValuePairs, true);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// Carries result_message back to the caller through setResult; the numeric result
				// code tells which failure happened.
				Intent mIntent = new Intent();
				// A null result covers every failure inside getJSON: network or decrypt
				// exceptions, a missing entity, or a body that is not JSON.
				if (result == null) {
					mIntent.putExtra("result_message", "ChargeRec: No JSON Response");
					//查詢失敗, 存入錯誤訊息
					setResult(475, mIntent);
					background.addView(popup);
					background.addView(popup_text);
					background.addView(popup_text2);
					System.out.println("No JSON Response");
				} else {
					try {
						// result-code arrives as a string and is parsed to int; any code other
						// than 200, 0, 400 or 401 leaves the screen unchanged and sets no result.
						int code = Integer.parseInt(result.getString("result-code"));
						if (code == 200) {
							// Each element of logs must hold time, money, to-point and payment; a
							// missing key throws JSONException and falls into the 474 path.
							JSONArray textarray=result.getJSONArray("logs");
							String[] jsonObjs = new String[textarray.length()];
							for (int i = 0; i < textarray.length(); i++) {
								JSONObject obj=textarray.getJSONObject(i);
								String time = obj.getString("time");
								String money = obj.getString("money");
								String toPoint = obj.getString("to-point");
								String payment = obj.getString("payment");
							    jsonObjs[i] = textarray.getJSONObject(i).toString();
							    System.out.println(jsonObjs[i]);
							    // The order matters: createRecordView reads info[0] as time,
							    // info[2] as to-point and info[3] as payment.
							    String[] record = {time,money,toPoint,payment}; 
							    createRecordView(i,record);
							}
						}else if (code == 0){
							mIntent.putExtra("result_message", result.getString("result-message"));
							//存入錯誤訊息
							setResult(471, mIntent);
							background.addView(popup);
							background.addView(popup_text);
							background.addView(popup_text2);
						}else if (code == 400){
							mIntent.putExtra("result_message", result.getString("result-message"));
							//存入錯誤訊息
							setResult(472, mIntent);
							background.addView(popup);
							background.addView(popup_text);
							background.addView(popup_text2);
						}else if (code == 401){
							mIntent.putExtra("result_message", result.getString("result-message"));
							//存入錯誤訊息
							setResult(473, mIntent);
							background.addView(popup);
							background.addView(popup_text);
							background.addView(popup_text2);
						}
					}catch (JSONException e) {
							e.printStackTrace();
							// A fresh Intent drops any extra already put on the old one, so only
							// the access-error message is returned.
							mIntent = new Intent();
							mIntent.putExtra("result_message", "ChargeRec: JSON access error");
							setResult(474, mIntent);
							background.addView(popup);
							background.addView(popup_text);
							background.addView(popup_text2);
					}
				}
			}

			/**
			 * Returns the decrypted and parsed reply, or null if the entity is missing or any step
			 * throws, since every exception is caught below.
			 */
			private JSONObject getJSON(String URL,List<NameValuePair> nameValuePairs,boolean encrypt_enabled) {
				try{
					String aes_key = "5adc82439f1d465ebf5ec3b0db9fcb95";
					if (encrypt_enabled){
						// Example: a URL ending in logs.json is requested as logs.jsonenc when
						// encryption is on.
						if (URL.endsWith(".json")){
							URL=URL.replace(".json", ".jsonenc");
						}
						if (nameValuePairs != null){
							List<NameValuePair> enc_nameValuePairs = new ArrayList<NameValuePair>(3);
							for (NameValuePair nvp: nameValuePairs){
								enc_nameValuePairs.add(new BasicNameValuePair(nvp.getName(),AES.Encrypt(aes_key,nvp.getValue())));
							}
							// This empties the caller's list; the local variable then points at
							// the encrypted copy, which is what gets posted.
							nameValuePairs.clear();
							nameValuePairs = enc_nameValuePairs;
						}
					}

					HttpClient httpclient = t.getNewHttpClient();
				    HttpPost httppost = new HttpPost(URL);
				    if (nameValuePairs != null){
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				    }
				    HttpResponse response = httpclient.execute(httppost);
				    HttpEntity entity = response.getEntity();

				    // With no entity, control drops past the try block and null is returned.
				    if (entity != null) {

				        InputStream instream = entity.getContent();
				        //儲存回傳資料
				        String result_string= "";
				        //設置Reader物件，並且設置編碼為UTF-8，接著用While迴圈取出所有資料    
				        BufferedReader reader = new BufferedReader(new InputStreamReader(instream,HTTP.UTF_8));    
				        String line = null; 
				        while((line = reader.readLine()) != null) {    
				        	// Lines are joined without newlines, which still parses as JSON
				        	// because line breaks there are only whitespace.
				        	result_string += line;    
				        }    
				         reader.close();
				         System.out.println(getPackageName()+" HTTP RESPONSE Begin");
				         System.out.println(result_string);
				         System.out.println("HTTP RESPONSE End");
					     // The body is printed before decryption, so the log shows the encrypted
					     // form.
					     if (encrypt_enabled){
					    	 result_string = AES.Decrypt(aes_key, result_string);
					     }
				         //最後將以JsonObject型態回傳
				         JSONObject jObject = new JSONObject(result_string);
				        instream.close();
				        return jObject;
				    }
				}catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}
	/**
	 * Draws one history row (background, icon, time, payment, points) into secondBg; each row is
	 * 90 design pixels below the previous, starting at 130. Example: index 2 puts its background
	 * at 130+180=310, which is 465 at ratio 1.5.
	 */
	void createRecordView(int index,String[] info){
		//one charge record row: background, pic, time, payment, added points

		//background
		ImageView list=new ImageView(this);
		list.setBackgroundResource(resource.getIdentifier("input", "drawable", pkgName));
		RelativeLayout.LayoutParams rlpl1=new RelativeLayout.LayoutParams(450,80);
		rlpl1.setMargins(15, 130+90*index, 0, 0);
		rlpl1.height = (int)(rlpl1.height*ratio);
		rlpl1.width = (int)(rlpl1.width*ratio);
		rlpl1.leftMargin = (int)(rlpl1.leftMargin*ratio);
		rlpl1.topMargin = (int)(rlpl1.topMargin*ratio);
		secondBg.addView(list,rlpl1);
		//pic
		ImageView pic=new ImageView(this);
		pic.setBackgroundResource(resource.getIdentifier("quick_002", "drawable", pkgName));
		RelativeLayout.LayoutParams rlpl3=new RelativeLayout.LayoutParams(60,60);
		rlpl3.setMargins(25, 140+90*index, 0, 0);
		rlpl3.height = (int)(rlpl3.height*ratio);
		rlpl3.width = (int)(rlpl3.width*ratio);
		rlpl3.leftMargin = (int)(rlpl3.leftMargin*ratio);
		rlpl3.topMargin = (int)(rlpl3.topMargin*ratio);
		secondBg.addView(pic,rlpl3);
		//show the order time
		TextView orderTime=new TextView(this);
		// Shows only the first 12 characters of the time string.
		orderTime.setText(info[0].subSequence(0, 12));
		RelativeLayout.LayoutParams rlpl4=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rlpl4.setMargins(82, 140+90*index, 0, 0);
		rlpl4.leftMargin = (int)(rlpl4.leftMargin*ratio);
		rlpl4.topMargin = (int)(rlpl4.topMargin*ratio);
		secondBg.addView(orderTime,rlpl4);
		//show the payment
		TextView point_toPoint=new TextView(this);
		String PointString = info[3];
		point_toPoint.setText(PointString);
		RelativeLayout.LayoutParams rlpl5=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rlpl5.setMargins(82, 165+90*index, 0, 0);
		rlpl5.leftMargin = (int)(rlpl5.leftMargin*ratio);
		rlpl5.topMargin = (int)(rlpl5.topMargin*ratio);
		secondBg.addView(point_toPoint,rlpl5);
		//to Point
		TextView to_point=new TextView(this);
		// Example: a to-point of 500 is shown as +500pt. in bold red.
		String tmpStr = "+"+info[2]+"pt.";
		to_point.setTextColor(Color.RED);
		SpannableString str=new SpannableString(tmpStr);
		str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), 0);
		to_point.setText(str);
		RelativeLayout.LayoutParams rlpl6=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rlpl6.setMargins(367, 165+90*index, 0, 0);
		rlpl6.leftMargin = (int)(rlpl6.leftMargin*ratio);
		rlpl6.topMargin = (int)(rlpl6.topMargin*ratio);
		secondBg.addView(to_point,rlpl6);
	}
	/**
	 * Returns the contents of the first two bracketed groups in name. Example: "a[10]b[20]" gives
	 * {"10","20"}.
	 */
	String[] getPoints(String name){
		String[] outPoint={"",""};
		int i=0;
		char j;
		//start after the first '[' (or at 0 if there is none)
		for(int k=0;k<name.length();k++){
			j=name.charAt(k);
			if(j=='['){
				i=k+1;
				break;
			}
		}
		//first value: up to ']'
		while((j=name.charAt(i++))!=']'){
			outPoint[0]+=j;
		}
		//skip to the next '['
		while(name.charAt(i++)!='['){
		}
		//second value: up to ']'
		while((j=name.charAt(i++))!=']'){
			outPoint[1]+=j;
		}
		return outPoint;
	}
}
