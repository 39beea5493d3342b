// Stand-in for the Google Maps Android API's SupportMapFragment, which no registry here serves: no map is
// rendered; the fragment's view lists the markers of its map, one line each (GoogleMap).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public final GoogleMap getMap() {
        // Never null in this stub, unlike the real getMap, which could return null before the map
        // was ready.
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map.showOn(new TextView(inflater.getContext()));
    }
}
