/*
 * Shows a scrollable list of point-consumption records downloaded from a server, or an error popup
 * when the download fails. onCreate loads stored values through Tool, starts JsonDLAsync on the
 * URL from tool.getUrl(9), and then builds every view. All positions are written for a
 * 480-pixel-wide screen and scaled by ratio. The background task posts content[2] and content[3]
 * as user-platform-id and session-key, with the values encrypted, and parses the JSON reply.
 * onPostExecute then adds one row per log entry through createRecordView. On failure it sets a
 * result code from 474 to 478 with a "result_message" extra and shows the popup, which closes the
 * activity when tapped.
 */
package com.billing;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeRec extends Activity
{
	/**
	 * Values read from "WSDK" by Tool. Only indexes 2 and 3 are used here, as the user id and
	 * session key sent by JsonDLAsync. The parameter of createRecordView and the local array in
	 * onPostExecute shadow this field.
	 */
	private String[] content;
	
	private RelativeLayout background;
	private ScrollView consumeRecList;
    private RelativeLayout secondBg;
	private ImageView popup;
	private TextView popup_text;
    private TextView popup_text2;
	
	/**
	 * Screen width divided by 480, multiplied into every size and margin. For example, a
	 * 720-pixel-wide screen gives 1.5, so the popup's 80-unit left margin becomes 120 pixels.
	 */
	private double ratio;
	private String pkgName;
	private Resources resource;
	
	private Tool tool;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
    	
    	tool = new Tool();
        content = tool.readFromSDcard("WSDK");
    	
    	String tmpUrl = tool.getUrl(9);
    	// The task starts before any view exists. This is safe because onPostExecute runs on the
    	// main thread and so cannot run until onCreate has returned, by which time background,
    	// popup, secondBg, ratio, resource and pkgName are all set.
    	new JsonDLAsync().execute(tmpUrl);
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        ratio = (double)width/480.0;
        background = new RelativeLayout(this);
        popup = new ImageView(this);
        popup_text = new TextView(this);
        popup_text2 = new TextView(this);
        secondBg = new RelativeLayout(this);
        
        resource = this.getResources();
    	pkgName = this.getPackageName();
        
        background.setBackgroundColor(Color.parseColor("#666666"));
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(491, 69);
        // Replaces the 491x69 params just built, so only the 491 width and FILL_PARENT height take
        // effect. With ratio 1.5 the width becomes 736.
        params1 = new RelativeLayout.LayoutParams(491, ScrollView.LayoutParams.FILL_PARENT);
        
        // 依照螢幕尺寸進行比例縮放
        params1.height = ( int ) ( params1.height*ratio );
        params1.width = ( int ) ( params1.width*ratio );
        params1.leftMargin = ( int ) ( params1.leftMargin*ratio );
        params1.topMargin = ( int ) ( params1.topMargin*ratio );
        
        params1.addRule(RelativeLayout.BELOW, 1);
        secondBg.setLayoutParams(params1);
         
        
        // Popup Window
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(315, 139);
        // The popup image sits at (80,100) and is 315x139 units. Its two labels at (130,150) and
        // (250,210) fall inside it and draw above it, because the failure paths add them to
        // background after the image.
        params2.setMargins(80, 100, 0, 0);
        
        params2.height = ( int ) ( params2.height*ratio );
        params2.width = ( int ) ( params2.width*ratio );
        params2.leftMargin = ( int ) ( params2.leftMargin*ratio );
        params2.topMargin = ( int ) ( params2.topMargin*ratio );
        popup.setLayoutParams(params2);
        popup.setBackgroundResource(resource.getIdentifier("popup_001", "drawable", pkgName));
        popup.setId(11);
        
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ScrollView.LayoutParams.WRAP_CONTENT, ScrollView.LayoutParams.WRAP_CONTENT);
        params3.setMargins(130, 150, 0, 0);
        
        params3.height = ( int ) ( params3.height*ratio );
        params3.width = ( int ) ( params3.width*ratio );
        params3.leftMargin = ( int ) ( params3.leftMargin*ratio );
        params3.topMargin = ( int ) ( params3.topMargin*ratio );
        popup_text.setLayoutParams(params3);
        popup_text.setText("查詢消費紀錄失敗。");
        popup_text.setTextSize(16);
        popup_text.setTextColor(Color.WHITE);
        
        RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(ScrollView.LayoutParams.WRAP_CONTENT, ScrollView.LayoutParams.WRAP_CONTENT);
        params8.setMargins(250, 210, 0, 0);
        
        params8.height = ( int ) ( params8.height*ratio );
        params8.width = ( int ) ( params8.width*ratio );
        params8.leftMargin = ( int ) ( params8.leftMargin*ratio );
        params8.topMargin = ( int ) ( params8.topMargin*ratio );
        popup_text2.setLayoutParams(params8);
        popup_text2.setText("點擊後繼續。");
        popup_text2.setTextSize(16);
        popup_text2.setTextColor(Color.WHITE);

        // The popup is only added on failure paths, so tapping it ends the activity with the
        // result code that onPostExecute set just before.
        popup.setOnClickListener(new ImageView.OnClickListener()
        {
        	public void onClick(View v)
            {
        		finish();
            }
        });
        
        TextView consumeRec = new TextView(this);
        consumeRec.setText("消費記錄");
        consumeRec.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(ScrollView.LayoutParams.WRAP_CONTENT, ScrollView.LayoutParams.WRAP_CONTENT);
        // The header label sits at y=95, just above the first record row, which starts at y=130.
        params10.setMargins(35, 95, 0, 0);
        params10.height = ( int ) ( params10.height*ratio );
        params10.width = ( int ) ( params10.width*ratio );
        params10.leftMargin = ( int ) ( params10.leftMargin*ratio );
        params10.topMargin = ( int ) ( params10.topMargin*ratio );
        consumeRec.setLayoutParams(params10);
        
        secondBg.addView(consumeRec);
        consumeRecList = new ScrollView(this);
        // A ScrollView takes a single child, so the header and all record rows go into secondBg,
        // and secondBg scrolls as one unit.
        consumeRecList.addView(secondBg);
        
    	background.addView(consumeRecList);
        
        setContentView(background);
    }
    
    /**
     * Draws record i as a 90-unit-tall row inside secondBg: a background at y=90i+130, a first
     * text line at 90i+140 and a second line at 90i+165. For i=2 these are 310, 320 and 345 before
     * scaling. The content array holds time, item id, amount, points spent and note, in that
     * order.
     */
    void createRecordView(int i, String[] content)
    {
    	ImageView recordBg = new ImageView(this);
    	recordBg.setBackgroundResource(resource.getIdentifier("input", "drawable", pkgName));
    	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(450, 80);
        params1.setMargins(15, (90*i)+130, 0, 0);
        params1.height = ( int ) ( params1.height*ratio );
        params1.width = ( int ) ( params1.width*ratio );
        params1.leftMargin = ( int ) ( params1.leftMargin*ratio );
        params1.topMargin = ( int ) ( params1.topMargin*ratio );
    	secondBg.addView(recordBg,params1);
    	
    	ImageView image = new ImageView(this);
    	image.setBackgroundResource(resource.getIdentifier("quick_002", "drawable", pkgName));
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(60, 60);
        params.setMargins(25, (90*i)+140, 0, 0);
        params.height = ( int ) ( params.height*ratio );
        params.width = ( int ) ( params.width*ratio );
        params.leftMargin = ( int ) ( params.leftMargin*ratio );
        params.topMargin = ( int ) ( params.topMargin*ratio );
    	secondBg.addView(image,params);
    	
    	TextView timestamp = new TextView(this);
    	// Shows only the first 12 characters of the time. A shorter string throws
    	// StringIndexOutOfBoundsException.
    	timestamp.setText(content[0].subSequence(0, 12));
    	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ScrollView.LayoutParams.WRAP_CONTENT, ScrollView.LayoutParams.WRAP_CONTENT);
    	params2.setMargins(82, (90*i)+140, 0, 0);
    	params2.height = ( int ) ( params2.height*ratio );
        params2.width = ( int ) ( params2.width*ratio );
        params2.leftMargin = ( int ) ( params2.leftMargin*ratio );
        params2.topMargin = ( int ) ( params2.topMargin*ratio );
    	secondBg.addView(timestamp,params2);
    	
    	TextView title = new TextView(this);
    	title.setText(content[1]);
    	RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ScrollView.LayoutParams.WRAP_CONTENT, ScrollView.LayoutParams.WRAP_CONTENT);
    	params3.setMargins(262, (90*i)+140, 0, 0);
    	params3.height = ( int ) ( params3.height*ratio );
        params3.width = ( int ) ( params3.width*ratio );
        params3.leftMargin = ( int ) ( params3.leftMargin*ratio );
        params3.topMargin = ( int ) ( params3.topMargin*ratio );
    	secondBg.addView(title,params3);
    	
    	TextView amount = new TextView(this);
    	amount.setText(" x "+content[2]);
    	RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(ScrollView.LayoutParams.WRAP_CONTENT, ScrollView.LayoutParams.WRAP_CONTENT);
    	params4.setMargins(352, (90*i)+140, 0, 0);
    	params4.height = ( int ) ( params4.height*ratio );
        params4.width = ( int ) ( params4.width*ratio );
        params4.leftMargin = ( int ) ( params4.leftMargin*ratio );
        params4.topMargin = ( int ) ( params4.topMargin*ratio );
    	secondBg.addView(amount,params4);
    	
    	TextView pointChangeText = new TextView(this);
    	pointChangeText.setText("點數變化");
    	RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(ScrollView.LayoutParams.WRAP_CONTENT, ScrollView.LayoutParams.WRAP_CONTENT);
    	params5.setMargins(82, (90*i)+165, 0, 0);
    	params5.height = ( int ) ( params5.height*ratio );
        params5.width = ( int ) ( params5.width*ratio );
        params5.leftMargin = ( int ) ( params5.leftMargin*ratio );
        params5.topMargin = ( int ) ( params5.topMargin*ratio );
    	secondBg.addView(pointChangeText,params5);
    	
    	TextView note = new TextView(this);
    	// Pulls the two bracketed numbers out of the note and shows them as the balance before →
    	// after.
    	String[] tmp = getPoints(content[4]);
    	note.setText(tmp[0]+"pt. → "+tmp[1]+"pt.");
    	RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(ScrollView.LayoutParams.WRAP_CONTENT, ScrollView.LayoutParams.WRAP_CONTENT);
    	params6.setMargins(182, (90*i)+165, 0, 0);
    	params6.height = ( int ) ( params6.height*ratio );
        params6.width = ( int ) ( params6.width*ratio );
        params6.leftMargin = ( int ) ( params6.leftMargin*ratio );
        params6.topMargin = ( int ) ( params6.topMargin*ratio );
    	secondBg.addView(note,params6);
    	
    	TextView point = new TextView(this);
    	
    	// The points spent are shown with a leading minus, in red, with a bold span over the whole
    	// string.
    	String tmpStr = "-"+content[3]+"pt.";
    	point.setTextColor(Color.RED);
    	SpannableString spanString = new SpannableString(tmpStr);
    	spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
    	point.setText(spanString);
    	
    	RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(ScrollView.LayoutParams.WRAP_CONTENT, ScrollView.LayoutParams.WRAP_CONTENT);
    	params7.setMargins(367, (90*i)+165, 0, 0);
    	params7.height = ( int ) ( params7.height*ratio );
        params7.width = ( int ) ( params7.width*ratio );
        params7.leftMargin = ( int ) ( params7.leftMargin*ratio );
        params7.topMargin = ( int ) ( params7.topMargin*ratio );
    	secondBg.addView(point,params7);
    }
    
    /**
     * Returns the text inside the first two bracket pairs of str. For example, "from [100] to
     * [90]" gives {"100","90"}. If str has no '[', reading starts at index 0, so tmp[0] is
     * everything before the first ']'. The loops do not check bounds, so a missing ']' or a
     * missing second '[' makes charAt run past the end and throw. An empty string throws at once.
     */
    String[] getPoints(String str)
    {
    	String[] tmp = new String[2];
    	tmp[0] = "";
		tmp[1] = "";
    	
		int i;
    	char c;
    	
    	// 先找第一個中括號
    	for(i=0; i<str.length(); i++)
    	{
    		c = str.charAt(i);
    		if(c=='[')
    		{
    			break;
    		}
    	}
    	
    	// 沒有中括號時從字串開頭讀取
    	if(i==str.length())
    	{
    		// Set to -1 so the pre-increment in the next loop reads from index 0.
    		i = -1;
    	}
    	
    	// 把第1個中括號中的放到 tmp[0]
    	
    	while(true)
    	{
    		// Incrementing before reading skips the '[' that i points at.
    		i = i+1;
    		c = str.charAt(i);
    		
    		if(c==']')
    		{
    			break;
    		}
    		
    		tmp[0] += c;
    	}
    	
    	// 找第2個中括號
    	while(true)
    	{
    		i = i+1;
    		c = str.charAt(i);
    		
    		if(c=='[')
    		{
    			break;
    		}
    	}
    	
    	// 把第2個中括號中的放到 tmp[1]
    	
    	while(true)
    	{
    		i = i+1;
    		c = str.charAt(i);
    		
    		if(c==']')
    		{
    			break;
    		}
    		
    		tmp[1] += c;
    	}
    	
    	return tmp;
    }
    
    /**
     * Fetches the log off the main thread in doInBackground, then builds the rows or the error
     * popup on the main thread in onPostExecute.
     */
    private class JsonDLAsync extends AsyncTask<String, Object, JSONObject> 
    {
        @Override
        protected JSONObject doInBackground(String... arguments)
        {        
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair> (2);
        	// Reads the outer content field. If it has fewer than four entries, this throws on the
        	// background thread.
        	nameValuePairs.add(new BasicNameValuePair("user-platform-id", content[2]));      
        	nameValuePairs.add(new BasicNameValuePair("session-key", content[3]));            

            JSONObject jso = getJSON(arguments[0], nameValuePairs, true);
            return jso;
        }
        
        @Override
        protected void onPostExecute(JSONObject result)
        {  	
			Intent intent = new Intent();
        	// A null result means getJSON failed in any way, or the response had no body. Both
        	// cases are reported as 475.
        	if (result==null)
			{
				intent.putExtra("result_message", "ConsumeRec: No JSON Response");
				ConsumeRec.this.setResult(475, intent);
				
				background.addView(popup);
		    	background.addView(popup_text);
                background.addView(popup_text2);
		    	System.out.println("No JSON Response");
			}
        	else
        	{   
        		try 
        		{
                	// Only 200, 0, 400 and 401 are handled. Any other code adds no rows, shows no
                	// popup and sets no result.
                	int result_code = Integer.parseInt(result.getString("result-code") );
 
    				if(result_code==200)
    				{
    					JSONArray jsonArr = null;
    					jsonArr = result.getJSONArray("logs");
    					
    					String time;
    					String itemId;
    					String amount;
    					String point;
    					String note;
    					
    					String[] records = new String[jsonArr.length()];
    					
    					// Each entry must have all five keys. A missing key throws JSONException,
    					// which goes to the catch below, so the popup and code 474 appear on top
    					// of any rows already added.
    					for(int i=0; i<jsonArr.length(); i++)
    					{
    						JSONObject tmpJSON = jsonArr.getJSONObject(i);

    						time = tmpJSON.getString("time");
    						itemId = tmpJSON.getString("item-id");
    						amount = tmpJSON.getString("item-amount");
    						point = tmpJSON.getString("point");
    						note = tmpJSON.getString("note");
    	    				
    						records[i] = jsonArr.getJSONObject(i).toString();
    						
    						String[] content = new String[5];
    						content[0] = time;
    						content[1] = itemId;
    						content[2] = amount;
    						content[3] = point;
    						content[4] = note;
    						createRecordView(i, content);
    					}	
    				}
    				else if(result_code==0)
    				{
    	        		intent.putExtra("result_message", result.getString("result-message"));
    					ConsumeRec.this.setResult(476, intent);
    					
    					background.addView(popup);
    			    	background.addView(popup_text);
                        background.addView(popup_text2);
    				}
    				else if(result_code==400)
    				{
    	        		intent.putExtra("result_message", result.getString("result-message"));
    					ConsumeRec.this.setResult(477, intent); 
    					
    					background.addView(popup);
    			    	background.addView(popup_text);
                        background.addView(popup_text2);
    				}
    				else if(result_code==401)
    				{
    	        		intent.putExtra("result_message", result.getString("result-message"));
    					ConsumeRec.this.setResult(478, intent); 
    					
    					background.addView(popup);
    			    	background.addView(popup_text);
                        background.addView(popup_text2);
    				}
        		} 
        		catch (JSONException e) 
				{
        			e.printStackTrace();
        			intent.putExtra("result_message", "ConsumeRec: JSON access error");
					ConsumeRec.this.setResult(474, intent);
					
					background.addView(popup);
			    	background.addView(popup_text);
                    background.addView(popup_text2);
				}
        	} 	
        }

    	/**
    	 * When encrypt_enabled is true, a ".json" URL is rewritten to ".jsonenc", every form value
    	 * is AES-encrypted, and the whole response body is AES-decrypted before parsing. The form
    	 * is posted as UTF-8 through Tool's HTTP client. Any exception is printed and turned into
    	 * a null return, which is the single failure signal onPostExecute checks.
    	 */
    	private JSONObject getJSON(String URL, List <NameValuePair> nameValuePairs ,boolean encrypt_enabled) {
    		
    		try {  	
    		    	
    		     String aes_key = "5adc82439f1d465ebf5ec3b0db9fcb95";
    		    	
                  if ( encrypt_enabled ){
                	  
                	  if ( URL.endsWith(".json") ){
                		  
                		  // replace changes every ".json" in the URL, not just the ending. For
                		  // example, ".../logs.json" becomes ".../logs.jsonenc".
                		  URL = URL.replace(".json", ".jsonenc");
                		  
                	  }
           		
                	  if ( nameValuePairs!=null ){
                		  List<NameValuePair> enc_nameValuePairs = new ArrayList<NameValuePair>(3);
                		  for (NameValuePair nvp: nameValuePairs){
                              enc_nameValuePairs.add(new BasicNameValuePair(nvp.getName(), AES.Encrypt(aes_key, nvp.getValue())));
                		  }
                    	  // Empties the caller's list before switching to the encrypted copy, so
                    	  // the list built in doInBackground ends up empty.
                    	  nameValuePairs.clear();
                    	  nameValuePairs = enc_nameValuePairs;
                	  }
                  }
        		
        		HttpClient httpclient = tool.getNewHttpClient();
        		HttpPost httppost = new HttpPost(URL);
         
        		if ( nameValuePairs!=null ) 
        			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));       
        		HttpResponse response = httpclient.execute(httppost);
        		HttpEntity entity = response.getEntity();
         
        		if (entity == null) return null;
        		
        		InputStream instream = entity.getContent();
                       	        		
        		BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
        		
        		String responseStr = "";
        		// Lines are joined with no separator, so line breaks in the body never reach
        		// Decrypt or the JSON parser.
        		while (true) {
	                String tmp_res = reader.readLine();
	                if ( tmp_res==null ) break;
	                else responseStr = responseStr + tmp_res;
        		}
        		reader.close();
        		
        		
     
        		System.out.println(getPackageName() + " HTTP RESPONSE Begin");
        	    System.out.println(responseStr);
        	    System.out.println("HTTP RESPONSE End");

                if ( encrypt_enabled ){
                	// Decryption happens after the raw body has been printed, so the log shows the
                	// still-encrypted text.
                	responseStr = AES.Decrypt(aes_key ,responseStr);
                }
        		
        		JSONObject json = new JSONObject(responseStr);
        		instream.close();
        		
        		return json;
        	} 
    		catch (Exception e) {
        		e.printStackTrace();
        		return null;
        	}
    	}
    }
}
