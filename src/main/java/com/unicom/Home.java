/*
 * Holds app-wide login and profile state in static fields that any class can read or write, such
 * as the userid that the friend screens fall back on. The upper-case constants are fixed strings,
 * each spelled the same as its name.
 */
package com.unicom;

import android.app.Application;
import android.graphics.drawable.Drawable;

public class Home extends Application {

	public static String Sina_un = "";
	public static String Sina_pd = "";
	public static String AccessKey = "";
	public static String AccessToken = "";
	
	public static Drawable avatar;
	public static String username = "";
	public static String sex = "";
	public static String mobile = "";
	/**
	 * Unlike the other text fields, password starts as null rather than empty.
	 */
	public static String password = null;
	public static String userid = "";
	public static String email = "";
	public static String essay = "";
	
	public static final String SINA_KEY = "YOUR_SINA_APP_KEY";
	public static final String SINA_SECRET = "YOUR_SINA_APP_SECRET";

	public static final String SINAUN = "SINAUN";
	public static final String SINAPD = "SINAPD";
	public static final String USERNAME = "USERNAME";
	public static final String SEX = "SEX";
	public static final String MOBILE = "MOBILE";
	public static final String PASSWORD = "PASSWORD";
	public static final String ACCESSKEY = "ACCESSKEY";
	public static final String ACCESSTOKEN = "ACCESSTOKEN";
	public static final String USERID = "USERID";
	public static final String EMAIL = "EMAIL";
	
}
