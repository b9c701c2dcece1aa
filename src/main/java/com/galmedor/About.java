/*
 * Shows an information screen built entirely in code. A grey background layout holds a ScrollView,
 * which holds one RelativeLayout with two WebViews. Each WebView loads a bundled HTML asset. The
 * second WebView is placed beneath the first by a layout rule that names the id set on the first.
 * The finished tree is installed at the end of onCreate.
 */
package com.galmedor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class About extends Activity {
	public RelativeLayout background;
	public ScrollView scrollview;
	public RelativeLayout rela;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		background = new RelativeLayout(this);
		scrollview = new ScrollView(this);
		// A ScrollView accepts only one direct child, so both WebViews go into this inner
		// RelativeLayout rather than into the ScrollView itself.
		rela = new RelativeLayout(this);
		
		// set back_ground
		background.setBackgroundColor(Color.parseColor("#666666"));
		// set scrollview into background
		background.addView(scrollview);
		RelativeLayout.LayoutParams scroll_parm = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		scrollview.setLayoutParams(scroll_parm);
		// set rela in scrollview
		scrollview.addView(rela);
		
		WebView wasabiiapps = new WebView(this);
		// This id must match the 7 that the layout rule for personal_info refers to; otherwise the
		// second page would not be placed below this one.
		wasabiiapps.setId(7);
		wasabiiapps.loadUrl("file:///android_asset/wasabiiapps.html");
		
		RelativeLayout.LayoutParams wasabi_parm =  new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		wasabi_parm.addRule(RelativeLayout.BELOW, 1); // below view id 1
		wasabiiapps.setLayoutParams(wasabi_parm);
		rela.addView(wasabiiapps);
		
		
		
		WebView personal_info = new WebView(this);
		personal_info.loadUrl("file:///android_asset/personal_info.html");
		
		RelativeLayout.LayoutParams per_parm =  new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.WRAP_CONTENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT);
		per_parm.addRule(RelativeLayout.BELOW, 7);  // 7 is id of wasabiiapps
		personal_info.setLayoutParams(per_parm);
		rela.addView(personal_info);

		// The content view is set only after the whole hierarchy is assembled, so the activity
		// shows the complete tree.
		setContentView(background);
		
	}

}
