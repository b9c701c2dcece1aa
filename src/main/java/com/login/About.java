/*
 * Builds the about screen in code rather than from a layout file. A gray RelativeLayout holds a
 * ScrollView, which holds an inner RelativeLayout stacking two WebViews that load local HTML pages
 * from the app's assets. The first WebView gets id 7 so that the second can be placed below it.
 */
package com.login;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class About extends Activity {
	
	/**
	 * These public fields hold the view tree built in onCreate and stay null until it runs.
	 */
	public ScrollView scrollview;
	public RelativeLayout background;
	public RelativeLayout rela;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		/*=================== Obtain the screen info. ======================*/
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		
		/*=================== layout info.  =======================*/
		background = new RelativeLayout(this);
		// A ScrollView accepts only one direct child, so both WebViews go into rela rather than
		// into the ScrollView itself.
		scrollview = new ScrollView(this);
		rela = new RelativeLayout(this);

		background.setBackgroundColor(Color.parseColor("#666666"));		
		background.addView(scrollview);
		
		RelativeLayout.LayoutParams ScrollViewFill = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		scrollview.setLayoutParams(ScrollViewFill);		
		scrollview.addView(rela);
		
					
        /*=================== About page =======================*/
		WebView wasabiiapps = new WebView(this);
		// Id 7 is the value the BELOW rule for personalInfo refers to, so changing one means
		// changing the other.
		wasabiiapps.setId(7);
		wasabiiapps.loadUrl("file:///android_asset/wasabiiapps.html");
		
        /*-----( layout setting)-------*/
		RelativeLayout.LayoutParams wasabiiappsparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		wasabiiappsparam.addRule(RelativeLayout.BELOW, 1);
		  		
		wasabiiapps.setLayoutParams(wasabiiappsparam);
		rela.addView(wasabiiapps);
			
					
		/*=================== Personal information =======================*/
		WebView personalInfo = new WebView(this);
		personalInfo.loadUrl("file:///android_asset/personal_info.html");
        
		/*-----( layout setting)-------*/
		RelativeLayout.LayoutParams ParamePersonalInfo1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places personalInfo under the view with id 7, the first WebView, so the two pages stack
		// vertically.
		ParamePersonalInfo1.addRule(RelativeLayout.BELOW, 7);
		
		personalInfo.setLayoutParams(ParamePersonalInfo1);
		rela.addView(personalInfo);
		
		//==================Addview====================
		setContentView(background);
		
	}
}
