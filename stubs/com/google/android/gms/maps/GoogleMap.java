// Stand-in for the Google Maps Android API's GoogleMap: it keeps the markers added to it and shows each as a
// plain line of text (title and position) in the SupportMapFragment's view; nothing is drawn.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    private final StringBuilder lines = new StringBuilder();
    private TextView view;

    TextView showOn(TextView textView) {
        view = textView;
        view.setText(lines);
        return view;
    }

    public final Marker addMarker(MarkerOptions options) {
        lines.append(options.getTitle()).append(" (").append(options.getPosition().latitude).append(", ")
                .append(options.getPosition().longitude).append(")\n");
        if (view != null) {
            view.setText(lines);
        }
        // The returned Marker is detached; unlike the real API, changing it changes nothing that
        // is shown.
        return new Marker();
    }
}
