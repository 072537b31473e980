// Plain stand-in for the Gimbal beacon SDK, written for this project from the app's calls. It is
// not the real library.
package com.gimbal.android;

public class BeaconSighting {

    private final Beacon beacon;
    private final Integer rssi;

    BeaconSighting(Beacon beacon, Integer rssi) {
        this.beacon = beacon;
        this.rssi = rssi;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public Integer getRSSI() {
        return rssi;
    }
}
