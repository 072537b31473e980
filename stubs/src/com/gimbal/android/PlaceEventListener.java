// Plain stand-in for the Gimbal beacon SDK, written for this project from the app's calls. It is
// not the real library.
package com.gimbal.android;

public abstract class PlaceEventListener {
}
