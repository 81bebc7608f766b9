// Stand-in for the Sinch Verification SDK's Verification (com.sinch.verification): one verification of a number.
package com.sinch.verification;

public interface Verification {
	void initiate();
}
