/*
 * Lets the user drag a handle view around the screen, and a tap on the handle opens or closes a
 * companion panel view. The constructor chooses FrameLayout or RelativeLayout parameters by the
 * isUnity flag and reads the display size once. onTouch then gets each gesture in order: down,
 * moves, up. HostApp.movable picks the behaviour. While it is set, moves place both views and a
 * tap under 200 ms toggles the panel with a horizontal scale animation. While it is clear, moves
 * are ignored and a quick tap returns to HostApp.startActivity. The touch handler and the
 * animation listener share the isOn state.
 */
package com.veltefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.Date;

public class DragListener implements View.OnTouchListener{

	private View drag;
	private RelativeLayout app;
	
	private FrameLayout appFrame;
	private FrameLayout.LayoutParams dragFrameLayout,appFrameLayout;
	private RelativeLayout.LayoutParams dragLayout,appLayout;
	/**
	 * Picks which pair of views and LayoutParams is used: appFrame with the FrameLayout params
	 * when true, app with the RelativeLayout params when false; the other pair stays null.
	 */
	private boolean isUnity;
	
	private int xCord;
	private int yCord;
	private Activity context;
	/**
	 * True while the panel is expanded; it flips only when the toggle animation ends, not when the
	 * tap is handled.
	 */
	private boolean isOn = false;

	private boolean isMoving = false;

	private int w, h;
	private double ratio;//screen width / 480
	/**
	 * Time of the last ACTION_DOWN; ACTION_UP subtracts it to tell a tap (under 200 ms) from a
	 * longer press.
	 */
	private Date current;
	
	/**
	 * args[0] must be the panel container (FrameLayout when isUnity, RelativeLayout otherwise) and
	 * args[1] the handle; both must already have LayoutParams of the matching type, or the casts
	 * throw.
	 */
	@SuppressLint("NewApi")
	public DragListener (Activity a, View[] args, boolean isUnity) {
		this.context = a;
		this.isUnity = isUnity;
		if(isUnity){
			appFrame = (FrameLayout) args[0];
			drag = args[1];
			
			dragFrameLayout = (FrameLayout.LayoutParams) drag.getLayoutParams();
			// LEFT|TOP gravity makes the left and top margins set later act as absolute x/y
			// offsets from the container's top-left corner.
			dragFrameLayout.gravity = Gravity.LEFT | Gravity.TOP;
			
			appFrameLayout = (FrameLayout.LayoutParams) appFrame.getLayoutParams();
			appFrameLayout.gravity = Gravity.LEFT | Gravity.TOP;
		}else{
		
			app = (RelativeLayout)args[0];
			drag = args[1];
			dragLayout = (RelativeLayout.LayoutParams)drag.getLayoutParams();
			appLayout = (RelativeLayout.LayoutParams)app.getLayoutParams();
		}
		DisplayMetrics dm = new DisplayMetrics();
		Display display = a.getWindowManager().getDefaultDisplay();
		try {
            // getRealMetrics on API 16+ counts the full screen, including system bars, so the
            // clamping limits match the raw touch coordinates.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
              display.getRealMetrics(dm);
            } else {
            	a.getWindowManager().getDefaultDisplay().getMetrics(dm);
            }
    	    	
    	    w = dm.widthPixels;
    		h = dm.heightPixels;
        	} catch (Exception e) { }
		// Example: a 1080-pixel-wide screen gives ratio 2.25, so every design value below for a
		// 480-pixel layout is scaled by 2.25.
		ratio = dm.widthPixels / 480d;
	}

	/**
	 * Returns true for every event so that this view keeps getting the rest of each gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			current = new Date();
			isMoving = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// When movable is off, dragging does nothing; ACTION_UP then treats a quick tap as
			// "return to start".
			if(!((HostApp)context.getApplicationContext()).movable) break;
			isMoving = true;
			xCord = (int)event.getRawX();
			yCord = (int)event.getRawY();
			// Clamps the finger position to a box inset from the screen edges. With ratio 2.25: x
			// is held between 54 and w-78, and y between 132 and (int)(h-67.5).
			if (xCord < 24 * ratio)
				xCord = (int) (24 * ratio);
			if (xCord > w - 35 * ratio)
				xCord = w - (int) (35 * ratio);
			if (yCord < 59 * ratio)
				yCord = (int) (59 * ratio);
			if (yCord > h - 30 * ratio)
				yCord = (int) (h - 30 * ratio);
			
			// The handle's top-left sits 24r left of and 30r above the finger. The open panel is
			// moved 10r further left and 6 px higher so it keeps its place around the handle.
			if(isUnity){
			dragFrameLayout.setMargins((int)(xCord - 24 * ratio), (int)(yCord - 30 * ratio), 0, 0);
			drag.setLayoutParams(dragFrameLayout);
			
				if (isOn) {
					appFrameLayout.setMargins((int) (xCord - 34 * ratio), (int) (yCord - 6 - 30 * ratio), 0, 0);
				}
				else {
					appFrameLayout.setMargins((int) (xCord - 24 * ratio), (int) (yCord - 30 * ratio), 0, 0);
				}
				appFrame.setLayoutParams(appFrameLayout);
			}else{
				// The RelativeLayout branch subtracts a fixed 109 (or 115) unscaled pixels from y
				// in addition to the scaled offsets.
				dragLayout.setMargins((int) (xCord - 24 * ratio), (int) (yCord - 109 - 30 * ratio), 0, 0);
				drag.setLayoutParams(dragLayout);
				
				if(isOn) appLayout.setMargins((int)(xCord - 34 * ratio), (int)(yCord - 115 - 30 * ratio), 0, 0);
				else appLayout.setMargins((int)(xCord - 24 * ratio), (int)(yCord - 109 - 30 * ratio), 0, 0);
				app.setLayoutParams(appLayout);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A quick tap while not movable goes back to the stored start activity.
			// CLEAR_TOP|SINGLE_TOP reuses that instance and removes activities above it. movable
			// is switched back on and this activity finishes.
			if(!((HostApp)context.getApplication()).movable && (new Date().getTime() - current.getTime() < 200)){
				System.out.println("Back to top");
				Intent intent;
				if(((HostApp)context.getApplication()).startActivity != null){
				intent = new Intent (context, ((HostApp)context.getApplication()).startActivity.getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					      Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
				((HostApp)context.getApplication()).movable=true;
				System.out.println("back to " + ((HostApp)context.getApplication()).startActivity.getClass().toString() );
				context.finish();
				}
				// This break ends the ACTION_UP case for any quick non-movable tap, even when no
				// start activity is stored, so the toggle below is skipped.
				break;
				
			}
			// A quick tap while movable toggles the panel. Holding longer than 200 ms ends a drag
			// without toggling.
			if(((HostApp)context.getApplicationContext()).movable && new Date().getTime() - current.getTime() < 200) {
				
				ScaleAnimation ani;
				
				if(isUnity){
					if(!isOn){
						// Opening: the panel becomes full size at the origin. A fresh params
						// object does not keep the earlier gravity, so LEFT|TOP is set again. The
						// handle is parked at (10r, 6r).
						appFrameLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
						appFrameLayout.gravity = Gravity.LEFT | Gravity.TOP;
						appFrameLayout.setMargins(0, 0, 0, 0);
						dragFrameLayout.setMargins((int) (10 * ratio), (int) (6 * ratio), 0, 0);
						drag.setLayoutParams(dragFrameLayout);
						appFrame.setLayoutParams(appFrameLayout);
						
						// Scales X from 0 to 1 with Y fixed, so the panel unfolds horizontally.
						ani = new ScaleAnimation(0, 1, 1, 1);
					}else{
						// Closing: the panel first moves to the handle's parked spot, then shrinks
						// horizontally from 1 to 0.
						appFrameLayout.setMargins((int) (10 * ratio), (int) (6 * ratio), 0, 0);
						appFrame.setLayoutParams(appFrameLayout);	
						ani = new ScaleAnimation(1, 0, 1, 1);
					}
				}else{
					if(!isOn) {

						appLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						appLayout.setMargins(0, 0, 0, 0);
						dragLayout.setMargins((int) (10 * ratio), (int) (6 * ratio), 0, 0);
						drag.setLayoutParams(dragLayout);
						app.setLayoutParams(appLayout);
					
						ani = new ScaleAnimation(0, 1, 1, 1);
					}
					else {
						appLayout.setMargins((int) (10 * ratio), (int) (6 * ratio), 0, 0);
						app.setLayoutParams(appLayout);
						ani = new ScaleAnimation(1, 0, 1, 1);
					}
				}
				
				ani.setDuration(100);
				ani.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation anim) {
						// After the close animation, the panel is shrunk to 1×1 just inside the
						// handle (5 px past its margins), so it stays hidden but follows later
						// drags.
						if(isUnity){
						if (isOn) {
							appFrameLayout = new FrameLayout.LayoutParams(1, 1);
							appFrameLayout.gravity = Gravity.LEFT | Gravity.TOP;
							appFrameLayout.setMargins((dragFrameLayout.leftMargin + 5), (dragFrameLayout.topMargin + 5), 0, 0);
							
						}
						appFrame.setLayoutParams(appFrameLayout);
						}else{
							if(isOn){
								 appLayout = new RelativeLayout.LayoutParams(1, 1);
								 appLayout.setMargins((dragLayout.leftMargin + 5), (dragLayout.topMargin + 5), 0, 0);
							}
							app.setLayoutParams(appLayout);
						}
						// isOn flips here, not in onTouch, so a second tap within the 100 ms
						// animation still sees the old state.
						isOn = !isOn;
					}

					@Override
					public void onAnimationRepeat(Animation anim) {
					}

					@Override
					public void onAnimationStart(Animation anim) {
					}
				});
				if(isUnity) appFrame.startAnimation(ani);
				else app.startAnimation(ani);
			}
			break;
		default:
			break;
		}
		return true;
	}

}
