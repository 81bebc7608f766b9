// Stand-in for the Facebook SDK 3.x SessionState (com.facebook.SessionState): the states a Session goes through.
package com.facebook;

public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENED,
	OPENED_TOKEN_UPDATED
}
