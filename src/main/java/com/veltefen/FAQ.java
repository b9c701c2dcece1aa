/*
 * Builds, entirely in code, a screen with a scaled toolbar over a WebView that shows a fixed
 * question-and-answer page, plus buttons that switch to sibling screens. onCreate reads the
 * display width once and derives a scale factor against a 480-pixel design width. Every hard-coded
 * size and margin is multiplied by that factor before the view is added to one RelativeLayout.
 * Views get fixed ids 1 to 7 so that later layout rules can anchor to them. Each navigation button
 * starts another activity and finishes this one, and the billing button is hidden when the
 * application object reports payments off.
 */
package com.veltefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FAQ extends Activity {

	private WebView webview;
	private String pkgName;
	private Resources resource;
	
	public RelativeLayout background;
	public ImageView quick_line;
	public Button quick_btn,game,event,billing,config;
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 根據螢幕大小取得縮放比例
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int wwidth = displaymetrics.widthPixels;
		// Scale factor against a 480-pixel-wide layout. A 720-pixel-wide screen gives 1.5, so the
		// 491 by 69 header below becomes 736 by 103 once the int casts truncate 736.5 and 103.5.
		double ratio = wwidth / 480d;
		
		background = new RelativeLayout(this);
		quick_line = new ImageView(this);
		quick_btn = new Button(this);
		game = new Button(this);
		event = new Button(this);
		billing = new Button(this);
		config = new Button(this);
		webview = new WebView(this);
		resource = getResources();
		pkgName = this.getPackageName();
		
		// 設定背景
		background.setBackgroundColor(Color.parseColor("#666666"));
		
		// 設定上方列
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(491,69);
		layoutParams.height = (int)(layoutParams.height * ratio);
		layoutParams.width = (int)(layoutParams.width * ratio);
		layoutParams.setMargins(0,0,0,0);
		quick_line.setLayoutParams(layoutParams);
		quick_line.setBackgroundResource(resource.getIdentifier("quick_001", "drawable", pkgName));
		// The WebView's BELOW rule refers to id 1, so changing this id means changing that rule as
		// well.
		quick_line.setId(1); // 設定唯一id
		background.addView(quick_line);
		
		// 設定快捷列標誌
		layoutParams = new RelativeLayout.LayoutParams(58, 59);
		// setMargins must run before the scaling lines, because those lines read the stored values
		// back and scale them in place. Margins set afterwards would stay unscaled.
		layoutParams.setMargins(10, 6, 0, 0);
		layoutParams.height = (int)(layoutParams.height * ratio);
		layoutParams.width = (int)(layoutParams.width * ratio);
		// At ratio 1.5 the margins 10 and 6 become 15 and 9.
		layoutParams.leftMargin = (int)(layoutParams.leftMargin * ratio);
		layoutParams.topMargin = (int)(layoutParams.topMargin * ratio);
		quick_btn.setLayoutParams(layoutParams);
		quick_btn.setBackgroundResource(resource.getIdentifier("quick_002", "drawable", pkgName));
		quick_btn.setId(2);
		background.addView(quick_btn);
		
		// 設定回遊戲按鈕
		layoutParams = new RelativeLayout.LayoutParams(34, 48);
		// This button has no RIGHT_OF rule, so its left margin of 260 is measured from the
		// parent's edge. The buttons after it chain off it by id.
		layoutParams.setMargins(260, 15, 0, 0);
		layoutParams.height = (int)(layoutParams.height * ratio);
		layoutParams.width = (int)(layoutParams.width * ratio);
		layoutParams.leftMargin = (int)(layoutParams.leftMargin * ratio);
		layoutParams.topMargin = (int)(layoutParams.topMargin * ratio);
		game.setLayoutParams(layoutParams);
		game.setBackgroundResource(resource.getIdentifier("quick_007", "drawable", pkgName));
		game.setId(3);
		background.addView(game);
		
		// 設定活動按鈕
		layoutParams = new RelativeLayout.LayoutParams(34, 48);
		// Anchored to id 3 (game), so the 20-unit left margin is the gap after that button, not an
		// offset from the screen edge.
		layoutParams.addRule(RelativeLayout.RIGHT_OF,3);
		layoutParams.setMargins(20, 15, 0, 0);
		layoutParams.height = (int)(layoutParams.height * ratio);
		layoutParams.width = (int)(layoutParams.width * ratio);
		layoutParams.leftMargin = (int)(layoutParams.leftMargin * ratio);
		layoutParams.topMargin = (int)(layoutParams.topMargin * ratio);
		event.setLayoutParams(layoutParams);
		event.setBackgroundResource(resource.getIdentifier("quick_006", "drawable", pkgName));
		event.setId(4);
		background.addView(event);
		
		// 設定儲值按鈕
		layoutParams = new RelativeLayout.LayoutParams(34, 48);
		layoutParams.addRule(RelativeLayout.RIGHT_OF,4);
		layoutParams.setMargins(20, 15, 0, 0);
		layoutParams.height = (int)(layoutParams.height * ratio);
		layoutParams.width = (int)(layoutParams.width * ratio);
		layoutParams.leftMargin = (int)(layoutParams.leftMargin * ratio);
		layoutParams.topMargin = (int)(layoutParams.topMargin * ratio);
		billing.setLayoutParams(layoutParams);
		billing.setBackgroundResource(resource.getIdentifier("quick_004", "drawable", pkgName));
		billing.setId(5);
		// The cast requires the application object to be a HostApp. GONE takes the button out of
		// the layout, while config still names id 5 as its RIGHT_OF anchor.
		if(!((HostApp)getApplication()).is_payment_on)
			billing.setVisibility(View.GONE);
		background.addView(billing);
		
		// 設定環境設定按鈕
		layoutParams = new RelativeLayout.LayoutParams(34, 48);
		layoutParams.addRule(RelativeLayout.RIGHT_OF,5);
		layoutParams.setMargins(20, 15, 0, 0);
		layoutParams.height = (int)(layoutParams.height * ratio);
		layoutParams.width = (int)(layoutParams.width * ratio);
		layoutParams.leftMargin = (int)(layoutParams.leftMargin * ratio);
		layoutParams.topMargin = (int)(layoutParams.topMargin * ratio);
		config.setLayoutParams(layoutParams);
		config.setBackgroundResource(resource.getIdentifier("quick_005", "drawable", pkgName));
		config.setId(6);
		background.addView(config);
		config.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 切換page
				Intent intent = new Intent();
				intent.setClass(FAQ.this, Config_page.class);
                // Every navigation button follows this pattern: start the target activity, then
                // finish. Switching screens replaces this one instead of stacking it, so back does
                // not return here.
                startActivity(intent);
                finish(); // 關閉原本畫面
			}
		});
		
		// 設定WebView
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Places the WebView under the header image, and its FILL_PARENT height then takes the
		// rest of the screen.
		layoutParams.addRule(RelativeLayout.BELOW,1);
		webview.setLayoutParams(layoutParams);
		webview.setId(7); // 設定唯一id
		
		WebSettings websettings = webview.getSettings();
		websettings.setSupportZoom(true);
		websettings.setBuiltInZoomControls(true);
		websettings.setJavaScriptEnabled(true);
		// The wide viewport together with overview mode fits the page to the screen width, and
		// zoom lets the user enlarge it again.
		websettings.setUseWideViewPort(true);
        websettings.setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        
		webview.loadUrl("https://www.sdk-host.example/static/qanda.html");
		background.addView(webview);
		
		// init. function
		event.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 切換page
				Intent intent = new Intent();
				intent.setClass(FAQ.this, Event_page.class);
                startActivity(intent);
                finish(); // 關閉原本畫面
			}
		});
	    billing.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 切換page
				Intent intent = new Intent();
				intent.setClass(FAQ.this, Billing_page.class);
                startActivity(intent);
                finish(); // 關閉原本畫面
			}
		});
		game.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 切換page
				Intent intent = new Intent();
				intent.setClass(FAQ.this, Main_page.class);
                startActivity(intent);
                finish(); // 關閉原本畫面
			}
		});
		
	    // 檢查使用者身份
		new CheckIdentity(this,background,false);
	    
		setContentView(background);
	}
}
