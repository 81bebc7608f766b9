package com.obvevio.tapnsell.utils;

public class WebServices {

	// The back end's address: the system property "tapnsell.server", by default this machine.
	private static final String server = System.getProperty("tapnsell.server", "http://127.0.0.1:8080/");

	public static String newBaseUrl = server + "api/";
	public static String localBaseUrl = server;
	public static String localImageUrl = server + "images/";

	public static final String UpdateAppVersion = newBaseUrl + "update_app_version.php?";
	public static final String LogoutUser = newBaseUrl + "logout_user.php?";
	public static final String Addfriend = newBaseUrl + "add_friend.php?";
}
