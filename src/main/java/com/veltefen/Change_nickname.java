/*
 * Builds a form for entering a new nickname in code: a navigation bar, a title, a newline-free
 * text field and a save button, all laid out from a 480-pixel design width. onCreate instantiates
 * every view, multiplies design sizes and margins by the width ratio, and assigns ids before the
 * RelativeLayout rules that reference them. It calls setContentView only after all listeners are
 * wired. Save reveals a confirmation popup whose tap leads to Config_page. getResourseIdByName
 * resolves an R field id through reflection and returns 0 when lookup fails.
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

public class Change_nickname extends Activity {
	

	/**
	 * Holds every view of the screen; the popup views are added to it later from the save
	 * listener.
	 */
	public RelativeLayout background;
	/**
	 * Together with pkgName it feeds getIdentifier, which yields 0 for a missing drawable name, so
	 * the affected view simply shows no background.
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
	public EditText new_nickname;
	public TextView set;
	
	/**
	 * Built and styled in onCreate, but added to background only when save is clicked.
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
		
		// Converts design units to pixels from the screen width; a 960-pixel-wide screen gives
		// 2.0, turning the 58x59 quick button into 116x118.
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
		new_nickname=new EditText(this);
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
		// Ids 1 to 10 are distinct so that BELOW, RIGHT_OF and ALIGN_RIGHT can find their anchor
		// views through getId.
		quick_line.setId(1);
		background.addView(quick_line);
		
		//按鈕
		set_layout=new RelativeLayout.LayoutParams(58,59);
		set_layout.setMargins(10,6,0,0);
		set_layout.height=(int) (set_layout.height*w_percent);
		set_layout.width=(int) (set_layout.width*w_percent);
		// Scales left and top margins after they were set in design units; right and bottom stay
		// 0, so at factor 2.0 the 10,6 offset becomes 20,12.
		set_layout.setMargins((int) (set_layout.leftMargin*w_percent),(int) (set_layout.topMargin*w_percent),set_layout.rightMargin,set_layout.bottomMargin);
		quick_btn.setLayoutParams(set_layout);
		quick_btn.setBackgroundResource(resource.getIdentifier("quick_002", "drawable", pkgName));
		quick_btn.setId(2);
		background.addView(quick_btn);
		
		
		//遊戲
		set_layout=new RelativeLayout.LayoutParams(34,48);
		
	
		// The first icon is positioned only by its margin, so the row of icons anchored to it
		// starts at 260 design units, or 520 pixels at factor 2.0.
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
		
		// Chained RIGHT_OF the previous icon with a 20-unit gap, so the row keeps its spacing at
		// any scale.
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
		// Hidden when HostApp has payment off; config's RIGHT_OF rule still points at billing, and
		// RelativeLayout resolves a gone anchor through billing's own RIGHT_OF rule, putting
		// config right after event.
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
		
		// Launches Config_page and leaves this activity on the back stack, since finish is never
		// called.
		config.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
			
				Intent switchToAnotherClass = new Intent();
			
				switchToAnotherClass.setClass(Change_nickname.this, Config_page.class); 
			
				startActivity(switchToAnotherClass);
			}
		});
		
		
		
		
		//設定標題
	
		set_layout=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		set_layout.addRule(RelativeLayout.BELOW, quick_line.getId());
		set_layout.setMargins(30,20,0,0);
	
		// Width and height stay WRAP_CONTENT, a negative constant that scaling would break, so
		// only the two margins are multiplied.
		set_layout.leftMargin = (int) (set_layout.leftMargin * w_percent);
		set_layout.topMargin = (int) (set_layout.topMargin * w_percent);
		set.setLayoutParams(set_layout);
		set.setId(7);
		set.setText("設定暱稱");
		set.setTextSize(22);
		set.setTextColor(Color.WHITE);		
		background.addView(set);
		
		
		//設定暱稱狀態
		
		set_layout=new RelativeLayout.LayoutParams(377,57);
		set_layout.addRule(RelativeLayout.BELOW, set.getId());
		set_layout.setMargins(30,10,0,0);
		
		
		
		set_layout.height=(int) (set_layout.height*w_percent);
		set_layout.width=(int) (set_layout.width*w_percent);
		set_layout.setMargins((int) (set_layout.leftMargin*w_percent),(int) (set_layout.topMargin*w_percent),set_layout.rightMargin,set_layout.bottomMargin);
		new_nickname.setLayoutParams(set_layout);
	
		new_nickname.setBackgroundResource(resource.getIdentifier("input", "drawable", pkgName));
		new_nickname.setId(8);
		new_nickname.setHint("新暱稱");
		background.addView(new_nickname);
		
		//remove line breaks from the input
		new_nickname.addTextChangedListener(new TextWatcher() {
			
			// Both unused callbacks stay empty; newline removal runs in afterTextChanged on the
			// final text.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Scans from the last character down so that removing a newline leaves the indices
				// still to be visited unchanged. Every replace calls this watcher again before the
				// loop continues. A pass with no newline makes no change, so the chain stops.
				// The nested pass may remove more, so positions past the new end are skipped.
				for (int i=s.length();i>0;i--)
				{
					
					// Example: for "x\n\n", i=3 removes the trailing newline, the nested pass on
					// "x\n" removes the other, and the outer loop then skips i=2 because the text
					// is now only one character long, ending with "x".
					if (i <= s.length() && s.subSequence(i-1, i).toString().equals("\n"))
					
						s.replace(i-1, i, "");
				}
			}
		});

	
		
		//titile save
		set_layout=new RelativeLayout.LayoutParams(240,45);
		// Sits below the nickname field and aligns with its right edge, so the button moves with
		// the field's scaled width.
		set_layout.addRule(RelativeLayout.BELOW, new_nickname.getId());
		set_layout.addRule(RelativeLayout.ALIGN_RIGHT,new_nickname.getId() );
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
		// The box and its two text lines use absolute offsets of 80,100, 130,150 and 250,210, so
		// they overlap correctly only while all three are scaled by the same factor.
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
		popup_text.setText("新暱稱已設定完成。");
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
				

				
				// The box goes in before its texts so the texts draw over it, and all three come
				// after the form so they cover it. Clearing the save listener next stops a repeat
				// click from adding views that already have a parent, which would throw
				// IllegalStateException.
				background.addView(popup);
				background.addView(popup_text);
				background.addView(popup_text2);
				
				//彈出後停用儲存按鈕
				save.setOnClickListener(null);
				
				// The listener is set only on the box image; a tap there opens Config_page.
				popup.setOnClickListener(new ImageView.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent switchToAnotherClass = new Intent();
						switchToAnotherClass.setClass(Change_nickname.this, Config_page.class); 
						startActivity(switchToAnotherClass);
						
						
					}
				});
				
			}
		});
		
		// Event, billing and game lead to Event_page, Billing_page and Main_page in the same way
		// as config.
		event.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				
				Intent switchToAnotherClass = new Intent();
		
				
				switchToAnotherClass.setClass(Change_nickname.this, Event_page.class); 
				
				startActivity(switchToAnotherClass);
	

	
				
			}
		});

		billing.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				
				Intent switchToAnotherClass = new Intent();

			
				
				switchToAnotherClass.setClass(Change_nickname.this, Billing_page.class); 
			
				startActivity(switchToAnotherClass);
	
				
			}
		});
		game.setOnClickListener(new Button.OnClickListener()
		{
			
			public void onClick(View v)
			{
				
				Intent switchToAnotherClass = new Intent();
				
				switchToAnotherClass.setClass(Change_nickname.this, Main_page.class); 
				
				startActivity(switchToAnotherClass);
	
				
			}
		});
		
		// Given this activity and the root layout before setContentView; the local variable is not
		// read afterwards.
		CheckIdentity checkidentity = new CheckIdentity(this, background,false);


		
		// Called only after every view and listener has been set up.
		setContentView(background);
	}
	
	
	/**
	 * Resolves an id by loading packageName + ".R", picking the nested class whose simple name
	 * matches className (for example "drawable" from "com.veltefen.R$drawable") and reading its
	 * int field called name. Any failure, including a missing nested class, gives 0, and the
	 * exceptions are only printed.
	 */
	public static int getResourseIdByName(String packageName, String className, String name) {  
        Class r = null;  
        int id = 0;  
        try {  
            r = Class.forName(packageName + ".R");  
  
            Class[] classes = r.getClasses();  
            Class desireClass = null;  
  
            for (int i = 0; i < classes.length; ++i) {  
                // Splitting on the escaped $ and taking index 1 yields the inner class name that
                // is compared with className.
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
