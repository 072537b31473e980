// Plain stand-in for Google Play services (common API), written for this project from the app's
// calls. It is not the real library.
package com.google.android.gms.common;

/**
 * Why a connection failed. Connecting cannot fail in this stand-in, so none is ever made.
 */
public class ConnectionResult {
}
