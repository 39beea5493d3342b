/*
 * Reads the vehicle map passed in its arguments under "MapObj". Entry "0" holds the count under
 * "counter", and entries "0" to count-1 hold one vehicle each. A marker titled with VEHICLE_NO is
 * added at LATITUDE/LONGITUDE for each vehicle that the filter keeps. The filter compares "Type"
 * with ActivityMain.getVehicleType, and "Total" keeps every vehicle.
 */
package com.welratec.vts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;

//Live Tracking: a marker for each vehicle of the dashboard's data ("MapObj") whose status is "Type" ("Total": all)
public class LiveTrackingFragment extends Fragment 
{
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_live_tracking, container, false);
		//the map of the layout lands in the activity's FragmentManager
		GoogleMap googleMap = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

		Map<String, Map<String, String>> mapObj = (Map<String, Map<String, String>>) getArguments().getSerializable("MapObj");
		// Entry "0" is expected whenever the map is present; a map whose entry "0" has no
		// "counter" leaves the map without markers.
		if (mapObj != null && mapObj.get("0").containsKey("counter"))
		{
			String sType = getArguments().getString("Type", "Total");
			int iCounter = Integer.parseInt(mapObj.get("0").get("counter"));
			for (int i = 0; i < iCounter; i++)
			{
				Map<String, String> mapAllData = mapObj.get("" + i);
				// With Type "Runn", for example, only the vehicles that getVehicleType classes as
				// "Runn" get a marker, which is two of demo's five in LiveTrackingTest.
				if (sType.equals("Total") || sType.equals(ActivityMain.getVehicleType(mapAllData)))
				{
					// Coordinates arrive as strings and are parsed here; a missing or non-numeric
					// value throws, so every kept vehicle needs both fields.
					LatLng latLng = new LatLng(Double.parseDouble(mapAllData.get("LATITUDE")), Double.parseDouble(mapAllData.get("LONGITUDE")));
					googleMap.addMarker(new MarkerOptions().position(latLng).title(mapAllData.get("VEHICLE_NO")));
				}
			}
		}
		return view;
	}
}
