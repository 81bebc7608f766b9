// Stand-in for the Sinch Verification SDK's Config (com.sinch.verification): what a verification is made with.
package com.sinch.verification;

public class Config {

	Config() {
	}
}
