/*
 * Loads the app's settings from the default SharedPreferences into public fields, falling back to
 * built-in defaults for anything unset, and persists the premium payload. Numeric settings are
 * stored as strings and parsed to ints, and the reminder time is kept as an hour:minute string.
 */
package com.miridor.dailynote;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class Pref {
	public String _serverurl;
	public String _username;
	public String _apiid;
	public int _nbitems=10;
	public int _sumupLines=3;
	public boolean _showHelpTip=true;
	public boolean _isReminderSet=true;
	public boolean _isReminderEmpty=true;
	public int _reminderHour=20, _reminderMinute=00;
	public String _payloadPremium;

	/**
	 * Log tag shared by classes in the package, including NoteSynchro.
	 */
	final static String DEBUG_TAG = "DailyNote";

	public void readPreferences(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		_serverurl = preferences.getString("serverurl", "");
		// A stored server URL with one particular plain-http prefix is rewritten to https and
		// saved back, so later reads already get the https form.
		if (_serverurl.startsWith("http://notes-server.example")) {
			_serverurl = _serverurl.replace("http://", "https://");
			preferences.edit().putString("serverurl", _serverurl).apply();
			Log.d("Security", "server url patched with https: " + _serverurl);
		}
		_username = preferences.getString("username", "");
		// Defaults to the username when no payload has been stored.
		_payloadPremium = preferences.getString("payloadpremium", _username);
		_apiid = preferences.getString("apiid", "");
		// A non-numeric stored value makes parseInt throw NumberFormatException out of this
		// method.
		_nbitems = Integer.parseInt(preferences.getString("nbitemsshw", "10"));
		_sumupLines = Integer.parseInt(preferences.getString("sizeSumup", "3"));
		_isReminderSet = preferences.getBoolean("reminder_set", true);
		_isReminderEmpty = preferences.getBoolean("reminder_empty", true);
		String reminderTime = preferences.getString("reminder_time", "20:00"); //20:00 by default
		String[] s = reminderTime.split(":");

		// Only an hour:minute value with exactly two parts is applied; anything else keeps the
		// current fields, 20 and 0 on a new Pref.
		if (s.length==2) {
			_reminderHour = Integer.parseInt(s[0]);
			_reminderMinute = Integer.parseInt(s[1]);
		}
	}

	public String getPayloadPremium () {
		return  _payloadPremium;
	}
	/**
	 * Saves asynchronously with apply and updates the in-memory field at once.
	 */
	public void setPayloadPremium (String payload, Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putString("payloadpremium", payload).apply();
		_payloadPremium = payload;
	}
}
