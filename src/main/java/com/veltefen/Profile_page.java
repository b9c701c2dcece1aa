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
	String path=Environment.getExternalStorageDirectory().getPath();
	Tool t=new Tool();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int wwidth = dm.widthPixels;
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
	    
	    resources = this.getResources();
	    pkg_name=this.getPackageName();
	    
	    
		background.setBackgroundColor(Color.parseColor("#666666"));		
		//大框
		RelativeLayout.LayoutParams usp6 = new RelativeLayout.LayoutParams(491,69);
		usp6.height=(int)(usp6.height*resize);
		usp6.width=(int)(usp6.width*resize);
		usp6.setMargins(0,0, 0 , 0);
		quick_line.setLayoutParams(usp6);
		quick_line.setBackgroundResource(resources.getIdentifier("quick_001","drawable",pkg_name));
		quick_line.setId(1);
		background.addView(quick_line);
		//箭頭
		RelativeLayout.LayoutParams usp18 = new RelativeLayout.LayoutParams(58,59);
		usp18.setMargins(10,6, 0 , 0);	
		usp18.height=(int)(usp18.height*resize);
		usp18.width=(int)(usp18.width*resize);
		usp18.leftMargin=(int)(usp18.leftMargin*resize);
		usp18.topMargin=(int)(usp18.topMargin*resize);
		quick_btn.setLayoutParams(usp18);
		quick_btn.setBackgroundResource(resources.getIdentifier("quick_002","drawable",pkg_name));
		quick_btn.setId(2);
		background.addView(quick_btn);
		//遊戲
		RelativeLayout.LayoutParams usp12 = new RelativeLayout.LayoutParams(34,48);
		usp12.setMargins(260,15, 0 , 0);	
		usp12.height=(int)(usp12.height*resize);
		usp12.width=(int)(usp12.width*resize);
		usp12.leftMargin=(int)(usp12.leftMargin*resize);
		usp12.topMargin=(int)(usp12.topMargin*resize);
		game.setLayoutParams(usp12);
		game.setBackgroundResource(resources.getIdentifier("quick_007","drawable",pkg_name));
		game.setId(3);
		background.addView(game);
		//活動
		RelativeLayout.LayoutParams usp13 = new RelativeLayout.LayoutParams(34,48);
		usp13.addRule(RelativeLayout.RIGHT_OF,3);
		usp13.setMargins(20,15, 0 , 0);	
		usp13.height=(int)(usp13.height*resize);
		usp13.width=(int)(usp13.width*resize);
		usp13.leftMargin=(int)(usp13.leftMargin*resize);
		usp13.topMargin=(int)(usp13.topMargin*resize);
		event.setLayoutParams(usp13);
		event.setBackgroundResource(resources.getIdentifier("quick_006","drawable",pkg_name));
		event.setId(4);
		background.addView(event);	
		//儲值
		RelativeLayout.LayoutParams usp14 = new RelativeLayout.LayoutParams(34,48);
		usp14.addRule(RelativeLayout.RIGHT_OF,4);
		usp14.setMargins(20,15, 0 , 0);	
		usp14.height=(int)(usp14.height*resize);
		usp14.width=(int)(usp14.width*resize);
		usp14.leftMargin=(int)(usp14.leftMargin*resize);
		usp14.topMargin=(int)(usp14.topMargin*resize);
		billing.setLayoutParams(usp14);
		billing.setBackgroundResource(resources.getIdentifier("quick_004","drawable",pkg_name));
		billing.setId(5);
		if(!((HostApp)this.getApplication()).is_payment_on)
			billing.setVisibility(View.GONE);
		background.addView(billing);					
		//設定
		RelativeLayout.LayoutParams usp15 = new RelativeLayout.LayoutParams(34,48);
		usp15.addRule(RelativeLayout.RIGHT_OF,5);
		usp15.setMargins(20,15, 0 , 0);	
		usp15.height=(int)(usp15.height*resize);
		usp15.width=(int)(usp15.width*resize);
		usp15.leftMargin=(int)(usp15.leftMargin*resize);
		usp15.topMargin=(int)(usp15.topMargin*resize);
		config.setLayoutParams(usp15);
		config.setBackgroundResource(resources.getIdentifier("quick_005","drawable",pkg_name));
		config.setId(6);
		background.addView(config);
		
		RelativeLayout.LayoutParams usp19 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT );			
		usp19.addRule(RelativeLayout.BELOW,2);//在quick_btn下
		usp19.setMargins(30, 20, 0, 0);
		usp19.leftMargin=(int)(usp19.leftMargin*resize);
		usp19.topMargin=(int)(usp19.topMargin*resize);
		config_text.setLayoutParams(usp19);
		config_text.setId(7);
		config_text.setText("修改會員資料");
		config_text.setTextSize(22);
		config_text.setTextColor(Color.WHITE);	
		background.addView(config_text);
		
		RelativeLayout.LayoutParams usp20 = new RelativeLayout.LayoutParams( 151, 151 );			//頭像
		usp20.addRule(RelativeLayout.BELOW,7);
		usp20.addRule(RelativeLayout.ALIGN_LEFT,7);
		usp20.setMargins(0, 10, 0, 0);
		usp20.height=(int)(usp20.height*resize);
		usp20.width=(int)(usp20.width*resize);
		usp20.topMargin=(int)(usp20.topMargin*resize);
		portrait.setLayoutParams(usp20);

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
		
		RelativeLayout.LayoutParams usp21 = new RelativeLayout.LayoutParams( 34,40 );  //'修改'
		usp21.addRule(RelativeLayout.ALIGN_TOP,8);
		usp21.addRule(RelativeLayout.ALIGN_RIGHT,8);
		usp21.setMargins(0, 5, 6, 0);
		usp21.height=(int)(usp21.height*resize);
		usp21.width=(int)(usp21.width*resize);
		usp21.rightMargin=(int)(usp21.rightMargin*resize);
		usp21.topMargin=(int)(usp21.topMargin*resize);
		portrait_set.setLayoutParams(usp21);
		portrait_set.setBackgroundResource(resources.getIdentifier("set_pro_006","drawable",pkg_name));
		portrait_set.setId(9);	
		background.addView(portrait_set);
		
		RelativeLayout.LayoutParams usp22 = new RelativeLayout.LayoutParams( 112,34 );  //'暱稱' 框
		usp22.addRule(RelativeLayout.ALIGN_LEFT,8);
		usp22.addRule(RelativeLayout.BELOW,8);
		usp22.setMargins(0, 5, 0, 0);
		usp22.height=(int)(usp22.height*resize);
		usp22.width=(int)(usp22.width*resize);
		usp22.topMargin=(int)(usp22.topMargin*resize);
		nickname.setLayoutParams(usp22);
		nickname.setBackgroundResource(resources.getIdentifier("set_pro_007","drawable",pkg_name));
		nickname.setId(10);	
		nickname.setHint("           暱稱");
		background.addView(nickname);
		
		RelativeLayout.LayoutParams usp23 = new RelativeLayout.LayoutParams( 34,40 );  //'修改'
		usp23.addRule(RelativeLayout.RIGHT_OF,10);
		usp23.addRule(RelativeLayout.BELOW,8);
		usp23.setMargins(5, 5, 0, 0);
		usp23.height=(int)(usp23.height*resize);
		usp23.width=(int)(usp23.width*resize);
		usp23.leftMargin=(int)(usp23.leftMargin*resize);
		usp23.topMargin=(int)(usp23.topMargin*resize);
		nickname_set.setLayoutParams(usp23);
		nickname_set.setBackgroundResource(resources .getIdentifier("set_pro_006","drawable",pkg_name));
		nickname_set.setId(11);	
		background.addView(nickname_set);
		
		RelativeLayout.LayoutParams usp24 = new RelativeLayout.LayoutParams( 279,78 );  //介紹
		usp24.addRule(RelativeLayout.RIGHT_OF,9);
		usp24.addRule(RelativeLayout.ALIGN_TOP,9);
		usp24.setMargins(5, 0, 0, 0);
		usp24.height=(int)(usp24.height*resize);
		usp24.width=(int)(usp24.width*resize);
		usp24.leftMargin=(int)(usp24.leftMargin*resize);
		intro.setLayoutParams(usp24);
		intro.setBackgroundResource(resources.getIdentifier("set_pro_009","drawable",pkg_name));
		intro.setId(12);	
		intro.setText("\n這裡可以放簡介");
		background.addView(intro);
		
		RelativeLayout.LayoutParams usp25 = new RelativeLayout.LayoutParams( 34,40 );  //'修改'
		usp25.addRule(RelativeLayout.ALIGN_RIGHT,12);
		usp25.addRule(RelativeLayout.ALIGN_BOTTOM,12);
		usp25.setMargins(0, 0, 0, 0);
		usp25.height=(int)(usp25.height*resize);
		usp25.width=(int)(usp25.width*resize);
		intro_set.setLayoutParams(usp25);
		intro_set.setBackgroundResource(resources.getIdentifier("set_pro_006","drawable",pkg_name));
		intro_set.setId(13);	
		background.addView(intro_set);
		
		RelativeLayout.LayoutParams usp26 = new RelativeLayout.LayoutParams( 279,98 );  //個人資訊
		usp26.addRule(RelativeLayout.RIGHT_OF,9);
		usp26.addRule(RelativeLayout.BELOW,12);
		usp26.setMargins(5, 5, 0, 0);
		usp26.height=(int)(usp26.height*resize);
		usp26.width=(int)(usp26.width*resize);
		usp26.leftMargin=(int)(usp26.leftMargin*resize);
		usp26.topMargin=(int)(usp26.topMargin*resize);
		profile.setLayoutParams(usp26);
		profile.setBackgroundResource(resources.getIdentifier("set_pro_009","drawable",pkg_name));
		profile.setId(14);	
		profile.setText("\n 地區 ： 台北市 \n 年齡 ： 99歲\n 性別 ： 男");
		background.addView(profile);
		
		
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
		new CheckIdentity(this,background,false);
		this.setContentView(background);
	}


}
