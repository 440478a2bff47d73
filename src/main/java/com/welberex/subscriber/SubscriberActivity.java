package com.welberex.subscriber;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welberex.R;

/**
 * The news subscription screen of the application named by the "Application Name" extra: the
 * player's e-mail address is kept (preferences "Subscriber", under that name) and the screen closes.
 */
public class SubscriberActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscriber);
		final String appName = getIntent().getStringExtra("Application Name");
		((TextView) findViewById(R.id.SubscriberTitle)).setText(getString(R.string.subscriber_title, appName));
		final EditText email = (EditText) findViewById(R.id.SubscriberEmail);
		findViewById(R.id.SubscriberButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String address = email.getText().toString().trim();
				if (!Patterns.EMAIL_ADDRESS.matcher(address).matches())
				{
					email.setError(getString(R.string.subscriber_bad_email));
					return;
				}
				getSharedPreferences("Subscriber", Context.MODE_PRIVATE).edit().putString(appName, address).commit();
				Toast.makeText(SubscriberActivity.this, R.string.subscriber_done, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
