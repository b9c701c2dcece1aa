/*
 * Builds the profile screen entirely in code: onCreate creates every view, sizes it from design
 * pixel values scaled by the screen width over 480, places it in one RelativeLayout through
 * numeric ids, and only then installs that layout. The top-bar buttons open another page and
 * finish this one, while the three small edit buttons open editing screens on top of it. The
 * portrait image is read from a file under external storage when that file exists, and from a
 * drawable otherwise. CheckIdentity is given the root layout before it becomes the content view.
 */
package com.veltefen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

public class Profile_page extends Activity{
	/**
	 * All view fields stay null until onCreate runs, and every onCreate call replaces them with
	 * new instances.
	 */
	public RelativeLayout background;
	public RelativeLayout rela;
	public Button quick_btn,game,event,billing,config;
	public ImageView quick_line;
	public TextView config_text;
	public ImageView portrait;
	public Button intro_set,nickname_set,portrait_set;
	public TextView intro,nickname;
	public WebView main;
	public Button account,email,pwd,bind,about,logout,FAQ;
	public TextView profile;
	public ScrollView scrollview;
	public ImageView popup;
	public TextView popup_text,popup_text2;
	
	private Resources resources ;
	String pkg_name;
	/**
	 * Evaluated when the Activity object is constructed; onCreate builds the portrait file path
	 * from it, and that is the same file SDK.logoutClear deletes.
	 */
	String path=Environment.getExternalStorageDirectory().getPath();
	Tool t=new Tool();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int wwidth = dm.widthPixels;
		// The double literal keeps the division from being integer division: a 720-pixel-wide
		// screen gives 1.5 here, where 720/480 would give 1. With 1.5, the 491x69 bar below
		// becomes 736x103, because each product is truncated by the int cast.
		double resize=wwidth/480.0;
		
		background=new RelativeLayout(this);
		rela=new RelativeLayout(this);
	    quick_line = new ImageView(this);
	    quick_btn = new Button(this);
	    game = new Button(this);
	    event = new Button(this);
	    billing = new Button(this);
	    config = new Button(this);
	    main=new WebView(this);
	    portrait=new ImageView(this);
	    config_text=new TextView(this);
	    portrait_set=new Button(this);
	    nickname=new TextView(this);
	    intro=new TextView(this);
	    profile=new TextView(this);
	    nickname_set=new Button(this);
	    intro_set=new Button(this);
	    account=new Button(this);
	    email=new Button(this);
	    pwd=new Button(this);
	    bind=new Button(this);
	    about=new Button(this);
	    FAQ=new Button(this);
	    logout=new Button(this);
	    scrollview=new ScrollView(this);
	    popup = new ImageView(this);
	    popup_text=new TextView(this);
	    popup_text2=new TextView(this);
	    
	    // Drawables are looked up by name through these two values; a name that is not found gives
	    // id 0, and setBackgroundResource(0) leaves the view with no background.
	    resources = this.getResources();
	    pkg_name=this.getPackageName();
	    
	    
		background.setBackgroundColor(Color.parseColor("#666666"));		
		//大框
		RelativeLayout.LayoutParams quick_line_params = new RelativeLayout.LayoutParams(491,69);
		quick_line_params.height=(int)(quick_line_params.height*resize);
		quick_line_params.width=(int)(quick_line_params.width*resize);
		quick_line_params.setMargins(0,0, 0 , 0);
		quick_line.setLayoutParams(quick_line_params);
		quick_line.setBackgroundResource(resources.getIdentifier("quick_001","drawable",pkg_name));
		// Ids 1 to 14 are the anchors that later addRule calls refer to, so changing an id means
		// changing every rule that names it.
		quick_line.setId(1);
		background.addView(quick_line);
		//箭頭
		RelativeLayout.LayoutParams quick_btn_params = new RelativeLayout.LayoutParams(58,59);
		// setMargins must come before the scaling lines, because they read the margins back and
		// multiply them; calling setMargins afterwards would restore the unscaled design values.
		quick_btn_params.setMargins(10,6, 0 , 0);	
		quick_btn_params.height=(int)(quick_btn_params.height*resize);
		quick_btn_params.width=(int)(quick_btn_params.width*resize);
		quick_btn_params.leftMargin=(int)(quick_btn_params.leftMargin*resize);
		quick_btn_params.topMargin=(int)(quick_btn_params.topMargin*resize);
		quick_btn.setLayoutParams(quick_btn_params);
		quick_btn.setBackgroundResource(resources.getIdentifier("quick_002","drawable",pkg_name));
		quick_btn.setId(2);
		background.addView(quick_btn);
		//遊戲
		RelativeLayout.LayoutParams game_params = new RelativeLayout.LayoutParams(34,48);
		// game has no RIGHT_OF rule and is placed by its 260 design-pixel left margin alone;
		// event, billing and config each hang RIGHT_OF the one before, so moving game moves the
		// whole row.
		game_params.setMargins(260,15, 0 , 0);	
		game_params.height=(int)(game_params.height*resize);
		game_params.width=(int)(game_params.width*resize);
		game_params.leftMargin=(int)(game_params.leftMargin*resize);
		game_params.topMargin=(int)(game_params.topMargin*resize);
		game.setLayoutParams(game_params);
		game.setBackgroundResource(resources.getIdentifier("quick_007","drawable",pkg_name));
		game.setId(3);
		background.addView(game);
		//活動
		RelativeLayout.LayoutParams event_params = new RelativeLayout.LayoutParams(34,48);
		event_params.addRule(RelativeLayout.RIGHT_OF,3);
		event_params.setMargins(20,15, 0 , 0);	
		event_params.height=(int)(event_params.height*resize);
		event_params.width=(int)(event_params.width*resize);
		event_params.leftMargin=(int)(event_params.leftMargin*resize);
		event_params.topMargin=(int)(event_params.topMargin*resize);
		event.setLayoutParams(event_params);
		event.setBackgroundResource(resources.getIdentifier("quick_006","drawable",pkg_name));
		event.setId(4);
		background.addView(event);	
		//儲值
		RelativeLayout.LayoutParams billing_params = new RelativeLayout.LayoutParams(34,48);
		billing_params.addRule(RelativeLayout.RIGHT_OF,4);
		billing_params.setMargins(20,15, 0 , 0);	
		billing_params.height=(int)(billing_params.height*resize);
		billing_params.width=(int)(billing_params.width*resize);
		billing_params.leftMargin=(int)(billing_params.leftMargin*resize);
		billing_params.topMargin=(int)(billing_params.topMargin*resize);
		billing.setLayoutParams(billing_params);
		billing.setBackgroundResource(resources.getIdentifier("quick_004","drawable",pkg_name));
		billing.setId(5);
		// The cast requires the application object to be a HostApp. GONE hides billing when the
		// payment flag is off and also takes its width out of the row.
		if(!((HostApp)this.getApplication()).is_payment_on)
			billing.setVisibility(View.GONE);
		background.addView(billing);					
		//設定
		RelativeLayout.LayoutParams config_params = new RelativeLayout.LayoutParams(34,48);
		config_params.addRule(RelativeLayout.RIGHT_OF,5);
		config_params.setMargins(20,15, 0 , 0);	
		config_params.height=(int)(config_params.height*resize);
		config_params.width=(int)(config_params.width*resize);
		config_params.leftMargin=(int)(config_params.leftMargin*resize);
		config_params.topMargin=(int)(config_params.topMargin*resize);
		config.setLayoutParams(config_params);
		config.setBackgroundResource(resources.getIdentifier("quick_005","drawable",pkg_name));
		config.setId(6);
		background.addView(config);
		
		// WRAP_CONTENT sizes are not scaled, so only the margins are multiplied. The text size 22
		// is in scaled pixels and is not multiplied by resize either.
		RelativeLayout.LayoutParams config_text_params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT );			
		config_text_params.addRule(RelativeLayout.BELOW,2);//在quick_btn下
		config_text_params.setMargins(30, 20, 0, 0);
		config_text_params.leftMargin=(int)(config_text_params.leftMargin*resize);
		config_text_params.topMargin=(int)(config_text_params.topMargin*resize);
		config_text.setLayoutParams(config_text_params);
		config_text.setId(7);
		config_text.setText("修改會員資料");
		config_text.setTextSize(22);
		config_text.setTextColor(Color.WHITE);	
		background.addView(config_text);
		
		RelativeLayout.LayoutParams portrait_params = new RelativeLayout.LayoutParams( 151, 151 );			//頭像
		portrait_params.addRule(RelativeLayout.BELOW,7);
		portrait_params.addRule(RelativeLayout.ALIGN_LEFT,7);
		portrait_params.setMargins(0, 10, 0, 0);
		portrait_params.height=(int)(portrait_params.height*resize);
		portrait_params.width=(int)(portrait_params.width*resize);
		portrait_params.topMargin=(int)(portrait_params.topMargin*resize);
		portrait.setLayoutParams(portrait_params);

		// The file is checked only here, so a portrait saved while this page stays open does not
		// show until onCreate runs again. After SDK.logoutClear deletes the file, the default
		// drawable is used. If decodeFile cannot decode the file it returns null, and the view
		// shows no image.
		File portrait_file=new File(path+"/WS/"+"Portrait");
		if(!portrait_file.exists()){
			System.out.println("portrait not exists");
			portrait.setBackgroundResource(resources.getIdentifier("set_pro_005","drawable",pkg_name));
		}else{
			System.out.println("portrait exists");
			portrait.setImageBitmap(BitmapFactory.decodeFile(path+"/WS/"+"Portrait"));
		}
		portrait.setId(8);	
		background.addView(portrait);
		
		// Pinned to the portrait's top-right corner, 6 design pixels in from its right edge, so it
		// sits over the image.
		RelativeLayout.LayoutParams portrait_set_params = new RelativeLayout.LayoutParams( 34,40 );  //'修改'
		portrait_set_params.addRule(RelativeLayout.ALIGN_TOP,8);
		portrait_set_params.addRule(RelativeLayout.ALIGN_RIGHT,8);
		portrait_set_params.setMargins(0, 5, 6, 0);
		portrait_set_params.height=(int)(portrait_set_params.height*resize);
		portrait_set_params.width=(int)(portrait_set_params.width*resize);
		portrait_set_params.rightMargin=(int)(portrait_set_params.rightMargin*resize);
		portrait_set_params.topMargin=(int)(portrait_set_params.topMargin*resize);
		portrait_set.setLayoutParams(portrait_set_params);
		portrait_set.setBackgroundResource(resources.getIdentifier("set_pro_006","drawable",pkg_name));
		portrait_set.setId(9);	
		background.addView(portrait_set);
		
		// Only a hint is set, so the box shows the hint until some text is assigned.
		RelativeLayout.LayoutParams nickname_params = new RelativeLayout.LayoutParams( 112,34 );  //'暱稱' 框
		nickname_params.addRule(RelativeLayout.ALIGN_LEFT,8);
		nickname_params.addRule(RelativeLayout.BELOW,8);
		nickname_params.setMargins(0, 5, 0, 0);
		nickname_params.height=(int)(nickname_params.height*resize);
		nickname_params.width=(int)(nickname_params.width*resize);
		nickname_params.topMargin=(int)(nickname_params.topMargin*resize);
		nickname.setLayoutParams(nickname_params);
		nickname.setBackgroundResource(resources.getIdentifier("set_pro_007","drawable",pkg_name));
		nickname.setId(10);	
		nickname.setHint("           暱稱");
		background.addView(nickname);
		
		RelativeLayout.LayoutParams nickname_set_params = new RelativeLayout.LayoutParams( 34,40 );  //'修改'
		nickname_set_params.addRule(RelativeLayout.RIGHT_OF,10);
		// BELOW 8 puts this button on the same row as nickname, which is also directly below the
		// portrait.
		nickname_set_params.addRule(RelativeLayout.BELOW,8);
		nickname_set_params.setMargins(5, 5, 0, 0);
		nickname_set_params.height=(int)(nickname_set_params.height*resize);
		nickname_set_params.width=(int)(nickname_set_params.width*resize);
		nickname_set_params.leftMargin=(int)(nickname_set_params.leftMargin*resize);
		nickname_set_params.topMargin=(int)(nickname_set_params.topMargin*resize);
		nickname_set.setLayoutParams(nickname_set_params);
		nickname_set.setBackgroundResource(resources .getIdentifier("set_pro_006","drawable",pkg_name));
		nickname_set.setId(11);	
		background.addView(nickname_set);
		
		RelativeLayout.LayoutParams intro_params = new RelativeLayout.LayoutParams( 279,78 );  //介紹
		// RIGHT_OF 9 puts intro's left edge at the edit button's right edge, which is already
		// inset 6 units inside the portrait, plus a 5-unit margin. At a resize of 1.5 the inset is
		// 9 pixels and the margin 7, so intro starts 2 pixels inside the portrait's right edge.
		intro_params.addRule(RelativeLayout.RIGHT_OF,9);
		intro_params.addRule(RelativeLayout.ALIGN_TOP,9);
		intro_params.setMargins(5, 0, 0, 0);
		intro_params.height=(int)(intro_params.height*resize);
		intro_params.width=(int)(intro_params.width*resize);
		intro_params.leftMargin=(int)(intro_params.leftMargin*resize);
		intro.setLayoutParams(intro_params);
		intro.setBackgroundResource(resources.getIdentifier("set_pro_009","drawable",pkg_name));
		intro.setId(12);	
		intro.setText("\n這裡可以放簡介");
		background.addView(intro);
		
		RelativeLayout.LayoutParams intro_set_params = new RelativeLayout.LayoutParams( 34,40 );  //'修改'
		intro_set_params.addRule(RelativeLayout.ALIGN_RIGHT,12);
		intro_set_params.addRule(RelativeLayout.ALIGN_BOTTOM,12);
		// All margins are zero, so unlike the other views no margin scaling is needed.
		intro_set_params.setMargins(0, 0, 0, 0);
		intro_set_params.height=(int)(intro_set_params.height*resize);
		intro_set_params.width=(int)(intro_set_params.width*resize);
		intro_set.setLayoutParams(intro_set_params);
		intro_set.setBackgroundResource(resources.getIdentifier("set_pro_006","drawable",pkg_name));
		intro_set.setId(13);	
		background.addView(intro_set);
		
		RelativeLayout.LayoutParams profile_params = new RelativeLayout.LayoutParams( 279,98 );  //個人資訊
		// Uses the same RIGHT_OF anchor and left margin as intro, so both boxes share one left
		// edge, and BELOW 12 stacks this one under intro.
		profile_params.addRule(RelativeLayout.RIGHT_OF,9);
		profile_params.addRule(RelativeLayout.BELOW,12);
		profile_params.setMargins(5, 5, 0, 0);
		profile_params.height=(int)(profile_params.height*resize);
		profile_params.width=(int)(profile_params.width*resize);
		profile_params.leftMargin=(int)(profile_params.leftMargin*resize);
		profile_params.topMargin=(int)(profile_params.topMargin*resize);
		profile.setLayoutParams(profile_params);
		profile.setBackgroundResource(resources.getIdentifier("set_pro_009","drawable",pkg_name));
		profile.setId(14);	
		profile.setText("\n 地區 ： 台北市 \n 年齡 ： 99歲\n 性別 ： 男");
		background.addView(profile);
		
		
		// The edit buttons start their screens without finish, so Back returns here, but the
		// fields keep the values set in onCreate.
		portrait_set.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Profile_page.this , Portrait.class);
				startActivity(intent);
			}});
		nickname_set.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Profile_page.this , Change_nickname.class);
				startActivity(intent);
			}});
		intro_set.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Profile_page.this , Change_intro.class);
				startActivity(intent);
			}});
		
		game.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();			
				intent.setClass(Profile_page.this, Main_page.class);
				startActivity(intent);
				// finish after startActivity keeps this page off the back stack, so Back from the
				// new page does not return here; config, event and billing do the same.
				finish();
			}});
		config.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();			
				intent.setClass(Profile_page.this, Config_page.class);
				startActivity(intent);
				finish();
		}});
		
		event.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();			
				intent.setClass(Profile_page.this, Event_page.class);
				startActivity(intent);
				finish();
			}});
		billing.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();			
				intent.setClass(Profile_page.this, Billing_page.class);
				startActivity(intent);
				finish();
			}});
		// Receives this Activity, the root layout and false before the layout is installed; the
		// new instance is not stored.
		new CheckIdentity(this,background,false);
		// Called last, after every child view and listener has been attached to the root layout.
		this.setContentView(background);
	}


}
