// Plain stand-in for Google Play services (location), written for this project from the app's
// calls. It is not the real library.
package com.google.android.gms.location;

/**
 * The settings check only looks at the GPS provider (see SettingsApi), so nothing is kept.
 */
public class LocationSettingsRequest {

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
