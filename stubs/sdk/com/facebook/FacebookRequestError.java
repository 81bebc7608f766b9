// Stand-in for the Facebook SDK 3.x FacebookRequestError (com.facebook): the error of a failed Graph
// request. The stand-in's requests never fail, so none is made.
package com.facebook;

public final class FacebookRequestError {

	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
