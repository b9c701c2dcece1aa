/*
 * Builds the "About this app" screen entirely in code: a scroll view holding a quick-navigation
 * bar of image buttons, a white title, and two WebViews that load the personal-information page
 * and the apps page. Every size and margin is written for a 480-pixel-wide design and multiplied
 * by the device width divided by 480. Views are placed by RelativeLayout rules that refer to the
 * integer ids 1 to 8 set on them, so ids and rules have to change together. The game, event,
 * billing and config buttons each start another activity and finish this one.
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
import android.widget.ScrollView;
import android.widget.TextView;

public class About extends Activity 
{

	
	/**
	 * The page loaded into the personal_info WebView.
	 */
	private String personal_info_url = "https://www.vendor.example/static/personal_info.html";
	/**
	 * The page loaded into the second WebView, below the personal-information one.
	 */
	private String wasabiiapps_url = "https://www.vendor.example/static/apps.html";	
	
	/**
	 * These views are created fresh in each onCreate and are only valid after it has run.
	 */
	public RelativeLayout background;
	public ImageView quick_line;	
	public Button quick_btn;
	public Button config;
	public Button game;
	public Button event;
	public Button billing;
	public ScrollView scrollview;
	public RelativeLayout rela;
	
	
	/**
	 * Together with pkgName, used to look up drawables by name; getIdentifier returns 0 for a
	 * missing name, and setBackgroundResource(0) just leaves the view without a background.
	 */
	private Resources resource;
	private String pkgName;
	
	private TextView about;
	
	
	/*--- Androd 系統執行入口 ---*/
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        /*--------------------- 取得裝置解析度 ---------------------*/
        /*--------------------- 佈局 初始設定 ---------------------*/   
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The width read here sets the scale factor; a 720-pixel-wide screen gives 1.5, so the
        // 491x69 bar becomes 736x103 after truncation to int.
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        //android裝置的寬度
        int wwidth = displaymetrics.widthPixels;
        //佈局編輯時的佈局和實際佈局在手機上的相對於寬的比例
        double ratio = wwidth/480.0;       
        about = new TextView(this);
        
        background=new RelativeLayout(this);
        quick_line = new ImageView(this);
        quick_btn = new Button(this);
        game = new Button(this);
        event = new Button(this);
        billing = new Button(this);
        config = new Button(this);
        
        scrollview=new ScrollView(this);
        rela=new RelativeLayout(this);
        
        
        pkgName = this.getPackageName();
        resource = this.getResources();
        
        /*--------------------- 設置背景 ---------------------*/
        background.setBackgroundColor(Color.parseColor("#666666"));                 
        // The scroll view is the only direct child of the background; all other views go into rela
        // inside it.
        background.addView(scrollview);
        
        
        // The scroll view gets a fixed 2000x2000 pixel size that is not multiplied by the ratio.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(2000,2000);
        scrollview.setLayoutParams(params);
        scrollview.addView(rela);
        
        /*--------------------- 快速導覽列（底板）---------------------*/
        //把 quick_line 加入 rela 容器中
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(491, 69);
        params1.height=(int) (params1.height*ratio);
        params1.width=(int) (params1.width*ratio);
        params1.setMargins(0, 0, 0, 0);
        quick_line.setLayoutParams(params1);
        quick_line.setBackgroundResource(resource.getIdentifier("quick_001", "drawable", pkgName));
        // Id 1 is the anchor for the title's BELOW rule; the WebViews follow the title.
        quick_line.setId(1);
        rela.addView(quick_line);
        
      //快速导览列上端图标 
        
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(58, 59);
        // Margins are set in design pixels and then scaled along with width and height; only left
        // and top are non-zero, so only those two are scaled.
        params2.setMargins(10, 6, 0, 0);
        params2.height=(int) (params2.height*ratio);
        params2.width=(int) (params2.width*ratio);
        params2.leftMargin=(int) (params2.leftMargin*ratio);
        params2.topMargin=(int) (params2.topMargin*ratio);
        quick_btn.setLayoutParams(params2);
        quick_btn.setBackgroundResource(resource.getIdentifier("quick_002", "drawable", pkgName));
        quick_btn.setId(2);
        rela.addView(quick_btn);
        
        //快速导览列 回游戏
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(34, 48);
        // Game is placed by an absolute left margin of 260 design pixels; the buttons after it are
        // chained to its right by id.
        params3.setMargins(260, 15, 0, 0);
        params3.height=(int) (params3.height*ratio);
        params3.width=(int) (params3.width*ratio);
        params3.leftMargin=(int) (params3.leftMargin*ratio);
        params3.topMargin=(int) (params3.topMargin*ratio);
        game.setLayoutParams(params3);
        game.setBackgroundResource(resource.getIdentifier("quick_007", "drawable", pkgName));
        game.setId(3);
        rela.addView(game);
        //快速导览列 活动
        
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(34, 48);
        // Event follows the view with id 3 (game), 20 design pixels to its right.
        params4.addRule(RelativeLayout.RIGHT_OF,3);
        params4.setMargins(20, 15, 0, 0);
        params4.height=(int) (params4.height*ratio);
        params4.width=(int) (params4.width*ratio);
        params4.leftMargin=(int) (params4.leftMargin*ratio);
        params4.topMargin=(int) (params4.topMargin*ratio);
        event.setLayoutParams(params4);
        event.setBackgroundResource(resource.getIdentifier("quick_006", "drawable", pkgName));
        event.setId(4);
        rela.addView(event);
        
        //快速导览列 购买图证
        
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(34, 48);
        params5.addRule(RelativeLayout.RIGHT_OF,4);
        params5.setMargins(20, 15, 0, 0);
        params5.height=(int) (params5.height*ratio);
        params5.width=(int) (params5.width*ratio);
        params5.leftMargin=(int) (params5.leftMargin*ratio);
        params5.topMargin=(int) (params5.topMargin*ratio);
        billing.setLayoutParams(params5);
        billing.setBackgroundResource(resource.getIdentifier("quick_004", "drawable", pkgName));
        billing.setId(5);
        
        // With payments off, billing is GONE; RelativeLayout then follows the RIGHT_OF rule
        // through billing to its own anchor, so config sits right after event.
        if(!((HostApp)this.getApplication()).is_payment_on)
        	billing.setVisibility(View.GONE);

        rela.addView(billing);
        
        //快速导览列 设置图证
        
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(34, 48);
        params6.addRule(RelativeLayout.RIGHT_OF,5);
        
        params6.setMargins(20, 15, 0, 0);
        params6.height=(int) (params6.height*ratio);
        params6.width=(int) (params6.width*ratio);
        params6.leftMargin=(int) (params6.leftMargin*ratio);
        params6.topMargin=(int) (params6.topMargin*ratio);
        config.setLayoutParams(params6);
        config.setBackgroundResource(resource.getIdentifier("quick_005", "drawable", pkgName));
        config.setId(6);
        rela.addView(config);
        
        
        //關於本APP
        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		//排在快速導覽列下方
		params7.addRule(RelativeLayout.BELOW, 1); 
				
		// Only the margins are scaled here; the text size of 22 is in sp and does not follow the
		// ratio.
		params7.setMargins(30, 20, 0, 0);
		params7.leftMargin=(int) (params7.leftMargin*ratio);
		params7.topMargin=(int) (params7.topMargin*ratio);
				
		about.setLayoutParams(params7);
		about.setId(7);
		about.setText("關於本APP");
		about.setTextSize(22);
		about.setTextColor(Color.WHITE);
		rela.addView(about);
		
        
		//個資連接
		
		WebView personal_info = new WebView(this);
		personal_info.setId(8);
		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchored below the title (id 7); the apps WebView is in turn anchored below this one
		// through id 8.
		params8.addRule(RelativeLayout.BELOW, 7);
		
		personal_info .setLayoutParams(params8);
		personal_info .getSettings().setSupportZoom(true);
		personal_info .getSettings().setBuiltInZoomControls(true);
		personal_info .getSettings().setJavaScriptEnabled(true);
        
		//Working on making this webpage looking nice :]
		WebSettings websettings = personal_info.getSettings();
		websettings.setUseWideViewPort( true );
		websettings.setLoadWithOverviewMode(true);
		// Giving the WebView its own WebViewClient keeps link clicks inside this WebView instead
		// of handing them to a browser app.
		personal_info.setWebViewClient( new WebViewClient() );  
		personal_info .loadUrl(personal_info_url);   
        
		rela.addView(personal_info );
        
		WebView wasabiiapps = new WebView(this);
		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This WebView gets no id, so no rule can anchor to it; it is the last view in the column.
		params9.addRule(RelativeLayout.BELOW, 8);
		wasabiiapps.setLayoutParams(params9);
		
		//Working on making this webpage looking nice :]
		websettings = wasabiiapps.getSettings();
		websettings.setSupportZoom(true);
		websettings.setBuiltInZoomControls(true);
		websettings.setJavaScriptEnabled(true);
		websettings.setUseWideViewPort( true );
		websettings.setLoadWithOverviewMode(true);
		wasabiiapps.setWebViewClient( new WebViewClient() );  
		
		wasabiiapps.loadUrl(wasabiiapps_url);         
		rela.addView(wasabiiapps);
        
        /*--------------------- 快速導覽列 事件 ---------------------*/    
        config.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				//跳轉至 設定 面板
				Intent intent=new Intent();  
	   	        // Each navigation handler starts its target and finishes this activity, so Back
	   	        // from the new screen does not return here.
	   	        intent.setClass(About.this, Config_page.class); 
	   	        startActivity(intent);
	   	        About.this.finish();
			}
		});
        
        //快速导览列 game按钮
        
        game .setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				//跳轉至 遊戲 面板
				Intent intent=new Intent();  
	   	        intent.setClass(About.this, Main_page.class); 
	   	        startActivity(intent);
	   	        About.this.finish();
			}
		});
        
      //快速导览列 event按钮
        event .setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				//跳轉至 活動 面板
				Intent intent=new Intent();  
	   	        intent.setClass(About.this, Event_page.class); 
	   	        startActivity(intent);
	   	        About.this.finish();
			}
		});
        
      //快速导览列 billing按钮       
        
        billing .setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				//跳轉至 購買 面板
				Intent intent=new Intent();  
	   	        intent.setClass(About.this, Billing_page.class); 
	   	        startActivity(intent);
	   	        About.this.finish();
			}
		});
        
        // Built after every child has been added to rela and before the root view becomes the
        // content; the instance is not kept.
        new CheckIdentity(this, rela, false);
        
        //顯示安頓出來的佈局
        setContentView(background);
    }
}
