// Stand-in for Fabric's Kit (analytics SDK, not served here): what Fabric.with is handed.
package io.fabric.sdk.android;

public abstract class Kit {
}
