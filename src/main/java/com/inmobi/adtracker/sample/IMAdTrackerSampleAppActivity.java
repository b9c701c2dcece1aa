package com.inmobi.adtracker.sample;

import android.os.Bundle;

import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.inmobi.commons.IMCommonUtil;
import com.unity3d.player.UnityPlayerActivity;

public class IMAdTrackerSampleAppActivity extends UnityPlayerActivity {

	private static String appID = "";
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Enable verbose logging in debug builds so you can inspect logcat for relevant logs

        if (BuildConfig.DEBUG)
            IMCommonUtil.setLogLevel(IMCommonUtil.LOG_LEVEL.DEBUG);

        // Init AdTracker SDK
        IMAdTracker.getInstance().init(getApplicationContext(), appID);
       IMAdTracker.getInstance().reportAppDownloadGoal();
        
    }
    public void javaTestFunc(String strFromUnity) 
    {
    	
    }
}
