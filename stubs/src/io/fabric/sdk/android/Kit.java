// Plain stand-in for Fabric, written for this project from the app's calls. It is not the real
// library and reports nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
