/*
 * Builds a settings screen entirely in code. A grey root layout holds a fixed-size scroll view,
 * and the scroll view's inner RelativeLayout carries a top tab bar and a column of account option
 * buttons. Most sizes come from a 480-pixel-wide design scaled to the real screen width. Views are
 * placed through small integer ids given with setId and named by RIGHT_OF, BELOW and ALIGN_LEFT
 * rules. Tab buttons replace this activity with another screen, while option buttons open a screen
 * on top of it; the class also has a one-button alert, a reflective resource-id lookup and a
 * recursive file delete.
 */
package com.veltefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmedor.Bind_call;

import java.io.File;

public class Config_page extends Activity {
	 /**
	  * Together with pkgName, used by every getIdentifier call to turn a drawable name into a
	  * resource id at run time.
	  */
	 private Resources resource;
	 private String pkgName;
	 /**
	  * background is the content view; rela sits inside the scroll view and is the parent of every
	  * placed widget.
	  */
	 public RelativeLayout background,rela;
	 public ImageView quick_line,portrait,popup;
	 public Button quick_btn,game,event,billing,config;
	 public WebView main;
	 public Button portrait_set,nickname_set,intro_set,account,email,pwd,bind,about,FAQ;
	 public TextView popup_text,popup_text2;
	 public TextView config_text,nickname,intro,profile;
	 public ScrollView scrollview;
	 Tool t = new Tool();
	 /**
	  * Resolved once when the instance is constructed, before onCreate runs.
	  */
	 String path=Environment.getExternalStorageDirectory().getPath();
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);      
	      DisplayMetrics dm = new DisplayMetrics();
	      // Fills dm with the display size in pixels; only the width is used, so the height never
	      // affects scaling.
	      this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	      int width = dm.widthPixels;
	      // layout sizes are designed for a 480px-wide screen and scaled by this factor
	      double ratio = width / 480.0;
	    background = new RelativeLayout(this);
	    rela = new RelativeLayout(this);
	    quick_line =new ImageView(this);
	    quick_btn = new Button(this);
	    game = new Button(this);
	    event = new Button(this);
	    billing = new Button(this);
	    config = new Button(this);
	    main = new WebView(this);
	    portrait = new ImageView(this);
	    config_text = new TextView(this);
	    portrait_set = new Button(this);
	    nickname = new TextView(this);
	    intro = new TextView(this);
	    profile = new TextView(this);
	    nickname_set = new Button(this);
	    intro_set = new Button(this);
	    account = new Button(this);
	    email = new Button(this);
	    pwd = new Button(this);
	    bind = new Button(this);
	    about = new Button(this);
	    FAQ = new Button(this);
	    scrollview = new ScrollView(this) ;
	    popup = new ImageView(this); 
	    popup_text = new TextView(this);
	    popup_text2 = new TextView(this);

	    
	    
	    pkgName = this.getPackageName();
        resource = this.getResources();
	    
	    
		background.setBackgroundColor(Color.parseColor("#666666"));
		
		
		background.addView(scrollview);
		
		// Fixed at 2000 by 2000 pixels and not scaled by ratio, unlike the widgets placed inside
		// it.
		RelativeLayout.LayoutParams layout1 = new RelativeLayout.LayoutParams(2000,2000);
		scrollview.setLayoutParams(layout1);
		scrollview.addView(rela);

		 
		// Id 1 given below makes this strip the anchor for the account button's BELOW rule, so the
		// option column starts under it.
		layout1 = new RelativeLayout.LayoutParams(491,69);
	      layout1.height= (int) (layout1.height * ratio);
	      layout1.width= (int) (layout1.width * ratio);
	      layout1.setMargins (0, 0, 0, 0);
	      quick_line.setLayoutParams(layout1);
	      quick_line.setBackgroundResource(resource.getIdentifier("quick_001", "drawable", pkgName));
	      quick_line.setId(1);
	      rela.addView(quick_line);
	      

	     
		layout1 = new RelativeLayout.LayoutParams(58,59);
	      // Margins are set before the scaling lines read them back, so they are scaled too; on a
	      // 720-pixel screen (ratio 1.5) this 10,6 margin becomes 15,9 and the 58 by 59 button
	      // becomes 87 by 88.
	      layout1.setMargins (10, 6, 0, 0);
	      layout1.height= (int) (layout1.height * ratio);
	      layout1.width= (int) (layout1.width * ratio);
	      layout1.leftMargin= (int) (layout1.leftMargin * ratio);
	      layout1.topMargin= (int) (layout1.topMargin * ratio);
	      quick_btn.setLayoutParams(layout1);
	      quick_btn.setBackgroundResource(resource.getIdentifier("quick_002", "drawable", pkgName));
	      quick_btn.setId(2);
	      rela.addView(quick_btn);
	      

	      
		// The only tab placed by absolute margin; the next three tabs chain to its right through
		// RIGHT_OF on ids 3, 4 and 5.
		layout1 = new RelativeLayout.LayoutParams(34,48);
	      layout1.setMargins (260, 15, 0, 0);
	      layout1.height= (int) (layout1.height * ratio);
	      layout1.width= (int) (layout1.width * ratio);
	      layout1.leftMargin= (int) (layout1.leftMargin * ratio);
	      layout1.topMargin= (int) (layout1.topMargin * ratio);
	      game.setLayoutParams(layout1);
	      game.setBackgroundResource(resource.getIdentifier("quick_007", "drawable", pkgName));
	      game.setId(3);
	     
	      rela.addView(game);
		layout1 = new RelativeLayout.LayoutParams(34,48);
	      layout1.addRule(RelativeLayout.RIGHT_OF, 3);
		  layout1.setMargins (20, 15, 0, 0);
	      layout1.height= (int) (layout1.height * ratio);
	      layout1.width= (int) (layout1.width * ratio);
	      layout1.leftMargin= (int) (layout1.leftMargin * ratio);
	      layout1.topMargin= (int) (layout1.topMargin * ratio);
	      event.setLayoutParams(layout1);
	      event.setBackgroundResource(resource.getIdentifier("quick_006", "drawable", pkgName));
	      event.setId(4);
	     
	      rela.addView(event);
	      
		layout1 = new RelativeLayout.LayoutParams(34,48);
	      layout1.addRule(RelativeLayout.RIGHT_OF, 4);
	   	  layout1.setMargins (20, 15, 0, 0);
	      layout1.height= (int) (layout1.height * ratio);
	      layout1.width= (int) (layout1.width * ratio);
	      layout1.leftMargin= (int) (layout1.leftMargin * ratio);
	      layout1.topMargin= (int) (layout1.topMargin * ratio);
	      billing.setLayoutParams(layout1);
	      billing.setBackgroundResource(resource.getIdentifier("quick_004", "drawable", pkgName));
	      billing.setId(5);
	      // When payments are off, billing is GONE; RelativeLayout then follows billing's own
	      // RIGHT_OF rule, so config sits directly right of event instead of leaving a gap.
	      if(!(((HostApp)this.getApplication()).is_payment_on))billing.setVisibility(View.GONE);
	      rela.addView(billing);

		layout1 = new RelativeLayout.LayoutParams(34,48);
	      layout1.addRule(RelativeLayout.RIGHT_OF, 5);
		  layout1.setMargins (20, 15, 0, 0);
	      layout1.height= (int) (layout1.height * ratio);
	      layout1.width= (int) (layout1.width * ratio);
	      layout1.leftMargin= (int) (layout1.leftMargin * ratio);
	      layout1.topMargin= (int) (layout1.topMargin * ratio);
	      config.setLayoutParams(layout1);
	      config.setBackgroundResource(resource.getIdentifier("quick_005", "drawable", pkgName));
	      config.setId(6);
	      rela.addView(config);
	      
	      // Top of the option column, anchored below the tab strip (id 1); every later option
	      // lines up from here.
	      layout1 = new RelativeLayout.LayoutParams(372,52);
	      layout1.addRule(RelativeLayout.BELOW, 1);
	      layout1.setMargins (55, 25, 0, 0);
	      layout1.height= (int) (layout1.height * ratio);
	      layout1.width= (int) (layout1.width * ratio);
	      layout1.leftMargin= (int) (layout1.leftMargin * ratio);
	      layout1.topMargin= (int) (layout1.topMargin * ratio);
	      account.setLayoutParams(layout1);
	      account.setBackgroundResource(resource.getIdentifier("account_004", "drawable", pkgName));
	      account.setId(14);
	      rela.addView(account);
	      
	      layout1 = new RelativeLayout.LayoutParams(372,52);
	      // email, pwd and bind are all GONE, so the BELOW and ALIGN_LEFT rules that name ids 15,
	      // 16 and 17 are followed back through each hidden view's own rules.
	      layout1.addRule(RelativeLayout.BELOW, 14);
	      layout1.addRule(RelativeLayout.ALIGN_LEFT, 14);
	      layout1.setMargins (0, 15, 0, 0);
	      layout1.height= (int) (layout1.height * ratio);
	      layout1.width= (int) (layout1.width * ratio);
	      layout1.leftMargin= (int) (layout1.leftMargin * ratio);
	      layout1.topMargin= (int) (layout1.topMargin * ratio);
	      email.setLayoutParams(layout1);
	      email.setBackgroundResource(resource.getIdentifier("account_005", "drawable", pkgName));
	      email.setId(15);
	      email.setVisibility(View.GONE);
	      rela.addView(email);
	      
	      layout1 = new RelativeLayout.LayoutParams(372,52);
	      layout1.addRule(RelativeLayout.BELOW, 15);
	      layout1.addRule(RelativeLayout.ALIGN_LEFT, 15);
	      layout1.setMargins (0, 15, 0, 0);
	      layout1.height= (int) (layout1.height * ratio);
	      layout1.width= (int) (layout1.width * ratio);
	      layout1.leftMargin= (int) (layout1.leftMargin * ratio);
	      layout1.topMargin= (int) (layout1.topMargin * ratio);
	      pwd.setLayoutParams(layout1);
	      pwd.setBackgroundResource(resource.getIdentifier("account_006", "drawable", pkgName));
	      pwd.setId(16);
	      pwd.setVisibility(View.GONE);
	      rela.addView(pwd);
	      
	      layout1 = new RelativeLayout.LayoutParams(372,52);
	      layout1.addRule(RelativeLayout.BELOW, 16);
	      layout1.addRule(RelativeLayout.ALIGN_LEFT, 15);
	      layout1.setMargins (0, 15, 0, 0);
	      layout1.height= (int) (layout1.height * ratio);
	      layout1.width= (int) (layout1.width * ratio);
	      layout1.leftMargin= (int) (layout1.leftMargin * ratio);
	      layout1.topMargin= (int) (layout1.topMargin * ratio);
	      bind.setLayoutParams(layout1);
	      bind.setBackgroundResource(resource.getIdentifier("account_007", "drawable", pkgName));
	      bind.setId(17);
	      bind.setVisibility(View.GONE);
	      rela.addView(bind);
	      
	      layout1 = new RelativeLayout.LayoutParams(372,52);
	      // Traced example: about is BELOW 17 (bind, hidden), which is BELOW 16 (hidden), which is
	      // BELOW 15 (hidden), which is BELOW 14, so about lands right under account; ALIGN_LEFT
	      // 15 likewise falls back to account's left edge.
	      layout1.addRule(RelativeLayout.BELOW, 17);
	      layout1.addRule(RelativeLayout.ALIGN_LEFT, 15);
	      layout1.setMargins (0, 15, 0, 0);
	      layout1.height= (int) (layout1.height * ratio);
	      layout1.width= (int) (layout1.width * ratio);
	      layout1.leftMargin= (int) (layout1.leftMargin * ratio);
	      layout1.topMargin= (int) (layout1.topMargin * ratio);
	      about.setLayoutParams(layout1);
	      about.setBackgroundResource(resource.getIdentifier("account_008", "drawable", pkgName));
	      about.setId(18);
	      rela.addView(about);
	      
	      layout1 = new RelativeLayout.LayoutParams(372,52);
	      layout1.addRule(RelativeLayout.BELOW, 18);
	      layout1.addRule(RelativeLayout.ALIGN_LEFT, 15);
	      layout1.setMargins (0, 15, 0, 0);
	      layout1.height= (int) (layout1.height * ratio);
	      layout1.width= (int) (layout1.width * ratio);
	      layout1.leftMargin= (int) (layout1.leftMargin * ratio);
	      layout1.topMargin= (int) (layout1.topMargin * ratio);
	      FAQ.setLayoutParams(layout1);
	      FAQ.setBackgroundResource(resource.getIdentifier("account_009", "drawable", pkgName));
	      FAQ.setId(19);
	      rela.addView(FAQ);
	      
	      
	      
	      // The popup image and its two text views are laid out and given ids here, but onCreate
	      // never adds them to a parent.
	      layout1 = new RelativeLayout.LayoutParams(315, 139);
	      layout1.setMargins(80, 300, 0, 0);
	      layout1.height = (int)(layout1.height*ratio);
	      layout1.width = (int)(layout1.width*ratio);
	      layout1.leftMargin= (int) (layout1.leftMargin * ratio);
	      layout1.topMargin= (int) (layout1.topMargin * ratio);
	      popup.setLayoutParams(layout1);
	      popup.setBackgroundResource(resource.getIdentifier("popup_001", "drawable", pkgName));
	      popup.setId(21);

	      // WRAP_CONTENT is negative, so only the margins are scaled here and the view sizes
	      // itself to its text.
	      layout1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	      layout1.setMargins(110, 350, 0, 0);
	      layout1.leftMargin= (int) (layout1.leftMargin * ratio);
	      layout1.topMargin= (int) (layout1.topMargin * ratio);
	      popup_text.setLayoutParams(layout1);
	      // The text reads: "Warning! Data will be deleted after logging out."
	      popup_text.setText("注意！登出後資料將被刪除。");
	      // A 720-pixel width keeps size 14; any other width scales it, e.g. 480 gives ratio 1.0
	      // and 14, while 1080 gives ratio 2.25 and (int)31.5, so 31.
	      if(width==720)
	      popup_text.setTextSize(14);
	      else
		  popup_text.setTextSize((int)(14*ratio));
	      popup_text.setTextColor(Color.WHITE);

	      layout1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	      layout1.setMargins(250, 410, 0, 0);
	      layout1.leftMargin= (int) (layout1.leftMargin * ratio);
	      layout1.topMargin= (int) (layout1.topMargin * ratio);
	      popup_text2.setLayoutParams(layout1);
	      // The text reads "Click to continue." Its size stays fixed at 16 at every width.
	      popup_text2.setText("點擊後繼續。");
	      popup_text2.setTextSize(16);
	      popup_text2.setTextColor(Color.WHITE);

	      
	      
	      
	      account.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// If the first entry returned for "WSDK" is "1", the profile screen is blocked
				// with the message "This function is not available with quick login."; any other
				// value opens Profile_page.
				if(t.readFromSDcard("WSDK")[0].equals("1"))
				popAlert("快速登入無法使用此功能。"); 
				else{
				Intent intent = new Intent();
				intent.setClass(Config_page.this, Profile_page.class);
				startActivity(intent);}
			}
	    	  
	      });
	      
	      // These option handlers start a screen without calling finish, so pressing back returns
	      // to this settings page.
	      bind.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Config_page.this, Bind_call.class);
					startActivity(intent);
				}
		    	  
		      });
	      about.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Config_page.this, About.class);
					startActivity(intent);
				}
		    	  
		      });
	      FAQ.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Config_page.this, FAQ.class);
					startActivity(intent);
				}
		    	  
		      });

	      // Tab handlers call finish after starting the target, so the tabs swap screens instead
	      // of stacking them.
	      game.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Config_page.this, Main_page.class);
					startActivity(intent);
			        finish();
				}
		    	  
		      });
	      event.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Config_page.this, Event_page.class);
					startActivity(intent);
			        finish();
				}
		    	  
		      });   
	      billing.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Config_page.this, Billing_page.class);
					startActivity(intent);
			        finish();
				}
		    	  
		      });	
	      config.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Tapping the settings tab while already here starts a fresh copy of this
					// activity and closes the current one, which rebuilds the whole layout.
					intent.setClass(Config_page.this, Config_page.class);
					startActivity(intent);
			        finish();
				}
		    	  
		      });
	     
	     

	       
	      // Created after every widget is in rela and before setContentView; the reference is not
	      // kept.
	      new CheckIdentity(this,rela,false);
	      setContentView(background);

	     }

	 /**
	  * Recurses depth-first, handling each child before its parent, so a matching directory's
	  * contents are attempted before the directory itself.
	  */
	 void DeleteRecursive(File fileOrDirectory) {
		 if (fileOrDirectory.isDirectory()){
		     for (File child : fileOrDirectory.listFiles())
		         DeleteRecursive(child);
		 }
	 
		 // Only entries whose name starts with this prefix are deleted; File.delete removes a
		 // directory only once it is empty, so a matching directory goes only if all of its
		 // contents matched too.
		 if(fileOrDirectory.getName().startsWith("com.facebook"))
	    	{
			 
			 System.out.println(fileOrDirectory.getAbsolutePath()+fileOrDirectory.getName());
			 fileOrDirectory.delete();
	    	}
		 
	 
	 
	 }
	    /**
	     * Looks up a generated resource id by reflection. It loads ClientName + ".R", picks the
	     * nested class whose simple name equals className, and reads the static int field called
	     * name. It returns 0 when the R class, nested class or field is not found.
	     */
	    public static int getResourseIdByName(String ClientName, String className, String name)
	    {   int id=0;
	        try {
				Class[] classes_R = Class.forName(ClientName+".R").getClasses();
				 Class<?> desireClass = null;
			        for(int i=0;i<classes_R.length;i++)
			        {
			        	// Nested class names look like "com.example.R$drawable", so the part after
			        	// '$' is the simple name compared here.
			        	if(classes_R[i].getName().split("\\$")[1].equals(className))
				        {desireClass=classes_R[i];
			        	break;
				        }    	
			        }
			        // The field is static, so the object passed to getInt is ignored; desireClass
			        // stays null when no nested class matched, and id then stays 0.
			        if(desireClass != null) id=desireClass.getField(name).getInt(desireClass);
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
 
	 /**
	  * Shows m in a modal dialog with one neutral button labelled "OK"; the empty listener means
	  * tapping it only dismisses the dialog.
	  */
	 void popAlert(String m)
	    {
	    	AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
			MyAlertDialog.setMessage(m);
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
			{	public void onClick(DialogInterface dialog, int which)
				{
				}
			};
			MyAlertDialog.setNeutralButton("確定", OkClick);
			MyAlertDialog.show();
	    }
	 
}
