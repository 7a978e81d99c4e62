/*
 * Settings screen that loads the preference XML, fills in a default server URL and fetches an API
 * id from the server. Tapping the "apiid_magic" entry opens a sign-in dialog. OK there starts
 * ProgressThread with the server URL and username from the default shared preferences plus the
 * typed password. The thread POSTs them to the server, parses the JSON reply and calls setApiId or
 * errorApiId on the worker thread, so both hand their toast to mHandler through the shared
 * _lastMsg field. The change listener is registered in onResume and removed in onPause, and edits
 * to reminder keys reschedule the reminder.
 */
package com.miridor.dailynote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.miridor.dailynote.business.DailyNotes;
import com.miridor.dailynote.reminder.ReminderBuilder;
import com.miridor.dailynote.util.NoticeDialogFragment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.ObjectMapper;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, NoticeDialogFragment.NoticeDialogListener {
	/**
	 * Holds the worker for the latest OK click; each click assigns a new thread here without
	 * touching any earlier one.
	 */
	public ProgressThread mThread;
	// Need handler for callbacks to the UI thread
	final Handler mHandler = new Handler();
    /**
     * Null until onResume runs; setApiId and mNotifToast use it as their Context.
     */
    private Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   		addPreferencesFromResource(R.xml.preferences);
		
    	// The e != null guard keeps a layout without "serverurl" from crashing; a null or empty
    	// value gets the default sync URL.
    	EditTextPreference e = (EditTextPreference) getPreferenceScreen().findPreference("serverurl");
    	if (e != null && (e.getText()== null || e.getText().compareTo("") == 0))
    		e.setText("https://notes-sync.example/flag/api/sync/");

    	
	    // Opens the same dialog as the "apiid_magic" key change handled in
	    // onSharedPreferenceChanged, under the fragment tag "password".
	    Preference button = findPreference("apiid_magic");
	    button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
	    {
	        @Override
	        public boolean onPreferenceClick(Preference preference)
	        {
	            GetAPIIDDialogFragment dialog = new GetAPIIDDialogFragment(); 
	            dialog.show(getFragmentManager(), "password");
	            return true;
	        }
	    });
	    
	    // Only premium users get the reminder time enabled here; otherwise it keeps whatever state
	    // the XML gives it.
	    if (DailyNotes.getInstance(this).isPremium()) {
	    	findPreference("reminder_time").setEnabled(true);
	    }
	    
	}
    
    /* Remove the listener */
    @Override
    protected void onPause() {
    	super.onPause();
    	// Pairs with the registration in onResume, so changes made while the screen is paused fire
    	// no callback.
    	getPreferenceScreen().getSharedPreferences()
    			.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume()
    {
      super.onResume();
      mContext = this;
      getPreferenceScreen().getSharedPreferences()
      	.registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		if (key.equals("apiid_magic")) {
			GetAPIIDDialogFragment dialog = new GetAPIIDDialogFragment(); 
			dialog.show(getFragmentManager(), "password");
		} else if (key.equals("reminder_set") || key.equals("reminder_time")) {
			ReminderBuilder rb = new ReminderBuilder(this);
			rb.setReminder();
			Toast.makeText(this, "Reminder updated", Toast.LENGTH_SHORT).show();
		}
	}

    
    // The user clicks OK on the API id magic dialog.
    public void onDialogPositiveClick(DialogFragment dialog) {
    	Log.d("DailyNote", "click OK");
    	Dialog dialog2 = dialog.getDialog();
    	// The password field belongs to dialog_apiid_magic, which GetAPIIDDialogFragment inflates
    	// as the dialog's view.
    	TextView passwordView = dialog2.findViewById(R.id.password);
    	String password = passwordView.getText().toString();

        // Start the lengthy operation in a background thread
    	mThread = new ProgressThread();
	    
	    // Server and username are read here on the UI thread, so the worker uses these values even
	    // if the preferences change during the request.
	    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

	    mThread._server = sharedPrefs.getString("serverurl","");
        mThread._username = sharedPrefs.getString("username","");
        mThread._password = password;
        
        mThread.start();
	    Toast.makeText(this, "Api ID is being retrieved...", Toast.LENGTH_SHORT).show();

    }

    /**
     * Written by the worker just before posting mNotifToast, which reads it when it runs rather
     * than when it is posted.
     */
    public String _lastMsg;
    final Runnable mNotifToast = new Runnable() {
        public void run() { Toast.makeText(mContext, _lastMsg, Toast.LENGTH_SHORT).show(); }
    };

    
    // called by the progress thread when it gets an API_ID from server. 
    public void setApiId(String apiid) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// apply() writes the new id to disk asynchronously and returns at once.
		sharedPrefs.edit()
    	.putString("apiid", apiid)
    	.apply();
        _lastMsg = "OK Api ID retrieved!";
		mHandler.post(mNotifToast);
	    Log.d("DailyNote", "OK Api ID retrieved!");
	    // Success closes the settings screen; errorApiId leaves it open so the user can try again.
	    finish();
	}

    // called by the progress thread when an error happens when getting the API id  
    public void errorApiId(String error_message) {
    	_lastMsg = "Error, Api ID not retrieved: " + error_message;
		mHandler.post(mNotifToast);
	    Log.d("DailyNote", "Error: " + error_message);
	}
    
    // The user clicks Cancel on the API id magic dialog.
    public void onDialogNegativeClick(DialogFragment dialog) {
    	Log.d("DailyNote", "click Cancel");
    }
    
    /** This thread get the api id */
    private class ProgressThread extends Thread {

		public String _server;
		public String _username;
		public String _password;

		 public ProgressThread() {
		 }

		public void run() {
		    Log.d("DailyNote", "getApiMagic starts");
			getApiMagic(_server, _username, _password);	 
	    }
    
		/**
		 * Sends a form-encoded POST, reads the body, and reports through exactly one of setApiId
		 * or errorApiId per branch taken. Every failure is passed as a message instead of being
		 * thrown.
		 */
		private void getApiMagic(String server, String username, String password) {
		    HttpResponse response = null;
			HttpClient httpclient = new DefaultHttpClient();
    		// "apimagic" is appended directly, so the stored URL must end with a slash: a value
    		// ending in "/api/sync/" targets ".../api/sync/apimagic".
    		HttpPost httppost = new HttpPost(server+"apimagic");
    		Log.d("DailyNote","Connecting to server: "+server);
    	    // Add your data
    	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	    nameValuePairs.add(new BasicNameValuePair("username", username));
    	    nameValuePairs.add(new BasicNameValuePair("password", password));
    	    try {
    			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    		} catch (UnsupportedEncodingException e1) {
    		    Log.d("DailyNote","error in setEntity");
    			e1.printStackTrace();
    			errorApiId("exception");
    		}
    	    Log.d("DailyNote","http post to be sent: "+httppost.getEntity().toString());
    	    // Execute HTTP Post Request
    	    try {
    	    	// Any exception from execute leaves response null, so the body parsing below is
    	    	// skipped after the error is reported.
    	    	response = httpclient.execute(httppost);
    	    } catch (Exception e) {
    	        Log.d("DailyNote","error in POST method");
    			System.out.println(e.toString());
    			errorApiId("exception");
    		}
    	    if (response != null) {
	    	    Log.d("DailyNote","getUpdates: response received");
	    	    HttpEntity entity = response.getEntity();
	    	    String body = null;
	    	    try {
			    	Log.d("DailyNote","getUpdates: decoding body");
					// Reads the whole entity into a String through the NoteSynchro helper; a
					// ParseException or IOException leaves body null.
					body = NoteSynchro._getResponseBody(entity);
				} catch (ParseException e) {
					Log.d("DailyNote","parse exception");
					e.printStackTrace();
					Log.e("DailyNote", e.getMessage());
		    	    errorApiId("exception");
				} catch (IOException e) {
					Log.d("DailyNote","IO exception");
					e.printStackTrace();
					Log.e("DailyNote", e.getMessage());
		    	    errorApiId("exception");
				}
	    	    if (body != null) {
	    	    	Log.d("DailyNote","response body received");
		    	    ObjectMapper mapper = new ObjectMapper();
		    	    JsonNode n = null;
		    	    JsonNode apiid = null;
		    	    JsonNode error = null;
		    	    try {
		    	    	// path() returns a missing node instead of null for an absent field, and
		    	    	// getTextValue() gives null for non-text nodes. So {"error":"bad login"}
		    	    	// reports "bad login", {} reports "nothing returned", and a non-empty
		    	    	// apiid wins even when error is also present.
		    	    	n = mapper.readTree(body);
		    		    apiid = n.path("apiid");
		    		    error = n.path("error");
		    		    if (apiid != null && apiid.getTextValue() != null && !apiid.getTextValue().equals("")) {
		    		    	Log.d("DailyNote","Api id received");
		    		    	setApiId(apiid.getTextValue());
		    		    } else if (error != null && error.getTextValue() != null) {
		    		    	Log.d("DailyNote","apiid returned an error" + error.getTextValue());
		    		    	errorApiId(error.getTextValue());
    		    	    } else {
    		    	    	Log.d("DailyNote","apimagic returned nothing: error");
    		    	    	errorApiId("nothing returned");
		    		    }
		        	} catch (JsonParseException e2) {
		    			e2.printStackTrace();
						Log.e("DailyNote", e2.getMessage());
			    	    errorApiId("exception");
		    		} catch (IOException e2) {
		    			e2.printStackTrace();
						Log.e("DailyNote", e2.getMessage());
			    	    errorApiId("exception");
		    		}
	    	    }
    	    }
	    	
		}
    }

    // get API ID dialog
    public static class GetAPIIDDialogFragment extends NoticeDialogFragment {
		/**
		 * Builds the fragment with a "names" and a "position" argument in its Bundle.
		 */
		public static GetAPIIDDialogFragment newInstance() {
		    GetAPIIDDialogFragment frag = new GetAPIIDDialogFragment();
		    Bundle args = new Bundle();
		    args.putString("names", "arg_name");
		    args.putInt("position",1);
		    frag.setArguments(args);
		    return frag;
		}
    	@Override
    	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	    // Use the Builder class for convenient dialog construction
    	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	    // Inflated with a null parent because AlertDialog supplies its own container for a
    	    // custom view.
    	    builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_apiid_magic, null));
    	    builder.setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
    	               @Override
    	               public void onClick(DialogInterface dialog, int id) {
    	                   // Send the positive button event back to the host activity
    	                   mListener.onDialogPositiveClick(GetAPIIDDialogFragment.this);
    	               }
    	           })
    	           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    	               public void onClick(DialogInterface dialog, int id) {
    	            	   // The dialog is cancelled before the host is told, so Cancel only logs
    	            	   // and starts no request.
    	            	   GetAPIIDDialogFragment.this.getDialog().cancel();
    	                   // Send the negative button event back to the host activity
    	                   mListener.onDialogNegativeClick(GetAPIIDDialogFragment.this);
    	               }
    	           });      
    	    // Create the AlertDialog object and return it
    	    return builder.create();
    	}
	}

	
}
