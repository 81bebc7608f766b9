// Stand-in for Branch's LinkProperties (io.branch.referral.util): the feature and control parameters
// a Branch link carries.
package io.branch.referral.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkProperties {

	private String feature;
	private final Map<String, String> controlParams = new LinkedHashMap<String, String>();

	public LinkProperties setFeature(String feature) {
		this.feature = feature;
		return this;
	}

	public LinkProperties addControlParameter(String key, String value) {
		controlParams.put(key, value);
		return this;
	}

	public String getFeature() {
		return feature;
	}

	public Map<String, String> getControlParams() {
		return controlParams;
	}
}
