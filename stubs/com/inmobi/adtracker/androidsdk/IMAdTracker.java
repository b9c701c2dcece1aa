// Stand-in for the InMobi ad tracker: no tracking service, it only keeps what it was told.
package com.inmobi.adtracker.androidsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IMAdTracker {
	private static final IMAdTracker instance = new IMAdTracker();

	public String appId;
	public final List<String> goals = new ArrayList<String>();

	public static IMAdTracker getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
		this.appId = appId;
	}

	public void reportAppDownloadGoal() {
		goals.add("download");
	}
}
