/*
 * Builds a portal home screen entirely in code: a gray RelativeLayout holding a top strip image, a
 * row of image buttons drawn over that strip, and a WebView that loads a fixed page below it. All
 * sizes and offsets are written for a 480-pixel-wide screen and multiplied by the device width
 * ratio. The buttons sit in a left-to-right row, each one placed through RIGHT_OF rules that point
 * at the numeric id of the button before it. Each click starts another activity and finishes this
 * one. A static lookup of resource ids by name through reflection is also provided.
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

/**
 * The views are public fields, so other code can reach them, but they stay null until onCreate
 * assigns them.
 */
public class Main_page extends Activity{
	public RelativeLayout background;
	public ImageView quick_line;
	public Button quick_btn;
	public Button  game;
	public Button  event;
	public Button  billing;
	public Button  config;
	public WebView main;
	/**
	 * Package name and resources are cached here for getIdentifier, which finds each drawable by
	 * its name at run time.
	 */
	private String pkgName;
	private Resources resource;
	/**
	 * The WebView loads this page once, when onCreate runs.
	 */
	private String mainPageUrl = "https://www.gameportal.example/static/main.htm";
    
	/**
	 * Builds the whole view tree, loads the page and sets the content view before it wires the
	 * click listeners. The ids 1 to 7 given to the views are the targets of the RIGHT_OF and BELOW
	 * rules, so changing an id means changing every rule that names it.
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int wwidth =  metrics.widthPixels;
        // Scale factor against a 480-pixel design width. On a 720-pixel-wide screen the ratio is
        // 1.5, and on a 480-pixel screen it is 1.0. Every later size and margin is multiplied by
        // it and then truncated by the int cast.
        double ratio = (double)wwidth / 480;
        
        background   = new RelativeLayout(this);
        quick_line   = new ImageView(this);
        quick_btn    = new Button(this);
        game         = new Button(this);
        event        = new Button(this);
        billing      = new Button(this);
        config       = new Button(this);
        main         = new WebView(this);
    	pkgName      = getPackageName();
    	resource     = getResources();
    	
    	background.setBackgroundColor(Color.parseColor("#666666"));
    	
    	/* Set quick line */
    	RelativeLayout.LayoutParams quick_line_params =new RelativeLayout.LayoutParams(491,69);
    	// At ratio 1.5 the 491x69 strip becomes 736x103, because 736.5 and 103.5 are truncated.
    	quick_line_params.height= (int) (quick_line_params.height * ratio);
    	quick_line_params.width = (int) (quick_line_params.width * ratio);
    	quick_line_params.setMargins(0, 0,0, 0);
    	quick_line.setLayoutParams(quick_line_params);
        // getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
        // leaves the view with no background, so a missing image shows no error.
        quick_line.setBackgroundResource(resource.getIdentifier("quick_001", "drawable",pkgName));
        // Id 1 is the anchor for the WebView's BELOW rule.
        quick_line.setId(1);
        background.addView(quick_line);
        
        /* Set quick button position */
    	RelativeLayout.LayoutParams quick_btn_params =new RelativeLayout.LayoutParams(58,59);
    	// The margins must be set before the scaling lines, because those lines read leftMargin
    	// and topMargin back. Setting them afterwards would drop the scale. At ratio 1.5 the
    	// offsets 10 and 6 become 15 and 9.
    	quick_btn_params.setMargins(10, 6, 0, 0);
    	quick_btn_params.height = (int) (quick_btn_params.height * ratio);
    	quick_btn_params.width  = (int) (quick_btn_params.width * ratio);
    	quick_btn_params.leftMargin  = (int) (quick_btn_params.leftMargin * ratio);
    	quick_btn_params.topMargin   = (int) (quick_btn_params.topMargin * ratio);
        quick_btn.setLayoutParams(quick_btn_params);
        quick_btn.setBackgroundResource(resource.getIdentifier("quick_002", "drawable",pkgName));
        quick_btn.setId(2);
        background.addView(quick_btn);
        
        /* Set game */
    	RelativeLayout.LayoutParams game_param =new RelativeLayout.LayoutParams(34,48);
    	// Game is the only button in the row placed by an absolute left margin, and the others
    	// follow it through RIGHT_OF. At ratio 1.5 it is 51x72 at left 390 and top 22, so it lies
    	// within the strip's 103-pixel height.
    	game_param.setMargins(260, 15, 0, 0);
    	game_param.height = (int) (game_param.height * ratio);
    	game_param.width  = (int) (game_param.width * ratio);
    	game_param.leftMargin  = (int) (game_param.leftMargin * ratio);
    	game_param.topMargin  = (int) (game_param.topMargin * ratio);
        game.setLayoutParams(game_param);
        game.setBackgroundResource(resource.getIdentifier("quick_007", "drawable",pkgName));
        // Id 3 is the anchor for the event button.
        game.setId(3);
        background.addView(game);
        
        /* Set event */
    	RelativeLayout.LayoutParams event_param =new RelativeLayout.LayoutParams(34,48);
    	// Event sits right of id 3 with a 20-unit gap, which is 30 pixels at ratio 1.5.
    	event_param.addRule(RelativeLayout.RIGHT_OF, 3);
    	event_param.setMargins(20, 15, 0, 0);
    	event_param.height = (int) (event_param.height * ratio);
    	event_param.width  = (int) (event_param.width * ratio);
    	event_param.leftMargin  = (int) (event_param.leftMargin * ratio);
    	event_param.topMargin  = (int) (event_param.topMargin * ratio);
    	event.setLayoutParams(event_param);
    	event.setBackgroundResource(resource.getIdentifier("quick_006", "drawable",pkgName));
    	event.setId(4);
        background.addView(event);
        
        /* Set billing */
    	RelativeLayout.LayoutParams billing_param =new RelativeLayout.LayoutParams(34,48);
    	billing_param.addRule(RelativeLayout.RIGHT_OF, 4);
    	billing_param.setMargins(20,15, 0, 0);
    	billing_param.height = (int) (billing_param.height * ratio);
    	billing_param.width  = (int) (billing_param.width * ratio);
    	billing_param.leftMargin  = (int) (billing_param.leftMargin * ratio);
    	billing_param.topMargin  = (int) (billing_param.topMargin * ratio);
    	billing.setLayoutParams(billing_param);
    	billing.setBackgroundResource(resource.getIdentifier("quick_004", "drawable",pkgName));
    	billing.setId(5);
        // The cast requires the application object to be a HostApp. The flag is read only here, so
        // a later change shows only when this page is built again.
        boolean is_payment_on = ((HostApp)getApplication()).is_payment_on;
    	// GONE removes billing from the layout. RelativeLayout then follows billing's own RIGHT_OF
    	// anchor for config, so config moves up next to event and leaves no gap.
    	if(!is_payment_on) billing.setVisibility(View.GONE);
        background.addView(billing);
        
        /* Set config */
    	RelativeLayout.LayoutParams config_param =new RelativeLayout.LayoutParams(34,48);
    	// Anchoring config to id 5 keeps game, event, billing and config in one row.
    	config_param.addRule(RelativeLayout.RIGHT_OF, 5);
    	config_param.setMargins(20, 15, 0, 0);
    	config_param.height = (int) (config_param.height * ratio);
    	config_param.width  = (int) (config_param.width * ratio);
    	config_param.leftMargin  = (int) (config_param.leftMargin * ratio);
    	config_param.topMargin  = (int) (config_param.topMargin * ratio);
    	config.setLayoutParams(config_param);
    	config.setBackgroundResource(resource.getIdentifier("quick_005", "drawable",pkgName));
    	config.setId(6);
        background.addView(config);
        
        /* Set main page */
    	RelativeLayout.LayoutParams mainparams =new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT
				);
    	// BELOW id 1 puts the WebView under the strip. The buttons are not used as the anchor,
    	// because they are drawn inside the strip's area.
    	mainparams.addRule(RelativeLayout.BELOW, 1);
    	main.setLayoutParams(mainparams);
        main.setId(7);
        
        WebSettings webSettings = main.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // JavaScript is enabled for the loaded page, while plugins and local file access are
        // switched off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setAllowFileAccess(false);
        webSettings.setPluginsEnabled(false);
        
        // With a plain WebViewClient set, links clicked inside the page load in this WebView
        // instead of being handed to another app.
        WebViewClient wClient = new WebViewClient();
        main.setWebViewClient(wClient);
        main.loadUrl(mainPageUrl);
        background.addView(main);
        
        /* Set identity check */
        boolean is_check_point = false;
        // Receives this activity, the root layout and false, before setContentView attaches the
        // layout to the window.
        new CheckIdentity(this, background, is_check_point);
		
    	/* Add Content View */
        setContentView(background);
        /* Add listener */
        /* Set config listener */
       config.setOnClickListener(
       	new Button.OnClickListener() { 
              // Each listener starts its target page and then finishes this activity, so pressing
              // Back on the target does not return here.
              public void onClick(View arg0) { 
            	  Intent intent = new Intent();
            	  intent.setClass(Main_page.this, Config_page.class);
            	  startActivity(intent);
            	  finish();
              } 
       });
      
       /* Set event listener */
      event.setOnClickListener(
       	new Button.OnClickListener() { 
               public void onClick(View arg0) {  
              	  Intent intent = new Intent();
            	  intent.setClass(Main_page.this, Event_page.class);
            	  startActivity(intent);
            	  finish();
               } 
        });
      
      /* Set paying listener */
      billing.setOnClickListener(
       	new Button.OnClickListener() { 
               public void onClick(View arg0) { 
            	  Intent intent = new Intent();
            	  intent.setClass(Main_page.this, Billing_page.class);
            	  startActivity(intent);
            	  finish();
               } 
        });
      
      /* Set game listener */
      game.setOnClickListener(
       	new Button.OnClickListener() { 
               public void onClick(View arg0) { 
            	   Intent intent = new Intent();
            	   // The target is Main_page itself: a new instance starts and this one finishes,
            	   // which rebuilds the screen and reloads the page.
            	   intent.setClass(Main_page.this, Main_page.class);
            	   startActivity(intent);
            	   finish();
               } 
        });
        
    }
	/**
	 * Finds a resource id through reflection on the app's generated R class. The name of each
	 * nested class has the form package.R$drawable, so the part after the dollar sign is compared
	 * with className, and the static field called name is then read. Returns 0 when the R class,
	 * the nested class or the field is missing; the caught exceptions are only printed.
	 */
	public static int getResourseIdByName(String packageName, String className, String name) {
	    int id = 0;
	    try {
	        Class[] classes = Class.forName(packageName + ".R").getClasses();
	        Class desireClass = null;

	        for (int i = 0; i < classes.length; ++i) {
	            // Splitting on the escaped dollar sign puts the nested class's simple name at
	            // index 1.
	            if (classes[i].getName().split("\\$")[1].equals(className)) {
	                desireClass = classes[i];
	                break;
	            }
	        }

	        // If no nested class matched, id keeps its starting value 0. getInt reads a static
	        // field, so its object argument is ignored.
	        if (desireClass != null)
	            id = desireClass.getField(name).getInt(desireClass);
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (SecurityException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    }
       
	    return id;
	}
}
