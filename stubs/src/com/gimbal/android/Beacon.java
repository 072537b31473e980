// Plain stand-in for the Gimbal beacon SDK, written for this project from the app's calls. It is
// not the real library.
package com.gimbal.android;

public class Beacon {

    private final String name;

    Beacon(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
