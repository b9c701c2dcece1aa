/*
 * Shows the user's charge (top-up) records, fetched from a server and drawn as a scrollable list.
 * onCreate reads stored values into content, starts JsonDLAsync and builds a grey background
 * holding a ScrollView around secondBg, with every size scaled by ratio. JsonDLAsync posts
 * content[2] and content[3] with each value encrypted, decrypts and parses the reply, then either
 * calls createRecordView once per log entry or sets an activity result code and shows a popup that
 * closes the screen when tapped. getPoints is a standalone bracket parser that no method here
 * calls.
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

public class ChargeRec extends Activity 
{
	private ScrollView chargeRecList;
	private RelativeLayout background,secondBg;
	private ImageView popup;
	private TextView popup_text,popup_text2;
	/**
	 * Filled before the background task starts; indices 2 and 3 are sent as form values, so it
	 * must hold at least four entries.
	 */
	private String content[];
	private Resources resource;
	private String pkgName;
	private Tool t;
	/**
	 * Screen width divided by 480; every size and margin below is written for a 480-pixel-wide
	 * screen and multiplied by this factor. For example, a 720-pixel-wide screen gives 1.5.
	 */
	private double ratio;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		t=new Tool();
		
		content=t.readFromSDcard("WSDK");
		// Although the task starts before the views exist, onPostExecute runs on the main thread
		// only after onCreate returns, so the views, resource, pkgName and ratio set below are
		// ready when rows or the popup are added.
		new JsonDLAsync().execute(t.getUrl(8));
		
		//螢幕數值設定
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		ratio=(double)width/480;
				
		//--------------------------------------------------------------
		background=new RelativeLayout(this);
		popup=new ImageView(this);
		popup_text=new TextView(this);
		popup_text2=new TextView(this);
		secondBg=new RelativeLayout(this);
		resource=getResources();//圖片讀入容器
		pkgName=getPackageName();
		//--------------------------------------------------------------
		
		//背景圖片
		background.setBackgroundColor(Color.parseColor("#666666"));  //最底都用灰色
		
		//大背景圖起始點銜接
		RelativeLayout.LayoutParams showMenu=new RelativeLayout.LayoutParams(491,69);
		RelativeLayout.LayoutParams secondMenu=new RelativeLayout.LayoutParams(491,RelativeLayout.LayoutParams.MATCH_PARENT);
		// Compound assignment casts the product back to int, truncating it: 491 * 1.5 = 736.5
		// becomes 736.
		secondMenu.height *= ratio;
		secondMenu.width *= ratio;
		secondMenu.leftMargin *= ratio;
		secondMenu.topMargin *= ratio;
		//----
		secondMenu.addRule(RelativeLayout.BELOW,1);
		secondBg.setLayoutParams(secondMenu);

		//popup配置-----------------------------------------------------------------------------------------
		RelativeLayout.LayoutParams popup_width=new RelativeLayout.LayoutParams(315,139);
		popup_width.setMargins(80, 100, 0, 0);
		
		//----
		popup_width.height *= ratio;
		popup_width.width *= ratio;
		popup_width.leftMargin *= ratio;
		popup_width.topMargin *= ratio;
		//----

		popup.setLayoutParams(popup_width);//宣告容器界面
		// The popup and its two texts are only configured here; onPostExecute attaches them to
		// background when the request fails.
		popup.setBackgroundResource(resource.getIdentifier("popup_001", "drawable", pkgName));
		popup.setId(11);  //id常用整數即可
		
		RelativeLayout.LayoutParams text_width=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		text_width.setMargins(130, 150, 0, 0);
		
		//----
		text_width.height *= ratio;
		text_width.width *= ratio;
		text_width.leftMargin *= ratio;
		text_width.topMargin *= ratio;
		//----

		popup_text.setLayoutParams(text_width);//宣告容器界面
		popup_text.setText("查詢儲值紀錄失敗。");
		popup_text.setTextSize(16);
		popup_text.setTextColor(Color.WHITE);
		
		RelativeLayout.LayoutParams text_width2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		text_width2.setMargins(250, 210, 0, 0);
		
		//----
		text_width2.height *= ratio;
		text_width2.width *= ratio;
		text_width2.leftMargin *= ratio;
		text_width2.topMargin *= ratio;
		//----

		popup_text2.setLayoutParams(text_width2);//宣告容器界面
		popup_text2.setText("點擊後繼續。");
		popup_text2.setTextSize(16);
		popup_text2.setTextColor(Color.WHITE);
		
		// Finishing returns the result code and message that onPostExecute set through setResult.
		popup.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChargeRec.this.finish();
			}
			
		});
		//popup設定完成--------------------------------------------------------------------------------------
		
		TextView chargeRec=new TextView(this);
		chargeRec.setText("儲值記錄");
		chargeRec.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams chargeRec1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		chargeRec1.setMargins(35, 95, 0, 0);
		
		//----
		chargeRec1.height *= ratio;
		chargeRec1.width *= ratio;
		chargeRec1.leftMargin *= ratio;
		chargeRec1.topMargin *= ratio;
		//----
		
		chargeRec.setLayoutParams(chargeRec1);
		secondBg.addView(chargeRec);
		
		
		chargeRecList=new ScrollView(this);
		// secondBg is the scroll view's single child; the title and every row from
		// createRecordView are added to it.
		chargeRecList.addView(secondBg); //把secondbg加入
		
		// The scroll view is added first, so the popup views that onPostExecute adds later are
		// drawn on top of it.
		background.addView(chargeRecList);
		setContentView(background);
	}

	/**
	 * Adds one record row to secondBg at vertical slot row. data holds time, money, to-point and
	 * payment in that order, and the row shows indices 0, 3 and 2.
	 */
	void createRecordView(int row,String[] data)
	{
		ImageView record=new ImageView(this);
		record.setBackgroundResource(resource.getIdentifier("input", "drawable", pkgName));
		RelativeLayout.LayoutParams input=new RelativeLayout.LayoutParams(450,80);
		// Rows are 90 units apart starting at 130. Row 2 gets top 2*90+130 = 310, which is 465
		// after scaling by 1.5.
		input.setMargins(15, row*90+130, 0, 0);  //每列間距90
		
		//----
		input.height *= ratio;
		input.width *= ratio;
		input.leftMargin *= ratio;
		input.topMargin *= ratio;
		//----
		
		secondBg.addView(record, input);
		
		ImageView pic=new ImageView(this);
		pic.setBackgroundResource(resource.getIdentifier("quick_002", "drawable", pkgName));
		RelativeLayout.LayoutParams input1=new RelativeLayout.LayoutParams(60,60);
		input1.setMargins(25,row*90+140, 0, 0);  //微調小圖片x、y
		
		//----
		input1.height *= ratio;
		input1.width *= ratio;
		input1.leftMargin *= ratio;
		input1.topMargin *= ratio;
		//----
		
		secondBg.addView(pic, input1);
		
		TextView time=new TextView(this);
		// Keeps the first 12 characters of the time. A shorter string makes subSequence throw.
		time.setText(data[0].subSequence(0, 12));
		RelativeLayout.LayoutParams input2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		input2.setMargins(82, row*90+140, 0, 0);  //微調時間x、y
		
		//----
		input2.height *= ratio;
		input2.width *= ratio;
		input2.leftMargin *= ratio;
		input2.topMargin *= ratio;
		//----
		
		secondBg.addView(time, input2);
		
		TextView pointChangeText=new TextView(this);
		pointChangeText.setText(data[3]);
		RelativeLayout.LayoutParams input3=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		input3.setMargins(82, row*90+165, 0, 0);
		
		//----
		input3.height *= ratio;
		input3.width *= ratio;
		input3.leftMargin *= ratio;
		input3.topMargin *= ratio;
		//----
		
		secondBg.addView(pointChangeText, input3);
		
		TextView toPoint=new TextView(this);
		RelativeLayout.LayoutParams input4=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// A to-point value of "50" is shown as "+50pt.", in bold red.
		String tmpStr="+"+data[2]+"pt.";
  		toPoint.setTextColor(Color.RED);
  		
		SpannableString spanString = new SpannableString(tmpStr);
		//粗體
  	    StyleSpan span2 = new StyleSpan(Typeface.BOLD);
  	    spanString.setSpan(span2, 0, spanString.length(), 0);
  	    
  		toPoint.setText(spanString);
		
  		input4.setMargins(367, row*90+165, 0, 0);
		
  		//----
  		input4.height *= ratio;
		input4.width *= ratio;
		input4.leftMargin *= ratio;
		input4.topMargin *= ratio;
		//----
		
		secondBg.addView(toPoint, input4);
	}
		
	
	//主要是json使用
	private class JsonDLAsync extends AsyncTask<String, Object, JSONObject >
	{
		/**
		 * Sends content[2] as user-platform-id and content[3] as session-key to the first URL
		 * only.
		 */
		@Override
		protected JSONObject doInBackground(String... urls)
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);    
			nameValuePairs.add(new BasicNameValuePair("user-platform-id", content[2]));
			nameValuePairs.add(new BasicNameValuePair("session-key", content[3]));
			return getJSON(urls[0], nameValuePairs, true);
		}    
		
		@Override
		protected void onPostExecute(JSONObject json)
		{
			Intent pop = new Intent();
			// getJSON returns null on any exception or an empty reply, and this is reported as
			// result code 475.
			if(json == null) 
			{
				pop.putExtra("result_message", "ChargeRec: No JSON Response");
                setResult(475, pop);
                background.addView(popup);
                background.addView(popup_text);
                background.addView(popup_text2);
				System.out.println("No JSON Response");
			}
			else 
			{
				try 
				{
					// A result-code that is not an integer string makes parseInt throw
					// NumberFormatException. The catch below handles only JSONException.
					int resultCode = Integer.parseInt(json.getString("result-code"));
					if(resultCode == 200)  
					{
						JSONArray jsonArr = json.getJSONArray("logs");
						String record[]=new String[jsonArr.length()];
				    	// A missing key in any entry throws JSONException and jumps to the 474
				    	// branch. Rows already added for earlier entries stay on screen.
				    	for(int i = 0; i<jsonArr.length(); i++)
				    	{	
				    		JSONObject cur = jsonArr.getJSONObject(i);
				    		String time = cur.getString("time");
				    		String money = cur.getString("money");
				    		String toPoint = cur.getString("to-point");
				    		String payment = cur.getString("payment");
				    		record[i] = jsonArr.getJSONObject(i).toString();
				    		System.out.println(record[i]);
				    		
				    		// The loop index is used as the row slot, so entries appear in array
				    		// order from top to bottom.
				    		createRecordView(i,new String[]{time,money,toPoint,payment});
				    	}
					}
					else if(resultCode == 0)
					{
						pop.putExtra("result_message", json.getString("result-message"));
		                setResult(471, pop);
		                background.addView(popup);
		                background.addView(popup_text);
		                background.addView(popup_text2);
					}
					else if(resultCode == 400)
					{
						pop.putExtra("result_message", json.getString("result-message"));
		                setResult(472, pop);
		                background.addView(popup);
		                background.addView(popup_text);
		                background.addView(popup_text2);
					}
					else if(resultCode == 401)
					{
						pop.putExtra("result_message", json.getString("result-message"));
		                setResult(473, pop);
		                background.addView(popup);
		                background.addView(popup_text);
		                background.addView(popup_text2);
					}
				}
				catch (JSONException e) 
				{
					System.out.println(e.toString());
					e.printStackTrace();
					Intent pop1 = new Intent();
					pop1.putExtra("result_message", "ChargeRec: JSON access error");
	                setResult(474, pop1);
	                background.addView(popup);
	                background.addView(popup_text);
	                background.addView(popup_text2);
				}
			}
			
		}
		/**
		 * POSTs the pairs as a UTF-8 form and returns the reply parsed as a JSONObject, or null on
		 * failure or an empty entity.
		 */
		private JSONObject getJSON (String URL, List<NameValuePair> nameValuePairs, boolean encrypt_enabled)
		{    
			InputStream instream = null;
		    try 
		    {
		    	String aes_key = "5adc82439f1d465ebf5ec3b0db9fcb95";
		    	if (encrypt_enabled)
		    	{
			    	// Any URL ending in ".json" gets the encrypted endpoint, so "x.json" becomes
			    	// "x.jsonenc". Note that replace changes every occurrence of ".json", not just
			    	// the suffix.
			    	if (URL.endsWith(".json"))
			    	{
			    		URL = URL.replace(".json", ".jsonenc");
			    	}

			    	if (null != nameValuePairs)
			    	{
			    		List<NameValuePair> enc_nameValuePairs = new ArrayList<NameValuePair>(3);
		    			for(NameValuePair nvp : nameValuePairs)
		    			{
		    				// Only values are encrypted. Names stay plain so the server can still
		    				// identify each field.
		    				enc_nameValuePairs.add(new BasicNameValuePair(nvp.getName(), AES.Encrypt(aes_key,nvp.getValue())));
		    			}
		    			// Clears the caller's list, so the list passed in is empty after this
		    			// call.
		    			nameValuePairs.clear();
		    			nameValuePairs = enc_nameValuePairs;
			    	}
		    	}
		    	
		    	HttpClient httpclient = t.getNewHttpClient();
		        HttpPost httppost = new HttpPost(URL);
		        if (null != nameValuePairs)
		        {
		        	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		        }
		        HttpResponse response = httpclient.execute(httppost);
		        HttpEntity entity = response.getEntity();
		        
		        if (entity != null) 
		        {
		          	instream = entity.getContent();
		            BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
		            
		            String resp_str = "";
		            String str;
		            // Lines are joined without separators, so the encrypted text arrives as a
		            // single unbroken string.
		            while( ( str = reader.readLine() ) != null )
		            	resp_str += str;
		            
		            reader.close();
	                // The logged response is the raw body before decryption.
	                System.out.println( getPackageName() + " HTTP RESPONSE Begin");
	                System.out.println(resp_str);
	                System.out.println("HTTP RESPONSE End");
	                if (encrypt_enabled)
	                {
	                	// Decryption must come before parsing, because the body is ciphertext when
	                	// encryption is on.
	                	resp_str = AES.Decrypt(aes_key, resp_str);
	                }
	                JSONObject jObj = new JSONObject(resp_str);  
	                instream.close();
		            return jObj;
		        }
		    } 
		    catch (Exception e) 
		    {
		    	// Every failure, including network, decryption and parsing errors, collapses to
		    	// null here.
		    	e.printStackTrace();
		       	return null;
		    }
		    return null;
		  }
	}
	
	//解析 "[a]...[b]" 格式，取出兩組中括號內的字串
	String[] getPoints(String str)
	{
		String[] tmp = {"",""};
		int index = 0;
		char c;
		// If the string has no '[', index stays 0, so reading starts at the first character. For
		// example, "5]x[6]" gives {"5","6"}.
		for(int i = 0 ; i < str.length() ; ++ i )
		{
			if( str.charAt(i) == '[' )
			{
				index = i + 1;
				break;
			}
		}
		// Each loop assumes its closing character exists. If one is missing, charAt runs past the
		// end and throws StringIndexOutOfBoundsException.
		while( ( c = str.charAt(index++) ) != ']' )
			tmp[0] += c;
		// Skips everything between the first ']' and the next '[' without storing it.
		while( str.charAt(index++) != '[' )
			;
		while( ( c = str.charAt(index++) ) != ']' )
			tmp[1] += c;
		return tmp;
	}

}
