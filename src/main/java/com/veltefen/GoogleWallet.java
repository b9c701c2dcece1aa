/*
 * Hosts a payment flow in a WebView and reports the outcome to the calling activity through a
 * result code and a result_message extra. onCreate first reads stored login data, and without it
 * the activity finishes at once with an error result. Otherwise it builds the layout in code,
 * form-posts the stored user id and session key to a server URL, and places two buttons above the
 * WebView so the user can declare the transaction done or cancelled. The back key is swallowed, so
 * those buttons, or a result forwarded by onActivityResult, are the ways out. Pages may open child
 * windows, which are stacked into the same layout.
 */
package com.veltefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class GoogleWallet extends Activity {
	
	private Tool t;
	/**
	 * Set only when the first login field is 2 or 3; otherwise both stay null but are still posted
	 * below.
	 */
	private String upid,sskey;
	private WebView webView;
	private Button cancel,complete;
	private double ratio; // 螢幕縮放比例
	private RelativeLayout background;
	private Resources resource;
	private String pkgName;
	private ImageView popup;
	private TextView popup_text,popup_text2;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 讀取登入資料
		t = new Tool();
		// A null array means there is no stored login. Index 0 decides below whether upid and
		// sskey are read.
		String UserInfo[] = t.readFromSDcard("/WSDK"); // [2]=upid,[3]=sskey
		Intent intent = new Intent();
		if(UserInfo==null) //未登入
		{
			intent.putExtra("result_message","Not login.");
			setResult(453,intent);
			// finish() only schedules the close. The else branch is what keeps the rest of setup
			// from running, and the caller receives 453 with the message above.
			finish();
		}
		else{ //已登入
			// 根據螢幕大小取得縮放比例
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;
			ratio = width / 480d;
			
			background = new RelativeLayout(this);	
			popup = new ImageView(this);
			popup_text = new TextView(this);
			popup_text2 = new TextView(this);
			resource = getResources();
			pkgName = this.getPackageName();
			
			// 設定第一次進來的提示
			if(UserInfo[0].equals("2") || UserInfo[0].equals("3"))
	        {
				upid = UserInfo[2];
				sskey = UserInfo[3];
				
				// Overlay box of 320 by 139 at (80,100), scaled like every other size. At ratio
				// 1.5 it becomes 480 by 208 at (120,150).
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(320,139);
				layoutParams.setMargins(80, 100, 0, 0);
				layoutParams.height = (int)(layoutParams.height * ratio);
				layoutParams.width = (int)(layoutParams.width * ratio);
				layoutParams.leftMargin = (int)(layoutParams.leftMargin * ratio);
				layoutParams.topMargin = (int)(layoutParams.topMargin * ratio);
		    	popup.setLayoutParams(layoutParams);
		    	popup.setBackgroundResource(resource.getIdentifier("popup_001", "drawable", pkgName));
		    	popup.setId(11);
		    	
		    	// The text views keep WRAP_CONTENT size, so only their margins are scaled. Text
		    	// size 12 is in scaled pixels and is not multiplied by ratio.
		    	RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		    	layoutParams2.setMargins(90, 110, 0, 0);
		    	layoutParams2.leftMargin = (int)(layoutParams2.leftMargin * ratio);
		    	layoutParams2.topMargin = (int)(layoutParams2.topMargin * ratio);
		    	popup_text.setLayoutParams(layoutParams2);
		    	popup_text.setText("交易過程中請按\"交易成功\"/\"交易取消\"\n操作，請勿用手機的BACK/HOME按鈕。\n在交易完成前按下交易取消都有效。");
		    	popup_text.setTextSize(12);
		    	popup_text.setTextColor(Color.WHITE);
		    	
		    	RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		    	layoutParams3.setMargins(210, 200, 0, 0);
		    	layoutParams3.leftMargin = (int)(layoutParams3.leftMargin * ratio);
		    	layoutParams3.topMargin = (int)(layoutParams3.topMargin * ratio);
		    	popup_text2.setLayoutParams(layoutParams3);
		    	popup_text2.setText("點擊後繼續。");
		    	popup_text2.setTextSize(12);
		    	popup_text2.setTextColor(Color.WHITE);
		    	
				// Tapping the image removes the image and both texts, which dismisses the hint.
				// The texts have no listener of their own.
				popup.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						background.removeView(popup);
						background.removeView(popup_text);
						background.removeView(popup_text2);
					}
					
				});
	        }
			
			webView = new WebView(this);
			complete = new Button(this);
			cancel = new Button(this);
			
			
			complete.setText("交易成功");
			cancel.setText("交易取消");
			// Id 1 anchors the complete button's LEFT_OF rule and the WebViews' BELOW rule, both
			// in the initial layout and in onCreateWindow.
			cancel.setId(1);
			
			complete.setOnClickListener(new View.OnClickListener() { //交易成功
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("result_message","Transaction comfirmed by user for Google Wallet.");
					// The result must be set before finish so that the caller receives 251 with
					// this message.
					setResult(251,intent);
					finish();
				}
			});
			
			// 使用者取消
			cancel.setOnClickListener(new View.OnClickListener() { //交易取消
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("result_message","Transaction canceled by user for Google Wallet.");
					// Same path as complete, but reports 252.
					setResult(252,intent);
					finish();
				}
			});
			
	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	        webView.setLayoutParams(layoutParams);
			webView.requestFocusFromTouch();
			
			// 設定webview
			WebSettings websettings = webView.getSettings();
			websettings.setSupportZoom(true);
			websettings.setBuiltInZoomControls(true);
			websettings.setJavaScriptEnabled(true);
			websettings.setLoadWithOverviewMode(true);
			// Multiple-window support is what makes the WebView call onCreateWindow below when a
			// page opens a new window.
			websettings.setSupportMultipleWindows(true);
			websettings.setPluginState(WebSettings.PluginState.ON);
			
			WebViewClient wvc = new WebViewClient() 
			{
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
				{
					// Any SSL error cancels that load instead of proceeding. This client is also
					// given to child windows.
					handler.cancel();
				}
			};
			
			WebChromeClient wvcc = new WebChromeClient(){
				@Override
		        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		                // The superclass result is ignored. Returning true tells the WebView that
		                // this dialog handles the alert.
		                super.onJsAlert(view, url, message, result);
		                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GoogleWallet.this); 
		                alertDialogBuilder.setMessage(message); 
		                alertDialogBuilder.setPositiveButton( android.R.string.ok,  
		                        new AlertDialog.OnClickListener() { 
		                            public void onClick(DialogInterface dialog, int which) { 
		                                // The page's script stays blocked on the alert until
		                                // confirm() is called.
		                                result.confirm(); 
		                            } 
		                });  
		                
		                // Non-cancelable, so the OK button is the only way to close the dialog,
		                // and confirm() is always reached.
		                alertDialogBuilder.setCancelable(false);
		                alertDialogBuilder.create(); 
		                alertDialogBuilder.show();
		                return true;
		        }
				
				@Override
				public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg){
					super.onCreateWindow(view, dialog, userGesture, resultMsg);
					
					WebView newWebView = new WebView(GoogleWallet.this);
					newWebView.requestFocusFromTouch();
					// Removing and re-adding both buttons moves them to the end of the child list,
					// so they draw above earlier views and get fresh layout params.
					background.removeView(complete);
					background.removeView(cancel);
					
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					background.addView(cancel,layoutParams);
					
					RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams2.addRule(RelativeLayout.LEFT_OF,1);
					background.addView(complete,layoutParams2);
					
					layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.BELOW,1);
					// The child WebView sits below the cancel button like the original. Because it
					// is added last, it is drawn over the original.
					background.addView(newWebView,layoutParams);
					
					WebSettings websettings = newWebView.getSettings();
					websettings.setSupportZoom(true);
					websettings.setBuiltInZoomControls(true);
					websettings.setJavaScriptEnabled(true);
					websettings.setLoadWithOverviewMode(true);
					websettings.setSupportMultipleWindows(true);
					websettings.setPluginState(WebSettings.PluginState.ON);
					// Sharing this chrome client and wvc makes alerts, nested windows and SSL
					// handling in the child behave as in the parent.
					newWebView.setWebChromeClient( this );
					newWebView.setWebViewClient(wvc);
					
					// The transport in resultMsg carries the new WebView back to the engine.
					// Sending the message completes the hand-off, and returning true reports the
					// window as created.
					WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
					transport.setWebView(newWebView);
					resultMsg.sendToTarget();
					return true;
				}
				
				@Override
				public void onCloseWindow(WebView window){
					super.onCloseWindow(window);
					// Only the closing window is removed; the buttons stay where onCreateWindow
					// put them.
					background.removeView(window);
				}
			};

			webView.setWebChromeClient(wvcc);
			webView.setWebViewClient(wvc);
			setContentView(background);
			
			try {  
				  
	            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair> (2);  
	            nameValuePairs.add(new BasicNameValuePair("user-platform-id", upid));  
	            nameValuePairs.add(new BasicNameValuePair("session-key", sskey));  
	            // The body is URL-encoded as UTF-8, for example
	            // user-platform-id=abc&session-key=xyz.
	            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");  
	            webView.postUrl(t.getUrl(15), EntityUtils.toByteArray(entity)); //初次與server溝通
	            
	            // The buttons and WebView are attached only after postUrl returns. If anything
	            // above throws, the catch prints the trace and none of these views are added.
	            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				background.addView(cancel,layoutParams1);
				
				RelativeLayout.LayoutParams layoutParams2_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams2_1.addRule(RelativeLayout.LEFT_OF,1);
				background.addView(complete,layoutParams2_1);
				
				RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams3.addRule(RelativeLayout.BELOW,1);
				background.addView(webView,layoutParams3);
				
				// The hint views are added last so they draw on top of the WebView and buttons.
				background.addView(popup);
				background.addView(popup_text);
				background.addView(popup_text2);
	            
	          }  
	        catch (Exception e) {  
	            e.printStackTrace();  
	          }  
			
		}
	}

	@Override    
	protected void onActivityResult(int requestCode, int resultCode, Intent data){    
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_CANCELED){ // User除了交易成功/交易取消,用手機BACK,會收到這個code
			System.out.println("User pressed device back button and binding failed.");
			Intent tmp = new Intent();
			tmp.putExtra("result_message","Binding failed for Google Wallet.");
			// A cancelled child result is turned into 459 with a binding-failure message for the
			// caller.
			setResult(459,tmp);
			finish();
			return;
		}
		
		// Any other result is forwarded unchanged when it carries data. With null data this
		// activity stays open.
		if(data != null){
			setResult(resultCode,data);
			finish();
		}
	}
	
	@Override
	public void onBackPressed(){
		// The empty body keeps the back key from closing this screen, so the user leaves through
		// the two buttons.
		return;
	}
}
