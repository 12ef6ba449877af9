/*
 * Stand-in for the Google Maps Android API, which no registry here serves. It draws no map: it
 * keeps what the app hands it, and only the members the app calls are here.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /**
     * The stand-in needs no set-up; 0 is the real API's success code.
     */
    public static int initialize(Context context) {
        return 0;
    }
}
