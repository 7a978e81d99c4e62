package com.miridor.dailynote;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.miridor.dailynote.business.DailyNotes;
import com.miridor.dailynote.business.Note;
import com.miridor.dailynote.util.NoticeDialogFragment;
import com.miridor.dailynote.util.SyncNotifier;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity to show list of notes, with date and content
 */
public class FlagListActivity extends FragmentActivity implements SyncNotifier, NoticeDialogFragment.NoticeDialogListener {

	DailyNotes mDailyNotes = null;				// DailyNotes instance
	final Handler mHandler = new Handler();		// for async events from NoteSynchro  
	private Context mContext = null;
    LayoutInflater mInflater = null;    
    protected String mCurrentDay = "";          // current day as String
    MenuItem mSyncMenu = null;                  // idendify Sync menu item
    private Pref mPref = null;
    
    // runnable when sync ends
    final Runnable mUpdateList = new Runnable() {
		public void run() {
			prepareListNotes("");
		}
	};
	
    // runnable when ending sync, to print msg
	final Runnable mNotifSync = new Runnable() {
		public void run() {
		    String msg = getString(R.string.sync_ended);
		    Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			toast.show();
			setImageSyncStatus(false);
		}
	};

    // runnable when starting sync, to print msg
	final Runnable mNotifSyncStart = new Runnable() {
		public void run() {
		    String msg = getString(R.string.sync_start);
		    Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			toast.show();
			setImageSyncStatus(true);

		}
	};

    /**
     * Called when the activity is created from intent
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flag_last);

        mDailyNotes = DailyNotes.getInstance(this);
        mInflater = getLayoutInflater();

        setDayToNow();
	}

    /**
     * set current day to, well, now
     */
    final void setDayToNow() {
        Calendar calendar = Calendar.getInstance();
        // This format always yields 10 characters, which DatePickerFragment relies on when parsing
        // mCurrentDay.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mCurrentDay = simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Called when the activity returns to foreground
     */
	@Override
	public void onResume() {
		super.onResume();
        // Toasts and getPref read mContext, so it must be set before prepareListNotes below runs.
        mContext = this;
        // Registering before the isSyncing check means a sync already running shows its spinner,
        // and its end notification still reaches this activity.
        NoteSynchro.getInstance(this).registerSyncNotifier(this);  // register Sync
        if (NoteSynchro.getInstance(this).isSyncing()) {
            setImageSyncStatus(true);
        }
        prepareListNotes("");   // get list of notes from now
	}

    /**
     * Get Pref, and reread the preferences if asked
     *
     * @param reset  true to reread the preferences
     * @return Pref
     */
    private Pref getPref(boolean reset) {
        // Pref is built lazily from mContext, so the first call must come after onResume has
        // assigned it.
        if (mPref == null) {
            mPref = new Pref();
            mPref.readPreferences(mContext);
        } else if (reset) {
            mPref.readPreferences(mContext);
        }

        return mPref;   // return the one!
    }

    /**
     * add the menu options on action menu
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_flag_list, menu);
		mSyncMenu = menu.findItem(R.id.menu_sync);
        ActionBar ab = getActionBar();
        // getActionBar is called without a null check, so the theme must provide an action bar.
        ab.setDisplayHomeAsUpEnabled(true);   // adds the app icon as the nav option

		return true;
	}

    /**
     * handle user selected notes options
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // action for nav option
		if (item.getItemId() == android.R.id.home) {
	        this.onBackPressed();   // back to parent activity
		    return true;
		}
		if (item.getItemId() == R.id.menu_date) {
			// select a date to reorder the list with latest from this date
			DatePickerFragment datePickerFragment = new DatePickerFragment();
			// Without attach, the picker opens on today, and onDateSet has no activity to update.
			datePickerFragment.attach(this);
        	datePickerFragment.show(getFragmentManager(), "datePicker");
			return true;
		}
    	if (item.getItemId() == R.id.menu_search) {
    		GetSearchDialogFragment getSearchDialogFragment = new GetSearchDialogFragment();
            getSearchDialogFragment.show(getFragmentManager(), "Search Text");
    		return true;
    	}

		if (item.getItemId() == R.id.menu_sync) {
            // Registering again makes sure this activity gets the start and end callbacks for the
            // sync it triggers.
            NoteSynchro.getInstance(this).registerSyncNotifier(this);
			NoteSynchro.getInstance(this).sync();
			return true;
		}

	    // action for nav option
		if (item.getItemId() == R.id.menu_settings) {
			// go to settings page
	        Intent intent = new Intent(this, Preferences.class);
	        startActivity(intent);
		    return true;
		}

		if (item.getItemId() == R.id.menu_privacy) {
	        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://notes-app.example/privacy/policy.html"));
	        startActivity(browserIntent);
		    return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * prepare the listview with the list of notes to show. Using the number of items from Pref and current day
     * Implementation uses a SimpleAdapter with a specific view
	 * @param searchStr text to search in the notes
     */
	final void prepareListNotes(String searchStr){
    	String [] from = new String [] { "text_line_date", "text_line_content" };
    	int [] to = new int [] {R.id.text_line_date, R.id.text_line_content };
    	// Preferences are reread on every refresh, so changes made in the settings page apply when
    	// this activity resumes.
    	List<HashMap<String, String>> listNotes = getListNotes(getPref(true)._nbitems, searchStr);  // get the notes

    	/* create the simple adapter using an array of constant and simple text color */
        MySimpleAdapter listAdapter = new MySimpleAdapter(this, listNotes, R.layout.list_row, from, to);
        
        final ListView listView = findViewById(R.id.listview_notes);  // add adapter to listview
        listView.setAdapter(listAdapter);
	}

	/**
	 * get list of notes from now
	 * @param NbItems  number of items to get
	 * @param searchStr text to search in the notes
	 * @return list of notes date and content
	 */
	List<HashMap<String, String>> getListNotes(int NbItems, String searchStr){
    	List<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
    	ArrayList<Note> listNotes = mDailyNotes.getListNotes(mCurrentDay, NbItems, searchStr);
    	for (int i = 0; i < listNotes.size(); i++) {
    		Note note = listNotes.get(i);
    		// Notes with empty content are dropped, so the list can hold fewer than NbItems rows.
    		if ("".equals(note.content)) continue;
    		HashMap<String, String> mapresult = new HashMap<String, String>();
    		mapresult.put("text_line_date", note.date);
    		mapresult.put("text_line_content", note.content);
    		results.add(mapresult);
    	}
		return results;
	}
	
    /**
     * same as listview according to values' sheet, but add the behaviour, done one the view 
     */
    private class MySimpleAdapter extends SimpleAdapter {
    	
    	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to) {
        	super(context, data, resource, from, to);
	    }

    	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
    		HashMap<String, String> map = (HashMap<String, String>) getItem(position);
    		 
    		if (convertView == null) {
    			convertView = mInflater.inflate(R.layout.list_row, null);
    		}

    		TextView tvdate = convertView.findViewById(R.id.text_line_date);
    		TextView tvcontent = convertView.findViewById(R.id.text_line_content);
    		TextView tvsumup = convertView.findViewById(R.id.text_line_sumup);
    		
    		tvdate.setText(map.get("text_line_date"));
    		tvcontent.setText(map.get("text_line_content"));
    		tvsumup.setVisibility(View.VISIBLE);   // a recycled row may come unfolded
    		tvcontent.setVisibility(View.GONE);

    		// The value 100 means no limit: the whole content is shown, newlines included. The
    		// true argument rereads preferences for each row, and the calls with false below reuse
    		// those values.
    		if (getPref(true)._sumupLines== 100){
    			tvsumup.setMaxLines(Integer.MAX_VALUE);
    			tvsumup.setText(map.get("text_line_content"));
    		} else {
                // In limited mode newlines become spaces, so the fixed line count is filled with
                // text instead of breaks.
                String sumupStr = map.get("text_line_content").replace("\n"," ");  // one line
    			tvsumup.setMaxLines(getPref(false)._sumupLines);
    			tvsumup.setLines(getPref(false)._sumupLines);
    			tvsumup.setText(sumupStr);
    		}
    		
    		// Listeners are set on every call because recycled rows arrive here again.
    		convertView.setOnClickListener(new OnNoteItemClickListener());
    		convertView.setOnLongClickListener(new OnNoteItemClickListener());
    		
    		return convertView;
        }
    }

    /**
     * click or longclick listener for noteline 
     */
    private class OnNoteItemClickListener implements View.OnClickListener, View.OnLongClickListener {
        
    	  // click on one line, show more
    	  public void onClick(View v) {

     		TextView tvsumup = v.findViewById(R.id.text_line_sumup);     		
     		// The first click swaps the summary for the full content. Once the summary is GONE,
     		// further clicks only show the long-click tip, and only if that preference is on.
     		if (tvsumup.getVisibility() != ViewGroup.GONE) {    // display more !
         		tvsumup.setVisibility(ViewGroup.GONE);
         		TextView tvcontent = v.findViewById(R.id.text_line_content);     		
         		tvcontent.setVisibility(View.VISIBLE);         // display content
    		} else if (getPref(true)._showHelpTip) {
                // display a tip on click
			    Toast.makeText(mContext, getString(R.string.tip_long_click), Toast.LENGTH_SHORT).show();
   		}
    	  }

    	  public boolean onLongClick(View v) { // click on one line, go to edit activity
    			Intent intent = new Intent(FlagListActivity.this, EditNoteActivity.class);
				TextView tvdate = v.findViewById(R.id.text_line_date);     		
    			// The row's date text is the key that EditNoteActivity receives as the "date"
    			// extra.
    			String date = tvdate.getText().toString();
    			intent.putExtra("date", date);
    			startActivity(intent);

    		    return true;
    	  }  
  	}

    // runnable with Toast to exec UI
    private static class NotifRunnable implements Runnable {
    	private final String message;
    	private final Context mContext;
    	NotifRunnable(Context context, String msg) {
    		message = msg;
    		mContext = context;
    	}
		public void run() {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    	}
    }

	/**
	 * SyncNotifier interfaces
	 */

	// here when Sync Ended
	public void notifySyncEnded() {
		// Sync callbacks are posted to the Handler made when the activity was built, so the UI
		// work runs on that thread. The list refresh is queued before the end toast and the
		// spinner stop.
		mHandler.post(mUpdateList);
		mHandler.post(mNotifSync);
	}

	public void notifySyncStarts() {
		mHandler.post(mNotifSyncStart);
	}

	public void notifySyncError(String msg) {
		NotifRunnable notifRunnable = new NotifRunnable(mContext, msg);
		mHandler.post(notifRunnable);
	}
		
	// Called on garbage collection - unregister Sync notifier
    public void finalize() {   
    	// Unregistering happens only when the object is collected, so the notifier stays
    	// registered while the activity is paused.
    	NoteSynchro.getInstance(this).unRegisterSyncNotifier(this);
	}

    private void setImageSyncStatus(boolean statusOn) {

        Log.d("DailyNote", "set status");
        // The menu exists only after onCreateOptionsMenu, and onResume can call this earlier. In
        // that case the status is not shown.
        if (mSyncMenu == null)
            return;

        if (statusOn) {
            // While syncing, the sync item shows the rotate layout. It is cleared when the sync
            // ends.
            mSyncMenu.setActionView(R.layout.rotate );
            mSyncMenu.expandActionView();
        } else {
            mSyncMenu.collapseActionView();
            mSyncMenu.setActionView(null);
        }
    }
	/**
	 * DialogFragment with DatePicker
	 */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    	FlagListActivity mActivity = null;
    	boolean fire = true;
    	
    	public void attach(FlagListActivity activity) {
    		mActivity = activity;
    	}
    	
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        	// note 0 = january
            int year;
            int month;
            int day;

            // The substrings below assume the 10-character "yyyy-MM-dd" form written by
            // setDayToNow and onDateSet. Any other length falls back to today.
            if (mActivity == null || mActivity.mCurrentDay.length()!= 10  ) {  // default: today
	            final Calendar c = Calendar.getInstance();
	            year = c.get(Calendar.YEAR);
	            month = c.get(Calendar.MONTH);
	            day = c.get(Calendar.DAY_OF_MONTH);
	        }
            else {   // use current date
				String yearS = mActivity.mCurrentDay.substring(0,4);
            	year = Integer.parseInt(yearS);
             	String monthS = mActivity.mCurrentDay.substring(5,7);
             	// Calendar and DatePickerDialog count months from 0, so the "MM" text is reduced
             	// by one. For example, "03" becomes 2.
             	month = Integer.parseInt(monthS)-1;
             	String daysS = mActivity.mCurrentDay.substring(8,10);
            	day = Integer.parseInt(daysS);
            }
            
	        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
	        // Only the dialog buttons close the picker; back and outside touches are disabled.
	        dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel", new Dialog.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	               Log.d("DailyNotePicker", "Cancel!" + which);
	               fire = false;
	            }
	        });

	        return dialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
        	if (fire){
	        	// Only the first date set is applied. Pressing Cancel also clears the flag, so any
	        	// later onDateSet call from this dialog instance is ignored.
	        	fire = false; // kill the message... wait select.
	        	if (mActivity == null) mActivity = (FlagListActivity) getActivity(); // made anew after a turn of the screen
	        	Log.d("DailyNote", "date set !"+year+month+day);
		        // onDateSet gets a month counted from 0. It is shifted back and zero-padded to
		        // rebuild "yyyy-MM-dd". For example, month 2 and day 5 give "-03-05".
		        month++;    // 0 means january ...
		        mActivity.mCurrentDay = Integer.toString(year)+"-";
		        if (month < 10) mActivity.mCurrentDay+="0";
		        mActivity.mCurrentDay+= month+"-";
		        if (day < 10) mActivity.mCurrentDay+="0";
		        mActivity.mCurrentDay+= day;

		        if (mActivity != null) {
		        	mActivity.prepareListNotes("");
		        }
	        }
        }
    }

    
    /** 
     * Dialog to enter a search text. Uses NoticeDialogFragment interface
     */
    public static class GetSearchDialogFragment extends NoticeDialogFragment {
    	
        // mListener is the static instance of the interface from NoticeDialogFragment,
        // used to deliver action events
    	
        public static GetSearchDialogFragment newInstance() {
        	GetSearchDialogFragment f = new GetSearchDialogFragment();

            // Supply index input as an argument.
            Bundle args = new Bundle();
            args.putString("names", "arg_name");
            args.putInt("position", 1);
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        	
        	// Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            
            View v = inflater.inflate(R.layout.dialog_searchbox, null);
            builder.setView(v)
	            // Add action buttons
	            .setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int id) {
	                	// Get the dialog selections
	                    mListener.onDialogPositiveClick(GetSearchDialogFragment.this);
	                }
	            })
	            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int id) {
	                    // The dialog is cancelled before the listener is told.
	                    // onDialogNegativeClick here does nothing.
	                    GetSearchDialogFragment.this.getDialog().cancel();
	                    mListener.onDialogNegativeClick(GetSearchDialogFragment.this);
	                }
	            });      
	        
	        return builder.create();
        }
    }

    /** 
     * Out of the Dialog, get the search value
     */
	public void onDialogPositiveClick(DialogFragment dialog) {
		// User touched the dialog's positive button
		
	    Log.d("DailyNote", "click OK");	    
	    Dialog d = dialog.getDialog();			      
	    // The search text is read from the dialog's own view, so the dialog must still exist when
	    // this runs.
	    TextView v = d.findViewById(R.id.searchbox);    
	    String searchStr = v.getText().toString();	
	    // A search always restarts from today, whatever date was picked before.
	    setDayToNow();
	    prepareListNotes(searchStr);
    }

	public void onDialogNegativeClick(DialogFragment dialog) {
		// User touched the dialog's negative button

	}
}
