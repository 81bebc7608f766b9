// Stand-in for the Sinch Verification SDK's VerificationListener (com.sinch.verification): the
// progress of a verification.
package com.sinch.verification;

public interface VerificationListener {
	void onInitiated();

	void onInitiationFailed(Exception exception);

	void onVerified();

	void onVerificationFailed(Exception exception);
}
