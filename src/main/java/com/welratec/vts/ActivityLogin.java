/*
 * Validates the login form when the button is tapped. Blank input gets a toast and goes no
 * further. Otherwise the trimmed name is saved as "userId" in the "R.strings.storeIdPw"
 * preferences, which PlaybackFragment and the dashboard's refresh read back. ActivityMain is then
 * started with the name and password as the "userName" and "userPw" extras. commit() writes the
 * preference synchronously before the start, so the next screen can already read it.
 */
package com.welratec.vts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

//The launcher: takes the user's name and password and opens the dashboard, which logs in
public class ActivityLogin extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		final EditText etUserName = (EditText) findViewById(R.id.editText_userName);
		final EditText etPassword = (EditText) findViewById(R.id.editText_password);

		findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Only the name is trimmed, so a password of spaces counts as given and is passed
				// on exactly as typed.
				String sUserName = etUserName.getText().toString().trim();
				String sPassword = etPassword.getText().toString();
				if (sUserName.length() == 0 || sPassword.length() == 0)
				{
					Toast.makeText(ActivityLogin.this, "Please enter user name and password", Toast.LENGTH_SHORT).show();
					return;
				}
				//the dashboard timer posts this as UserId
				getApplicationContext().getSharedPreferences("R.strings.storeIdPw", Context.MODE_PRIVATE)
					.edit().putString("userId", sUserName).commit();
				Intent intent = new Intent(ActivityLogin.this, ActivityMain.class);
				intent.putExtra("userName", sUserName);
				intent.putExtra("userPw", sPassword);
				startActivity(intent);
			}
		});
	}
}
