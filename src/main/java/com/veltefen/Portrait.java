/*
 * Builds a screen for setting the user's portrait picture, creating the whole view tree in code
 * and scaling every size from a 480 px wide design. When the file /WS/Portrait exists under
 * external storage it is decoded and shown; otherwise a default drawable is used. The two picture
 * buttons start a gallery or content chooser (request 0) or the camera (request 1), and
 * onActivityResult decodes the returned image, writes it to that same file as PNG and shows it, so
 * the next onCreate shows it again. The top bar buttons open other pages and finish this one. A
 * static helper looks up resource ids by reflection.
 */
package com.veltefen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Portrait extends Activity{
	public ImageView pic,quick_line;
	public Button take,choose;
	public Button event,billing,config,game,save,quick_btn;
	public RelativeLayout background;
	public TextView popup_text;
	public TextView set;
	/**
	 * Holds the last chosen or captured image; it is set in onActivityResult and is then both
	 * shown in pic and written to the portrait file.
	 */
	public Bitmap picture;
	private String pkgName;
	private Resources resource;
	/**
	 * Read when the activity is created; path + APP_PATH_SD_CARD + "Portrait" is the file onCreate
	 * reads, and onActivityResult writes that same location using getAbsolutePath.
	 */
	String path = Environment.getExternalStorageDirectory().getPath();
	public static final String APP_PATH_SD_CARD = "/WS/";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;  
        // layout sizes are designed for a 480 px wide screen
        double finalscale = screenWidth/480.0;
        //背景配置//
        background = new RelativeLayout(this);
        quick_line = new ImageView(this);
        quick_btn = new Button(this);
        game = new Button(this);
        event = new Button(this);
        billing = new Button(this);
        config = new Button(this);
        set = new TextView(this);
        pic = new ImageView(this);
        take = new Button(this);
        choose = new Button(this);
        
        pkgName = getPackageName();
    	resource = getResources();
        
        background.setBackgroundColor(Color.parseColor("#666666"));
        RelativeLayout.LayoutParams quick_line_params = new RelativeLayout.LayoutParams(491,69);
        quick_line_params.height *= finalscale;
        quick_line_params.width *= finalscale;
        // The margins are zero, so only the width and height need scaling here.
        quick_line_params.setMargins(0, 0, 0, 0);
        quick_line.setLayoutParams(quick_line_params);
        quick_line.setBackgroundResource(resource.getIdentifier("quick_001", "drawable", pkgName));
        // Views get the ids 1 to 10 because the RIGHT_OF, BELOW and ALIGN_LEFT rules below refer
        // to these numbers; renumbering a view means updating every rule that names it.
        quick_line.setId(1);
        background.addView(quick_line);
        RelativeLayout.LayoutParams quick_btn_params = new RelativeLayout.LayoutParams(58,59);
        // Margins are set before the scaling lines so that they get scaled too; calling setMargins
        // after them would leave raw 480-based pixels.
        quick_btn_params.setMargins(10, 6, 0, 0);
        quick_btn_params.height *= finalscale;
        quick_btn_params.width *= finalscale;
        quick_btn_params.leftMargin *= finalscale;
        quick_btn_params.topMargin *= finalscale;
        quick_btn.setLayoutParams(quick_btn_params);
        quick_btn.setBackgroundResource(resource.getIdentifier("quick_002", "drawable", pkgName));
        quick_btn.setId(2);
        background.addView(quick_btn);
        RelativeLayout.LayoutParams game_btn_params = new RelativeLayout.LayoutParams(34,48);
        // Only this button has a fixed left offset; event, billing and config are chained to its
        // right through RIGHT_OF rules.
        game_btn_params.setMargins(260, 15, 0, 0);
        game_btn_params.height *= finalscale;
        game_btn_params.width *= finalscale;
        game_btn_params.leftMargin *= finalscale;
        game_btn_params.topMargin *= finalscale;
        game.setLayoutParams(game_btn_params);
        game.setBackgroundResource(resource.getIdentifier("quick_007", "drawable", pkgName));
        game.setId(3);
        background.addView(game);
        RelativeLayout.LayoutParams event_btn_params = new RelativeLayout.LayoutParams(34,48);
        event_btn_params.addRule(RelativeLayout.RIGHT_OF,3);
        event_btn_params.setMargins(20, 15, 0, 0);
        event_btn_params.height *= finalscale;
        event_btn_params.width *= finalscale;
        event_btn_params.leftMargin *= finalscale;
        event_btn_params.topMargin *= finalscale;
        event.setLayoutParams(event_btn_params);
        event.setBackgroundResource(resource.getIdentifier("quick_006", "drawable", pkgName));
        event.setId(4);
        background.addView(event);
        RelativeLayout.LayoutParams billing_btn_params = new RelativeLayout.LayoutParams(34,48);
        billing_btn_params.addRule(RelativeLayout.RIGHT_OF,4);
        billing_btn_params.setMargins(20, 15, 0, 0);
        billing_btn_params.height *= finalscale;
        billing_btn_params.width *= finalscale;
        billing_btn_params.leftMargin *= finalscale;
        billing_btn_params.topMargin *= finalscale;
        billing.setLayoutParams(billing_btn_params);
        billing.setBackgroundResource(resource.getIdentifier("quick_004", "drawable", pkgName));
        billing.setId(5);
      //關閉購買px
        if(!((HostApp)getApplication()).is_payment_on){
        	// With billing GONE, config keeps a place in the row because RelativeLayout follows a
        	// GONE anchor's own RIGHT_OF rule, so it lines up after event.
        	billing.setVisibility(View.GONE);
        }
        background.addView(billing);
        RelativeLayout.LayoutParams config_btn_params = new RelativeLayout.LayoutParams(34,48);
        config_btn_params.addRule(RelativeLayout.RIGHT_OF,5);
        config_btn_params.setMargins(20, 15, 0, 0);
        config_btn_params.height *= finalscale;
        config_btn_params.width *= finalscale;
        config_btn_params.leftMargin *= finalscale;
        config_btn_params.topMargin *= finalscale;
        config.setLayoutParams(config_btn_params);
        config.setBackgroundResource(resource.getIdentifier("quick_005", "drawable", pkgName));
        config.setId(6);
        background.addView(config);
        config.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Portrait.this, Config_page.class);
		        startActivity(intent);
		        // finish() removes this screen, so Back from Config_page does not return here.
		        finish();
			}
        });
        // The title wraps its text, so only its margins are scaled; the 22 sp text size is not
        // multiplied by finalscale.
        RelativeLayout.LayoutParams event_title_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        event_title_params.addRule(RelativeLayout.BELOW,1);
        event_title_params.setMargins(30, 20, 0, 0);
        event_title_params.leftMargin *= finalscale;
        event_title_params.topMargin *= finalscale;
        set.setLayoutParams(event_title_params);
        set.setId(7);
        set.setText("設定照片");
        set.setTextSize(22f);
        set.setTextColor(Color.WHITE);
        background.addView(set);
        
        RelativeLayout.LayoutParams pic_params = new RelativeLayout.LayoutParams(151,151);
        // The picture sits under the title and shares its left edge, so it moves whenever the
        // title's margins change.
        pic_params.addRule(RelativeLayout.BELOW,7);
        pic_params.addRule(RelativeLayout.ALIGN_LEFT,7);
        pic_params.setMargins(0, 10, 0, 0);
        pic_params.height *= finalscale;
        pic_params.width *= finalscale;
        pic_params.leftMargin *= finalscale;
        pic_params.topMargin *= finalscale;
        pic.setLayoutParams(pic_params);    
        File file = new File(path + APP_PATH_SD_CARD + "Portrait");
        // The default image is set as a background while a saved portrait is set as the image
        // bitmap; onActivityResult clears the background for this reason before it shows a new
        // picture.
        if(!file.exists())
        	pic.setBackgroundResource(resource.getIdentifier("set_pro_005", "drawable", pkgName));
        else
        	pic.setImageBitmap(BitmapFactory.decodeFile(path + APP_PATH_SD_CARD + "Portrait"));
        pic.setId(8);
        background.addView(pic);
        RelativeLayout.LayoutParams take_btn_params = new RelativeLayout.LayoutParams(244,44);
        // take sits to the right of the picture and below the top bar; its 80 px top margin,
        // before scaling, moves it down into the picture's height.
        take_btn_params.addRule(RelativeLayout.RIGHT_OF,8);
        take_btn_params.addRule(RelativeLayout.BELOW,1);
        take_btn_params.setMargins(20, 80, 0, 0);
        take_btn_params.height *= finalscale;
        take_btn_params.width *= finalscale;
        take_btn_params.leftMargin *= finalscale;
        take_btn_params.topMargin *= finalscale;
        take.setLayoutParams(take_btn_params);
        take.setBackgroundResource(resource.getIdentifier("set_picture_005", "drawable", pkgName));
        take.setId(9);
        background.addView(take);
        RelativeLayout.LayoutParams choose_btn_params = new RelativeLayout.LayoutParams(244,44);
        choose_btn_params.addRule(RelativeLayout.RIGHT_OF,8);
        choose_btn_params.addRule(RelativeLayout.BELOW,9);
        choose_btn_params.setMargins(20, 15, 0, 0);
        choose_btn_params.height *= finalscale;
        choose_btn_params.width *= finalscale;
        choose_btn_params.leftMargin *= finalscale;
        choose_btn_params.topMargin *= finalscale;
        choose.setLayoutParams(choose_btn_params);
        choose.setBackgroundResource(resource.getIdentifier("set_picture_006", "drawable", pkgName));
        choose.setId(10);
        background.addView(choose);
        choose.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v) {
	            Intent i = new Intent();  
	            i.setType("image/*");  
	            i.setAction(Intent.ACTION_GET_CONTENT);  
	            // Request code 0 selects the branch in onActivityResult that reads the returned
	            // Uri.
	            startActivityForResult(Intent.createChooser(i, "Select Picture"), 0); 
	            
	        } 
    	}); 
        take.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v) {
	        	Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	            // Request code 1 selects the camera branch. Without an output Uri the camera app
	            // returns a small thumbnail bitmap in the "data" extra, and that bitmap is what
	            // gets saved.
	            startActivityForResult(takePictureIntent, 1);
	        } 
    	});
        event.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v) {
	            Intent intent = new Intent();
				intent.setClass(Portrait.this, Event_page.class);
		        startActivity(intent);
		        finish();
	        } 
        });
    	
        billing.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v) {
	            Intent intent = new Intent();
				intent.setClass(Portrait.this, Billing_page.class);
			    startActivity(intent);
			    finish();
	        } 
        });
        game.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v) {
	        		Intent intent = new Intent();
	        		intent.setClass(Portrait.this, Main_page.class);
	        	    startActivity(intent);
	        	    finish();
	        } 
        });
        // CheckIdentity receives this activity and the root layout before the layout becomes the
        // content view.
        new CheckIdentity(Portrait.this , background , false);
        setContentView(background);  
       
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

        if (resultCode != RESULT_CANCELED){
        switch(requestCode) { 
        case 0: 
            // Only the chooser branch also requires RESULT_OK; a non-cancel result code other than
            // OK makes it do nothing.
            if(resultCode == RESULT_OK){  
                Uri selectedImage = imageReturnedIntent.getData(); 
                
                // The file path is read from the MediaStore DATA column. filePath stays null when
                // the cursor is null, empty or has no such column.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String filePath = null;
                if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex >= 0) filePath = cursor.getString(columnIndex);
                }
                if (cursor != null) cursor.close();

                // A null filePath or an unreadable file leaves picture null, and the stream read
                // below is tried next.
                picture = BitmapFactory.decodeFile(filePath);
                // A documents or cloud provider has no file path: the image is read from the Uri.
                if (picture == null)
                	try {
                		picture = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
                	} catch (FileNotFoundException e) {
                		e.printStackTrace();
                	}
                if (picture == null) // nothing that can be shown or saved
                	break;
                // This builds the same directory as path + APP_PATH_SD_CARD in onCreate, so the
                // saved file is the one shown on the next visit.
                String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WS/";
                try {
                	File dir = new File (fullPath);
                	  if(!dir.exists())
                	    dir.mkdirs();
                	    File file = new File (fullPath, "Portrait");
                	    // createNewFile does nothing when the file already exists, and
                	    // FileOutputStream truncates it, so each new picture replaces the previous
                	    // portrait.
                	    file.createNewFile ();
                	    OutputStream fOut = new FileOutputStream(file);
                	    // PNG is lossless and the quality value 100 has no effect for it; the full
                	    // decoded bitmap is written at its own size.
                	    picture.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                	  fOut.flush();
                	  fOut.close();
                	} catch (IOException e) {
                	    e.printStackTrace();
                	}
                // Resource id 0 clears the default drawable set in onCreate so that only the new
                // bitmap is shown.
                pic.setBackgroundResource(0);
                pic.setImageBitmap(picture);
              } 
        	break;
        case 1:
        	// The thumbnail is shown first and then saved to the portrait file; an IOException
        	// while saving is only printed, so the picture stays on screen.
        	picture = (Bitmap) imageReturnedIntent.getExtras().get("data");
            pic.setBackgroundResource(0);
            pic.setImageBitmap(picture);
        	String fullPath1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WS/";
        	try {
            	File dir = new File (fullPath1);
            	  if(!dir.exists())
            	    dir.mkdirs();
            	    File file = new File (fullPath1, "Portrait");
            	    file.createNewFile ();
            	    OutputStream fOut = new FileOutputStream(file);
            	    picture.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            	  fOut.flush();
            	  fOut.close();
            	} catch (IOException e) {
            	    e.printStackTrace();
            	}
        	break;
        	}
        }
        else if (resultCode == RESULT_CANCELED){
        	Intent intent = new Intent();
    		intent.setClass(Portrait.this, Config_page.class);
            startActivity(intent);
        }
    	}

	/**
	 * Looks up a resource id by reflection on packageName.R. className is compared with the part
	 * of each nested class name after '$', e.g. "com.veltefen.R$drawable" gives "drawable".
	 * Returns 0 when the class or field is not found or any of the caught exceptions occurs.
	 */
	public static int getResourseIdByName(String packageName, String className, String name) {
    	// The id stays 0 when the R class, the nested class or the field is not found.
    	int id = 0;
        try {
			Class[] cs = Class.forName(packageName + ".R").getClasses();
			Class<?> desireclass = null;
			for (int i = 0; i < cs.length; i++) {
				// Example: "com.veltefen.R$string" split on '$' gives "string" at index 1, which
				// is compared with className.
				if (cs[i].getName().split("\\$")[1].equals(className)) {
					desireclass = cs[i];
					break;
				}
			}
			
			if (desireclass != null)
				id = desireclass.getField(name).getInt(desireclass);
			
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
		// Each caught exception is only printed, so callers see 0 and cannot tell a missing name
		// from a reflection failure.
		return id;
    }

}
