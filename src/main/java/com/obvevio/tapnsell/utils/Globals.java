package com.obvevio.tapnsell.utils;

public class Globals {

	public static final String APP_PREF = "TapNSellPref";
	public static final String USER_ID = "UserID";
}
