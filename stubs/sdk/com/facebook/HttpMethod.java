// Stand-in for the Facebook SDK 3.x HttpMethod (com.facebook.HttpMethod).
package com.facebook;

public enum HttpMethod {
	POST
}
