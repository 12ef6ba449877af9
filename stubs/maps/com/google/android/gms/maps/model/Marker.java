/*
 * Stand-in for the Google Maps Android API, which no registry here serves. It draws no map: it
 * keeps what the app hands it, and only the members the app calls are here.
 */
package com.google.android.gms.maps.model;

import android.view.View;

/**
 * A marker on the map: its view shows the icon, and its info window is the view's content
 * description, which holds the title while the window is shown.
 */
public final class Marker {

    String title;
    final View view;

    public Marker(MarkerOptions options, View view) {
        this.title = options.title;
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showInfoWindow() {
        view.setContentDescription(title);
    }

    public void hideInfoWindow() {
        view.setContentDescription(null);
    }
}
