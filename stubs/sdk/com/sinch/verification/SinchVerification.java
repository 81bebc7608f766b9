// Stand-in for the Sinch Verification SDK (com.sinch.verification.SinchVerification). No Sinch service
// is reached: a verification is initiated, then a valid E.164 number ("+" and 8 to 15 digits) is
// verified, as when the code arrives, and any other number fails, as no code can reach it.
// The listener hears of it later on the main thread.
package com.sinch.verification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SinchVerification {

	// No Sinch service is reached, so the key and context are not kept.
	public static class ConfigBuilder {
		public ConfigBuilder applicationKey(String applicationKey) {
			return this;
		}

		public ConfigBuilder context(Context context) {
			return this;
		}

		public Config build() {
			return new Config();
		}
	}

	public static ConfigBuilder config() {
		return new ConfigBuilder();
	}

	public static Verification createSmsVerification(Config config, String phoneNumber, VerificationListener listener) {
		return create(phoneNumber, listener);
	}

	public static Verification createFlashCallVerification(Config config, String phoneNumber, VerificationListener listener) {
		return create(phoneNumber, listener);
	}

	private static Verification create(final String phoneNumber, final VerificationListener listener) {
		return new Verification() {
			@Override
			public void initiate() {
				final Handler main = new Handler(Looper.getMainLooper());
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onInitiated();
						main.post(new Runnable() {
							@Override
							public void run() {
								if (phoneNumber != null && phoneNumber.matches("\\+[0-9]{8,15}")) {
									listener.onVerified();
								} else {
									listener.onVerificationFailed(new IllegalArgumentException("Invalid phone number: " + phoneNumber));
								}
							}
						});
					}
				});
			}
		};
	}
}
