// Stand-in for the Google Maps Android API's Marker: what GoogleMap.addMarker hands back; the project calls none
// of its members.
package com.google.android.gms.maps.model;

public final class Marker {
}
