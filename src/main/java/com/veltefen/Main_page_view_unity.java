/*
 * Builds the portal home layout on a FrameLayout instead of a RelativeLayout, so every child is
 * pinned to the top-left corner and placed by explicit scaled margins rather than by id rules. The
 * constructor makes the gray root, the top strip, a hidden quick button, the row of image buttons
 * and a WebView offset below the strip. It then loads the page and wires clicks that start other
 * activities from the host without finishing it. getLayout returns the root so the host can attach
 * it. Drawables are looked up by name through the activity's Resources.
 */
package com.veltefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class Main_page_view_unity {
	private FrameLayout background;
	private ImageView quick_line;
	private Button quick_btn;
	private Button  game;
	private Button  event;
	private Button  billing;
	private Button  config;
	private WebView main;
	private Resources resource;
	private String pkgName;
	/**
	 * The WebView loads this page once, during construction.
	 */
	private String mainPageUrl = "https://www.gameportal.example/static/main.htm";
    
	/**
	 * The activity supplies the context, the display metrics, the resources, the package name and
	 * the application object. It is final so the listeners can capture it.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public Main_page_view_unity(final Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int wwidth =  metrics.widthPixels;
        // Scale factor against a 480-pixel design width, for example 1.5 on a 720-pixel-wide
        // screen. Every size and margin below is multiplied by it and then truncated.
        double ratio = (double)wwidth / 480;
        
        background   = new FrameLayout(activity);
        quick_line   = new ImageView(activity);
        quick_btn    = new Button(activity);
        game         = new Button(activity);
        event        = new Button(activity);
        billing      = new Button(activity);
        config       = new Button(activity);
        main         = new WebView(activity);
        resource	 = activity.getResources();
    	pkgName      = activity.getPackageName();
    	
    	background.setBackgroundColor(Color.parseColor("#666666"));
    	// FILL_PARENT in both directions makes the root cover its parent when it is added with
    	// these params.
    	background.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

    	
    	/* Set quick line */
    	FrameLayout.LayoutParams quick_line_params = new FrameLayout.LayoutParams (491,69);
    	// Every child uses LEFT|TOP gravity, so its margins count from the root's top-left corner.
    	quick_line_params.gravity = Gravity.LEFT | Gravity.TOP;
    	quick_line_params.height= (int) (quick_line_params.height * ratio);
    	quick_line_params.width = (int) (quick_line_params.width * ratio);
    	quick_line_params.setMargins(0, 0,0, 0);
    	quick_line.setLayoutParams(quick_line_params);
        // getIdentifier returns 0 for a missing name, which leaves the view with no background.
        quick_line.setBackgroundResource(resource.getIdentifier("quick_001", "drawable",pkgName));
        // Ids are set as in the RelativeLayout versions, but nothing in this layout refers to
        // them.
        quick_line.setId(1);
        background.addView(quick_line);
        
        /* Set quick button position */
    	FrameLayout.LayoutParams quick_btn_params =new FrameLayout.LayoutParams(58,59);
    	quick_btn_params.gravity = Gravity.LEFT | Gravity.TOP;
    	quick_btn_params.setMargins(10, 6, 0, 0);
    	quick_btn_params.height = (int) (quick_btn_params.height * ratio);
    	quick_btn_params.width  = (int) (quick_btn_params.width * ratio);
    	quick_btn_params.leftMargin  = (int) (quick_btn_params.leftMargin * ratio);
    	quick_btn_params.topMargin   = (int) (quick_btn_params.topMargin * ratio);
        quick_btn.setLayoutParams(quick_btn_params);
        quick_btn.setBackgroundResource(resource.getIdentifier("quick_002", "drawable",pkgName));
        quick_btn.setId(2);
        // INVISIBLE hides the button but keeps it in the frame.
        quick_btn.setVisibility(View.INVISIBLE);
        background.addView(quick_btn);
        
        /* Set game */
    	FrameLayout.LayoutParams game_param =new FrameLayout.LayoutParams(34,48);
    	game_param.gravity = Gravity.LEFT | Gravity.TOP;
    	// At ratio 1.5 the game button is 51x72 at left 390 and top 22.
    	game_param.setMargins(260, 15, 0, 0);
    	game_param.height = (int) (game_param.height * ratio);
    	game_param.width  = (int) (game_param.width * ratio);
    	game_param.leftMargin  = (int) (game_param.leftMargin * ratio);
    	game_param.topMargin  = (int) (game_param.topMargin * ratio);
        game.setLayoutParams(game_param);
        game.setBackgroundResource(resource.getIdentifier("quick_007", "drawable",pkgName));
        game.setId(3);
        background.addView(game);
        
        /* Set event */
    	FrameLayout.LayoutParams event_param =new FrameLayout.LayoutParams(34,48);
    	event_param.gravity = Gravity.LEFT | Gravity.TOP;
    	// These left offsets rebuild the row by hand. Event is at 260 + 34 width + 20 gap = 314,
    	// billing at 368 and config at 422, all in 480-pixel units before scaling.
    	event_param.setMargins(314, 15, 0, 0);
    	event_param.height = (int) (event_param.height * ratio);
    	event_param.width  = (int) (event_param.width * ratio);
    	event_param.leftMargin  = (int) (event_param.leftMargin * ratio);
    	event_param.topMargin  = (int) (event_param.topMargin * ratio);
    	event.setLayoutParams(event_param);
    	event.setBackgroundResource(resource.getIdentifier("quick_006", "drawable",pkgName));
    	event.setId(4);
        background.addView(event);
        
        /* Set billing */
    	FrameLayout.LayoutParams billing_param =new FrameLayout.LayoutParams(34,48);
    	billing_param.gravity = Gravity.LEFT | Gravity.TOP;
    	billing_param.setMargins(368, 15, 0, 0);
    	billing_param.height = (int) (billing_param.height * ratio);
    	billing_param.width  = (int) (billing_param.width * ratio);
    	billing_param.leftMargin  = (int) (billing_param.leftMargin * ratio);
    	billing_param.topMargin  = (int) (billing_param.topMargin * ratio);
    	billing.setLayoutParams(billing_param);
    	billing.setBackgroundResource(resource.getIdentifier("quick_004", "drawable",pkgName));
    	billing.setId(5);
        // The host activity's application must be a HostApp, or this cast throws. The flag is used
        // twice: it hides billing and it places config.
        boolean is_payment_on = ((HostApp)activity.getApplication()).is_payment_on;
    	if(!is_payment_on) billing.setVisibility(View.GONE);
        background.addView(billing);
        
        /* Set config */
    	FrameLayout.LayoutParams config_param =new FrameLayout.LayoutParams(34,48);
    	config_param.gravity = Gravity.LEFT | Gravity.TOP;
    	// With billing GONE, config takes billing's place at 368, so the row has no hole. At ratio
    	// 1.5 that is 552 pixels instead of 633.
    	if(!is_payment_on) config_param.setMargins(368, 15, 0, 0);
    	else config_param.setMargins(422, 15, 0, 0);
    	config_param.height = (int) (config_param.height * ratio);
    	config_param.width  = (int) (config_param.width * ratio);
    	config_param.leftMargin  = (int) (config_param.leftMargin * ratio);
    	config_param.topMargin  = (int) (config_param.topMargin * ratio);
    	config.setLayoutParams(config_param);
    	config.setBackgroundResource(resource.getIdentifier("quick_005", "drawable",pkgName));
    	config.setId(6);
        background.addView(config);
        
        /* Set main page */
    	FrameLayout.LayoutParams mainparams =new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.WRAP_CONTENT,
        		FrameLayout.LayoutParams.WRAP_CONTENT
				);
    	mainparams.gravity = Gravity.LEFT | Gravity.TOP;
    	// A top margin of 70 clears the 69-high strip in design units. At ratio 1.5 it becomes
    	// 105, just below the strip's 103.
    	mainparams.setMargins(0, 70, 0, 0);
    	// Only topMargin needs scaling, because the other margins are 0.
    	mainparams.topMargin  = (int) (mainparams.topMargin * ratio);
    	main.setLayoutParams(mainparams);
        main.setId(7);
        
        WebSettings webSettings = main.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // JavaScript is enabled for the page, while plugins and local file access are switched
        // off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setAllowFileAccess(false);
        webSettings.setPluginsEnabled(false);
        
        // With a plain WebViewClient set, clicked links load inside this WebView.
        WebViewClient wClient = new WebViewClient();
        main.setWebViewClient(wClient);
        main.loadUrl(mainPageUrl);
        background.addView(main);
  
        /* Add listener */
        /* Set config listener */
       config.setOnClickListener(
       	new Button.OnClickListener() { 
              // The listeners do not finish the host, so each target page opens on top of it and
              // Back returns to the host.
              public void onClick(View arg0) { 
            	  Intent intent = new Intent();
            	  intent.setClass(activity, Config_page.class);
            	  activity.startActivity(intent);
              } 
       });
      
       /* Set event listener */
      event.setOnClickListener(
       	new Button.OnClickListener() { 
               public void onClick(View arg0) {  
              	  Intent intent = new Intent();
            	  intent.setClass(activity, Event_page.class);
            	  activity.startActivity(intent);
               } 
        });
      
      /* Set paying listener */
      billing.setOnClickListener(
       	new Button.OnClickListener() { 
               public void onClick(View arg0) { 
            	  // Same effect as the other listeners, written with the two-argument Intent
            	  // constructor.
            	  activity.startActivity(new Intent(activity, Billing_page.class));
               } 
        });
      
      /* Set game listener */
      game.setOnClickListener(
       	new Button.OnClickListener() { 
               public void onClick(View arg0) { 
            	   Intent intent = new Intent();
            	   intent.setClass(activity, Main_page.class);
            	   // Opens a new Main_page on top of the host.
            	   activity.startActivity(intent);
               } 
        });
        
    }
	/**
	 * Returns the root built by the constructor. The host must attach it before anything shows.
	 */
	FrameLayout getLayout(){
		return background;
	}
}
