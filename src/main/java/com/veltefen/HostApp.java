/*
 * Application subclass that keeps one static reference to itself, plus public fields the SDK
 * activities read and write.
 */
package com.veltefen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;

/**
 * The application: holds the state the SDK pages and the game share.
 */
public class HostApp extends Application {
	private static HostApp instance;

	public Activity startActivity;
	public Activity currentActivity;
	public View currentActiBg;
	public View bg;
	public boolean movable;
	public boolean checked;
	// payment shows until the app configs say hide-payment = Y
	public boolean is_payment_on = true;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set only here, so getAppContext returns null until the framework has run this onCreate.
		instance = this;
	}

	public static Context getAppContext() {
		return instance;
	}
}
