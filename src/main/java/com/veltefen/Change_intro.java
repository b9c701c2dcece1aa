/*
 * Builds a nickname-style settings form entirely in code, with a top bar of navigation icons, a
 * title, one text field that never keeps a line break, and a save button. onCreate creates every
 * view and scales each design size and margin from a 480-pixel-wide layout by the screen width. It
 * sets numeric ids so that RelativeLayout rules can chain the views, and installs the layout only
 * at the end. Pressing save overlays a prepared popup, and tapping that popup opens Config_page.
 * The static getResourseIdByName finds a generated R id by reflection, while onCreate itself uses
 * Resources.getIdentifier.
 */
package com.veltefen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Change_intro extends Activity {
	

	/**
	 * Root container for the whole screen; the save handler later adds the popup views to this
	 * same layout.
	 */
	public RelativeLayout background;
	/**
	 * Used with pkgName in getIdentifier to turn drawable names into ids; getIdentifier returns 0
	 * for an unknown name, which leaves that view without a background image.
	 */
	private Resources resource;
	private String pkgName;
		
	public Button quick_btn;
	public Button game;
	public Button billing;
	public Button event;
	public Button config;
	public Button save;
		
	public ImageView quick_line;
	public EditText new_intro;
	
	public TextView set;
	
	/**
	 * Configured in onCreate but not attached to background until save is pressed.
	 */
	public ImageView popup;		
	public TextView popup_text;
	public TextView popup_text2;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int wwidth = displaymetrics.widthPixels; //螢幕寬度
		
		// Ratio of the real screen width to the 480-pixel design width; on a 720-pixel screen it
		// is 1.5, so the 491x69 bar becomes 736x103 after the int casts truncate.
		double w_percent=wwidth/480.0;
		RelativeLayout.LayoutParams set_layout;
		
		background=new RelativeLayout(this);
		quick_line=new ImageView(this);
		quick_btn=new Button(this);
		game=new Button(this);
		event=new Button(this);
		billing=new Button(this);
		config=new Button(this);
		set=new TextView(this);
		new_intro=new EditText(this);
		save=new Button(this);
		popup=new ImageView(this);
		popup_text=new TextView(this);
		popup_text2=new TextView(this);
		
		
		resource=getResources();
		pkgName=getPackageName();
		
		background.setBackgroundColor(Color.parseColor("#666666"));
		
		//快速線
		//setMargins (int left, int top, int right, int bottom)
		set_layout=new RelativeLayout.LayoutParams(491,69);
		
		set_layout.setMargins(0, 0, 0, 0 );
		set_layout.height=(int) (set_layout.height*w_percent);
		set_layout.width=(int) (set_layout.width*w_percent);
		quick_line.setLayoutParams(set_layout);
		quick_line.setBackgroundResource(resource.getIdentifier("quick_001", "drawable", pkgName));
		// RelativeLayout rules below match anchors by these ids, so each of the ten views in this
		// screen gets a distinct one before any addRule reads it with getId.
		quick_line.setId(1);
		background.addView(quick_line);
		
		//按鈕
		set_layout=new RelativeLayout.LayoutParams(58,59);
		set_layout.setMargins(10,6,0,0);
		set_layout.height=(int) (set_layout.height*w_percent);
		set_layout.width=(int) (set_layout.width*w_percent);
		// Margins are first set in design units and then scaled in a second setMargins call, with
		// right and bottom left at zero; at factor 1.5 the 10,6 offset becomes 15,9.
		set_layout.setMargins((int) (set_layout.leftMargin*w_percent),(int) (set_layout.topMargin*w_percent),set_layout.rightMargin,set_layout.bottomMargin);
		quick_btn.setLayoutParams(set_layout);
		quick_btn.setBackgroundResource(resource.getIdentifier("quick_002", "drawable", pkgName));
		quick_btn.setId(2);
		background.addView(quick_btn);
		
		
		//遊戲
		set_layout=new RelativeLayout.LayoutParams(34,48);
		
	
		// Game has no horizontal rule, so its scaled left margin fixes where the row of event,
		// billing and config starts; at factor 1.5 that is 390 pixels.
		set_layout.setMargins(260,15,0,0);
		
		set_layout.height=(int) (set_layout.height*w_percent);
		set_layout.width=(int) (set_layout.width*w_percent);
		set_layout.setMargins((int) (set_layout.leftMargin*w_percent),(int) (set_layout.topMargin*w_percent),set_layout.rightMargin,set_layout.bottomMargin);
		
		game.setLayoutParams(set_layout);
		game.setBackgroundResource(resource.getIdentifier("quick_007", "drawable", pkgName));
		game.setId(3);
		background.addView(game);
		
		
		//事件
		set_layout=new RelativeLayout.LayoutParams(34,48);
		
		// Each following icon is placed right of the previous one, 20 design units apart, so
		// moving game shifts the whole row.
		set_layout.addRule(RelativeLayout.RIGHT_OF, game.getId());
		set_layout.setMargins(20,15,0,0);
		
		set_layout.height=(int) (set_layout.height*w_percent);
		set_layout.width=(int) (set_layout.width*w_percent);
		set_layout.setMargins((int) (set_layout.leftMargin*w_percent),(int) (set_layout.topMargin*w_percent),set_layout.rightMargin,set_layout.bottomMargin);
				
		event.setLayoutParams(set_layout);
		event.setBackgroundResource(resource.getIdentifier("quick_006", "drawable", pkgName));
		
		event.setId(4);
		background.addView(event);
		
		
		//記帳
		set_layout=new RelativeLayout.LayoutParams(34,48);
		
		set_layout.addRule(RelativeLayout.RIGHT_OF, event.getId());
		set_layout.setMargins(20,15,0,0);
		
		set_layout.height=(int) (set_layout.height*w_percent);
		set_layout.width=(int) (set_layout.width*w_percent);
		set_layout.setMargins((int) (set_layout.leftMargin*w_percent),(int) (set_layout.topMargin*w_percent),set_layout.rightMargin,set_layout.bottomMargin);
		
		billing.setLayoutParams(set_layout);
		billing.setBackgroundResource(resource.getIdentifier("quick_004", "drawable", pkgName));
		
		billing.setId(5);
		// With payment off in HostApp, billing is GONE, yet config still names it as anchor;
		// RelativeLayout then follows billing's own RIGHT_OF rule, so config lands right after
		// event.
		if(!((HostApp) this.getApplication()).is_payment_on)
			billing.setVisibility(View.GONE);
		background.addView(billing);
		
		
		
		//設定
		set_layout=new RelativeLayout.LayoutParams(34,48);
		set_layout.addRule(RelativeLayout.RIGHT_OF, billing.getId());
		set_layout.setMargins(20,15,0,0);
		
		set_layout.height=(int) (set_layout.height*w_percent);
		set_layout.width=(int) (set_layout.width*w_percent);
		set_layout.setMargins((int) (set_layout.leftMargin*w_percent),(int) (set_layout.topMargin*w_percent),set_layout.rightMargin,set_layout.bottomMargin);
		
		
		config.setLayoutParams(set_layout);
		config.setBackgroundResource(resource.getIdentifier("quick_005", "drawable", pkgName));
		config.setId(6);
		background.addView(config);
	
		// Opens Config_page without finishing this activity, so it stays on the back stack.
		config.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
			
				Intent switchToAnotherClass = new Intent();
			
				switchToAnotherClass.setClass(Change_intro.this, Config_page.class); 
			
				startActivity(switchToAnotherClass);
			}
		});
		
		//設定標題
	
		set_layout=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		set_layout.addRule(RelativeLayout.BELOW, quick_line.getId());
		set_layout.setMargins(30,20,0,0);
	
		// Only the margins are scaled here, because width and height are the negative WRAP_CONTENT
		// constant and multiplying it would produce an invalid size.
		set_layout.leftMargin = (int) (set_layout.leftMargin * w_percent);
		set_layout.topMargin = (int) (set_layout.topMargin * w_percent);
		set.setLayoutParams(set_layout);
		set.setId(7);
		set.setText("設定簡介");
		set.setTextSize(22);
		set.setTextColor(Color.WHITE);		
		background.addView(set);
		
		
		//設定簡介狀態
		
		set_layout=new RelativeLayout.LayoutParams(377,57);
		set_layout.addRule(RelativeLayout.BELOW, set.getId());
		set_layout.setMargins(30,10,0,0);
		
		
		
		set_layout.height=(int) (set_layout.height*w_percent);
		set_layout.width=(int) (set_layout.width*w_percent);
		set_layout.setMargins((int) (set_layout.leftMargin*w_percent),(int) (set_layout.topMargin*w_percent),set_layout.rightMargin,set_layout.bottomMargin);
		new_intro.setLayoutParams(set_layout);
	
		new_intro.setBackgroundResource(resource.getIdentifier("input", "drawable", pkgName));
		new_intro.setId(8);
		new_intro.setHint("新簡介");
		background.addView(new_intro);
		
		//remove line breaks from the input
		new_intro.addTextChangedListener(new TextWatcher() {
			
			// The before and on callbacks are left empty; all editing happens once the text has
			// changed.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Walks from the end so that deleting a newline does not shift the positions still
				// to be checked. Each replace fires this watcher again before the loop goes on. A
				// pass that finds no newline changes nothing, which ends the chain.
				// The nested pass may remove more, so positions past the new end are skipped.
				for (int i=s.length();i>0;i--)
				{
					
					// For "a\nb\n", i=4 removes the last newline, the nested call on "a\nb"
					// removes the other one, and back in this loop i=3 is past the new length 2
					// and skipped, leaving "ab".
					if (i <= s.length() && s.subSequence(i-1, i).toString().equals("\n"))
					
						s.replace(i-1, i, "");
				}
			}
		});

	
		
		//titile save
		set_layout=new RelativeLayout.LayoutParams(240,45);
		// Placed under the field and right-aligned with it, so the save button follows the field's
		// scaled width.
		set_layout.addRule(RelativeLayout.BELOW, new_intro.getId());
		set_layout.addRule(RelativeLayout.ALIGN_RIGHT,new_intro.getId() );
		set_layout.setMargins(0,10,0,0);
		
		
		set_layout.height=(int) (set_layout.height*w_percent);
		set_layout.width=(int) (set_layout.width*w_percent);
		set_layout.setMargins((int) (set_layout.leftMargin*w_percent),(int) (set_layout.topMargin*w_percent),set_layout.rightMargin,set_layout.bottomMargin);
		
		save.setLayoutParams(set_layout);
		save.setBackgroundResource(resource.getIdentifier("set_nickname_005", "drawable", pkgName));
		save.setId(9);
		background.addView(save);
		
		
		
	//確認圖樣		
		set_layout=new RelativeLayout.LayoutParams(315,139);//315,139
		// The box and both popup texts are placed by absolute margins rather than rules, so the
		// texts line up over the box only because all three offsets are scaled by the same factor.
		set_layout.setMargins(80, 100, 0, 0);
		set_layout.height=(int) (set_layout.height*w_percent);
		set_layout.width=(int) (set_layout.width*w_percent);
		set_layout.setMargins((int) (set_layout.leftMargin*w_percent),(int) (set_layout.topMargin*w_percent),set_layout.rightMargin,set_layout.bottomMargin);
		popup.setLayoutParams(set_layout);
		popup.setBackgroundResource(resource.getIdentifier("popup_001", "drawable", pkgName)); 
		popup.setId(10);

		
		//第一行
		set_layout=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		set_layout.setMargins(130, 150, 0, 0);
		set_layout.setMargins((int) (set_layout.leftMargin*w_percent),(int) (set_layout.topMargin*w_percent),set_layout.rightMargin,set_layout.bottomMargin);
		
		popup_text.setLayoutParams(set_layout);
		popup_text.setText("新簡介已設定完成。");
		popup_text.setTextSize(22);
		popup_text.setTextColor(Color.WHITE);
		
		//第二行
		set_layout=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		set_layout.setMargins(250, 210, 0, 0);
		set_layout.setMargins((int) (set_layout.leftMargin*w_percent),(int) (set_layout.topMargin*w_percent),set_layout.rightMargin,set_layout.bottomMargin);
		popup_text2.setLayoutParams(set_layout);
		popup_text2.setText("點擊後繼續。");
		popup_text2.setTextSize(16);
		popup_text2.setTextColor(Color.WHITE);
		
		save.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				
				// Added after everything else, so the popup draws above the form, and the texts
				// are added after the box so they sit on top of it. The save listener is cleared
				// next because a second addView of a view that already has a parent throws
				// IllegalStateException.
				background.addView(popup);
				background.addView(popup_text);
				background.addView(popup_text2);
				
				//彈出後停用儲存按鈕
				save.setOnClickListener(null);
				
				// Only the popup image navigates; tapping it opens Config_page, and the form
				// beneath stays as it was.
				popup.setOnClickListener(new ImageView.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent switchToAnotherClass = new Intent();
						switchToAnotherClass.setClass(Change_intro.this, Config_page.class); 
						startActivity(switchToAnotherClass);
						
						
					}
				});
				
			}
		});
		
		// Event, billing and game each start their own page the same way config does, without
		// finishing this activity.
		event.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent switchToAnotherClass = new Intent();
				switchToAnotherClass.setClass(Change_intro.this, Event_page.class); 
				startActivity(switchToAnotherClass);
			}
		});

		billing.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent switchToAnotherClass = new Intent();
				switchToAnotherClass.setClass(Change_intro.this, Billing_page.class); 
				startActivity(switchToAnotherClass);
			}
		});
		game.setOnClickListener(new Button.OnClickListener()
		{
			
			public void onClick(View v)
			{
				Intent switchToAnotherClass = new Intent();
				switchToAnotherClass.setClass(Change_intro.this, Main_page.class); 
				startActivity(switchToAnotherClass);
			}
		});
		
		// CheckIdentity receives this activity and the root layout before the content view is set;
		// the constructed object is not kept.
		new CheckIdentity(this, background,false);

		
		
		// Installed last, once every view and listener has been attached.
		setContentView(background);
	}
	
	
	/**
	 * Loads the class packageName + ".R" by reflection and scans its nested classes for one whose
	 * simple name equals className, e.g. "com.veltefen.R$drawable" for "drawable". It then reads
	 * the int field called name. Returns 0 when the class, nested class or field is missing; each
	 * caught exception is only printed.
	 */
	public static int getResourseIdByName(String packageName, String className, String name) {  
        Class r = null;  
        int id = 0;  
        try {  
            r = Class.forName(packageName + ".R");  
  
            Class[] classes = r.getClasses();  
            Class desireClass = null;  
  
            for (int i = 0; i < classes.length; ++i) {  
                // Nested class names have the form outer$inner, so index 1 of the split is the
                // simple name after the first $.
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
