/*
 * Shows a list of events read from a local database table and also acts as an app widget's setup
 * screen when it is launched with a widget id. onCreate wires up the action bar, the storage
 * permission request, the database, the online update check, the native and interstitial ads, the
 * dialogs and the swipeable list. onResume refills the shared list from the table, refreshes the
 * adapter and saves the list as JSON in preferences. A left swipe removes a row at once but
 * deletes it from the database only 3.5 seconds later, unless UNDO is tapped. Back either runs the
 * interstitial-then-exit sequence when online or, when offline, needs a second press within two
 * seconds.
 */
package com.quamevik.countdown.Activites;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quamevik.countdown.Adapter.WidgetAdepterHome;
import com.quamevik.countdown.Classes.Common.AppUtils;
import com.quamevik.countdown.Classes.Common.EventItem;
import com.quamevik.countdown.Classes.Common.SwipeCallback;
import com.quamevik.countdown.Classes.data.StoreListener;
import com.quamevik.countdown.Classes.data.WidgetDao;
import com.quamevik.countdown.Classes.tasks.UpdateApi;
import com.quamevik.countdown.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives swipe events from SwipeCallback through onSwipe and results through StoreListener; here
 * only the swipe and update-available callbacks do anything.
 */
public class WidgetSmallSelect extends AppCompatActivity implements SwipeCallback.OnSwipeListener,
    StoreListener {

  RecyclerView recyclerView;
  RecyclerView.LayoutManager layoutManager;
  WidgetAdepterHome adapter;
  /**
   * Filled by ButterKnife in onCreate and used as the anchor for the delete snackbar, so it must
   * not be touched before the bind runs.
   */
  @BindView(R.id.home_frame) FrameLayout frameLayout;
  @BindView(R.id.frame_snack) RelativeLayout relativeLayout_touch;

  /**
   * Holds the native ad; it is hidden when the ad fails to load and made visible again whenever
   * the device is online in onCreate or onResume.
   */
  FrameLayout adPlaceholder;

  /**
   * The same list object is passed to the adapter, so onResume refills it in place and onSwipe
   * reads rows from it by adapter position.
   */
  List<EventItem> widgetList = new ArrayList<>();

  TextView titleView;
  ImageView navButton;
  /**
   * navigationDialog is rebuilt on each opening, while exitDialog and waitDialog are built once in
   * onCreate and must exist before onBackPressed uses them.
   */
  public Dialog navigationDialog, exitDialog, waitDialog;
  /**
   * Positions recorded by onTouchEvent so that an up event can be compared with the down event
   * before it.
   */
  float touchDownX, touchUpX;
  float touchDownY, touchUpY;
  private InterstitialAd interstitialAd;
  private WidgetDao dbHelper;
  private String defaultDate = "2018-6-7 5:30:00";
  String pendingText = "";
  /**
   * Stays 0 unless the launching intent has extras; it is then read from EXTRA_APPWIDGET_ID,
   * falling back to INVALID_APPWIDGET_ID, and handed to the adapter.
   */
  int widgetId = 0;
  private String dateFormat = "yyyy-MM-dd HH:mm:ss";
          /**
           * Set by showUpdateDialog from the update mode and read by its cancel button to choose
           * between exiting the process and just closing the dialog.
           */
          private boolean forceUpdate = false;
  /**
   * Passed with both storage permission requests and matched in onRequestPermissionsResult to
   * recognise their answer.
   */
  int permissionRequestCode = 117;
  String widgetType = "";
  /**
   * Offline double-back state: the first press sets the flag, and backPressResetTask clears it
   * 2000 ms later through handler.
   */
  boolean backPressedOnce = false;
  Handler handler = new Handler();
  Runnable backPressResetTask = new Runnable() {
    @Override
    public void run() {
      WidgetSmallSelect.this.backPressedOnce = false;
    }
  };

  /**
   * Builds a fresh full-screen dialog with a transparent background on each call, using the given
   * style as the window animation. Every menu entry starts its screen and then dismisses the
   * dialog, and a tap on the empty area only dismisses it. It is opened from the action bar button
   * and by a left-to-right swipe in onTouchEvent.
   */
  private void showNavigationDialog(final int animation) {
    navigationDialog = new Dialog(this);
    // remove title bar from dialog box
    navigationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // setting the layout to dialog box
    navigationDialog.setContentView(R.layout.navigation_dilog);
    // set the animation and window layouts
    navigationDialog.getWindow().getAttributes().windowAnimations = animation;
    // finish the activity on outside touch
    this.setFinishOnTouchOutside(true);
    // getting the empty view
    RelativeLayout empty_view =
        navigationDialog.findViewById(R.id.empty_view);
    // make the dialog box background transparent
    navigationDialog.getWindow()
        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // getting add new button
    LinearLayout addNew = navigationDialog.findViewById(R.id.add_new);
    // getting rating button
    LinearLayout rating_btn = navigationDialog.findViewById(R.id.rating);
    // getting help button
    LinearLayout help_btn = navigationDialog.findViewById(R.id.help);
    // getting share button
    LinearLayout share_btn = navigationDialog.findViewById(R.id.share);
    // getting contact us button
    LinearLayout contact_btn = navigationDialog.findViewById(R.id.contct_us);
    // getting calculator button
    LinearLayout gst_cal = navigationDialog.findViewById(R.id.gst_calculatore);
    // on clicking of add new button
    addNew.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Same INSERT request as the floating add button in onCreate.
        Intent intent = new Intent(WidgetSmallSelect.this, AddNewWidget.class);
        intent.putExtra("Action", "INSERT");
        startActivity(intent);
        navigationDialog.dismiss();
      }
    });
    // on clicking of the rating button
    rating_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // The market scheme is tried first; if no app handles it, ActivityNotFoundException
          // makes the web store page open instead.
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
              + getPackageName())));
        } catch (ActivityNotFoundException e) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
              "https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
        navigationDialog.dismiss();
      }
    });

    // on clicking of help button
    help_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent helpIntent = new Intent(WidgetSmallSelect.this, HowToUseActivity.class);
        startActivity(helpIntent);
        navigationDialog.dismiss();
      }
    });
    // on clicking of the share button
    share_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The store page address built from the package name is sent as plain text straight to
        // ACTION_SEND, without a chooser.
        String shareBody = "http://play.google.com/store/apps/details?id="
            + getPackageName();
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
        navigationDialog.dismiss();
      }
    });
    // on clicking of the contact us button
    contact_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps, and the
        // resolveActivity check means nothing starts when none is installed; the dialog closes
        // either way.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        String[] receiver = {"support@mail.example"};
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, receiver);
        emailIntent.putExtra(Intent.EXTRA_CC, "support@mail.example");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback About ");
        if (emailIntent.resolveActivity(getPackageManager()) != null) {
          startActivity(Intent.createChooser(emailIntent, "Send mail"));
        }
        navigationDialog.dismiss();
      }
    });

    // on clicking of the calculator button
    gst_cal.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens another app's store listing through a browsable VIEW intent.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com"
            + ".example.calculator"));
        startActivity(intent);
        navigationDialog.dismiss();
      }
    });

    // on clicking of the empty view
    empty_view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The empty view is the area around the menu items, so touching it closes the menu.
        navigationDialog.dismiss();
      }
    });

    // setting the dialog box size
    navigationDialog.getWindow()
        .setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // The layout is set to fill the screen in both directions before the dialog is shown.
    navigationDialog.show();
  }

  /**
   * Registers each asset view with the ad view first, so the getters below return them, then fills
   * the texts. A missing icon is set to GONE, while a missing price or rating is set to INVISIBLE
   * so its space stays reserved. setNativeAd is called after all assets are filled, attaching the
   * ad to the finished view.
   */
  private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
    adView.setBodyView(adView.findViewById(R.id.ad_body));
    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
    adView.setIconView(adView.findViewById(R.id.ad_app_icon));
    adView.setPriceView(adView.findViewById(R.id.ad_price));
    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));

    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

    if (nativeAd.getIcon() == null) {
      adView.getIconView().setVisibility(View.GONE);
    } else {
      ((ImageView) adView.getIconView()).setImageDrawable(
          nativeAd.getIcon()
              .getDrawable());
      adView.getIconView().setVisibility(View.VISIBLE);
    }

    if (nativeAd.getPrice() == null) {
      adView.getPriceView().setVisibility(View.INVISIBLE);
    } else {
      adView.getPriceView().setVisibility(View.VISIBLE);
      ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
    }

    if (nativeAd.getStarRating() == null) {
      adView.getStarRatingView().setVisibility(View.INVISIBLE);
    } else {
      ((RatingBar) adView.getStarRatingView())
          .setRating(nativeAd.getStarRating()
              .floatValue());
      adView.getStarRatingView().setVisibility(View.VISIBLE);
    }
    adView.setNativeAd(nativeAd);
  }

  /**
   * Builds a loader for the unit id held in a string resource. On success it inflates the ad
   * layout, fills it and puts it into the placeholder; on failure it hides the placeholder. Videos
   * start muted. It is called from onCreate only when the device is online.
   */
  private void loadNativeAd() {

    AdLoader.Builder builder = new AdLoader.Builder(this,
        getResources().getString(R.string.admob_unified));
    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
      @Override
      public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

        try {
          UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
              .inflate(R.layout.ad_unified, null);
          populateAdView(nativeAd, adView);
          // Clearing first makes a later load replace the shown ad instead of stacking a second
          // one.
          adPlaceholder.removeAllViews();
          adPlaceholder.addView(adView);
        } catch (NullPointerException npe) {

          npe.printStackTrace();
        }
      }
    });
    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
    NativeAdOptions adOptions =
        new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
    builder.withNativeAdOptions(adOptions);
    AdListener listener = new AdListener() {
      @Override
      public void onAdFailedToLoad(int i) {
        // Hiding the placeholder on failure leaves no empty ad box on screen.
        if (adPlaceholder.getVisibility() == View.VISIBLE) {
          adPlaceholder.setVisibility(View.GONE);
        }
      }
    };
    AdLoader adLoader = builder.withAdListener(listener).build();
    adLoader.loadAd(new AdRequest.Builder().addTestDevice("51900C33DCCAFFFA41A803BCF28B6C09")
        .build());

  }

  /**
   * Shown when a storage permission is denied. OK checks both permissions again and asks only if
   * one is still missing; CANCEL closes this screen. An outside touch cannot dismiss it, so the
   * user must choose.
   */
  public void showPermissionDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("CountDown");
    builder.setMessage("Allow permission to continue");
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        if (AppUtils.hasPermissions(WidgetSmallSelect.this, Manifest.permission
                .READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          return;
        } else {
          ActivityCompat.requestPermissions(WidgetSmallSelect.this, new String[]
                  {Manifest.permission
                      .READ_EXTERNAL_STORAGE,
              Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
      }
    });

    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        finish();
      }
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
    alertDialog.setCanceledOnTouchOutside(false);
  }

  /**
   * Only the adapter's own view holders are handled. Title, item and index are captured before
   * removeItem, because the removal shifts later positions. The row leaves the screen at once,
   * while the database delete waits 3500 ms and runs only if UNDO was not tapped. Example: a swipe
   * on row 2 titled "Trip" shows "Trip removed from widget List!"; an UNDO tap at 1 s puts the
   * item back at index 2 and sets the flag, so the task at 3.5 s deletes nothing.
   */
  @Override
  public void onSwipe(RecyclerView.ViewHolder viewHolder, int direction, int position) {
    if (viewHolder instanceof WidgetAdepterHome.WidgetViewHolder) {
      final String title_for_snack = widgetList.get(viewHolder.getAdapterPosition())
          .getTitle();
      final EventItem deletedItem = widgetList.get(viewHolder.getAdapterPosition());
      final int deletedIndex = viewHolder.getAdapterPosition();
      adapter.removeItem(viewHolder.getAdapterPosition());
      // Each swipe has its own flag, so an UNDO for one row never decides another row's delete.
      final boolean[] undoRequested = {false};
      final Handler mUndoHandler = new Handler();
      //post delay for undo button
      mUndoHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (!undoRequested[0]) {
            // The delete key is the item's end year, which onResume reads from column 0 of the
            // table row.
            dbHelper.deleteWidget(deletedItem.getEndYear());
          }
        }
      }, 3500);
      Snackbar snack_delete = Snackbar.make(frameLayout, title_for_snack + " removed from " +
          "widget List!", Snackbar.LENGTH_LONG);
      // 3000 ms replaces LENGTH_LONG and is shorter than the 3500 ms delete delay, so the UNDO
      // action disappears before the delete runs.
      snack_delete.setDuration(3000);
      snack_delete.setAction("UNDO", new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          adapter.insertItem(deletedItem, deletedIndex);
          undoRequested[0] = true;
        }
      });
      snack_delete.setActionTextColor(Color.YELLOW);
      snack_delete.show();
    }
  }

  /**
   * StoreListener callback with no effect on this screen.
   */
  @Override
  public void onFontColorPicked(String color) {

  }

  /**
   * StoreListener callback with no effect on this screen.
   */
  @Override
  public void onFontPicked(String path) {

  }

  /**
   * Shows a full-screen update dialog that a back press or an outside touch cannot cancel. Mode
   * "1" makes the update forced: the cancel button gets the update_cancel label and ends the
   * process. Any other mode gets the update_later label and only closes the dialog. The update
   * button opens the store page, trying the market scheme before the web address, and leaves the
   * dialog open. The message view scrolls when the text is long.
   */
  protected void showUpdateDialog(String updateMode, final String message) {

    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_update);
    dialog.getWindow()
        .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    dialog.getWindow()
        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    AppCompatTextView tv = dialog.findViewById(R.id.scroll);
    tv.setMovementMethod(new ScrollingMovementMethod());
    AppCompatButton cancelRef = dialog.findViewById(R.id.btn_cancel);
    View updateRef = dialog.findViewById(R.id.btn_update);

    updateRef.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final String appName = getPackageName();
        try {
          startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("market://details?id=" + appName)));
        } catch (android.content.ActivityNotFoundException anfe) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
              ("https://play.google" + ".com/store/apps/details?id=" + appName)));
        }

      }
    });

    cancelRef.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (forceUpdate) {
          System.exit(0);
        } else {
          if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
          }
        }
      }
    });

    if (updateMode.equals("1")) {
      forceUpdate = true;
      cancelRef.setText(getResources().getString(R.string.update_cancel));
    } else {
      forceUpdate = false;
      cancelRef.setText(getResources().getString(R.string.update_later));
    }
    tv.setText(message);

    dialog.getWindow()
        .setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // Showing a dialog for an activity that is finishing would fail, so it is skipped then.
    if (this != null && !this.isFinishing()) {
      dialog.show();
    }
  }

  /**
   * Built once in onCreate and shown after the interstitial closes or fails to load; the ad
   * listener dismisses it 2 s later and finishes the task. An outside touch cannot dismiss it.
   */
  void setupExitDialog() {
    exitDialog = new Dialog(this);
    // remove the title bar from the dialog
    exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // set the layout to dialog
    exitDialog.setContentView(R.layout.dialog_select);
    // make the background of dialog box transparent
    exitDialog.getWindow()
        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    // prevent the dialog box from getting canceled
    exitDialog.setCanceledOnTouchOutside(false);

    // set width and height of the dialog box
    exitDialog.getWindow()
        .setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

  }

  @Override
  public void onBackgroundPicked(String path) {

  }

  @Override
  public void onPicturePicked(String path) {
  }

  /**
   * Expects the update mode in result[0] and the message in result[1]; fewer than two values
   * throws ArrayIndexOutOfBoundsException.
   */
  @Override
  public void onUpdateAvailable(String... result) {
    showUpdateDialog(result[0], result[1]);
  }

  /**
   * Built once in onCreate and shown while the exit interstitial loads. It cannot be cancelled by
   * the user, and onAdLoaded dismisses it.
   */
  void setupWaitDialog() {
    waitDialog = new Dialog(this);
    // remove the title bar from the dialog
    waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // set the layout to dialog
    waitDialog.setContentView(R.layout.dialog_wait);
    // make the background of dialog box transparent
    waitDialog.getWindow()
        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    // prevent the dialog box from getting canceled
    waitDialog.setCanceledOnTouchOutside(false);
    waitDialog.setCancelable(false);

    // set width and height of the dialog box
    waitDialog.getWindow()
        .setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

  }

  /**
   * Only logs a string extra from a successful result; no state changes.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      Log.e("--------->", "************> " + data.getStringExtra("heloo"));
    }
  }

  /**
   * Online, each press shows the wait dialog and loads a new interstitial, and the ad listener
   * from onCreate does the rest: a loaded ad is shown, and a closed or failed ad leads to the exit
   * dialog and then the end of the task. Offline, the first press only warns, and a second press
   * within 2000 ms finishes. Example: presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s show
   * the warning twice, because the reset task cleared the flag at 2 s.
   */
  @Override
  public void onBackPressed() {

    if (AppUtils.isOnline(this)) {
      waitDialog.show();
      interstitialAd.loadAd(new AdRequest.Builder().build());
    } else {
      if (backPressedOnce) {
        finish();
      } else {
        backPressedOnce = true;
        Toast.makeText(this, "Press Back Again To Exit", Toast.LENGTH_SHORT)
            .show();
        handler.postDelayed(backPressResetTask, 2000);
      }
    }
  }

  /**
   * Step order matters here: the cancelled result is set first, the views are bound before
   * anything uses them, the database is opened before onResume queries it, and widgetId and
   * widgetType are read before the adapter is built.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // An app widget host treats a cancelled result as an aborted setup, so leaving this screen
    // without another result does not place the widget.
    setResult(Activity.RESULT_CANCELED);
    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    LayoutInflater inflater = LayoutInflater.from(this);

    // Visible by default; loadNativeAd hides it again if no ad arrives.
    adPlaceholder = findViewById(R.id.fl_adplaceholder);
    adPlaceholder.setVisibility(View.VISIBLE);

    View customView = inflater.inflate(R.layout.custom_actionbar, null);
    titleView = customView.findViewById(R.id.action_bar_title);
    navButton = customView.findViewById(R.id.action_nav);
    // The custom view takes the place of the standard title, which is turned off below.
    getSupportActionBar().setCustomView(customView);

    titleView.setText(getResources().getString(R.string.app_name));
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    // showing navigation dialog box on clicking of button
    navButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showNavigationDialog(R.style.DialogTheme);
      }
    });

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Any extras bundle sets widgetType to "widgetSmall", even when it has no widget id and
      // widgetId falls back to INVALID_APPWIDGET_ID.
      widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID);
      widgetType = "widgetSmall";
    }

    FloatingActionButton addBtn = findViewById(R.id.fab);
    addBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(WidgetSmallSelect.this, AddNewWidget.class);
        intent.putExtra("Action", "INSERT");
        startActivity(intent);
      }
    });

    // Asks when either storage permission is missing; a denial comes back in
    // onRequestPermissionsResult.
    if (!AppUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      ActivityCompat.requestPermissions(this, new String[] {Manifest.permission
          .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
    }
    // Opened here and used later by onResume and by the delayed delete in onSwipe.
    dbHelper = new WidgetDao(this);
    dbHelper.open();

    String openedFrom = getIntent().getStringExtra("nnn");
    // TextUtils.isEmpty also covers a missing extra, so equals is only reached with a non-empty
    // string.
    if (!TextUtils.isEmpty(openedFrom) && openedFrom.equals("from_notification")) {
      NotificationManager notificationManager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.cancelAll();
    }

    if (AppUtils.isOnline(this)) {
      // The update check result comes back through onUpdateAvailable, which shows the update
      // dialog.
      new UpdateApi.ResultFetchTask(this, this).execute("getdp");
      // Makes the placeholder visible again if an earlier ad failure hid it.
      if (adPlaceholder.getVisibility() == View.GONE) {
        adPlaceholder.setVisibility(View.VISIBLE);
      }
      loadNativeAd();
    }
    // Both dialogs must exist before the first back press, because onBackPressed and the ad
    // listener show them.
    setupExitDialog();
    setupWaitDialog();
    // The interstitial is not loaded here; onBackPressed loads it on each press.
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(getResources().getString(R.string.adMob_Interstitial));

    interstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        // The wait dialog is closed first so that it does not cover the ad.
        if (waitDialog.isShowing()) {
          waitDialog.dismiss();
        }

        interstitialAd.show();

      }

      @Override
      public void onAdClosed() {

        // After the ad closes, the exit dialog stays for 2 s, and then every activity of this task
        // is finished; finishAffinity needs API 16, with the compat call used below that.
        exitDialog.show();
        if (exitDialog.isShowing()) {
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              exitDialog.dismiss();
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
              } else {
                ActivityCompat.finishAffinity(WidgetSmallSelect.this);
              }
            }
          }, 2000);
        }
      }

      @Override
      public void onAdFailedToLoad(int i) {
        // A failed load takes the same exit path, so leaving still works without an ad.
        exitDialog.show();
        if (exitDialog.isShowing()) {
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              exitDialog.dismiss();
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
              } else {
                ActivityCompat.finishAffinity(WidgetSmallSelect.this);
              }
            }
          }, 2000);
        }
        super.onAdFailedToLoad(i);
      }
    });

    // The list uses a vertical linear layout with divider lines.
    recyclerView = findViewById(R.id.widget_list_recycle);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    // The adapter shares widgetList and receives the widget id and type read from the launching
    // intent.
    adapter = new WidgetAdepterHome(widgetList, this, widgetId, widgetType);
    recyclerView.setAdapter(adapter);

    // Only LEFT is passed as the swipe direction, and this activity is given as the listener that
    // receives onSwipe.
    SwipeCallback simpleCallback = new SwipeCallback(
        ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT, this);
    new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerView);
  }

  /**
   * Only the first result entry is checked, and a negative value (denied) shows the explaining
   * dialog. An empty results array, as for an interrupted request, changes nothing.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == permissionRequestCode) {
      if (grantResults.length > 0 && grantResults[0] < 0) {
        showPermissionDialog();
      }
    }
  }

  /**
   * Runs on every return to this screen, so rows saved elsewhere appear without a restart. Columns
   * 0 to 13 map by index onto EventItem fields. If the cursor is null, the list stays cleared and
   * nothing after the loop runs.
   */
  @Override
  protected void onResume() {
    Cursor c = dbHelper.queryTable("Event_list");

    widgetList.clear();
    if (c != null) {
      // On an empty cursor isAfterLast is already true, so the loop body never runs.
      c.moveToFirst();
      while (!c.isAfterLast()) {
        EventItem item = new EventItem();
        item.setEndYear(c.getInt(0));
        item.setTitle(c.getString(1));
        item.setDescription(c.getString(2));
        item.setLocation(c.getString(3));
        item.setStartYear(c.getInt(4));
        item.setStartDay(c.getInt(5));
        item.setEndDay(c.getInt(6));
        item.setTime(c.getString(7));
        item.setRepeat(c.getString(8));
        item.setReminder(c.getString(9));
        item.setColor(c.getString(10));
        item.setCategory(c.getString(11));
        item.setNote(c.getString(12));
        item.setIcon(c.getString(13));
        widgetList.add(item);
        c.moveToNext();
      }
      c.close();
      // The adapter holds this same list, so it only has to be told that the rows changed.
      adapter.notifyDataSetChanged();
      // The whole list is written as JSON under "list" in the "widget_list" preferences on each
      // resume, replacing the previous copy; apply writes it in the background.
      SharedPreferences.Editor editor = getSharedPreferences("widget_list",
          MODE_PRIVATE).edit();
      Gson gson = new Gson();
      String json = gson.toJson(widgetList);
      editor.putString("list", json);
      editor.apply();
      // Shows the ad placeholder again if an earlier failure hid it.
      if (AppUtils.isOnline(this)) {
        if (adPlaceholder.getVisibility() == View.GONE) {
          adPlaceholder.setVisibility(View.VISIBLE);
        }

      }
    }
    // super runs after the reload, so the list is already refreshed when the framework completes
    // the resume.
    super.onResume();
  }

  /**
   * Gets only the touches that no child view consumed. The down position is stored, and on release
   * any rightward movement, even of one pixel, opens the navigation dialog. Example: a down at
   * x=100 and an up at x=300 opens it, while an up at x=50 does nothing. It returns false, leaving
   * the event unconsumed.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN: {

        touchDownX = ev.getX();
        touchDownY = ev.getY();
        break;
      }
      case MotionEvent.ACTION_UP: {
        touchUpX = ev.getX();
        touchUpY = ev.getY();

        // a left-to-right swipe opens the navigation dialog
        if (touchDownX < touchUpX) {
          showNavigationDialog(R.style.DialogTheme);
        }
        if (touchDownX == touchUpX && touchDownY == touchUpY) {

        }
        break;
      }
      case MotionEvent.ACTION_MOVE:
        break;
    }
    return false;
  }

}
