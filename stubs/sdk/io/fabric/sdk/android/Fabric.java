// Stand-in for the Fabric SDK (io.fabric.sdk.android.Fabric): logs the kits it is given, reaches no service.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	public static Fabric with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.i("Fabric", "kit " + kit.getClass().getSimpleName());
		}
		return new Fabric();
	}
}
