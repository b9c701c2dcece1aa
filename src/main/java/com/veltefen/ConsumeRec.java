/*
 * Shows the user's consumption records fetched from a server in a scrolling list, below a top bar
 * of navigation buttons. onCreate builds every view in code and scales each literal size and
 * margin by the screen width against a 480-pixel design. It also starts JsonDLAsync before those
 * views exist. JsonDLAsync posts the session values from content, decrypts and parses the reply,
 * and on success calls createRecordView once per log entry; createRecordView uses getPoints to
 * split each note. On any failure the task sets a result code and overlays a popup that finishes
 * the activity when tapped.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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

public class ConsumeRec extends Activity{
	private RelativeLayout background;
	private RelativeLayout secondBg;
	private Tool t;
	/**
	 * Must hold at least four entries, because elements 2 and 3 are sent as user-platform-id and
	 * session-key by JsonDLAsync.
	 */
	private String[] content;
	/**
	 * Screen width divided by 480. Every literal pixel size below is in 480-wide design units and
	 * is multiplied by this value.
	 */
	private double ratio;
	private ImageView quick_line,popup;
	private Button quick_btn,game,event,billing,config;
	private TextView popup_text,popup_text2;
	private ScrollView consumeRecList;
	private Resources resource;
	private String pkgName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		String url;
		t=new Tool();
		content=t.readFromSDcard("WSDK");
		url=t.getUrl(9);
		// The task starts before any view is built, but its onPostExecute runs on the main thread
		// only after onCreate returns, so background, popup and secondBg are set by the time
		// results arrive.
		new JsonDLAsync().execute(url);	
		DisplayMetrics displaymetrics = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);   
		int width=displaymetrics.widthPixels;		
		// For example, a 720-pixel-wide screen gives 1.5, so the 491×69 bar below becomes 736×103
		// after the int casts.
		ratio=width/480.0;		
		background =new RelativeLayout(this);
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
		resource=getResources();
		pkgName=getPackageName();
		background.setBackgroundColor(Color.parseColor("#666666"));
		LayoutParams param= new RelativeLayout.LayoutParams(491,69);
		// The LayoutParams constructor takes raw design units, so width and height are scaled
		// afterwards, each truncated by the int cast.
		param.height=(int)(param.height*ratio);
		param.width=(int)(param.width*ratio);
		param.setMargins(0, 00, 0, 0);
		quick_line.setLayoutParams(param);
		quick_line.setBackgroundResource(resource.getIdentifier("quick_001", "drawable", pkgName));
		// Ids 1 to 6 are fixed so RelativeLayout rules can name siblings. event, billing and
		// config each sit RIGHT_OF the previous id, forming one row that starts at game.
		quick_line.setId(1);
		secondBg.addView(quick_line);
		
		// Only the width is scaled, since MATCH_PARENT is a negative constant that must not be
		// multiplied.
		LayoutParams param1= new RelativeLayout.LayoutParams(491,LayoutParams.MATCH_PARENT);
		param1.width=(int)(param1.width*ratio);
		param1.addRule(RelativeLayout.BELOW,1);
		secondBg.setLayoutParams(param1);
		
		LayoutParams param2= new RelativeLayout.LayoutParams(58,59);
		param2.setMargins(10, 6, 0, 0);
		param2.height=(int)(param2.height*ratio);
		param2.width=(int)(param2.width*ratio);
		// setMargins stores raw design units, so each margin is scaled separately; for example,
		// left 10 at ratio 1.5 becomes 15.
		param2.leftMargin=(int)(param2.leftMargin*ratio);
		param2.topMargin=(int)(param2.topMargin*ratio);
		quick_btn.setLayoutParams(param2);
		quick_btn.setBackgroundResource(resource.getIdentifier("quick_002", "drawable", pkgName));
		quick_btn.setId(2);
		secondBg.addView(quick_btn);
		
		LayoutParams param3= new RelativeLayout.LayoutParams(34,48);
		param3.setMargins(260, 15, 0, 0);
		param3.height=(int)(param3.height*ratio);
		param3.width=(int)(param3.width*ratio);
		param3.leftMargin=(int)(param3.leftMargin*ratio);
		param3.topMargin=(int)(param3.topMargin*ratio);
		game.setLayoutParams(param3);
		game.setBackgroundResource(resource.getIdentifier("quick_007", "drawable", pkgName));
		game.setId(3);
		secondBg.addView(game);
		LayoutParams param4= new RelativeLayout.LayoutParams(34,48);
		param4.addRule(RelativeLayout.RIGHT_OF,3);
		param4.setMargins(20, 15, 0, 0);
		param4.height=(int)(param4.height*ratio);
		param4.width=(int)(param4.width*ratio);
		param4.leftMargin=(int)(param4.leftMargin*ratio);
		param4.topMargin=(int)(param4.topMargin*ratio);
		event.setLayoutParams(param4);
		event.setBackgroundResource(resource.getIdentifier("quick_006", "drawable", pkgName));
		event.setId(4);
		secondBg.addView(event);
		LayoutParams param5= new RelativeLayout.LayoutParams(34,48);
		param5.addRule(RelativeLayout.RIGHT_OF,4);
		param5.setMargins(20, 15, 0, 0);
		param5.height=(int)(param5.height*ratio);
		param5.width=(int)(param5.width*ratio);
		param5.leftMargin=(int)(param5.leftMargin*ratio);
		param5.topMargin=(int)(param5.topMargin*ratio);
		billing.setLayoutParams(param5);
		billing.setBackgroundResource(resource.getIdentifier("quick_004", "drawable", pkgName));
		billing.setId(5);
		secondBg.addView(billing);
		LayoutParams param6= new RelativeLayout.LayoutParams(34,48);
		param6.addRule(RelativeLayout.RIGHT_OF,5);
		param6.setMargins(20, 15, 0, 0);
		param6.height=(int)(param6.height*ratio);
		param6.width=(int)(param6.width*ratio);
		param6.leftMargin=(int)(param6.leftMargin*ratio);
		param6.topMargin=(int)(param6.topMargin*ratio);
		config.setLayoutParams(param6);
		config.setBackgroundResource(resource.getIdentifier("quick_005", "drawable", pkgName));
		config.setId(6);
		secondBg.addView(config);
		
		// Each navigation button opens its page and then finishes this activity, so it is not left
		// on the back stack.
		config.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(ConsumeRec.this, Config_page.class);
				startActivity(myIntent);
				ConsumeRec.this.finish();
			}
		});
		
		billing.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(ConsumeRec.this, Billing_page.class);
				startActivity(myIntent);
				ConsumeRec.this.finish();
			}
		});
		game.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(ConsumeRec.this, Main_page.class);
				startActivity(myIntent);
				ConsumeRec.this.finish();
			}
		});
		
		event.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(ConsumeRec.this, Event_page.class);
				startActivity(myIntent);
				ConsumeRec.this.finish();
			}
		});
	    // The popup image and its two texts are built here but added only by onPostExecute on
	    // failure. They go into background rather than secondBg, so they overlay the list instead
	    // of scrolling with it.
	    LayoutParams param25= new RelativeLayout.LayoutParams(315,139);
	    param25.setMargins(80, 100, 0, 0);
	    param25.height=(int)(param25.height*ratio);
		param25.width=(int)(param25.width*ratio);
		param25.leftMargin=(int)(param25.leftMargin*ratio);
		param25.topMargin=(int)(param25.topMargin*ratio);
	    popup.setLayoutParams(param25);
	    popup.setBackgroundResource(resource.getIdentifier("popup_001", "drawable", pkgName));
	    popup.setId(11);
	    // For wrap-content texts only the margins are scaled; the text size stays at 16 sp
	    // whatever the ratio.
	    LayoutParams param26= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param26.setMargins(130, 150, 0, 0);
		param26.leftMargin=(int)(param26.leftMargin*ratio);
		param26.topMargin=(int)(param26.topMargin*ratio);
	    popup_text.setLayoutParams(param26);
	    // The same failure text is shown on every error path, whatever result code was set.
	    popup_text.setText("查詢消費紀錄失敗。");  
	    popup_text.setTextSize(16);
	    popup_text.setTextColor(Color.WHITE);
	    LayoutParams param27= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param27.setMargins(250, 210, 0, 0);
		param27.leftMargin=(int)(param27.leftMargin*ratio);
		param27.topMargin=(int)(param27.topMargin*ratio);
	    popup_text2.setLayoutParams(param27);
	    popup_text2.setText("點擊後繼續。");  
	    popup_text2.setTextSize(16);
	    popup_text2.setTextColor(Color.WHITE);
	    
        // Tapping the popup finishes the activity, returning whatever result code onPostExecute
        // set.
        popup.setOnClickListener(new OnClickListener(){@Override
			public void onClick(View v) {
			ConsumeRec.this.finish();}         });

		TextView tvit=new TextView(this);
        tvit.setText("消費記錄");
        tvit.setTextColor(Color.WHITE);
        LayoutParams param24= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param24.setMargins(35, 95, 0, 0);
		param24.leftMargin=(int)(param24.leftMargin*ratio);
		param24.topMargin=(int)(param24.topMargin*ratio);
        tvit.setLayoutParams(param24);
        secondBg.addView(tvit);
		// secondBg is the ScrollView's only child, which is what lets it scroll; record rows are
		// added to it later.
		consumeRecList=new ScrollView(this);
		consumeRecList.addView(secondBg);
		background.addView(consumeRecList);
		new CheckIdentity(ConsumeRec.this ,background ,false);
		setContentView(background);
	}
	/**
	 * Adds one record as absolutely placed views in secondBg, each row 90 design units below the
	 * previous. Row 2's frame, for example, sits at top 130+180=310, or 465 pixels at ratio 1.5.
	 * arr holds time, item id, amount, points and note, in that order.
	 */
	void createRecordView(int row , String [] arr){
		ImageView input=new ImageView(this);
		input.setBackgroundResource(resource.getIdentifier("input", "drawable", pkgName));
		LayoutParams param7= new RelativeLayout.LayoutParams(450,80);
		param7.setMargins(15, 130+row*90, 0, 0);
		param7.height=(int)(param7.height*ratio);
		param7.width=(int)(param7.width*ratio);
		param7.leftMargin=(int)(param7.leftMargin*ratio);
		param7.topMargin=(int)(param7.topMargin*ratio);
		secondBg.addView(input,param7);
		ImageView pic=new ImageView(this);
		pic.setBackgroundResource(resource.getIdentifier("quick_002", "drawable", pkgName));
		LayoutParams param8= new RelativeLayout.LayoutParams(60,60);
		param8.setMargins(25, 140+row*90, 0, 0);
		param8.height=(int)(param8.height*ratio);
		param8.width=(int)(param8.width*ratio);
		param8.leftMargin=(int)(param8.leftMargin*ratio);
		param8.topMargin=(int)(param8.topMargin*ratio);
		secondBg.addView(pic,param8);
		TextView txt2=new TextView(this);
		// Only the first 12 characters of the time are shown; a shorter string throws
		// StringIndexOutOfBoundsException.
		CharSequence time = arr[0].subSequence(0, 12);
		txt2.setText(time);
		LayoutParams param9= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		param9.setMargins(82, 140+row*90, 0, 0);
		param9.leftMargin=(int)(param9.leftMargin*ratio);
		param9.topMargin=(int)(param9.topMargin*ratio);
		secondBg.addView(txt2,param9);
		TextView txt3=new TextView(this);
		txt3.setText(arr[1]);
		LayoutParams param10= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		param10.setMargins(262, 140+row*90, 0, 0);
		param10.leftMargin=(int)(param10.leftMargin*ratio);
		param10.topMargin=(int)(param10.topMargin*ratio);
		secondBg.addView(txt3,param10);	
		TextView txtNum=new TextView(this);
		txtNum.setText(" x "+arr[2]);
		LayoutParams param17= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		param17.setMargins(352, 140+row*90, 0, 0);
		param17.leftMargin=(int)(param17.leftMargin*ratio);
		param17.topMargin=(int)(param17.topMargin*ratio);
		secondBg.addView(txtNum,param17);			
		TextView txt4=new TextView(this);
		txt4.setText("點數變化");
		LayoutParams param11= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		param11.setMargins(82, 165+row*90, 0, 0);
		param11.leftMargin=(int)(param11.leftMargin*ratio);
		param11.topMargin=(int)(param11.topMargin*ratio);
		secondBg.addView(txt4,param11);
		TextView txt5=new TextView(this);
		// The note is split into before and after point values and shown as "old pt. → new pt.".
		String [] tmp=getPoints(arr[4]);
		txt5.setText(tmp[0]+"pt. → "+tmp[1]+"pt.");
	    LayoutParams param12= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		param12.setMargins(182, 165+row*90, 0, 0);
		param12.leftMargin=(int)(param12.leftMargin*ratio);
		param12.topMargin=(int)(param12.topMargin*ratio);
	    secondBg.addView(txt5,param12);
		TextView txt6=new TextView(this);
		// A minus sign is prefixed, so arr[3] is expected to arrive unsigned; the result is drawn
		// bold and red.
		String ttmp="-"+arr[3]+"pt.";
		txt6.setTextColor(Color.RED);
		SpannableString sp=new SpannableString(ttmp);
		sp.setSpan(new StyleSpan(Typeface.BOLD), 0, sp.length() ,0);
		txt6.setText(sp);
	    LayoutParams param16= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		param16.setMargins(367, 165+row*90, 0, 0);
		param16.leftMargin=(int)(param16.leftMargin*ratio);
		param16.topMargin=(int)(param16.topMargin*ratio);
	    secondBg.addView(txt6,param16);
	}
	// Reads the two bracketed values of a note such as "[old]...[new]"
	String[] getPoints(String param){
		// For "a[100]b[80]" the first loop stops at index 1, the digits up to each ']' are
		// collected, and the result is {"100","80"}.
		String [] tmp=new String[2];
		tmp[0]="";
		tmp[1]="";
		// If no '[' is found, start stays 0, and the first value is read from the beginning of the
		// string up to the first ']'.
		int start=0;
		int i=0;
		char c;
		for(i=0;i<param.length();i++){
			c=param.charAt(i);	
			if(c=='['){
				start=i+1;
				break;
			}
		}
		i=start;
		// Characters are appended until ']', and i ends just past it. If there is no ']' before
		// the end, charAt throws StringIndexOutOfBoundsException.
		while(true){	
			c=param.charAt(i++);
			if(c==']'){
				break;
			}else{
				tmp[0]+=c;
			}
		}	
		// skip ahead to the opening bracket of the second value
		while(param.charAt(i++)!='['){
		}
		// Anything after the second ']' is ignored.
		while(true){	
			c=param.charAt(i++);
			if(c==']'){
				break;
			}else{
				tmp[1]+=c;
			}
		}
		return tmp;
	}
	/**
	 * Fetches the records on a background thread; onPostExecute then changes views on the main
	 * thread.
	 */
	private class JsonDLAsync extends AsyncTask<String, Object, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... urls) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("user-platform-id", content[2]));
            nameValuePairs.add(new BasicNameValuePair("session-key", content[3]));
            // Passing true makes getJSON rewrite the URL and encrypt both the parameters and the
            // response.
            return getJSON(urls[0],nameValuePairs,true);
        }        
        protected void onPostExecute(JSONObject jsonObject) {
			Intent i=new Intent();
    		// A null here covers any exception in getJSON as well as an empty entity; both are
    		// reported with result code 475.
    		if(jsonObject==null){
    			i.putExtra("result_message", "ConsumeRec: No JSON Response");
    			ConsumeRec.this.setResult(475,i);
    			background.addView(popup);
    		    background.addView(popup_text);	    
    		    background.addView(popup_text2);
				System.out.println("No JSON Response");
			}else{
				try{			
					// The code is read as a string and parsed to int. Codes 0, 400 and 401 set
					// results 476, 477 and 478 with the server's result-message. Any other code
					// shows nothing and sets no result.
					int send_back=Integer.parseInt(jsonObject.getString("result-code"));
					if(send_back==200){
						JSONArray jsonarray=jsonObject.getJSONArray("logs");				
						int i2;
						String [] arr=new String[jsonarray.length()];
						for(i2=0;i2<jsonarray.length();i2++){
							JSONObject results=jsonarray.getJSONObject(i2);
							String aTime=results.getString("time");
							String aId=results.getString("item-id");
							String aNum=results.getString("item-amount");
							String aPoint=results.getString("point");
							String aNote=results.getString("note");
							arr[i2]=jsonarray.getJSONObject(i2).toString();
							// The row index equals the array index, so records are stacked in
							// server order.
							createRecordView(i2,new String[]{aTime,aId,aNum,aPoint,aNote});
						}
					}else if(send_back==0){
						i.putExtra("result_message", jsonObject.getString("result-message"));
    			        ConsumeRec.this.setResult(476,i);
    			        background.addView(popup);		
    		            background.addView(popup_text);		         
    		            background.addView(popup_text2);
    				}else if(send_back==400){
    					i.putExtra("result_message", jsonObject.getString("result-message"));
    			        ConsumeRec.this.setResult(477,i);
    			        background.addView(popup);		
	  		            background.addView(popup_text);		         
    		            background.addView(popup_text2);    					
    				}else if(send_back==401){
    					i.putExtra("result_message", jsonObject.getString("result-message"));
    			        ConsumeRec.this.setResult(478,i);
    			        background.addView(popup);		
    		            background.addView(popup_text);		         
    		            background.addView(popup_text2);  
    				}				
				} catch (JSONException e) {
					e.printStackTrace();
					i.putExtra("result_message", "ConsumeRec: JSON access error");
			        ConsumeRec.this.setResult(474,i);
			        background.addView(popup);		
    		        background.addView(popup_text);		         
    		        background.addView(popup_text2);
				}	
			}
        }
        /**
         * Posts form parameters and returns the parsed reply, or null. When encrypt_enabled is
         * set, ".json" in the URL becomes ".jsonenc", and every parameter value and the whole
         * response body pass through AES with the fixed key.
         */
        private JSONObject getJSON(String URL , List<NameValuePair> nameValuePairs, boolean encrypt_enabled) {
    		try{
    		    String aes_key = "5adc82439f1d465ebf5ec3b0db9fcb95";
    			if(encrypt_enabled) {
    			    // String.replace swaps every occurrence of ".json", not only the suffix.
    			    if (URL.endsWith(".json")) URL = URL.replace(".json", ".jsonenc");
    			    if (nameValuePairs != null) {
    					List<NameValuePair> enc_nameValuePairs = new ArrayList<NameValuePair>(3);
    					for (NameValuePair nvp : nameValuePairs)
    						enc_nameValuePairs.add(new BasicNameValuePair(nvp.getName(), AES.Encrypt(aes_key, nvp.getValue())));
    					// The caller's list is cleared, so the list passed in is empty after this
    					// call.
    					nameValuePairs.clear(); nameValuePairs = enc_nameValuePairs;
    			    }
    			}
    			
    			HttpClient httpclient = t.getNewHttpClient();
    			HttpPost httppost = new HttpPost(URL);
    			
    			if (nameValuePairs != null)
    			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
    			
    		    HttpResponse response = httpclient.execute(httppost);
    			HttpEntity entity = response.getEntity();
    			String responseStr ="";
    			if (entity != null) {
    			    InputStream instream = entity.getContent();
    			    BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
    			    String tmp;
    			    while ((tmp = reader.readLine()) != null) responseStr += tmp;
    			    reader.close();
    			    
    			    System.out.println(getPackageName() + " HTTP RESPONSE Begin");
    			    System.out.println(responseStr);
    			    System.out.println("HTTP RESPONSE End");
    			    
    			    // Decryption runs on the joined string; the body printed above is the form
    			    // received before this step.
    			    if (encrypt_enabled) responseStr=AES.Decrypt(aes_key, responseStr);
    			    JSONObject jObject = new JSONObject(responseStr);
    			    instream.close();
    			    return jObject;
    			}else return null;
    		}catch(Exception e){
    			e.printStackTrace();
    			return null;
    		}
    	}
    }	

}
