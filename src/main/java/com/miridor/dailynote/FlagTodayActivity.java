/*
 * Shows today's note in an editable field and keeps it saved: it loads the note from the
 * DailyNotes store, autosaves after edits and on pause, and saves on demand. Swipes, a button and
 * a date picker open other days in EditNoteActivity. Sync progress from NoteSynchro arrives
 * through the SyncNotifier callbacks, which post runnables on mHandler to reload the note, show
 * toasts and switch the menu icons. A Play Billing client sells the premium subscription; a
 * completed purchase sets the stored premium flag, and updateUI then swaps in the premium layout.
 * mContentSaved, the note text as last loaded, is the baseline that conditional saves compare
 * against.
 */
package com.miridor.dailynote;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;
import com.miridor.dailynote.business.DailyNotes;
import com.miridor.dailynote.business.Note;
import com.miridor.dailynote.reminder.ReminderBuilder;
import com.miridor.dailynote.util.SyncNotifier;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FlagTodayActivity extends Activity implements SyncNotifier
{
  /**
   * Product id queried as a subscription in launchBillingPremiumStep1 and matched against the
   * first product of each completed purchase.
   */
  static final String SKU_PREMIUM = "premium_dailynote";
  /**
   * Built in onCreate but only connected in registerUpgradePremium; purchase results reach
   * purchasesUpdatedListener.
   */
  private BillingClient billingClient;
  DailyNotes mDailyNotes;

  ImageButton mIBprevious = null;
  /**
   * Created along with the activity, so runnables posted here run on the UI thread; the sync
   * callbacks rely on this to touch views.
   */
  final Handler mHandler = new Handler();
  Context mContext = null;

  /**
   * Set in onCreateOptionsMenu; until then both are null and the icon setters skip them.
   */
  MenuItem mSaveMenu = null, mSyncMenu=null;
  /**
   * Note text as it stood after the last load from the store; save(true) writes only when the
   * field differs from it. save does not update it, so once the note is edited every conditional
   * save writes again until the next load.
   */
  private String mContentSaved = "";
  /**
   * Time of the last autosave in milliseconds, used only by autosaveWithTimer to space autosaves;
   * other saves leave it unchanged.
   */
  private long mLastSaveTime=0;
  /**
   * Cleared after the first tip, so the empty-note tip shows at most once per activity instance.
   */
  private boolean gShowHelp = true;
  static final String TAG = "DailyNote";
  /**
   * True when the premium layout is the one inflated; updateUI compares it with the stored premium
   * flag to decide whether to swap layouts.
   */
  private boolean gLoadedPremium = false;
  private PurchasesUpdatedListener  purchasesUpdatedListener;



  /**
   * Reloads today's note into the field and resets the save baseline; it is posted after each
   * layout inflation, on resume and after a sync ends.
   */
  final Runnable mUpdateNote = new Runnable()
  {
    @Override
    public void run()
    {

      showNoteFromDB();

      // mContentSaved was just set from the loaded note, so a zero length means today's note is
      // empty.
      if ( gShowHelp && mContentSaved.length()==0 )

      {
        Toast.makeText(mContext, getString(R.string.tip_home), Toast.LENGTH_LONG).show();
        gShowHelp=false;
      }




    }
  };

  /**
   * Posted after mUpdateNote when a sync ends, so the reloaded note is already in place when the
   * toast shows and the spinner stops.
   */
  final Runnable mNotifSync = new Runnable()
  {
    @Override
    public void run()
    {
      Toast.makeText(mContext, getString(R.string.sync_ended), Toast.LENGTH_SHORT).show();
      setImageSyncStatus(false);

    }
  };

  final Runnable mNotifSyncStart = new Runnable()
  {
    @Override
    public void run()
    {
      Toast.makeText(mContext, getString(R.string.sync_start), Toast.LENGTH_SHORT).show();
      setImageSyncStatus(true);

    }
  };

  // Called when the activity is first created.
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Log.d(TAG, "onCreate");
    mContext = this;
    // Shared note store; updateUI reads its premium flag on the next line, so it must be set
    // first.
    mDailyNotes = DailyNotes.getInstance(FlagTodayActivity.this);

    // Forced because gLoadedPremium starts false, and without forcing the non-premium case would
    // inflate no layout at all.
    updateUI(true);



    final SharedPreferences settings = FlagTodayActivity.this.getSharedPreferences("localPreferences", MODE_PRIVATE);
    settings.edit().putBoolean("isNotified", false).commit();

    // First-run notice. The flag is cleared only by the OK button, so closing the dialog any other
    // way brings it back on the next creation.
    if (settings.getBoolean("isFirstRun", true))
    {
      TextView about = new TextView(this);
      about.setText(Html.fromHtml(
          "On this application, device identifiers are used to personalize content and ads, in order to provide social media features and to analyze traffic. We also share these identifiers and other information on your device with our social media partners, advertising and web analytics." +
              " <a href=\"https://www.google.com/policies/technologies/ads/\">Learn more</a>"));
      about.setMovementMethod(LinkMovementMethod.getInstance());



      new AlertDialog.Builder(FlagTodayActivity.this)
          .setTitle("Cookies")
          .setView(about)
          .setNeutralButton("OK", new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              settings.edit().putBoolean("isFirstRun", false).commit();
            }
          })
          .show();
    }



    ReminderBuilder builder = new ReminderBuilder(this);
    builder.setReminder();

    purchasesUpdatedListener = new PurchasesUpdatedListener() {
      @Override
      public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Only an OK result with a list is handled, and each purchase is checked on its own; a
        // pending purchase, allowed by enablePendingPurchases, is only logged here.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
          for (Purchase purchase : list) {

            Log.d(TAG, "Billing: Purchase successful.");

            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
              Log.d(TAG, "Billing: purchase not completed yet, state: " + purchase.getPurchaseState());
            }
            else if (purchase.getProducts().get(0).equals(SKU_PREMIUM)) {


              // Only the first product of the purchase is compared. On a match the premium flag is
              // written to disk before the layout swap.
              Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
              alert("Thank you for upgrading to premium!");
              mDailyNotes.setIsPremium(1);
              mDailyNotes.writeToDisk(mContext);
              // Not forced, so it swaps layouts only if the standard layout is still loaded.
              updateUI(false);


            }
            else
            {
              Log.d(TAG, "Purchase is not the one expected: "+purchase.getProducts().get(0) );
            }

            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
              @Override
              public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
              }
            };

            // Every purchased, unacknowledged purchase is acknowledged, including ones for other
            // products, since Play Billing expects each completed purchase to be acknowledged.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
              if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
              }
            }





          }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
          // Handle an error caused by a user cancelling the purchase flow.
          Log.d(TAG, "Billing: user cancel" );
        } else {
          Log.d(TAG, "Billing: other error" );
          // Handle any other error codes.
        }
      }
    };

    // Built once per activity; no connection is opened here, that happens after the user confirms
    // the upgrade dialog.
    billingClient = BillingClient.newBuilder(mContext).setListener(purchasesUpdatedListener)     .enablePendingPurchases().     build();


    // checkSelfPermission and requestPermissions exist only from API 23, hence the version guard;
    // 10100 is the request code the result will carry.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
          PackageManager.PERMISSION_GRANTED) {
        System.out.println("SDK > BuildVersion TRUE");
      } else {

        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},10100);
        System.out.println("go to requestPermissions");
      }
    }



  }

  /**
   * Inflates the layout that matches the stored premium flag and rewires its views. Without forced
   * it acts only when the flag and gLoadedPremium disagree: for example, premium true with
   * gLoadedPremium false swaps in the premium layout. With forced it reinflates the current
   * layout.
   */
  void updateUI(boolean forced)
  {
    boolean done = false;

    if (mDailyNotes.isPremium())
    {

      if ( !gLoadedPremium  || forced )
      {
        setContentView(R.layout.activity_flag_today_premium);
        gLoadedPremium = true;
        done = true;
      }
    }
    else
    if (!mDailyNotes.isPremium())
    {
      if ( gLoadedPremium  || forced )
      {
        setContentView(R.layout.activity_flag_today);
        gLoadedPremium = false;
        done = true;
      }
    }

    // setContentView replaced the whole view tree, so the text watcher, the button and the swipe
    // listener must be attached again to the new views.
    if ( done )

    {

      ((TextView)findViewById(R.id.editText1)).addTextChangedListener( new TextWatcher()
      {
        @Override
        public void afterTextChanged(Editable s)
        {
          // Each edit schedules its own one-shot timer; the task cancels the timer so its thread
          // ends after that single run.
          final Timer timer = new Timer();
          timer.schedule(new TimerTask()
                          {
                            @Override
                            public void run() {
                              timer.cancel();
                              // A TimerTask runs on the timer's background thread, so the save
                              // moves to the UI thread, where the views and the menu may be
                              // touched.
                              runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                  // Saves only if more than 1000 ms have passed since the last
                                  // autosave. Example: edits at 0 s and 0.5 s fire at 1.0 s and
                                  // 1.5 s; the first saves, the second finds only 0.5 s elapsed
                                  // and skips, so that edit waits for a later trigger such as
                                  // onPause.
                                  autosaveWithTimer(1000);
                                }
                              });
                            }
                          },
              1000);



        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          // Shows the unsaved icon as soon as the text is about to change.
          setImageSaveStatus(true);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
      });


      mIBprevious = findViewById(R.id.imageButton1);




      mIBprevious.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          showDayBefore();
        }
      });

      ScrollView sv = findViewById(R.id.myScrollView);
      // A right swipe on the scroll view opens yesterday's note, the same as the button; left
      // swipes do nothing here.
      sv.setOnTouchListener(new OnSwipeTouchListener(FlagTodayActivity.this)
      {
        public void onSwipeRight()
        {
          showDayBefore();
        }

      });

      // Loads today's note into the new view and resets the save baseline for it.
      mHandler.post(mUpdateNote);


    }
  }

  /**
   * Opens EditNoteActivity for yesterday in yyyy-MM-dd form. Calendar.add carries across month and
   * year ends, so on the 1st it gives the last day of the previous month.
   */
  void showDayBefore()
  {
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    cal.add(Calendar.DAY_OF_MONTH, -1);
    String date = sdf.format(cal.getTime());

    Intent intent = new Intent(FlagTodayActivity.this, EditNoteActivity.class);

    intent.putExtra("date", date);
    startActivity(intent);

  }


  /**
   * Writes only when more than millisec has passed since the last autosave, then records the time;
   * save(true) still skips text that matches the baseline.
   */
  private void autosaveWithTimer(long millisec)
  {
    Log.d(TAG, "autosave");
   if ( System.currentTimeMillis()-mLastSaveTime > millisec )
    {

      save(true);
      mLastSaveTime = System.currentTimeMillis();

    }
  }





  @Override
  public void onDestroy()
  {
    super.onDestroy();

  }

  @Override
  public void onResume()
  {
    super.onResume();

    Log.d(TAG, "onResume");
    mContext = this;


    // Registers for sync callbacks on every resume and shows the spinner if a sync is already
    // running, since the start callback may have come while the activity was away.
    NoteSynchro.getInstance(this).registerSyncNotifier(this);
    if( NoteSynchro.getInstance(this).isSyncing() )
      setImageSyncStatus(true);

    mHandler.post(mUpdateNote);

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_flag_today, menu);


    mSaveMenu  = menu.findItem(R.id.menu_save);
    mSyncMenu = menu.findItem(R.id.menu_sync);

    return true;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    Log.d(TAG, "onPause");
    // Conditional save, so leaving the screen keeps edits without rewriting an unchanged note.
    save(true);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

    super.onActivityResult(requestCode, resultCode, data);

  }

  /**
   * Looks the note up under today's date as yyyy-MM-dd. setText triggers the watcher, which shows
   * the unsaved icon and schedules an autosave. The icon is reset here, and the baseline taken
   * right after makes that autosave find no change.
   */
  private void showNoteFromDB()
  {
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    String date = sdf.format(cal.getTime());

    Note note = mDailyNotes.getNote(date);
    TextView edit = findViewById(R.id.editText1);
    edit.setText(note.content );
    setImageSaveStatus(false);
    mContentSaved = edit.getText().toString();
  }

  /**
   * With ifModified true it writes only when the field differs from mContentSaved; with false it
   * always writes. In both cases the icon is set to saved, and the note is stored under the date
   * at the time of saving.
   */
  private void save(boolean ifModified)
  {
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    String date = sdf.format(cal.getTime());


    String content = ((TextView) findViewById(R.id.editText1)).getText().toString();

    if(ifModified)
    {
      if (mContentSaved.compareTo(content) != 0)
      {
        Log.d(TAG, "saving (auto)");
        Log.d(TAG, "diff:" + mContentSaved + " != " + content);
        mDailyNotes.addNote(date, content);
      }
      else
        Log.d(TAG, "not saving (auto)");
    }
    else
    {
      Log.d(TAG, "saving (forced)");
      mDailyNotes.addNote(date, content);
    }


    setImageSaveStatus(false);

  }

  /**
   * Shows the unsaved icon while bInProgress is true and the saved icon otherwise; does nothing
   * before the menu exists.
   */
  private void setImageSaveStatus(boolean bInProgress)
  {
    Log.d(TAG, "setImageSaveStatus status");
    if (mSaveMenu != null)
    {
      if (bInProgress)
        mSaveMenu.setIcon(R.drawable.ic_action_save);
      else
      {
        mSaveMenu.setIcon(R.drawable.ic_action_saved);
      }

    }

  }

  /**
   * While syncing, the sync item shows the rotate layout as an expanded action view; afterwards
   * the view is collapsed and removed so the plain item returns.
   */
  private void setImageSyncStatus(boolean bInProgress)
  {
    Log.d(TAG, "setImageSyncStatus status");
    if (mSyncMenu != null)
    {

      if (bInProgress)
      {
        mSyncMenu.setActionView(R.layout.rotate);
        mSyncMenu. expandActionView();
      }
      else
      {
        mSyncMenu.collapseActionView();
        mSyncMenu.setActionView(null);
      }

    }

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == R.id.menu_list)
    {
      Intent intent = new Intent(FlagTodayActivity.this, FlagListActivity.class);
      startActivity(intent);
      return true;
    }
    else if (item.getItemId() == R.id.menu_save)
    {
      // Forced save: writes even when the text matches the baseline.
      save(false);
      return true;
    }
    else if (item.getItemId() == R.id.menu_sync)
    {
      // Conditional save first, so the current text is in the store before the sync starts.
      save(true);

      NoteSynchro.getInstance(this).registerSyncNotifier(this);
      NoteSynchro.getInstance(this).sync();


      return true;
    }
    else if (item.getItemId() == R.id.menu_date)
    {

      // attach passes this activity as the context the fragment uses to build the EditNoteActivity
      // intent.
      DatePickerFragment newFragment = new DatePickerFragment();
      newFragment.attach(this);
      newFragment.show(getFragmentManager(), "datePicker");

      return true;
    }
    else if (item.getItemId() == R.id.menu_settings)
    {
      Intent intent = new Intent(FlagTodayActivity.this, Preferences.class);
      startActivity(intent);

      return true;
    }
    else if (item.getItemId() == R.id.menu_upgrade)
    {
      Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
      presentPremium();
      return true;
    }
    else if (item.getItemId() == R.id.menu_privacy)
    {

      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://notes-app.example/policy/privacy.html"));
      startActivity(intent);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }


  /**
   * Non-cancelable dialog with only an OK button, so closing it always goes on to
   * registerUpgradePremium.
   */
  public void presentPremium() {
    // Create an instance of AlertDialog.Builder
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setMessage(getString(R.string.upgrade_details));

    // Set the listener for the neutral button
    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(android.content.DialogInterface dialogInterface, int i)
      {
        FlagTodayActivity.this.registerUpgradePremium();
      }
    });


    Log.d(TAG, "Presenting Premium ");
    builder.setCancelable(false); // Don't allow dismiss with the back button.
    AlertDialog dialog = builder.create();

    dialog.show();
  }



  /**
   * Starts billing only when the preferences hold a non-empty premium payload; otherwise it shows
   * an error alert. Each call requests a fresh connection, and the product query runs only once
   * setup reports OK; any other result ends the attempt with no message.
   */
  public void registerUpgradePremium()
  {
    Log.d(TAG, "PregisterUpgradePremium" );
    Pref pref = new Pref();
    pref.readPreferences(mContext);
    if ( !"".equals(pref.getPayloadPremium()))
    {

      billingClient.startConnection(new BillingClientStateListener()
      {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult)
        {
          if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
          {
            launchBillingPremiumStep1();
          }
        }

        @Override
        public void onBillingServiceDisconnected() {
          // Try to restart the connection on the next request to
          // Google Play by calling the startConnection() method.
        }
      });


    }
    else
    {
      complain(getString(R.string.configure_first));
    }
  }

  /**
   * Asks Play for the details of SKU_PREMIUM as a subscription; the answer arrives on the
   * listener, which passes a product and an offer token to step 2.
   */
  public void launchBillingPremiumStep1()
  {
    ImmutableList<QueryProductDetailsParams.Product> productList =  ImmutableList.of(
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(SKU_PREMIUM)
            .setProductType(BillingClient.ProductType.SUBS)
            .build());

    QueryProductDetailsParams queryProductDetailsParams =
        QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build();

    billingClient.queryProductDetailsAsync(
        queryProductDetailsParams,
         new ProductDetailsResponseListener() {
          @Override
          public void onProductDetailsResponse(
              BillingResult billingResult,
              List<ProductDetails> productDetailsList) {
            ProductDetails premProduct = null;
            String token= "";
            int i;
            // Each later entry overwrites premProduct and token, so the last product and its last
            // offer win; for example, offers A then B give B's token.
            for (i = 0; i < productDetailsList.size(); i++)
            {

              premProduct = productDetailsList.get(i);
              Log.d(TAG, "Billing title: " + premProduct.getTitle());
              Log.d(TAG, "Billing id: " + premProduct.getProductId());
              List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = premProduct.getSubscriptionOfferDetails();

              int j;
              for (j = 0; j<subscriptionOfferDetails.size(); j++)
              {
                // TODO found token, but not sure if needed...
                Log.d(TAG, "Billing subs token: " + subscriptionOfferDetails.get(j).getOfferToken());
                Log.d(TAG, "Billing subs id: " + subscriptionOfferDetails.get(j).getOfferId());

                token = subscriptionOfferDetails.get(j).getOfferToken();
              }


            }

            launchBillingPremiumStep2(premProduct, token);
          }
        }
    );
  }

  /**
   * Opens the purchase screen for the given product and offer. The outcome arrives later at
   * purchasesUpdatedListener, and the returned result is only logged.
   */
  public void launchBillingPremiumStep2(ProductDetails premProduct,String token ) {


    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
        ImmutableList.of(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                .setProductDetails(premProduct)
                // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                // for a list of offers that are available to the user
                .setOfferToken(token)
                .build()
        );

    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
        .setProductDetailsParamsList(productDetailsParamsList)
        .setIsOfferPersonalized(true)

        .build();

    BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);

    Log.d(TAG, "Launching Billing, with billingResult: " + billingResult);



  }


  /**
   * Both steps go through mHandler, so they run on the UI thread in order: first reload the note,
   * then show the toast and stop the spinner.
   */
  @Override
  public void notifySyncEnded()
  {
    mHandler.post(mUpdateNote);
    mHandler.post(mNotifSync);
  }

  @Override
  public void notifySyncStarts()
  {
    mHandler.post(mNotifSyncStart);
  }

  @Override
  public void notifySyncError(String msg)
  {
    // Each error gets its own runnable carrying its message, so toasts from several errors keep
    // their own text.
    NotifRunnable r = new NotifRunnable(mContext, msg);
    mHandler.post(r);

  }

  /**
   * Static, so it holds only the context and message it is given and no hidden reference to the
   * outer activity.
   */
  private static class NotifRunnable implements Runnable
  {
    private final String message;

    private final Context mContext;

    NotifRunnable(Context ctxt, String msg)
    {
      message = msg;

      mContext = ctxt;
    }

    @Override
    public void run()
    {
      Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Unregisters only when the garbage collector finalizes this instance, which has no fixed timing
   * relative to the activity lifecycle.
   */
  @Override
  public void finalize()
  {
    NoteSynchro.getInstance(this).unRegisterSyncNotifier(this);
  }

  /**
   * Logs at error level, then shows the message with an Error: prefix in an alert.
   */
  void complain(String message) {
    Log.e(TAG, "**** DailyNote Error: " + message);
    alert("Error: " + message);
  }

  /**
   * The OK button has no listener, so it only dismisses the dialog.
   */
  void alert(String message) {
    android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(this);
    bld.setMessage(message);
    bld.setNeutralButton("OK", null);
    Log.d(TAG, "Showing alert dialog: " + message);
    bld.create().show();
  }


  /**
   * Date picker that opens EditNoteActivity for the chosen day in yyyy-MM-dd form.
   */
  public static class DatePickerFragment extends DialogFragment
      implements DatePickerDialog.OnDateSetListener
  {
    /**
     * Gates onDateSet: the Cancel button clears it and so does the first accepted date, so at most
     * one note opens per fragment instance.
     */
    boolean fire=true;
    Context mContext = null;

    public void attach(Context context)
    {
      mContext = context;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Use the current date as the default date in the picker
      final Calendar c = Calendar.getInstance();
      int year = c.get(Calendar.YEAR);
      int month = c.get(Calendar.MONTH);
      int day = c.get(Calendar.DAY_OF_MONTH);

      // Create a new instance of DatePickerDialog and return it
      final DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

      // Not cancelable by the back key or by touching outside, so only the dialog buttons close
      // it.
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);



      dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
         new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Log.d("DailyNotePicker", "Cancel!"+which);
            fire=false;
          }
        }
      );

      return dialog;
    }

    public void onDateSet(DatePicker view, int year, int month, int day)
    {
      if (fire) {
        fire = false;
        Log.d("DailyNote", "date set !" + year + month + day);
        // DatePicker months start at 0, hence the +1 before formatting.
        month = month + 1;


        if (mContext == null) mContext = getActivity(); // made anew after a turn of the screen
        String date = Integer.toString(year)+"-";
        // Zero-pads month and day to two digits to match the yyyy-MM-dd keys used elsewhere; month
        // 3 becomes 03, while day 12 stays 12.
        if( month < 10 )
          date += "0" + month + "-";
        else
          date += month + "-";

        if( day < 10 )
          date += "0" + day;
        else
          date += day ;



      Intent intent = new Intent(mContext, EditNoteActivity.class);

        intent.putExtra("date", date);
        startActivity(intent);
    }
  }


}


/**
 * Touch listener that turns horizontal flings into onSwipeRight and onSwipeLeft. Both are empty
 * here, so callers override the side they need.
 */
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

    /**
     * Returning true on down lets the detector go on to report the fling.
     */
    @Override
    public boolean onDown(MotionEvent e) {
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      boolean result = false;
      float distanceX = e2.getX() - e1.getX();
      float distanceY = e2.getY() - e1.getY();
      // A swipe needs travel that is mostly horizontal, longer than 100 px and faster than 100
      // px/s. Example: dx 150, dy 40, vx 300 gives a right swipe, while dx 150, dy 200 is ignored
      // as vertical.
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

  public void onSwipeRight() {
  }

  public void onSwipeLeft() {
  }

}






}
