// Stand-in for Fabric's Kit (io.fabric.sdk.android): a kit handed to Fabric.with. No network.
package io.fabric.sdk.android;

public abstract class Kit {
}
