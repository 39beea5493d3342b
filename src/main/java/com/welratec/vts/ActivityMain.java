/*
 * Shows a fleet dashboard that counts vehicles as running, idle, stopped or inactive, with a left
 * drawer for Dashboard, Live Tracking, Playback and Logout. Data comes either from a map
 * serialized into the launching intent or from RefreshDashboard, which posts credentials or the
 * stored user id to the server, buffers the reply off the UI thread, parses the JSON into a map of
 * maps and passes it to setDashBoardData. setDashBoardData classifies each vehicle with
 * getVehicleType, fills the counters and makes each status row open a LiveTrackingFragment
 * filtered by that status. While the dashboard is showing, a Timer repeats the dashboard request
 * every minute; onResume and the navigation handlers start it, and fragment attachment, pause,
 * destroy or a tap on a status row stop it. All callbacks share the view, timer and fragment
 * fields, so setDashboardContentView must bind the views before setDashBoardData writes to them.
 */
package com.welratec.vts;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActivityMain extends FragmentActivity 
{
	private DrawerLayout drawerLayout;
	private ListView listView_left_drawer;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Action bar titles indexed by drawer position; DrawerItemClickListener reads
	 * sMenuArray[position], so the array must follow the same order as getDrawerItems.
	 */
	private String[] sMenuArray;
	/**
	 * Count labels that setDashBoardData writes as "Label (n)".
	 */
	TextView tvTotal,tvRunning,tvIdle,tvStopped,tvInActive = null;
	/**
	 * Status rows that open Live Tracking; they stay disabled until data has been shown.
	 */
	LinearLayout linlayTotal,linlayRunn,linlayIdle,linlayStop,linlayInAct = null;
	/**
	 * The map most recently passed to setDashBoardData. Vehicle records are keyed "0" up to
	 * counter-1, and there is also a "userId" record; drawer position 1 passes it to Live
	 * Tracking.
	 */
	Map<String, Map<String,String>> mapObj = null;
	/**
	 * The refresh timer and its task are created, scheduled and cleared as a pair; a non-null
	 * timer means a refresh cycle is scheduled.
	 */
	Timer timer = null;
	TimerTask doAsynchronousTask = null;
	Fragment fragmentLiveTracking = null;
	Fragment fragmentMap = null;
	Fragment fragmentPlayback = null;
	FragmentTransaction fragmentTrasaction = null;
	Bundle args = null;
	ProgressBar proBarMain = null;
	AlertDialog alertdialog = null;
	String uName = null;
	String uPass = null;
	/**
	 * Preference file that holds "userId", which every timer request sends, and "sTimeFormat";
	 * logout clears it.
	 */
	SharedPreferences spf = null;
	TableRow tablerow_total = null;

	/**
	 * Opens the preferences first because the timer tasks read userId from spf, then builds the
	 * dashboard. Any exception is logged and swallowed, and the activity keeps whatever view it
	 * reached.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d("ActivityMain", "onCreate");

		try 
		{
			spf = getApplicationContext().getSharedPreferences("R.strings.storeIdPw", Context.MODE_PRIVATE);

			// On API levels above Gingerbread the thread policy is replaced by one that permits
			// everything, so StrictMode reports no violations for work on the UI thread.
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) 
			{
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			setDashboardContentView();


		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("Exception - onCreate", ""+ e.getMessage());
		}
	}

	/**
	 * Inflates the layout again, rebinds every view field and puts the screen into its loading
	 * state: progress bar visible, rows disabled, drawer indicator and up arrow hidden. It then
	 * either starts the login request, when the intent has a "userName" extra, or shows the
	 * intent's "MapObj" map. Because it reads the launching intent each time, returning to the
	 * dashboard repeats the login or shows the launch-time data until the timer's next refresh.
	 */
	@SuppressLint("NewApi")
	public  void setDashboardContentView()
	{
		Log.d("ActivityMain", "setDashboardContentView");
		setContentView(R.layout.activity_main);

		// Clearing the fields first leaves them null if a lookup below fails, so no field keeps
		// pointing at a view from the layout that was just replaced.
		sMenuArray = null;
		drawerLayout = null;
		listView_left_drawer = null;
		drawerToggle = null;

		tvTotal = null;
		tvRunning = null;
		tvIdle = null;
		tvStopped = null;
		tvInActive = null;

		linlayTotal = null;
		linlayRunn = null;
		linlayIdle = null;
		linlayStop = null;
		linlayInAct = null;

		proBarMain = null;		
		tablerow_total = null;

		try
		{	
			ArrayList<ItemDetails> drawerItems = getDrawerItems();

			sMenuArray = getResources().getStringArray(R.array.menuArray);
			drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
			listView_left_drawer = (ListView)findViewById(R.id.left_drawer);

			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START); 
			// set a custom adapter
			listView_left_drawer.setAdapter(new ItemListBaseAdapter(this, drawerItems)); 
			// Set the list's click listener
			listView_left_drawer.setOnItemClickListener(new DrawerItemClickListener());

			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);

			// Locked closed, the drawer cannot be opened by a swipe, so the toggle on the action
			// bar icon is the only way to open it.
			drawerLayout.setDrawerLockMode(drawerLayout.LOCK_MODE_LOCKED_CLOSED);

			// The toggle links the action bar home icon to the drawer. Its open and closed
			// callbacks do nothing beyond the toggle's own handling.
			drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,R.drawable.ic_drawer,R.string.drawer_open,R.string.drawer_close)
			{
				/** Called when a drawer has settled in a completely open state. */
				public void onDrawerOpened(View drawerView) 
				{
				}
				/** Called when a drawer has settled in a completely closed state. */
				public void onDrawerClosed(View view) 
				{
				}

			};

			// Set the drawer toggle as the DrawerListener
			drawerLayout.setDrawerListener(drawerToggle);		
			
			tvTotal = (TextView)findViewById(R.id.textView_total_value);
			tvRunning = (TextView)findViewById(R.id.textView_running_value);
			tvIdle = (TextView)findViewById(R.id.textView_idle_value);
			tvStopped = (TextView)findViewById(R.id.textView_stopped_value);
			tvInActive = (TextView)findViewById(R.id.textView_inactive_value);

			linlayTotal = (LinearLayout)findViewById(R.id.linearLayout_Total);
			linlayRunn = (LinearLayout)findViewById(R.id.linearLayout_Running);
			linlayIdle = (LinearLayout)findViewById(R.id.linearLayout_Idle);
			linlayStop = (LinearLayout)findViewById(R.id.linearLayout_Stopped);
			linlayInAct = (LinearLayout)findViewById(R.id.linearLayout_InActive);

			tablerow_total = (TableRow)findViewById(R.id.tablerow_total);
			
			// Loading state. setDashBoardData reverses each of these steps once the counts are
			// filled in.
			proBarMain = (ProgressBar)findViewById(R.id.progressBar_ActivityMain);
			proBarMain.setVisibility(View.VISIBLE);
			linlayTotal.setEnabled(false);
			tablerow_total.setEnabled(false);
			
			linlayRunn.setEnabled(false);
			linlayIdle.setEnabled(false);
			linlayStop.setEnabled(false);
			linlayInAct.setEnabled(false);
			drawerToggle.setDrawerIndicatorEnabled(false);
			getActionBar().setDisplayHomeAsUpEnabled(false);
			// Created here so its message and button can be set on the no-network path below; only
			// that path shows it.
			alertdialog = new AlertDialog.Builder(ActivityMain.this, AlertDialog.THEME_HOLO_DARK).create();
			alertdialog.setTitle("VTS");
			if (getIntent().hasExtra("userName"))
			{
				// The keys "sUsername" and "sPassword" are what RefreshDashboard checks to choose
				// the login page over the dashboard page.
				Hashtable<String, String> htData = new Hashtable<String, String>();
				htData.put("sUsername",getIntent().getExtras().getString("userName"));
				htData.put("sPassword",getIntent().getExtras().getString("userPw"));

				// A status of 0 is treated as no network: the request is skipped and the dialog
				// explains the failure.
				int iNetworkcheck = NetworkUtility.getConnectivityStatus(ActivityMain.this);
				if (iNetworkcheck != 0)
				{
					new RefreshDashboard(ActivityMain.this).execute(htData);
				}
				else
				{
					alertdialog.setMessage("Sorry, login Failed to reach VTS servers.Please check your network connection or try again later.");
					// The OK button only dismisses the dialog, so the screen stays in its loading
					// state.
					alertdialog.setButton("OK", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					alertdialog.show();
				}
			}
			else
			{
				// Unchecked cast of the intent's map. If the extras are missing, the exception is
				// caught below and the loading state stays.
				setDashBoardData((Map<String, Map<String, String>>) getIntent().getExtras().getSerializable("MapObj"));			
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("Exception - setDashboardContentView", ""+ e.getMessage());
		}

	}
	@Override
	protected void onPause() 
	{
		Log.d("ActivityMain", "onPause");
		super.onPause();
		// Stops the refresh cycle and clears both fields so onResume can schedule a new one.
		if (timer != null)
		{
			doAsynchronousTask.cancel();
			timer.cancel();
			timer = null;
			doAsynchronousTask = null;
		}
	}
	@Override
	protected void onResume() 
	{
		Log.d("ActivityMain", "onResume");
		super.onResume();
		try 
		{
			// The cycle is scheduled only when no fragment with id map is present, so no dashboard
			// requests run while that map is on screen.
			if (getSupportFragmentManager().findFragmentById(R.id.map) == null)
			{
				timer = new Timer();
				doAsynchronousTask = new TimerTask() 
				{
					@Override
					public void run() 
					{
						// TimerTask.run executes on the Timer's own thread. The AsyncTask is
						// started through runOnUiThread because an AsyncTask must be executed from
						// the UI thread.
						runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								Hashtable<String, String> htData = new Hashtable<String, String>();
								// With no stored id, "" + null sends the text "null" as UserId.
								htData.put("userId", "" + spf.getString("userId", null));
								Log.d("onResume timer calling", "timer calling");
								new RefreshDashboard(ActivityMain.this).execute(htData);
							}
						});
					}
				};
				// First refresh after 10 000 ms, then one every 60 000 ms at a fixed rate.
				timer.scheduleAtFixedRate(doAsynchronousTask, 10000, 60000);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() 
	{
		Log.d("ActivityMain", "onStart");
		super.onStart();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		try 
		{
			// Pass the event to ActionBarDrawerToggle, if it returns
			// true, then it has handled the app icon touch event
			if (drawerToggle.onOptionsItemSelected(item)) 
			{       
				return true;    
			}

			switch (item.getItemId()) 
			{	
			case R.id.action_settings:
				return true;

			case android.R.id.home:
				// Clears the whole back stack, so any Live Tracking or Playback fragment added
				// with addToBackStack is removed.
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				// A disabled indicator means a status row opened Live Tracking, because those
				// listeners turn it off. In that case the dashboard layout is rebuilt.
				if (drawerToggle.isDrawerIndicatorEnabled() == false)
				{
					drawerToggle.setDrawerIndicatorEnabled(true);
					getActionBar().setTitle("Dashboard");

					if (getSupportFragmentManager().findFragmentById(R.id.map) != null)
					{
						fragmentMap = getSupportFragmentManager().findFragmentById(R.id.map);
						fragmentTrasaction = getSupportFragmentManager().beginTransaction();
						fragmentTrasaction.remove(fragmentMap).commit();
						fragmentTrasaction = null;

						fragmentLiveTracking = new LiveTrackingFragment();
						fragmentTrasaction = getSupportFragmentManager().beginTransaction();
						fragmentTrasaction.remove(fragmentLiveTracking).commit();
					}
					setDashboardContentView();
				}
				
				// Restarts the periodic dashboard refresh with the same 10 s delay and 60 s period
				// as onResume.
				timer = new Timer();
				doAsynchronousTask = new TimerTask() 
				{
					@Override
					public void run() 
					{
						runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								Hashtable<String, String> htData = new Hashtable<String, String>();
								htData.put("userId", "" + spf.getString("userId", null));
								Log.d("Ondrawable click", "timer calling");
								new RefreshDashboard(ActivityMain.this).execute(htData);
							}
						});
					}
				};
				timer.scheduleAtFixedRate(doAsynchronousTask, 10000, 60000);	
				return true;

			default:
				break;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("Exception - onOptionsItemSelected", ""+ e.getMessage());
			// Returning false reports the item as not handled after an exception.
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttachFragment(Fragment fragment) 
	{
		super.onAttachFragment(fragment);
		Log.d("ActivityMain", "onAttachFragment");
		// Any fragment attaching stops the refresh, so dashboard requests do not keep running
		// behind a fragment screen. purge drops the cancelled task from the timer's queue.
		if (timer != null)
		{
			timer.cancel();
			doAsynchronousTask.cancel();
			timer.purge();
			doAsynchronousTask = null;
			timer = null;
		}
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		Log.d("ActivityMain", "onDestroy");
		// Same teardown as onAttachFragment, so no task keeps posting to a destroyed activity.
		if (timer != null)
		{
			timer.cancel();
			doAsynchronousTask.cancel();
			timer.purge();
			doAsynchronousTask = null;
			timer = null;
		}
	}
	@Override
	public void onBackPressed()
	{
		Log.d("ActivityMain", "onBackPressed");
		// The default handling runs first and pops one back-stack entry or finishes the activity.
		// The rest of the method then resets to the dashboard.
		super.onBackPressed();
		try
		{
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			getActionBar().setTitle("Dashboard");
			// If the map fragment is still present, it is removed and the refresh cycle restarts,
			// since onAttachFragment stopped it when a fragment came in.
			if (getSupportFragmentManager().findFragmentById(R.id.map) != null)
			{
				fragmentMap = getSupportFragmentManager().findFragmentById(R.id.map);
				fragmentTrasaction = getSupportFragmentManager().beginTransaction();
				fragmentTrasaction.remove(fragmentMap).commit();
				fragmentTrasaction = null;

				fragmentLiveTracking = new LiveTrackingFragment();
				fragmentTrasaction = getSupportFragmentManager().beginTransaction();
				fragmentTrasaction.remove(fragmentLiveTracking).commit();

				timer = new Timer();
				doAsynchronousTask = new TimerTask() 
				{
					@Override
					public void run() 
					{
						runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								Hashtable<String, String> htData = new Hashtable<String, String>();
								htData.put("userId", "" + spf.getString("userId", null));

								Log.d("After backpressed", "timer calling");
								new RefreshDashboard(ActivityMain.this).execute(htData);
							}
						});
					}
				};
				timer.scheduleAtFixedRate(doAsynchronousTask, 10000, 60000);
			}
			
			// Same rule as the home button: a disabled indicator marks a status-row screen, so the
			// dashboard is rebuilt and the indicator turned back on.
			if (drawerToggle.isDrawerIndicatorEnabled() == false)
			{
				drawerToggle.setDrawerIndicatorEnabled(true);

				if (getSupportFragmentManager().findFragmentById(R.id.map) != null)
				{
					fragmentMap = getSupportFragmentManager().findFragmentById(R.id.map);
					fragmentTrasaction = getSupportFragmentManager().beginTransaction();
					fragmentTrasaction.remove(fragmentMap).commit();
					fragmentTrasaction = null;

					fragmentLiveTracking = new LiveTrackingFragment();
					fragmentTrasaction = getSupportFragmentManager().beginTransaction();
					fragmentTrasaction.remove(fragmentLiveTracking).commit();
				}
				setDashboardContentView();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("Exception - onBackPressed", ""+ e.getMessage());
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		try 
		{
			// Sync the toggle state after onRestoreInstanceState has occurred.
			drawerToggle.syncState();
		} 
		catch (Exception e) 
		{
			// drawerToggle is null when setDashboardContentView failed before creating it. The
			// resulting exception is logged here.
			Log.e("Exception - onPostCreate", ""+ e.getMessage());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		try 
		{
			drawerToggle.onConfigurationChanged(newConfig);
		}
		catch (Exception e) 
		{
			Log.e("Exception - onConfigurationChanged", ""+ e.getMessage());
		}
	}

	/**
	 * Drawer positions follow getDrawerItems: 0 Dashboard, 1 Live Tracking, 2 Playback, 3 Logout.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			listView_left_drawer.setItemChecked(position, true);
			try 
			{
				// Logout asks for confirmation, and Cancel only closes the dialog.
				if (position == 3)
				{
					AlertDialog alertdialog = new AlertDialog.Builder(ActivityMain.this).create();
					alertdialog.setTitle("Logout");
					alertdialog.setMessage("Are you sure you want to logout ?");
					alertdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.cancel();
						}
					});
					alertdialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// Clears the same preference file as spf, removing userId and
							// sTimeFormat. It then opens the login screen with CLEAR_TOP and
							// NEW_TASK and finishes this activity.
							SharedPreferences sp=getApplicationContext().getSharedPreferences("R.strings.storeIdPw", Context.MODE_PRIVATE);
							android.content.SharedPreferences.Editor editor=sp.edit();
							editor.clear();
							editor.commit();
							Intent intent = new Intent(ActivityMain.this,ActivityLogin.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						}
					});
					alertdialog.show();
				}
				else
				{
					// Update the title and close the drawer
					drawerLayout.closeDrawer(listView_left_drawer);
					getActionBar().setTitle(sMenuArray[position]);
					// Each selection first empties the back stack, so screens do not pile up as
					// the user moves between drawer items.
					getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					
					fragmentLiveTracking = null;
					fragmentMap = null;
					fragmentTrasaction = null;

					if (position == 0)
					{	
						try 
						{
							if (getSupportFragmentManager().findFragmentById(R.id.map) != null)
							{
								fragmentMap = getSupportFragmentManager().findFragmentById(R.id.map);
								fragmentTrasaction = getSupportFragmentManager().beginTransaction();
								fragmentTrasaction.remove(fragmentMap).commit();
								fragmentTrasaction = null;

								fragmentLiveTracking = new LiveTrackingFragment();
								fragmentTrasaction = getSupportFragmentManager().beginTransaction();
								fragmentTrasaction.remove(fragmentLiveTracking).commit();
							}
							// Rebuilds the dashboard and replaces any running timer with a fresh
							// 10 s / 60 s refresh cycle.
							setDashboardContentView();
							
							if (timer != null)
							{
								timer.cancel();
							}
							timer = new Timer();
							doAsynchronousTask = new TimerTask() 
							{
								@Override
								public void run() 
								{
									runOnUiThread(new Runnable() 
									{
										public void run() 
										{
											Hashtable<String, String> htData = new Hashtable<String, String>();
											htData.put("userId", "" + spf.getString("userId", null));

											Log.d("On selection", "timer calling");
											new RefreshDashboard(ActivityMain.this).execute(htData);
										}
									});
								}
							};
							timer.scheduleAtFixedRate(doAsynchronousTask, 10000, 60000);
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							Log.e("Exception - position - 0", "" + e.getMessage());
						}
					}
					else if (position == 1)
					{
						// Opens Live Tracking only when no map fragment is present already. It
						// passes mapObj with no "Type" argument, unlike the status rows, which
						// each pass one.
						if (getSupportFragmentManager().findFragmentById(R.id.map) == null)
						{
							try 
							{
								fragmentLiveTracking = new LiveTrackingFragment();
								fragmentTrasaction = getSupportFragmentManager().beginTransaction();
								args = new Bundle();
								// mapObj is the last data shown. If no data has arrived yet, it is
								// null.
								args.putSerializable("MapObj", (Serializable) mapObj);
								fragmentLiveTracking.setArguments(args);
								fragmentTrasaction.replace(R.id.frameLayout_main, fragmentLiveTracking).addToBackStack(null).commit();
							}
							catch (Exception e) 
							{
								e.printStackTrace();
								Log.e("Exception - position-1 ", ""+ e.getMessage());
							}
						}
					}
					else if(position == 2)
					{
						// Removes any playback map and live map first, then replaces the main
						// frame with a new PlaybackFragment that gets no arguments.
						if (getSupportFragmentManager().findFragmentById(R.id.playbackmap) != null)
						{
							fragmentMap = getSupportFragmentManager().findFragmentById(R.id.playbackmap);
							fragmentTrasaction = getSupportFragmentManager().beginTransaction();
							fragmentTrasaction.remove(fragmentMap).commit();
							fragmentTrasaction = null;

							fragmentPlayback = new PlaybackFragment();
							fragmentTrasaction = getSupportFragmentManager().beginTransaction();
							fragmentTrasaction.remove(fragmentPlayback).commit();
						}
						if (getSupportFragmentManager().findFragmentById(R.id.map) != null)
						{
							fragmentMap = getSupportFragmentManager().findFragmentById(R.id.map);
							fragmentTrasaction = getSupportFragmentManager().beginTransaction();
							fragmentTrasaction.remove(fragmentMap).commit();
							fragmentTrasaction = null;

							fragmentLiveTracking = new LiveTrackingFragment();
							fragmentTrasaction = getSupportFragmentManager().beginTransaction();
							fragmentTrasaction.remove(fragmentLiveTracking).commit();
						}
						
						fragmentPlayback = new PlaybackFragment();
						fragmentTrasaction = getSupportFragmentManager().beginTransaction();
						fragmentTrasaction.replace(R.id.frameLayout_main, fragmentPlayback).addToBackStack(null).commit();
					}
				}
			} 
			catch (Exception e) 
			{
				Log.e("Exception - DrawerItemClickListener", ""+ e.getMessage());
			}
		}
	}

	//Get data for Left drawer items
	private ArrayList<ItemDetails> getDrawerItems()
	{
		// The order of items here sets the positions handled by DrawerItemClickListener; image
		// numbers 1 to 4 go with each row.
		ArrayList<ItemDetails> results = new ArrayList<ItemDetails>();

		ItemDetails item_details = new ItemDetails();
		item_details.setName("Dashboard");
		item_details.setImageNumber(1);
		results.add(item_details);

		ItemDetails item_details1 = new ItemDetails();
		item_details1.setName("Live Tracking");
		item_details1.setImageNumber(2);
		results.add(item_details1);

		ItemDetails item_details2 = new ItemDetails();
		item_details2.setName("Playback");
		item_details2.setImageNumber(3);
		results.add(item_details2);

		ItemDetails item_details3 = new ItemDetails();
		item_details3.setName("Logout");
		item_details3.setImageNumber(4);
		results.add(item_details3);

		return results;
	}

	//The status of one vehicle, as the dashboard counts it and Live Tracking shows it: "Runn", "Idle", "Stop" or "InAct"
	public static String getVehicleType(Map<String, String> mapAllData)
	{
		// iIgnitionValue starts at 0, so a missing IOVALUE, or no entry for the ignition port,
		// counts as ignition off.
		int iSpeed, iIgnitionValue = 0;

		if (mapAllData.containsKey("IOVALUE"))
		{
			// IOVALUE is a comma-separated list of port=value pairs. For example, with "1=0,2=1"
			// and IGNITIONPORT "2", the ignition value is 1. If several entries match, the last
			// one wins.
			String[] sIOValue = mapAllData.get("IOVALUE").split(",") ;
			for (int j = 0; j < sIOValue.length; j++)
			{
				String[] sIgnition = sIOValue[j].split("=") ;
				if (sIgnition[0].equals(mapAllData.get("IGNITIONPORT")))
				{
					// Only a matching entry is split into a value. A value that is not an integer
					// throws NumberFormatException to the caller.
					iIgnitionValue = Integer.parseInt(sIgnition[1]);
				}
			}
		}
		
		// CONT_DATA_RECEIVED_TIME and IDEL_STATUS are compared against the text "true". A missing
		// inactive flag throws NullPointerException at the equals call.
		String sVehicleInActiveStatus = mapAllData.get("CONT_DATA_RECEIVED_TIME");
		String sVehicleIdelStatus = mapAllData.get("IDEL_STATUS");
		// SPEED must parse as an integer; a value such as "12.5" throws.
		iSpeed = Integer.parseInt(mapAllData.get("SPEED"));

		// With ignition on, the order is InAct, then Idle, then Runn. With ignition off, the idle
		// flag is ignored and speed decides: speed 6 gives "Runn", speed 5 gives "Stop". The
		// inactive flag wins in both branches.
		if (iIgnitionValue == 1)
		{
			if (sVehicleInActiveStatus.equals("true"))
			{
				return "InAct";
			}
			else
			{
				if (sVehicleIdelStatus.equals("true"))
				{
					return "Idle";
				}
				else 
				{
					return "Runn";
				}
			}
		}
		else
		{
			if (sVehicleInActiveStatus.equals("true"))
			{
				return "InAct";
			}
			else
			{
				if (iSpeed > 5)
				{
					return "Runn";
				}
				else 
				{
					return "Stop";
				}
			}
		}
	}

	//The tracking server's page; the system property vts.url (the base, ending in /VTS/jsp/) overrides the default
	static String vtsUrl(String sPage)
	{
		// sPage is appended as it is, so an overriding base must end with a slash. For example,
		// base "X/VTS/jsp/" gives "X/VTS/jsp/android_Dashboard.jsp".
		return System.getProperty("vts.url", "http://203.0.113.10:8080/VTS/jsp/") + sPage;
	}

	//The server's answer with its body read into memory: called in doInBackground, so the UI thread reads no network
	static HttpResponse readAnswer(HttpResponse httpResponse) throws IOException
	{
		if (httpResponse.getEntity() != null)
		{
			// BufferedHttpEntity reads the whole stream now, so getContent in onPostExecute reads
			// from memory. A response without an entity passes through unchanged.
			httpResponse.setEntity(new BufferedHttpEntity(httpResponse.getEntity()));
		}
		return httpResponse;
	}

	//Set Dashboard Data
	@SuppressLint("NewApi")
	public void setDashBoardData(final Map<String, Map<String,String>> map)
	{
		Log.d("ActivityMain", "setDashBoardData");

		if (mapObj != null)
		{
			mapObj = null;
		}
		// Stored so drawer position 1 can pass the latest data to Live Tracking.
		mapObj = map;

		try 
		{
			int iCounter = 0; 
			int iRunn=0, iIdle=0, iStop=0, iInAct=0;

			// Record "0" carries "counter", the number of vehicle records, and is itself the first
			// vehicle. A map without "0" throws; the catch below then leaves the loading state in
			// place.
			if (map.get("0").containsKey("counter"))
			{
				iCounter = Integer.parseInt(map.get("0").get("counter"));
			}

			if (iCounter != 0)
			{
				// Vehicle records are keyed "0" to counter-1. For example, counter 3 with results
				// InAct, Runn and Stop shows Total (3), Running (1), Idle (0), Stopped (1) and
				// InActive (1).
				for(int i = 0; i < iCounter; i++)
				{
					String sType = getVehicleType(map.get(""+i));
					if (sType.equals("InAct"))
					{
						iInAct = iInAct + 1;
					}
					else if (sType.equals("Idle"))
					{
						iIdle = iIdle + 1;
					}
					else if (sType.equals("Runn"))
					{
						iRunn = iRunn + 1;
					}
					else 
					{
						// Any other result, which is only ever "Stop", counts as stopped.
						iStop = iStop + 1;
					}
				}
			}

			tvTotal.setText(new StringBuilder("Total (").append(iCounter).append(")"));
			tvRunning.setText(new StringBuilder("Running (").append(iRunn).append(")"));
			tvIdle.setText(new StringBuilder("Idle (").append(iIdle).append(")"));
			tvStopped.setText(new StringBuilder("Stopped (").append(iStop).append(")"));
			tvInActive.setText(new StringBuilder("InActive (").append(iInAct).append(")"));
			// Ends the loading state that setDashboardContentView set up and re-enables the rows
			// and the drawer.
			proBarMain.setVisibility(View.INVISIBLE);
			linlayTotal.setEnabled(true);
			tablerow_total.setEnabled(true);
			linlayRunn.setEnabled(true);
			linlayIdle.setEnabled(true);
			linlayStop.setEnabled(true);
			linlayInAct.setEnabled(true);
			linlayInAct.setClickable(true);
			drawerToggle.setDrawerIndicatorEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);

			//registering dashboard labels with OnClickListener  
			linlayTotal.setOnClickListener(new View.OnClickListener() 
			{  				
				// Each listener captures the map passed to this call. setDashBoardData runs on
				// every refresh and re-registers the listeners, so a tap always passes the most
				// recent data.
				@Override
				public void onClick(View v) 
				{  
					try 
					{		
						// The refresh cycle is stopped before leaving the dashboard;
						// onAttachFragment would also stop it when the fragment attaches.
						if (timer != null)
						{
							timer.cancel();
							doAsynchronousTask.cancel();
							timer = null;
							doAsynchronousTask = null;
						}
						
						getActionBar().setTitle("Live Tracking");

						fragmentLiveTracking = null;
						fragmentMap = null;
						fragmentTrasaction = null;
						
						// Turning the indicator off marks a status screen, which the home button
						// and back button check to rebuild the dashboard.
						drawerToggle.setDrawerIndicatorEnabled(false);
						getActionBar().setDisplayHomeAsUpEnabled(true);
						
						fragmentLiveTracking = new LiveTrackingFragment();
						fragmentTrasaction = getSupportFragmentManager().beginTransaction();
						args = new Bundle();
						args.putSerializable("MapObj", (Serializable) map);
						// "Type" tells Live Tracking which vehicles to show: "Total", or one of
						// getVehicleType's results "Runn", "Idle", "Stop" or "InAct".
						args.putString("Type", "Total");
						fragmentLiveTracking.setArguments(args);
						fragmentTrasaction.replace(R.id.frameLayout_main, fragmentLiveTracking).addToBackStack(null).commit();
						
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						Log.e("Exception", ""+ e.getMessage());
					}

				}  
			}); 
			//registering dashboard labels with OnClickListener  
			tablerow_total.setOnClickListener(new View.OnClickListener() 
			{  				
				@Override
				public void onClick(View v) 
				{  
					try 
					{		
						if (timer != null)
						{
							timer.cancel();
							doAsynchronousTask.cancel();
							timer = null;
							doAsynchronousTask = null;
						}
						
						getActionBar().setTitle("Live Tracking");

						fragmentLiveTracking = null;
						fragmentMap = null;
						fragmentTrasaction = null;
						
						drawerToggle.setDrawerIndicatorEnabled(false);
						getActionBar().setDisplayHomeAsUpEnabled(true);
						
						fragmentLiveTracking = new LiveTrackingFragment();
						fragmentTrasaction = getSupportFragmentManager().beginTransaction();
						args = new Bundle();
						args.putSerializable("MapObj", (Serializable) map);
						args.putString("Type", "Total");
						fragmentLiveTracking.setArguments(args);
						fragmentTrasaction.replace(R.id.frameLayout_main, fragmentLiveTracking).addToBackStack(null).commit();
						
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						Log.e("Exception", ""+ e.getMessage());
					}

				}  
			}); 
			//registering dashboard labels with OnClickListener  
			linlayRunn.setOnClickListener(new View.OnClickListener() 
			{  				
				@Override
				public void onClick(View v) 
				{  
					try 
					{		
						if (timer != null)
						{
							timer.cancel();
							doAsynchronousTask.cancel();
							timer = null;
							doAsynchronousTask = null;
						}
						
						getActionBar().setTitle("Live Tracking");

						fragmentLiveTracking = null;
						fragmentMap = null;
						fragmentTrasaction = null;
						
						drawerToggle.setDrawerIndicatorEnabled(false);
						getActionBar().setDisplayHomeAsUpEnabled(true);
						
						fragmentLiveTracking = new LiveTrackingFragment();
						fragmentTrasaction = getSupportFragmentManager().beginTransaction();
						args = new Bundle();
						args.putSerializable("MapObj", (Serializable) map);
						args.putString("Type", "Runn");
						fragmentLiveTracking.setArguments(args);
						fragmentTrasaction.replace(R.id.frameLayout_main, fragmentLiveTracking).addToBackStack(null).commit();
						
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						Log.e("Exception -linlayRunn ", ""+ e.getMessage());
					}
				}  
			}); 
			//registering dashboard labels with OnClickListener  
			linlayIdle.setOnClickListener(new View.OnClickListener() 
			{  				
				@Override
				public void onClick(View v) 
				{  
					try 
					{		
						if (timer != null)
						{
							timer.cancel();
							doAsynchronousTask.cancel();
							timer = null;
							doAsynchronousTask = null;
						}
						
						getActionBar().setTitle("Live Tracking");

						fragmentLiveTracking = null;
						fragmentMap = null;
						fragmentTrasaction = null;
						
						drawerToggle.setDrawerIndicatorEnabled(false);
						getActionBar().setDisplayHomeAsUpEnabled(true);
						
						fragmentLiveTracking = new LiveTrackingFragment();
						fragmentTrasaction = getSupportFragmentManager().beginTransaction();
						args = new Bundle();
						args.putSerializable("MapObj", (Serializable) map);
						args.putString("Type", "Idle");
						fragmentLiveTracking.setArguments(args);
						fragmentTrasaction.replace(R.id.frameLayout_main, fragmentLiveTracking).addToBackStack(null).commit();
						
					} 
					catch (Exception e) 
					{
						Log.e("Exception", ""+ e.getMessage());
					}
				}  
			}); 
			//registering dashboard labels with OnClickListener  
			linlayStop.setOnClickListener(new View.OnClickListener() 
			{  				
				@Override
				public void onClick(View v) 
				{  
					try 
					{		
						if (timer != null)
						{
							timer.cancel();
							doAsynchronousTask.cancel();
							timer = null;
							doAsynchronousTask = null;
						}
						
						getActionBar().setTitle("Live Tracking");

						fragmentLiveTracking = null;
						fragmentMap = null;
						fragmentTrasaction = null;
						
						drawerToggle.setDrawerIndicatorEnabled(false);
						getActionBar().setDisplayHomeAsUpEnabled(true);
						
						fragmentLiveTracking = new LiveTrackingFragment();
						fragmentTrasaction = getSupportFragmentManager().beginTransaction();
						args = new Bundle();
						args.putSerializable("MapObj", (Serializable) map);
						args.putString("Type", "Stop");
						fragmentLiveTracking.setArguments(args);
						fragmentTrasaction.replace(R.id.frameLayout_main, fragmentLiveTracking).addToBackStack(null).commit();
						
					} 
					catch (Exception e) 
					{
						Log.e("Exception", ""+ e.getMessage());
					}
				}  
			}); 
			//registering dashboard labels with OnClickListener  
			linlayInAct.setOnClickListener(new View.OnClickListener() 
			{  				
				@Override
				public void onClick(View v) 
				{  
					try 
					{		
						if (timer != null)
						{
							timer.cancel();
							doAsynchronousTask.cancel();
							timer = null;
							doAsynchronousTask = null;
						}
						
						getActionBar().setTitle("Live Tracking");

						fragmentLiveTracking = null;
						fragmentMap = null;
						fragmentTrasaction = null;
						
						drawerToggle.setDrawerIndicatorEnabled(false);
						getActionBar().setDisplayHomeAsUpEnabled(true);
						
						fragmentLiveTracking = new LiveTrackingFragment();
						fragmentTrasaction = getSupportFragmentManager().beginTransaction();
						args = new Bundle();
						args.putSerializable("MapObj", (Serializable) map);
						args.putString("Type", "InAct");
						fragmentLiveTracking.setArguments(args);
						fragmentTrasaction.replace(R.id.frameLayout_main, fragmentLiveTracking).addToBackStack(null).commit();
						
					} 
					catch (Exception e) 
					{
						Log.e("Exception", ""+ e.getMessage());
					}
				}  
			}); 	
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("Exception - setDashBoardData", ""+ e.getMessage());
		}
	}

	/**
	 * Runs one login or dashboard request. The response is fetched and buffered in doInBackground;
	 * onPostExecute parses it on the UI thread and updates the activity.
	 */
	public class RefreshDashboard extends AsyncTask<Hashtable<String, String>, String, HttpResponse>
	{
		String URLString = null;
		HttpClient httpClient = null;
		HttpResponse httpResponse = null;
		String sline = null;
		BufferedReader reader = null;
		StringBuilder builder = null;
		/**
		 * Used only to show the failure Toast.
		 */
		Context context = null;

		public RefreshDashboard(Context context) 
		{
			Log.d("ActivityMain", "RefreshDashboard");
			this.context = context;
		}
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected HttpResponse doInBackground(Hashtable<String, String>... params) 
		{
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);

			// The "sUsername" key selects the login page with the username and password. Otherwise
			// the "userId" value is posted to the dashboard page.
			if (params[0].containsKey("sUsername"))
			{
				nameValuePair.add(new BasicNameValuePair("sUsername", params[0].get("sUsername")));
				nameValuePair.add(new BasicNameValuePair("sPassword", params[0].get("sPassword")));
				URLString = vtsUrl("android_Login.jsp");
			}
			else
			{
				nameValuePair.add(new BasicNameValuePair("UserId", params[0].get("userId")));
				URLString = vtsUrl("android_Dashboard.jsp");
			}

			httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(URLString);

			try 
			{
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				// The POST and the full read of the body both happen here, off the UI thread.
				httpResponse = readAnswer(httpClient.execute(httpPost));
			} 
			catch (UnsupportedEncodingException e) 
			{
				// On encoding or protocol errors, httpResponse keeps its initial null, because an
				// AsyncTask instance runs only once. Every failure therefore returns null.
				e.printStackTrace();
			} 
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				httpResponse = null;
			}

			// null tells onPostExecute the request failed.
			return httpResponse;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(HttpResponse httpResponse) 
		{
			super.onPostExecute(httpResponse);
			try 
			{
				Log.d("RefreshDashboard", "onPostExecute");
				// No response when the request failed
				if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					// The buffered body is decoded as UTF-8 and rejoined line by line with
					// newlines.
					reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
					builder = new StringBuilder();

					while((sline = reader.readLine()) != null) 
					{
						builder.append(sline).append("\n");
					}

					Gson gson = new Gson();

					JsonReader reader = new JsonReader(new StringReader(builder.toString()));
					// Lenient mode lets Gson accept loosely formatted JSON, such as unquoted
					// names, instead of throwing.
					reader.setLenient(true);

					JsonObject rootOBj = gson.fromJson(reader, JsonObject.class);

					Type mapType = new TypeToken<Map<String, Map<String, String>>>(){}.getType();
					// The object is serialized again and parsed as a map of maps. Every top-level
					// value must be an object whose values convert to strings.
					Map<String, Map<String, String>> map = gson.fromJson(rootOBj.toString(), mapType);

					// The "userId" record can carry the user's time format, which is stored in spf
					// under "sTimeFormat".
					if (map.get("userId").containsKey("sTimeFormat"))
					{
						spf.edit().remove("sTimeFormat");
						SharedPreferences.Editor editor1 = spf.edit();
						editor1.putString("sTimeFormat",""+map.get("userId").get("sTimeFormat"));
						editor1.commit();
					}
					// Fills the counts and rebinds the row listeners with the new data.
					setDashBoardData(map);
				}
				else if (httpResponse == null)
				{
					// On network failure, only the progress bar is hidden. The rows stay disabled
					// until a later refresh succeeds, and a non-200 status changes nothing.
					proBarMain.setVisibility(View.INVISIBLE);
					Toast.makeText(context, "Sorry, failed to reach VTS servers. Please check your network connection or try again later.", Toast.LENGTH_LONG).show();
				}
			} 
			catch (IllegalStateException e) 
			{
				// Read errors on the buffered body are only printed, so the dashboard keeps its
				// previous counts.
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
}
