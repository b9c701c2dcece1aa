/*
 * Builds the event page entirely in code: a top bar image, a quick button, four navigation buttons
 * and a WebView below the bar. Every size and margin is given for a 480-pixel-wide design and
 * multiplied by the screen-width ratio. Each navigation button starts its target page and finishes
 * this one, so only one page stays on the stack. A reflection helper looks up an int field by name
 * in a nested class.
 */
package com.veltefen;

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

public class Event_page extends Activity {

	String mainPageUrl = "https://www.gameportal.example/static/event.htm";
	public RelativeLayout background;
	public ScrollView scrollview;
	public ImageView quick_line;
	public Button quick_btn, game, event, billing, config;
	public WebView main;
	private Resources resource;
	private String pkgName;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int wwidth = displaymetrics.widthPixels;

        // Example: a 1080-pixel screen gives 2.25, so the 491×69 bar becomes 1104×155; the
        // compound *= truncates each result back to int.
        double screen_width_ratio = wwidth / 480d;

		background = new RelativeLayout(this);
		quick_line = new ImageView(this);
		quick_btn = new Button(this);
		game = new Button(this);
		event = new Button(this);
		billing = new Button(this);
		config = new Button(this);
		main = new WebView(this);
		pkgName = getPackageName();
		resource = getResources();

		background.setBackgroundColor(Color.parseColor("#666666"));

		RelativeLayout.LayoutParams quick_line_params = new RelativeLayout.LayoutParams(491, 69);
		quick_line_params.height *= screen_width_ratio;
		quick_line_params.width *= screen_width_ratio;
		quick_line_params.setMargins(0, 0, 0, 0);
		quick_line.setLayoutParams(quick_line_params);
		quick_line.setBackgroundResource(resource.getIdentifier("quick_001", "drawable", pkgName));
		// Ids 0x1–0x7 are the anchors for the RIGHT_OF and BELOW rules below, so they must be set
		// before layout and must stay distinct.
		quick_line.setId(0x1);

		background.addView(quick_line);

		RelativeLayout.LayoutParams quick_btn_params = new RelativeLayout.LayoutParams(58, 59);
		// Margins are set in design pixels and scaled afterwards, together with width and height;
		// putting the scaling before setMargins would lose it.
		quick_btn_params.setMargins(10, 6, 0, 0);
		quick_btn_params.height *= screen_width_ratio;
		quick_btn_params.width *= screen_width_ratio;
		// The quick button sits at (10, 6) design pixels, the same spot DragListener parks its
		// handle in when the panel opens.
		quick_btn_params.leftMargin *= screen_width_ratio;
		quick_btn_params.topMargin *= screen_width_ratio;
		quick_btn.setLayoutParams(quick_btn_params);
		quick_btn.setBackgroundResource(resource.getIdentifier("quick_002", "drawable", pkgName));
		quick_btn.setId(0x2);

		background.addView(quick_btn);

		RelativeLayout.LayoutParams game_params = new RelativeLayout.LayoutParams(34, 48);
		game_params.setMargins(260, 15, 0, 0);
		game_params.height *= screen_width_ratio;
		game_params.width *= screen_width_ratio;
		game_params.leftMargin *= screen_width_ratio;
		game_params.topMargin *= screen_width_ratio;
		game.setLayoutParams(game_params);
		game.setBackgroundResource(resource.getIdentifier("quick_007","drawable", pkgName));
		game.setId(0x3);

		background.addView(game);

		RelativeLayout.LayoutParams event_params = new RelativeLayout.LayoutParams(34, 48);
		// event, billing and config form a RIGHT_OF chain that starts at game, each 20 design
		// pixels after the previous one.
		event_params.addRule(RelativeLayout.RIGHT_OF, 0x3);
		event_params.setMargins(20, 15, 0, 0);
		event_params.height *= screen_width_ratio;
		event_params.width *= screen_width_ratio;
		event_params.leftMargin *= screen_width_ratio;
		event_params.topMargin *= screen_width_ratio;
		event.setLayoutParams(event_params);
		event.setBackgroundResource(resource.getIdentifier("quick_006", "drawable", pkgName));
		event.setId(0x4);

		background.addView(event);

		RelativeLayout.LayoutParams billing_params = new RelativeLayout.LayoutParams(34, 48);
		billing_params.addRule(RelativeLayout.RIGHT_OF, 0x4);
		billing_params.setMargins(20, 15, 0, 0);
		billing_params.height *= screen_width_ratio;
		billing_params.width *= screen_width_ratio;
		billing_params.leftMargin *= screen_width_ratio;
		billing_params.topMargin *= screen_width_ratio;
		billing.setLayoutParams(billing_params);
		billing.setBackgroundResource(resource.getIdentifier("quick_004", "drawable", pkgName));
		billing.setId(0x5);
		// Billing is hidden when payments are off. RelativeLayout skips a GONE anchor and follows
		// that view's own RIGHT_OF rule, so config then follows event.
		if (!((HostApp)getApplication()).is_payment_on)
			billing.setVisibility(View.GONE);
		background.addView(billing);

		RelativeLayout.LayoutParams config_params = new RelativeLayout.LayoutParams(34, 48);
		config_params.addRule(RelativeLayout.RIGHT_OF, 0x5);
		config_params.setMargins(20, 15, 0, 0);
		config_params.height *= screen_width_ratio;
		config_params.width *= screen_width_ratio;
		config_params.leftMargin *= screen_width_ratio;
		config_params.topMargin *= screen_width_ratio;
		config.setLayoutParams(config_params);
		config.setBackgroundResource(resource.getIdentifier("quick_005", "drawable", pkgName));
		config.setId(0x6);

		background.addView(config);

		RelativeLayout.LayoutParams main_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,			RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The WebView is placed below the top bar image (id 0x1), not below the buttons.
		main_params.addRule(RelativeLayout.BELOW,0x1);
		main.setLayoutParams(main_params);
		main.setId(0x7);
		WebSettings webSettings = main.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.OFF);
		webSettings.setAllowFileAccess(false);
		webSettings.setPluginsEnabled(false);
		// A plain WebViewClient keeps followed links inside this WebView instead of passing them
		// to an outside browser.
		main.setWebViewClient(new WebViewClient());
		main.loadUrl(mainPageUrl);
		background.addView(main);

		new CheckIdentity(this, background, false);

		// setContentView runs only after every child has been added, so the first layout pass
		// already sees the full tree.
		setContentView(background);
		config.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Event_page.this, Config_page.class);
				startActivity(intent);
				Event_page.this.finish();
			}
		});

		game.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Event_page.this, Main_page.class);
				startActivity(intent);
				Event_page.this.finish();
			}
		});

		billing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Event_page.this, Billing_page.class);
				startActivity(intent);
				Event_page.this.finish();
			}
		});

		event.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Tapping event restarts this same page, which reloads the WebView.
				intent.setClass(Event_page.this, Event_page.class);
				startActivity(intent);
				Event_page.this.finish();
			}
		});

	}

	/**
	 * Loads the class named packageName and scans its public member classes for one whose name
	 * after '$' equals className, e.g. "drawable" matches X$drawable. Then it reads the static int
	 * field called name. Returns 0 when no class or field matches or when any of the caught
	 * exceptions occurs.
	 */
	public static int getResourseIdByName(String packageName, String className, String name) {
		Class<?> r = null;
		int id = 0;
		try {
			r = Class.forName(packageName + "");
			Class<?>[] classes = r.getClasses();
			Class<?> desireClass = null;
			for (int i = 0; i < classes.length; ++i) {
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
			}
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
