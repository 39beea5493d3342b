/*
 * onCreateView takes the map from the layout and reads "userId" from the preferences that
 * ActivityLogin fills, then starts LoadPlayback. LoadPlayback posts the id as UserId to
 * android_Playback.jsp off the UI thread. Back on the UI thread, Gson parses the JSON answer into
 * numbered entries, with entry "0" holding "counter". Each point becomes a marker titled with its
 * vehicle number and its formatted GPS time. Both fields are set before the task starts, and
 * onPostExecute relies on them.
 */
package com.welratec.vts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

//Playback: the recorded points of the user's vehicles on the map, in time order
public class PlaybackFragment extends Fragment 
{
	GoogleMap googleMap = null;
	SharedPreferences spf = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_playback, container, false);
		//the map of the layout lands in the activity's FragmentManager
		googleMap = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.playbackmap)).getMap();
		spf = getActivity().getApplicationContext().getSharedPreferences("R.strings.storeIdPw", Context.MODE_PRIVATE);
		// A missing userId is sent as the four letters "null", because string concatenation turns
		// a null into that text.
		new LoadPlayback().execute("" + spf.getString("userId", null));
		return view;
	}

	public class LoadPlayback extends AsyncTask<String, String, HttpResponse>
	{
		@Override
		protected HttpResponse doInBackground(String... params) 
		{
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("UserId", params[0]));
			HttpPost httpPost = new HttpPost(ActivityMain.vtsUrl("android_Playback.jsp"));
			try 
			{
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				// An IOException from encoding the form or from the request gives null, which
				// onPostExecute treats as no answer.
				return ActivityMain.readAnswer(new DefaultHttpClient().execute(httpPost));
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(HttpResponse httpResponse) 
		{
			// No response when the request failed
			if (httpResponse == null || httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			{
				// A status other than 200 is dropped in the same way, leaving the map without
				// markers.
				return;
			}
			try 
			{
				// The TypeToken subclass keeps the nested generic type that Gson needs, which a
				// plain Map.class would lose.
				Type mapType = new TypeToken<Map<String, Map<String, String>>>(){}.getType();
				Map<String, Map<String, String>> map = new Gson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"), mapType);
				// The pattern is the "sTimeFormat" stored at login; LoginTest sees "dd/MM/yyyy
				// HH:mm" for demo. Without it, a default that includes seconds applies.
				SimpleDateFormat sdf = new SimpleDateFormat(spf.getString("sTimeFormat", "dd-MM-yyyy HH:mm:ss"));
				int iCounter = Integer.parseInt(map.get("0").get("counter"));
				for (int i = 0; i < iCounter; i++)
				{
					Map<String, String> mapPoint = map.get("" + i);
					LatLng latLng = new LatLng(Double.parseDouble(mapPoint.get("LATITUDE")), Double.parseDouble(mapPoint.get("LONGITUDE")));
					// GPS_TIME is read as milliseconds since the epoch and rendered in the default
					// time zone, which is why PlaybackTest depends on running in UTC.
					String sTime = sdf.format(new Date(Long.parseLong(mapPoint.get("GPS_TIME"))));
					// Markers are added in the order of the answer's entries, so the order on the
					// map is the server's order.
					googleMap.addMarker(new MarkerOptions().position(latLng).title(mapPoint.get("VEHICLE_NO") + " " + sTime));
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				Log.e("Exception - LoadPlayback", "" + e.getMessage());
			}
		}
	}
}
