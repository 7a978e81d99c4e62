/*
 * Runs a two-way note synchronization with a remote HTTP API on a background thread, one run at a
 * time per process. sync reads the server URL and username from Pref, then ProgressThread posts to
 * the open endpoint for a session id, hashes the API id with that id using SHA-256, uploads
 * locally changed notes to put, downloads notes newer than the last download from get, and posts
 * to close. Every request is a form-encoded POST whose JSON reply is parsed with Jackson. Errors
 * collect in mLastError and reach the single registered SyncNotifier through endSync, which also
 * starts one queued run if sync was requested meanwhile.
 */
package com.miridor.dailynote;

import android.content.Context;
import android.util.Log;

import com.miridor.dailynote.business.DailyNotes;
import com.miridor.dailynote.business.Note;
import com.miridor.dailynote.util.SyncNotifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class NoteSynchro {

	/**
	 * Base URL, API id and username, copied from preferences by initVars at the start of each run;
	 * the URL always ends with a slash so endpoint names can be appended directly.
	 */
	public String mApiUrl;
	public String mApiId;
	public String mApiUsername;
    /**
     * Shared note store, fetched once when the singleton is created; the worker thread reads the
     * notes to upload from it and writes downloaded notes into it.
     */
    private DailyNotes mDailyNotes;

	/**
	 * Replaced on every getInstance call, so the most recent caller's context is the one used for
	 * preferences and disk writes.
	 */
	private Context mContext = null;
	private ProgressThread progThread;
	/**
	 * Guarded by the synchronized sync and endSync; true from the start of a run until endSync.
	 */
	private Boolean isRunning=false;
	/**
	 * Several requests during one run collapse into a single rerun.
	 */
	private Boolean newToRun=false; //if more sync notifications were received while sync still running

	/**
	 * Only one listener at a time; its callbacks are made from whichever thread calls endSync,
	 * normally the worker thread.
	 */
	private SyncNotifier mSyncNotifier=null;

	/**
	 * Error text of the current run, where empty means success; reset when a run starts and
	 * overwritten by each failing step, so the last failure recorded wins.
	 */
	private String mLastError="";

	// singleton pattern:
	private static NoteSynchro instance;
	protected NoteSynchro() {
		// Exists only to defeat instantiation.
	}
	/**
	 * Creates the instance on the first call and binds its note store; later calls only swap the
	 * stored context.
	 */
	public static NoteSynchro getInstance(Context context) {
		if (instance==null) {
			instance = new NoteSynchro();
			instance.mDailyNotes = DailyNotes.getInstance(context);
		}
		instance.mContext = context;
		return instance;
	}


	/**
	 * Sent unchanged as the csrfmiddlewaretoken form field of every request.
	 */
	private String mCsrf ="todo";

	/**
	 * Reads the flag without taking the lock that sync and endSync hold.
	 */
	public boolean isSyncing() {
		return isRunning;
	}

	public void initVars() {
		//reloads variable depending on the user's preferences
		Pref pref = new Pref();
		pref.readPreferences(mContext);
		instance.mApiUrl = pref._serverurl;
		// Any URL shorter than two characters, including the empty default, ends the run with an
		// error before a thread starts; the exception is then caught in sync.
		if (instance.mApiUrl.length()<2){
			this.endSync("Invalid api url, check settings");
			throw new IllegalArgumentException("Invalid api url, check settings");
		}
		// For example a base of host/api becomes host/api/, and requests then go to host/api/open,
		// host/api/put, host/api/get and host/api/close.
		if (instance.mApiUrl.charAt(instance.mApiUrl.length()-1) != '/') {
			instance.mApiUrl += "/"; //makes sure the url it ends with a /
		}
		instance.mApiId = pref._apiid;
		instance.mApiUsername = pref._username;
		// An empty username aborts the same way; the API id is not checked.
		if (instance.mApiUsername.length()==0){
			this.endSync("Invalid username, check settings");
			throw new IllegalArgumentException("Invalid username, check settings");
		}
	}

	/**
	 * Replaces any earlier listener rather than adding to it.
	 */
	public void registerSyncNotifier(SyncNotifier someOne) {
		Log.d(Pref.DEBUG_TAG, "someone registered to be notified");
		mSyncNotifier = someOne;		
	}

	public void unRegisterSyncNotifier(SyncNotifier someOne) {
		Log.d(Pref.DEBUG_TAG, "someone unregistered from notification");
		// Clears only when the same object asks, so a late unregister from an old listener cannot
		// drop a newer one.
		if (mSyncNotifier == someOne) mSyncNotifier = null;		
	}

	/**
	 * Starts a run unless one is active, in which case it only marks a rerun. If initVars fails it
	 * has already called endSync and reported the error, and the listener never receives
	 * notifySyncStarts.
	 */
	public synchronized void sync() {
		try {
			if (isRunning) {
				Log.d(Pref.DEBUG_TAG, "sync already running, delaying this one...");
				newToRun=true;
				return;
			}
			initVars();
			if (mSyncNotifier != null) mSyncNotifier.notifySyncStarts();
			// Set while still holding the lock, so the next sync call sees it even if the thread
			// has not begun running.
			isRunning=true;
			progThread = new ProgressThread();
			progThread.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.d(Pref.DEBUG_TAG, "IllegalArgumentException");
		}
	}

	/**
	 * Called by the worker thread when a run finishes and by initVars on bad settings. A non-empty
	 * error gives notifySyncError followed by notifySyncEnded; otherwise only notifySyncEnded is
	 * sent.
	 */
	public synchronized void endSync(String error){
		isRunning=false;
		if (mSyncNotifier != null) {
			if ((error != null) && (error != "")) {
				Log.d(Pref.DEBUG_TAG, "notifying error to the registered entity");
				mSyncNotifier.notifySyncError(error);
				mSyncNotifier.notifySyncEnded();
			} else {
				Log.d(Pref.DEBUG_TAG, "notifying end to the registered entity");
				mSyncNotifier.notifySyncEnded();
			}
		}
		// Calling sync here re-enters the same monitor, which Java allows; the queued run starts
		// only after the listener has been told the previous one ended.
		if (newToRun) {
			newToRun=false;
			sync();
		}
	}

	/**
	 * Reads the whole entity body into a string using the charset named in its Content-Type,
	 * falling back to the HTTP library's default content charset. A null content stream yields an
	 * empty string, and an unknown (negative) length passes the size check.
	 */
	public static String _getResponseBody(final HttpEntity entity) throws IOException, ParseException {
		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}

		InputStream instream = entity.getContent();
		if (instream == null) {
			return "";
		}

		if (entity.getContentLength() > Integer.MAX_VALUE) {
			throw new IllegalArgumentException(
					"HTTP entity too large to be buffered in memory");
		}

		String charset = getContentCharSet(entity);
		if (charset == null) {
			charset = HTTP.DEFAULT_CONTENT_CHARSET;

		}

		Reader reader = new InputStreamReader(instream, charset);
		StringBuilder buffer = new StringBuilder();

		try {
			// Reads 1024 chars at a time until end of stream; the reader is closed even when a
			// read fails, which also closes the underlying stream.
			char[] tmp = new char[1024];
			int l;
			while((l = reader.read(tmp)) != -1) {
				buffer.append(tmp, 0, l);
			}
		} finally {
			reader.close();
		}

		return buffer.toString();
	}

	/**
	 * For example "7" becomes "07" and "12" stays as is; an empty string becomes "0".
	 */
	public String pad2char(String instring) {
		// left-pads a single character value with a zero (2 -> 02)
		if (instring.length()<2) return  "0" + instring;
		return instring;
	}

	/**
	 * Returns the charset parameter of the first Content-Type element, or null when there is no
	 * header, no element or no such parameter; for "application/json; charset=utf-8" it returns
	 * "utf-8".
	 */
	public static String getContentCharSet(final HttpEntity entity) throws ParseException {
		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}

		String charset = null;
		if (entity.getContentType() != null) {
			HeaderElement values[] = entity.getContentType().getElements();
			if (values.length > 0) {
				NameValuePair param = values[0].getParameterByName("charset");
				if (param != null) {
					charset = param.getValue();
				}
			}
		}
		return charset;
	}

	/**
	 * Performs one full run off the calling thread; every normal exit of run calls endSync, which
	 * is what clears isRunning so later sync calls start new runs instead of only queueing.
	 */
	private class ProgressThread extends Thread {
		@Override
		public void run() {

			Log.d(Pref.DEBUG_TAG, "synchro starts");

			mLastError=""; // resets error
			String apisessionid;
			apisessionid = getSessionId();

			// A failed open leaves mLastError empty unless the server sent an error field, hence
			// the fallback message.
			if (apisessionid == null){ // no session could be opened
				if (mLastError == "") mLastError="Could not open session ! Server down ?"; 
				endSync(mLastError);
				return; // quit !
			}
			// The session credential is the hex SHA-256 of the API id followed by the session id,
			// 64 lowercase hex characters; if SHA-256 is unavailable the plain concatenation is
			// sent instead.
			String aHashedApiSession = mApiId + apisessionid;

			try {
				MessageDigest mdAlgorithm = MessageDigest.getInstance("SHA-256");
				mdAlgorithm.update(aHashedApiSession.getBytes());
				aHashedApiSession = convertToHex(mdAlgorithm.digest());
				Log.d(Pref.DEBUG_TAG, "aHashedApiSession computed");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				Log.e(Pref.DEBUG_TAG, "no sha algo available");
			}

			// Uploads run before downloads, both with the same hashed session, and close is
			// attempted even when an earlier step failed; mLastError then carries whichever error
			// was recorded last.
			putUpdates(aHashedApiSession);
			getUpdates(aHashedApiSession);
			closeSession(aHashedApiSession);

			endSync(mLastError);
		}

		/**
		 * Serializes every note from getNotesToSync into one JSON document shaped as
		 * {"dailynotes":[{"date":{"year","month","day"},"content","last_update","to_merge"}]} and
		 * posts it as the content field; returns early when there is nothing to send.
		 */
		private void putUpdates(String hashedSession){
			ArrayList<Note> ToSync = mDailyNotes.getNotesToSync();
			Log.d(Pref.DEBUG_TAG, "sync: " + ToSync.size() + " items");
			if (ToSync.size() == 0) return; // nothing to do, no change since last synchro

			ObjectMapper mapper = new ObjectMapper();
			ArrayList<Map<String,Object>> mapArray = new ArrayList<Map<String,Object>>();

			for (int  i = 0; i < ToSync.size(); ++i){
				Map<String,Object> aNoteMap = new HashMap<String,Object>();
				Map<String,String> aDateMap = new HashMap<String,String>();
				// just format of date:
				String[] result = ToSync.get(i).date.split("-");
				aDateMap.put("year", result[0]);
				aDateMap.put("month", result[1]);
				aDateMap.put("day", result[2]);
				// end format of date

				aNoteMap.put("date", aDateMap);
				aNoteMap.put("content", ToSync.get(i).content);
				aNoteMap.put("last_update", ToSync.get(i).last_update);

				// to_merge is written only for flagged notes; unflagged notes carry no such key.
				if (ToSync.get(i).toMerge) 
					aNoteMap.put("to_merge", "1");

				mapArray.add(aNoteMap);
			}

			Map<String,Object> mainMap = new HashMap<String,Object>();
			mainMap.put("dailynotes", mapArray);

			String jsonString ="";
			try {
				jsonString = mapper.writeValueAsString(mainMap);
				Log.d(Pref.DEBUG_TAG, "" + jsonString);
			}
			catch (JsonGenerationException e) {
				e.printStackTrace();
				Log.e(Pref.DEBUG_TAG, e.getMessage());
			} catch (JsonMappingException e) {
				e.printStackTrace();
				Log.e(Pref.DEBUG_TAG, e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(Pref.DEBUG_TAG, e.getMessage());
			}	

			// format json ready, let's send the http post:
			if (jsonString != ""){
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(mApiUrl + "put");

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("username", mApiUsername));
				nameValuePairs.add(new BasicNameValuePair("apiid", hashedSession));
				nameValuePairs.add(new BasicNameValuePair("content", jsonString));
				nameValuePairs.add(new BasicNameValuePair("csrfmiddlewaretoken", mCsrf));

				try {
					// UTF-8 is named explicitly here because the content field carries the note
					// text; the other requests use the entity's default encoding.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
				} catch (UnsupportedEncodingException e) {
					Log.d(Pref.DEBUG_TAG, "error in setEntity");
					e.printStackTrace();
				}

				// HTTP Post Instance ready for being sent !
				Log.d(Pref.DEBUG_TAG, "http post to be sent: " + httppost.getEntity().toString());

				HttpResponse response = null;
				try {
					response = httpclient.execute(httppost);
				} catch (Exception e) {
					Log.d(Pref.DEBUG_TAG, "error in POST method");
					System.out.println(e.toString());
					mLastError = e.toString();
				}
				String strResponseBody = null;
				if (response != null) {
					Log.d(Pref.DEBUG_TAG, "putUpdates: response received");
					HttpEntity entity = response.getEntity();

					try {
						Log.d(Pref.DEBUG_TAG, "putUpdates: decoding body");
						strResponseBody = _getResponseBody(entity);
					} catch (org.apache.http.ParseException e) {
						Log.d(Pref.DEBUG_TAG, "parse exception");
						e.printStackTrace();
						Log.e(Pref.DEBUG_TAG, e.getMessage());
					}
					catch (IOException e) {
						Log.d(Pref.DEBUG_TAG, "IO exception");
						e.printStackTrace();
						Log.e(Pref.DEBUG_TAG, e.getMessage());
					}
				}
				if (strResponseBody != null) {
					Log.d(Pref.DEBUG_TAG, "" + strResponseBody);
					JsonNode root;
					ObjectMapper mapper1 = new ObjectMapper();
					try {
						root = mapper1.readTree(strResponseBody);
						extractErrorMsg (root);
						JsonNode n1;
						n1 = root.path("OK");
						Log.d(Pref.DEBUG_TAG, "OK:" + n1.getTextValue());
						// Only the exact text ok under key OK counts as success; any other reply
						// leaves the last-update stamp unchanged.
						if ((n1.getTextValue() != null ) && n1.getTextValue().compareTo("ok") == 0){
							// success, now update the "last sync" timestamp
							mDailyNotes.setLastUpdateToNow();
						}

					} catch (JsonParseException e) {
						e.printStackTrace();
						Log.e(Pref.DEBUG_TAG, e.getMessage());
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(Pref.DEBUG_TAG, e.getMessage());
					} 
				}
			}
		}

		/**
		 * Asks for notes changed since the stored last download date, merges each valid one into
		 * the note store, then saves the store. The reply is expected as a dailynotes array using
		 * the same date object shape as uploads.
		 */
		private void getUpdates(String hashedSession){
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(mApiUrl + "get");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", mApiUsername));
			nameValuePairs.add(new BasicNameValuePair("apiid", hashedSession));
			nameValuePairs.add(new BasicNameValuePair("from_date", mDailyNotes.getLastDownloadDate()));
			nameValuePairs.add(new BasicNameValuePair("csrfmiddlewaretoken", mCsrf));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				Log.d(Pref.DEBUG_TAG, "error in setEntity");
				e.printStackTrace();
			}

			// HTTP Post Instance ready for being sent !
			Log.d(Pref.DEBUG_TAG, "http post to be sent: " + httppost.getEntity().toString());

			HttpResponse response = null;
			try {
				response = httpclient.execute(httppost);
			} catch (Exception e) {
				Log.d(Pref.DEBUG_TAG, "error in POST method");
				System.out.println(e.toString());
				mLastError = e.toString();
			}
			String strResponseBody = null;
			if (response != null) {
				Log.d(Pref.DEBUG_TAG, "getUpdates: response received");
				HttpEntity entity = response.getEntity();

				try {
					Log.d(Pref.DEBUG_TAG, "getUpdates: decoding body");
					strResponseBody = _getResponseBody(entity);
				} catch (org.apache.http.ParseException e) {
					Log.d(Pref.DEBUG_TAG, "parse exception");
					e.printStackTrace();
					Log.e(Pref.DEBUG_TAG, e.getMessage());
				}
				catch (IOException e) {
					Log.d(Pref.DEBUG_TAG, "IO exception");
					e.printStackTrace();
					Log.e(Pref.DEBUG_TAG, e.getMessage());
				}
			}
			if (strResponseBody != null) {
				Log.d(Pref.DEBUG_TAG, "" + strResponseBody);
				JsonNode root;
				ObjectMapper mapper1 = new ObjectMapper();
				try {
					root = mapper1.readTree(strResponseBody);
					extractErrorMsg (root);
					JsonNode dailyNotesNode;
					// get rather than path, so a reply without dailynotes gives null, and error
					// replies skip both the note loop and the download-date update.
					dailyNotesNode  = root.get("dailynotes"); 
					if (dailyNotesNode != null){
						JsonNode aNoteJson;
						String date = "";
						for (int i = 0; i < dailyNotesNode.size(); ++i) {
							aNoteJson = dailyNotesNode.get(i);
							if (aNoteJson != null){
								//decode each note here
								JsonNode dateNode;
								dateNode = aNoteJson.get("date");

								// At least three date fields are required, and year, month and day
								// must each be present, otherwise the date is emptied. Month 4 and
								// day 9 become 04 and 09 through pad2char, giving the same
								// year-month-day dash form that putUpdates splits.
								if ((dateNode != null) 
										&& dateNode.size() > 2){
									if (dateNode.get("year") != null
											&& dateNode.get("month") != null
											&& dateNode.get("day") != null) {

										date = dateNode.get("year").getValueAsText() + "-"
												+ pad2char (dateNode.get("month").getValueAsText()) + "-"
												+ pad2char (dateNode.get("day").getValueAsText());

										Log.d(Pref.DEBUG_TAG, "date decoded:" + date);
									} else {
										date="";
									}
								}
								else {
									Log.d(Pref.DEBUG_TAG, "invalid date found");
									date="";
								}
								// JSON nulls in all three fields render as the text null, so that
								// combination is skipped as well.
								if (!date.equals("") && !date.equals("null-null-null")) {
									Note aNote = new Note(date);
									aNote.content = aNoteJson.get("content").getValueAsText();
									JsonNode lu;
									lu = aNoteJson.get("last_update");
									// last_update is optional; without it the note keeps whatever
									// the Note constructor set.
									if (lu != null) {
										aNote.last_update = lu.getValueAsText();
										Log.d(Pref.DEBUG_TAG, "last_update decoded:" + aNote.last_update);
									}
									Log.d(Pref.DEBUG_TAG, "new " + aNote.toString());
									mDailyNotes.addNoteFromSynchro(aNote);
								}
							}
						}
					}
					if (dailyNotesNode != null) mDailyNotes.setLastDownloadDateToNow(); // an error answer brings no notes
					// The store is written after every parsed reply, even one carrying no notes.
					mDailyNotes.writeToDisk(mContext);
				} catch (JsonParseException e) {
					e.printStackTrace();
					Log.e(Pref.DEBUG_TAG, e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(Pref.DEBUG_TAG, e.getMessage());
				} 
			}
		}

		/**
		 * Opens a session and returns its id, or null on a transport, body or JSON failure or when
		 * the reply carries no session id. The same reply may carry a premium payload and a forced
		 * premium flag, which are handled before the id is returned.
		 */
		private String getSessionId(){
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(mApiUrl + "open");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", mApiUsername));
			// premium is sent as 1 only for premium users and left out otherwise.
			if (mDailyNotes.isPremium())
				nameValuePairs.add(new BasicNameValuePair("premium", "1"));
			nameValuePairs.add(new BasicNameValuePair("csrfmiddlewaretoken", mCsrf));
			nameValuePairs.add(new BasicNameValuePair("appversion", "1.0.4"));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				Log.d(Pref.DEBUG_TAG, "error in setEntity");
				e.printStackTrace();
			}

			HttpResponse response = null;
			try {
				response = httpclient.execute(httppost);
			} catch (Exception e) {
				Log.d(Pref.DEBUG_TAG, "error at first Post method: session id");
				System.out.println(e.toString());
			}
			String strResponseBody = null;
			if (response != null) {
				Log.d(Pref.DEBUG_TAG, "getSessionId: response received");
				HttpEntity entity = response.getEntity();

				try {
					Log.d(Pref.DEBUG_TAG, "getSessionId: decoding body");
					strResponseBody = _getResponseBody(entity);
				} catch (org.apache.http.ParseException e) {
					Log.d(Pref.DEBUG_TAG, "parse exception");
					e.printStackTrace();
					Log.e(Pref.DEBUG_TAG, e.getMessage());
				}
				catch (IOException e) {
					Log.d(Pref.DEBUG_TAG, "IO exception");
					e.printStackTrace();
					Log.e(Pref.DEBUG_TAG, e.getMessage());
				}
			}
			if (strResponseBody != null) {
				Log.d(Pref.DEBUG_TAG, "" + strResponseBody);
				// Bodies longer than 5000 characters also get their tail from that offset logged
				// as a separate entry.
				if (strResponseBody.length() > 5000){
					Log.d(Pref.DEBUG_TAG, "" + strResponseBody.substring(5000));
				}
				JsonNode root;
				ObjectMapper mapper1 = new ObjectMapper();
				try {
					root = mapper1.readTree(strResponseBody);
					JsonNode sessionId;
					// path never returns null: an absent key yields a missing node, so the checks
					// below can call methods on it directly.
					sessionId = root.path("sessionid");
					JsonNode payload;
					payload = root.path("premiumpayload");
					JsonNode forcedpremium;
					forcedpremium = root.path("forcedpremium");
					extractErrorMsg (root);
					try {
						// A missing or non-text payload is only logged.
						if (payload.isNull() || payload.getTextValue() == null )
							Log.d(Pref.DEBUG_TAG, "Not premium payload provided");
						else {
							Log.d(Pref.DEBUG_TAG, "premiumPayload" + payload.getTextValue());
							Pref pref = new Pref();
							pref.readPreferences(mContext);
							long result =  (pref.getPayloadPremium().compareTo(payload.getTextValue()));
							if ( result == 0) {
								pref.setPayloadPremium(payload.getTextValue(), mContext);
							}
						}

						// Server text 1 turns premium on and 0 turns it off; any other text or no
						// value keeps the current status.
						if (forcedpremium.isNull() || forcedpremium.getTextValue() == null )
							; // don't do anything, so that the status of premium stays as before
						else {
							if (forcedpremium.getTextValue().compareTo("1") == 0)
								mDailyNotes.setIsPremium(1);
							if (forcedpremium.getTextValue().compareTo("0") == 0)
								mDailyNotes.setIsPremium(0);
						}
					}
					catch (NullPointerException e) {
						e.printStackTrace();
						Log.e(Pref.DEBUG_TAG, e.getMessage());
					}

					// An explicit JSON null returns null here; an absent key passes this check but
					// its text value is null too, so both end as null and run reports a failed
					// open.
					if (sessionId.isNull())
						return null;

					Log.d(Pref.DEBUG_TAG, "" + sessionId.getTextValue());
					return sessionId.getTextValue();
				} catch (JsonParseException e) {
					e.printStackTrace();
					Log.e(Pref.DEBUG_TAG, e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(Pref.DEBUG_TAG, e.getMessage());
				} 
			}

			return null;
		}

		/**
		 * Records the server's error field as the run's error when it is present and not JSON
		 * null, replacing any earlier error.
		 */
		private void extractErrorMsg(JsonNode root) {
			JsonNode n1;
			n1 = root.path("error");
			if (!n1.isNull() && !n1.isMissingNode()){
				Log.d(Pref.DEBUG_TAG, "Error: " + n1.getTextValue());
				mLastError=n1.getTextValue();
			}
		}

		/**
		 * Receives the hashed session value and sends it as apiid like the other calls; the
		 * response is only logged and failures leave mLastError untouched, so closing never
		 * changes the reported outcome.
		 */
		private void closeSession (String apisessionId){
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(mApiUrl + "close");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", mApiUsername));
			nameValuePairs.add(new BasicNameValuePair("apiid", apisessionId));
			nameValuePairs.add(new BasicNameValuePair("csrfmiddlewaretoken", mCsrf));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				Log.d(Pref.DEBUG_TAG, "error in setEntity");
				e.printStackTrace();
			}

			HttpResponse response = null;
			try {
				response = httpclient.execute(httppost);
				Log.d(Pref.DEBUG_TAG, "close response: " + response);
			} catch (Exception e) {
				Log.d(Pref.DEBUG_TAG, "error at last Post method: close session");
				System.out.println(e.toString());
			}		
		}
	}

	/**
	 * Turns each byte into two lowercase hex digits, high nibble first. The unsigned shift plus
	 * mask gives the high nibble even for negative bytes: -93 (0xA3) widens to 0xFFFFFFA3, shifts
	 * to 0x0FFFFFFA and masks to 10, printing a, then the low nibble 3 prints 3, giving a3.
	 */
	private static String convertToHex(byte[] data) { 
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) { 
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do { 
				if ((0 <= halfbyte) && (halfbyte <= 9)) 
					buf.append((char) ('0' + halfbyte));
				else 
					buf.append((char) ('a' + (halfbyte - 10)));
				halfbyte = data[i] & 0x0F;
			} while(two_halfs++ < 1);
		} 
		return buf.toString();
	} 
}
