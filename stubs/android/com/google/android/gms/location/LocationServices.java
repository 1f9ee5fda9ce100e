// Stand-in for Google Play services' LocationServices: Play services is not on these machines,
// so the fused client below answers from Android's own LocationManager.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
