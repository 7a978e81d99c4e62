package com.miridor.dailynote;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miridor.dailynote.business.DailyNotes;
import com.miridor.dailynote.business.Note;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An edit note activity that loads the content of the file
 * for the particular date.
 * It contains the logic to navigate between Date and display a daily
 * swipe to day before (swipeRight) or day after (swipeLeft)
 * 
 * It also contains the autosave features with textChanged (delayed + every seconds)
 *
 */
public class EditNoteActivity extends Activity {

	final static String TAG = "DailytNoteEditNote";
	TextView mTextview;
	String mContent;
	Note mDailyNote;
	DailyNotes mDailyNotes;
	SimpleDateFormat mDateFormat;
	ActionBar mActionBar = null;
	MenuItem mSaveMenu = null;
	ImageButton mIBnext;
	ImageButton mIBprevious;
	ImageButton mIBtoday;
	/**
	 * Static, so the last save time is shared by every instance of this activity.
	 */
	static long mLastSaveTime;
	Context mContext = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_note);
		mTextview = findViewById(R.id.editText2);
		mTextview.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Any edit, including setText when loading a note, flips the icon to unsaved.
				setImageSaveStatus(true);

			}

			@Override
			public void afterTextChanged(Editable s) {
				// If the user types something then launch a timer that will
				// save the that note (sort of stable)
				Timer timer = new Timer();
				// Each keystroke schedules its own one-shot timer, so these tasks pile up and fire
				// one second after each change; each timer's thread ends after its task.
				timer.schedule(new TimerTask() {
						@Override
						public void run() {
							timer.cancel();
							/* 
							 * We are not on UI thread. So we need to post of queue that will run
							 * on UI later
							*/
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Save note first if not saved every 1000ms
									autosaveWithTimer(1000);
								}
							});
						}
					}, 1000);
				}
		});
		mDailyNotes = DailyNotes.getInstance(this);

		// Dates are passed to DailyNotes in this yyyy-MM-dd form.
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		mIBprevious = findViewById(R.id.imageButton1);
		mIBtoday = findViewById(R.id.imageButton2);
		mIBnext = findViewById(R.id.imageButton3);
		mIBprevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDayBefore();
			}
		});

		mIBtoday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCurrentNote();
				Calendar cal = Calendar.getInstance();
				String date = mDateFormat.format(cal.getTime());
				// setText fires the text watcher and marks the note unsaved, so the icon is reset
				// after loading.
				setTextEditor(date);
				setImageSaveStatus(false);
			}
		});

		mIBnext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDayAfter();
			}
		});

		String date = getIntent().getStringExtra("date"); // getting Strings
		Log.d("DailyNote", "looking for date " + date);

		if (!"".equals(date)) {
			setTextEditor(date);
		} else {
			mDailyNote = null;
		}

		setTitle(date);

		ScrollView myScrollView = findViewById(R.id.myScrollView);
		myScrollView.setOnTouchListener(new OnSwipeTouchListener(
				EditNoteActivity.this) {
			public void onSwipeRight() {
				showDayBefore();
			}

			public void onSwipeLeft() {
				showDayAfter();
			}
		});
	}

	// Handle onClick of the <- arrow
	void showDayBefore() {
		showDayDelta(-1);
	}
	void showDayAfter() {
		showDayDelta(1);
	}

	void showDayDelta(int i) {
		// The current text must be stored under the old date before mDailyNote is replaced.
		saveCurrentNote();
		if (mDailyNote == null) return; // no date to move from
		// Show note of current date shifted by i days
		try {
			Calendar cal = Calendar.getInstance();
			Date date = mDateFormat.parse(mDailyNote.date);
			cal.setTime(date);
			// Calendar rolls over months and years, so the last day of a month plus one gives the
			// first of the next.
			cal.add(Calendar.DATE, i);
			String str = mDateFormat.format(cal.getTime());
			setTextEditor(str);
			setImageSaveStatus(false);
		} catch (ParseException e) {
			// On a parse failure the same note stays shown, already saved.
			e.printStackTrace();
		}
	}

	private void setTextEditor(String date) {
		mDailyNote = mDailyNotes.getNote(date);
		mTextview.setText(mDailyNote.content);
		// The action bar is only set once the menu is created, so onCreateOptionsMenu sets the
		// title then.
		if (mActionBar != null && mDailyNote != null) {
			mActionBar.setTitle(mDailyNote.date);
		}
		
		
		setTitle(date);
	}

	/**
	 * Save the current Note
	 */
	private void saveCurrentNote() {
		if (mDailyNotes != null && mDailyNote != null) {
			String c = mTextview.getText().toString();
			mDailyNotes.addNote(mDailyNote.date, c);
		}
		setImageSaveStatus(false);
	}
	private void setImageSaveStatus(boolean status) {
		Log.d(TAG, "setImageSaveStatus status");
		// mSaveMenu is null until the menu is inflated, and this call does nothing until then.
		if (mSaveMenu != null) {
			// Set save button icon: unsaved or saved
			if (status) {
				mSaveMenu.setIcon(R.drawable.ic_action_save);
			} else {
				mSaveMenu.setIcon(R.drawable.ic_action_saved);
			}
			
		}
	}

	/**
	 *  If interval > since last save then save else do not save
	 * @param interval delay in ms
	 */
	private void autosaveWithTimer(long interval) {
		Log.d(TAG, "autosave");
		
		// Save note if elapsed time greater than interval
		if ((System.currentTimeMillis() - mLastSaveTime) > interval) {
			saveCurrentNote();
			setImageSaveStatus(false);
			mLastSaveTime = System.currentTimeMillis();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this dds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_edit_note, menu);
		
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		
		if (mDailyNote != null) {
			mActionBar.setTitle(mDailyNote.date);
		}
		
		// Set save button to saved icon
		mSaveMenu = menu.findItem(R.id.menu_save);
		setImageSaveStatus(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (item.getItemId() == R.id.menu_save) {
			saveCurrentNote();
			onBackPressed();
			return true;
		} else if (item.getItemId() == R.id.menu_delete) {
			// delete file and navigate back to parent; emptied first, so a pending autosave
			// saves nothing back
			mTextview.setText("");
			if (mDailyNote != null) mDailyNotes.delNote(mDailyNote.date);
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	
	public class OnSwipeTouchListener implements View.OnTouchListener {

	    private final GestureDetector gestureDetector;

	    public OnSwipeTouchListener (Context ctx){
	        gestureDetector = new GestureDetector(ctx, new GestureListener());
	    }

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        return gestureDetector.onTouchEvent(event);
	    }

	    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

	        private static final int SWIPE_DISTANCE_THRESHOLD = 100;
	        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	        @Override
	        public boolean onDown(MotionEvent e) {
	            // Returning true here is needed for the detector to keep tracking the gesture, so
	            // onFling can fire.
	            return true;
	        }

	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	            boolean result = false;
	            float distanceX = e2.getX() - e1.getX();
	            float distanceY = e2.getY() - e1.getY();
	            // The swipe must be mostly horizontal and beyond 100 in both distance and speed;
	            // dx 150, dy 40, vx 300 counts as a right swipe.
	            if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
	                if (distanceX > 0)
	                    onSwipeRight();
	                else
	                    onSwipeLeft();
	                result = true;
	            }
	            
	            return result;
	        }
	    }

	    /**
	     * Empty by default; callers override these two.
	     */
	    public void onSwipeRight() {
	    }

	    public void onSwipeLeft() {
	    }
	}
	
}
