/*
 * Stand-in for the Google Maps Android API, which no registry here serves. It draws no map: it
 * keeps what the app hands it, and only the members the app calls are here.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The map's view: a FrameLayout whose children are the markers. A tap on it goes to the map's
 * click listener.
 */
public class MapView extends FrameLayout {

    GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        // nothing to restore: the stand-in keeps its state in memory
    }

    public void onResume() {
        // nothing to resume: the stand-in has no tiles or location layer
    }

    public GoogleMap getMap() {
        return map;
    }
}
