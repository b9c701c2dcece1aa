/*
 * Attaches a floating overlay to an activity: a container, either a Main_page_view layout or an
 * empty layout depending on the flag, plus an image that can be dragged. Positions use 480-wide
 * design pixels scaled by screen width. addUnity adds both as extra content views with FrameLayout
 * params, while add puts them inside the given RelativeLayout. In both, one DragListener receives
 * the container and the image, and the flag is stored in HostApp.movable.
 */
package com.veltefen;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AttachWasabii 
{
	
	public static void addUnity (Activity activity, View bg, boolean wasabii_ui_visibility)
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        double ratio = displaymetrics.widthPixels/480.0;
        
        FrameLayout frame;
        
        if (wasabii_ui_visibility)
            frame = new Main_page_view_unity(activity).getLayout();
        else
            frame = new FrameLayout(activity);
        
        // The container starts at 1x1 pixels with a design offset of (15, 11); a ratio of 1.5
        // gives margins of 22 and 16.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(1, 1);
        params1.gravity = Gravity.TOP | Gravity.LEFT;
        params1.setMargins((int)(15*ratio), (int)(11*ratio), 0, 0);
        frame.setLayoutParams(params1);
        // addContentView puts the container on top of the existing content rather than replacing
        // it; bg is not touched on this path.
        activity.addContentView(frame, params1);

        //Movable image 
        ImageView movableimage=new ImageView(activity);
        movableimage.setImageResource(activity.getResources().getIdentifier("quick_002", "drawable", activity.getPackageName()));
        // The image uses the same drawable, size (58x59) and offset (10, 6) as the quick-bar icon
        // in About, so on screen the two line up.
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int)(58*ratio), (int)(59*ratio));
        params2.gravity = Gravity.TOP | Gravity.LEFT;
        params2.setMargins((int)(10*ratio), (int)(6*ratio), 0, 0);
        movableimage.setLayoutParams(params2);
        activity.addContentView(movableimage, params2);
        // The listener gets the container first and the image second; the last argument is true
        // here and false in add.
        View.OnTouchListener listener=new DragListener(activity, new View[]{frame, movableimage}, true);
        movableimage.setOnTouchListener(listener);
        ((HostApp)activity.getApplication()).movable = wasabii_ui_visibility;
        
        
        System.out.println("addUnity unity call DragListener");
    }
	
	public static void add (Activity activity, View bg, boolean wasabii_ui_visibility)
	{
		RelativeLayout relative;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        double ratio = displaymetrics.widthPixels/480.0;
        
        if (wasabii_ui_visibility)
            relative = new Main_page_view(activity).getLayout();
        else
            relative = new RelativeLayout(activity);
            
        // bg must be a RelativeLayout, or the casts below throw ClassCastException; here the
        // overlay becomes a child of bg instead of a new content view.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(1, 1);
        params1.setMargins((int)(15*ratio), (int)(11*ratio), 0, 0);
        relative.setLayoutParams(params1);
        ((RelativeLayout) bg).addView(relative);

        //Movable image 
        ImageView movableimage=new ImageView(activity);
        // The image is added after the container, so it is drawn on top of it.
        movableimage.setImageResource(activity.getResources().getIdentifier("quick_002", "drawable", activity.getPackageName()));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)(58*ratio), (int)(59*ratio));
        params2.setMargins((int)(10*ratio), (int)(6*ratio), 0, 0);
        movableimage.setLayoutParams(params2);
        ((RelativeLayout) bg).addView(movableimage);
        View.OnTouchListener listener=new DragListener(activity, new View[]{relative, movableimage}, false);
        movableimage.setOnTouchListener(listener);
        ((HostApp)activity.getApplication()).movable = wasabii_ui_visibility;
  
        System.out.println("add android call DragListener");
    }
	
}
