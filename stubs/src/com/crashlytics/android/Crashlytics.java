// Plain stand-in for Crashlytics, written for this project from the app's calls. It is not the
// real library and reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
