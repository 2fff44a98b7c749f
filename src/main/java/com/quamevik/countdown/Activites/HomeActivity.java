/*
 * Main screen of the countdown app. It lists the saved events from the Event_list table, deletes
 * them with a left swipe that can be undone, and hosts a navigation dialog, a native ad slot, an
 * exit dialog sequence on back press and a daily update prompt. onCreate wires the views, dialogs,
 * database helper and ad objects; onResume then refills eventList from the database, which is the
 * same list instance the adapter was given, and stores a copy in preferences. When the storage
 * permissions are granted and the device is online, UpdateApi runs with this activity as its
 * StoreListener, so onUpdateAvailable may open the update dialog at most once per day.
 */
package com.quamevik.countdown.Activites;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import com.quamevik.countdown.Classes.Common.FirstLaunchPrefs;
import com.quamevik.countdown.Classes.Common.SwipeCallback;
import com.quamevik.countdown.Classes.data.StoreListener;
import com.quamevik.countdown.Classes.data.WidgetDao;
import com.quamevik.countdown.Classes.tasks.UpdateApi;
import com.quamevik.countdown.R;
import com.quamevik.countdown.WidgetPoviders.CountWidgetProviderMedium;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements OnSwipeListener so that SwipeCallback sends row swipes to onSwipe, and StoreListener
 * so that UpdateApi results reach onUpdateAvailable.
 */
public class HomeActivity extends AppCompatActivity implements SwipeCallback.OnSwipeListener,StoreListener
{

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    WidgetAdepterHome adapter;
    /**
     * Bound by ButterKnife.bind in onCreate to the same view id that adContainer later looks up;
     * here it serves as the anchor view for the Snackbar in onSwipe.
     */
    @BindView(R.id.fl_adplaceholder)
    FrameLayout frameLayout;


    private String sampleDateTime = "2018-6-7 5:30:00";
    String text = "";
    /**
     * Stays 0 unless the launching intent carries extras. In that case it takes
     * EXTRA_APPWIDGET_ID, or INVALID_APPWIDGET_ID when that key is absent, and it is handed to the
     * adapter.
     */
    int widgetId = 0;
    private String dateTimePattern = "yyyy-MM-dd HH:mm:ss";

    /**
     * Becomes "widget" whenever the intent has any extras at all, including a launch that only
     * carries the "nnn" notification extra, and "widgetMedium" when a medium widget is being
     * configured.
     */
    private String launchSource = "";

    private WidgetDao dbHelper;
    /**
     * A single list instance shared with the adapter: onResume clears and refills it in place, and
     * onSwipe reads rows from it by adapter position.
     */
    List<EventItem> eventList = new ArrayList<>();


    /**
     * Rebuilt from scratch every time showNavigationDialog runs, so this field always refers to
     * the most recently opened navigation dialog.
     */
    public Dialog navigationDialog;
    public Dialog exitDialog;
    public Dialog waitDialog;
    TextView actionBarTitle;
    ImageView navButton;
    /**
     * Written on ACTION_DOWN and ACTION_UP in onTouchEvent; only the X values decide whether the
     * navigation dialog opens.
     */
    float downX, upX;
    float downY, upY;

    /**
     * Created in onCreate; onBackPressed issues a request on it, and the listener attached in
     * onCreate decides whether the wait dialog or the exit dialog follows.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set by the listener callbacks that show the exit dialog; onBackPressed reads it together
     * with exitDialog.isShowing() to avoid issuing another request while the exit sequence is on
     * screen.
     */
    boolean exitAdShown = false;

    @BindView(R.id.fabMenuView)
    RelativeLayout relativeLayout_touch;

    /**
     * The same code must be passed to requestPermissions and checked in
     * onRequestPermissionsResult, otherwise the result is ignored.
     */
    int permissionRequestCode = 117;

    FrameLayout adContainer;

    /**
     * Offline double-back flag: set on the first press and cleared two seconds later by
     * resetBackPress through handler.
     */
    boolean backPressedOnce = false;
    Handler handler = new Handler();


    /**
     * Holds a single "date" entry, the day (dd-MMM-yyyy) on which onUpdateAvailable last ran, so
     * the update dialog appears at most once per calendar day.
     */
    SharedPreferences updatePrefs;
    SharedPreferences.Editor updateEditor;
    /**
     * Set by showUpdateDialog from its update argument; it decides whether the cancel button ends
     * the process or just closes the dialog.
     */
    private boolean forceUpdate = false;

    String today = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Sets a cancelled result first, so a caller that expects a result gets RESULT_CANCELED if
        // the activity finishes without setting another one.
        setResult(Activity.RESULT_CANCELED);

        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        Fabric.with(new Fabric.Builder(this).kits(new Kit[]{new Crashlytics()}).debuggable(true).build());

        // Filled in by the static initializer, which has already run when the class loaded, so
        // this value is settled before onCreate reads it.
        if (libraryLoadFailed)
        {
            AppUtils.loadNativeLibs(this);
        }

        updatePrefs = getSharedPreferences("update", MODE_PRIVATE);
        updateEditor = updatePrefs.edit();

        // On first run the prefs file is empty, so it is seeded with a fixed past date string that
        // differs from today's formatted date; the first onUpdateAvailable call therefore shows the
        // update dialog.
        if (updatePrefs.getAll().size() == 0)
        {
            updateEditor.putString("date", "31-May-1990");
            updateEditor.apply();
        }

        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        today = simpleDateFormat.format(date);

        // Must run after setContentView, because ButterKnife looks up the @BindView ids in the
        // inflated layout.
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        LayoutInflater mInflater = LayoutInflater.from(this);

        // Shown up front; loadNativeAd's failure callback hides it, and onCreate and onResume make
        // it visible again when the device is online.
        adContainer = findViewById(R.id.fl_adplaceholder);
        adContainer.setVisibility(View.VISIBLE);

        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        actionBarTitle = mCustomView.findViewById(R.id.action_bar_title);
        navButton = mCustomView.findViewById(R.id.action_nav);

        // Replaces the default toolbar title with the inflated custom view, which carries the app
        // name and the nav button that opens the navigation dialog.
        getSupportActionBar().setCustomView(mCustomView);
        actionBarTitle.setText(getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        navButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showNavigationDialog(R.style.DialogTheme);
            }
        });

        // getExtras() returns null when the intent has no extras, so widgetId and launchSource
        // keep their defaults in that case.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            widgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            launchSource = "widget";
            // The medium widget is configured here too, and its provider keeps its own keys.
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
            if (info != null && info.provider.getClassName().equals(CountWidgetProviderMedium.class.getName()))
            {
                launchSource = "widgetMedium";
            }
        }


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                Intent i = new Intent(HomeActivity.this, AddNewWidget.class);
                i.putExtra("Action", "INSERT");
                startActivity(i);
            }
        });


        // Network work and the ad load only start when both storage permissions are already held;
        // otherwise the system prompt is shown, and onRequestPermissionsResult continues from
        // there.
        if (AppUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            if (AppUtils.isOnline(this))
            {
                // Passes this activity both as Context and as StoreListener, so the fetched result
                // comes back through onUpdateAvailable.
                new UpdateApi.ResultFetchTask(this, this).execute("getdp");

                if (adContainer.getVisibility() == View.GONE)
                {
                    adContainer.setVisibility(View.VISIBLE);
                }
                loadNativeAd();
            }
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[]
                    {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }


        // The helper must be opened here, before onResume, because onResume queries it on every
        // resume, including the first one.
        dbHelper = new WidgetDao(this);
        dbHelper.open();

        // The "nnn" extra marks a launch from a notification; in that case every notification
        // posted by the app is cleared.
        String openedFrom = getIntent().getStringExtra("nnn");
        if (!TextUtils.isEmpty(openedFrom))
        {
            if (openedFrom.equals("from_notification"))
            {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.cancelAll();
            }
        }


        // Both dialogs must exist before the listener below is attached, because its callbacks
        // show and dismiss them.
        setupExitDialog();
        setupWaitDialog();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.adMob_Interstitial));

        // The three callbacks overridden here cover the back-press flow: onAdLoaded dismisses the
        // wait dialog and then shows the ad, while onAdFailedToLoad and onAdClosed both show the
        // exit dialog and close the app after two seconds.
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                // The wait dialog was shown by onBackPressed; the check avoids dismissing a dialog
                // that is not on screen.
                if (waitDialog.isShowing())
                {
                    waitDialog.dismiss();
                }
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i)
            {
                // Marks the exit sequence as started so that onBackPressed does not issue a new
                // request while the exit dialog is up.
                exitAdShown = true;
                exitDialog.show();
                if (exitDialog.isShowing())
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            exitDialog.dismiss();
                            // finishAffinity finishes this activity and every activity below it in
                            // the same task; ActivityCompat provides the same call on API levels
                            // below 16.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) finishAffinity();
                            else ActivityCompat.finishAffinity(HomeActivity.this);
                        }
                    }, 2000);
                }
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed()
            {
                exitAdShown = true;
                exitDialog.show();
                if (exitDialog.isShowing())
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            exitDialog.dismiss();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) finishAffinity();
                            else ActivityCompat.finishAffinity(HomeActivity.this);
                        }
                    }, 2000);
                }
            }
        });


        recyclerView = findViewById(R.id.widget_list_recycle);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));


        // The adapter keeps the eventList reference, so the in-place refill in onResume changes
        // the data it shows.
        adapter = new WidgetAdepterHome(eventList, this, widgetId, launchSource);  //add eventList to adepter
        recyclerView.setAdapter(adapter);

        // No drag directions and only LEFT as the swipe direction, so only left swipes reach
        // onSwipe.
        SwipeCallback swipeCallback = new SwipeCallback(0, ItemTouchHelper.LEFT, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The help screen opens by itself once, on the app's first launch.
        FirstLaunchPrefs firstLaunchPrefs = new FirstLaunchPrefs(this);
        if (firstLaunchPrefs.isFirstTimeLaunch())
        {
            firstLaunchPrefs.setFirstTimeLaunch(false);
            startActivity(new Intent(this, HowToUseActivity.class));
        }
    }


    /**
     * Builds a new full-screen, transparent, untitled dialog on every call. animationSource is
     * applied as the window animation style, and each menu entry dismisses the dialog after it
     * starts its action.
     */
    private void showNavigationDialog(final int animationSource)
    {
        navigationDialog = new Dialog(this);
        navigationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        navigationDialog.setContentView(R.layout.navigation_dilog);
        navigationDialog.getWindow().getAttributes().windowAnimations = animationSource;
        // Called on the activity, not on navigationDialog, so it changes how the activity itself
        // reacts to outside touches.
        setFinishOnTouchOutside(true);

        RelativeLayout emptyView = navigationDialog.findViewById(R.id.empty_view);
        navigationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout addNew = navigationDialog.findViewById(R.id.add_new);
        LinearLayout rating = navigationDialog.findViewById(R.id.rating);
        LinearLayout help = navigationDialog.findViewById(R.id.help);
        LinearLayout share = navigationDialog.findViewById(R.id.share);
        LinearLayout contactUs = navigationDialog.findViewById(R.id.contct_us);
        LinearLayout gst_calculatore = navigationDialog.findViewById(R.id.gst_calculatore);


        addNew.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(HomeActivity.this, AddNewWidget.class);
                i.putExtra("Action", "INSERT");
                startActivity(i);
                navigationDialog.dismiss();
            }
        });

        rating.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Tries the store app first; when no activity handles the market URI, the web
                    // listing for the same package id is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));

                }
                catch (ActivityNotFoundException e)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                navigationDialog.dismiss();
            }
        });

        help.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(HomeActivity.this, HowToUseActivity.class);
                startActivity(intent);
                navigationDialog.dismiss();
            }
        });

        share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                String url = "http://play.google.com/store/apps/details?id=" + getPackageName();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, url);
                intent.setType("text/plain");
                startActivity(intent);
                navigationDialog.dismiss();
            }
        });


        contactUs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent i = new Intent(Intent.ACTION_SENDTO);
                String emailAddress = "contact@mail.example";
                // Splitting on ";" turns the address string into the String[] that EXTRA_EMAIL
                // expects; a string without ";" becomes a one-element array.
                String[] addresses = emailAddress.split(";");
                String subject = "Feedback About ";
                i.setData(Uri.parse("mailto:"));
                i.putExtra(Intent.EXTRA_EMAIL, addresses);
                i.putExtra(Intent.EXTRA_CC, "contact@mail.example");
                i.putExtra(Intent.EXTRA_SUBJECT, subject);

                // The chooser only starts when some app can handle the mailto intent; otherwise
                // the dialog just closes.
                if (i.resolveActivity(getPackageManager()) != null)
                {
                    startActivity(Intent.createChooser(i, "Send mail"));
                }

                navigationDialog.dismiss();
            }
        });

        gst_calculatore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.calculator"));
                startActivity(intent);
                navigationDialog.dismiss();
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the empty area puts the activity window into sticky immersive
                // full-screen mode (navigation and status bars hidden) before closing the menu.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                navigationDialog.dismiss();
            }
        });

        // MATCH_PARENT in both directions makes the dialog cover the whole screen, so taps outside
        // the menu land on empty_view.
        navigationDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        navigationDialog.show();
    }

    /**
     * Registers the headline, body, call-to-action, icon, price and star views on adView by id,
     * fills them from nativeAd, and hides the optional ones when nativeAd returns null for them.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView)
    {

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A missing icon uses GONE so it takes no space, whereas price and stars below use
        // INVISIBLE and keep their place in the layout.
        if (nativeAd.getIcon() == null)
        {
            adView.getIconView().setVisibility(View.GONE);
        }
        else
        {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        // These assets may be missing from a native ad, so check before trying to display them.
        if (nativeAd.getPrice() == null)
        {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        }
        else
        {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }


        if (nativeAd.getStarRating() == null)
        {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        }
        else
        {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Tells the Google Mobile Ads SDK that the native ad view has been populated with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds a loader from the admob_unified id, attaches a success callback that fills
     * adContainer, video and ad options, and a failure callback that hides the container, then
     * issues one request that carries the test_device id.
     */
    private void loadNativeAd()
    {
        AdLoader.Builder adLoader = new AdLoader.Builder(this, getResources().getString(R.string.admob_unified));

        adLoader.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
        {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd)
            {
                // The inflate, populate and replace steps run together; a NullPointerException
                // from any of them is printed, and the container then keeps whatever it held
                // before.
                try
                {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                    populateAdView(nativeAd, adView);
                    // Clears any earlier ad view first, so the container holds one ad view at
                    // most.
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                } catch (NullPointerException e)
                {
                    e.printStackTrace();
                }

            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        adLoader.withNativeAdOptions(adOptions);

        AdListener adListener = new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // Hiding the slot on failure removes the empty placeholder; onResume and onCreate
                // show it again when the device is online.
                if (adContainer.getVisibility() == View.VISIBLE)
                {
                    adContainer.setVisibility(View.GONE);
                }
            }
        };

        // The listener must be attached before build() makes the object that issues the request;
        // the request adds the test_device string from resources.
        AdLoader adLoaderBuilder = adLoader.withAdListener(adListener).build();
        adLoaderBuilder.loadAd(new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device))
                .build());
    }

    /**
     * Explains why the permissions are needed. OK asks again only if at least one permission is
     * still missing, and CANCEL closes this activity.
     */
    public void showPermissionDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("CountDown");
        builder.setMessage("Allow permission to continue");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                if (!AppUtils.hasPermissions(HomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]
                            {
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                }
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
        // Touching outside the dialog does not close it, so the user has to choose OK or CANCEL.
        alert.setCanceledOnTouchOutside(false);
    }


    /**
     * Only the first entry in grantResults is examined: a negative value (denied) reopens the
     * explanation dialog, and 0 (granted) starts the UpdateApi fetch when online. Unlike onCreate,
     * this branch does not load the native ad.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode)
        {
            if (grantResults.length > 0 && grantResults[0] < 0)
            {
                showPermissionDialog();
            }
            else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if (AppUtils.isOnline(this))
                {
                    new UpdateApi.ResultFetchTask(this, this).execute("getdp");
                }
            }
        }
    }

    /**
     * Removes the row from the adapter at once, but delays the database delete by 3500 ms so that
     * UNDO can still cancel it.
     */
    @Override
    public void onSwipe(RecyclerView.ViewHolder viewHolder, int direction, int position)
    {
        if (viewHolder instanceof WidgetAdepterHome.WidgetViewHolder)
        {
            // The title, item and index are read before removeItem, because after removal the
            // adapter position no longer points at this row.
            String name = eventList.get(viewHolder.getAdapterPosition()).getTitle();

            final EventItem deletedItem = eventList.get(viewHolder.getAdapterPosition());
            final int deletedIndex = viewHolder.getAdapterPosition();

            adapter.removeItem(viewHolder.getAdapterPosition());

            // Each swipe has its own flag, so an UNDO for one row never decides another row's
            // pending delete.
            final boolean[] undoPending = {false};

            // The row is only removed from the database if the deletion was not undone in time.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Example: swipe at 0 ms, UNDO at 2000 ms sets this swipe's flag, and the task
                    // at 3500 ms skips deleteWidget. Without UNDO, the row with
                    // deletedItem.getEndYear() is deleted at 3500 ms.
                    if (!undoPending[0])
                    {
                        dbHelper.deleteWidget(deletedItem.getEndYear());
                    }
                }
            }, 3500);


            Snackbar snackbar = Snackbar
                    .make(frameLayout, name + " removed from widget List!", Snackbar.LENGTH_LONG);

            // Three seconds is shorter than the 3500 ms delete delay, so the UNDO button is gone
            // before the delete runs.
            snackbar.setDuration(3000);

            snackbar.setAction("UNDO", new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The item is put back at its old index, and the flag set next tells the
                    // pending delayed task to leave the database row in place.
                    adapter.insertItem(deletedItem, deletedIndex);
                    undoPending[0] = true;

                }
            });


            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Posted 2000 ms after the first offline back press; a second press before it runs finishes
     * the activity.
     */
    Runnable resetBackPress = new Runnable()
    {
        @Override
        public void run()
        {
            backPressedOnce = false;
        }
    };

    /**
     * When online, each press shows the non-cancelable wait dialog and issues a request on
     * interstitialAd; the listener from onCreate then moves on to the exit sequence. When offline,
     * the press goes through the double-press check.
     */
    @Override
    public void onBackPressed()
    {
        if (AppUtils.isOnline(this))
        {
            // Skips a new request only when the exit sequence has started and its dialog is still
            // showing.
            if (!exitAdShown || !exitDialog.isShowing())
            {
                Log.e("XXXXXXXXX", "CCCCCCCCCCCCCCCCCCCCCCCCCCCC ");
                waitDialog.show();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
        else
        {
            // Example: first press at 0 ms shows the toast; a press at 1500 ms finishes the
            // activity; a press at 2500 ms instead counts as a new first press, because
            // resetBackPress cleared the flag at 2000 ms.
            if (backPressedOnce)
            {
                finish();
            }
            else
            {
                backPressedOnce = true;
                Toast.makeText(this, "Press Back Again To Exit", Toast.LENGTH_SHORT).show();
                handler.postDelayed(resetBackPress, 2000);

            }

        }


    }

    /**
     * Reloads every row of Event_list into eventList on each resume, so edits made in other
     * screens show up. It then stores the string that gson.toJson returns for the list under "list"
     * in the widget_list prefs.
     */
    @Override
    protected void onResume()
    {
        String table = "Event_list";
        Cursor c = dbHelper.queryTable(table);

        // Clearing first prevents duplicates, because each resume reads the full table again; if
        // the cursor is null the list stays empty and the prefs are left as they were.
        eventList.clear();

        if (c != null)
        {
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                EventItem eventItem = new EventItem();
                // Columns are read by index, so this mapping (0 id through 13 the reminder label)
                // must match the column order returned by dbHelper.queryTable.
                eventItem.setEndYear(c.getInt(0));
                eventItem.setTitle(c.getString(1));
                eventItem.setDescription(c.getString(2));
                eventItem.setLocation(c.getString(3));
                eventItem.setStartYear(c.getInt(4));
                eventItem.setStartDay(c.getInt(5));
                eventItem.setEndDay(c.getInt(6));
                eventItem.setTime(c.getString(7));
                eventItem.setRepeat(c.getString(8));
                eventItem.setReminder(c.getString(9));
                eventItem.setColor(c.getString(10));
                eventItem.setCategory(c.getString(11));
                eventItem.setNote(c.getString(12));
                eventItem.setIcon(c.getString(13));
                eventList.add(eventItem);
                c.moveToNext();
            }
            c.close();
            // The adapter holds this same list, so it only has to be told that the rows changed.
            adapter.notifyDataSetChanged();

            // This copy of the list is written only when a cursor was returned; it is the version
            // of the list that the widget_list prefs keep.
            SharedPreferences sharedPreferences = getSharedPreferences("widget_list", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            Gson gson = new Gson();
            String json = gson.toJson(eventList);
            editor.putString("list", json);
            editor.apply();

            // Restores the ad slot that loadNativeAd's failure callback may have hidden; it only
            // changes visibility and does not request a new ad.
            if (AppUtils.isOnline(this))
            {
                if (adContainer.getVisibility() == View.GONE)
                {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        // super.onResume runs last, after the list and the prefs have been refreshed.
        super.onResume();
    }


    /**
     * Receives only touches that no child view consumed, for example on empty screen areas; it
     * records the down point and compares it with the up point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent touchEvent)
    {
        switch (touchEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = touchEvent.getX();
                downY = touchEvent.getY();
                break;

            case MotionEvent.ACTION_UP:
            {
                // Any rightward change opens the menu, for example down at x=100 and up at x=101;
                // vertical movement and distance are not considered.
                upX = touchEvent.getX();
                upY = touchEvent.getY();

                // A swipe to the right opens the navigation dialog.
                if (downX < upX)
                {
                    showNavigationDialog(R.style.DialogTheme);
                }

                break;
            }
        }
        // Always returns false, so the event is reported as not handled whether or not the dialog
        // opened.
        return false;
    }

    /**
     * Prepares the full-screen, transparent exit dialog once; it cannot be cancelled by touch or
     * back, so only the delayed task in the ad listener closes it.
     */
    void setupExitDialog()
    {
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.dialog_select);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setCancelable(false);
        exitDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Prepares the full-screen wait dialog shown by onBackPressed; it is non-cancelable, and the
     * shown code dismisses it only in the listener's onAdLoaded callback.
     */
    void setupWaitDialog()
    {
        waitDialog = new Dialog(this);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitDialog.setContentView(R.layout.dialog_wait);
        waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(false);
        waitDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }


    /**
     * This and the other empty StoreListener callbacks do nothing; only onUpdateAvailable acts on
     * UpdateApi results.
     */
    @Override
    public void onFontColorPicked(final String color)
    {

    }

    @Override
    public void onBackgroundPicked(String path)
    {

    }

    @Override
    public void onFontPicked(String path)
    {

    }

    /**
     * Compares today's dd-MMM-yyyy string with the stored "date" and shows the update dialog when
     * they differ, then stores today. data[0] is the update flag and data[1] the message, so at
     * least two values are needed when the dialog opens.
     */
    @Override
    public void onUpdateAvailable(final String... data)
    {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String format = simpleDateFormat.format(date);

        // Example: if the stored value is yesterday's string, the dialog opens; a second call on
        // the same day finds equal strings and shows nothing.
        if (!format.equals(updatePrefs.getString("date", "")))
        {
            showUpdateDialog(data[0], data[1]);
        }

        // Today's date is written even when no dialog is shown, which keeps the check to one
        // dialog per calendar day.
        updateEditor.putString("date", format);
        updateEditor.apply();
    }

    @Override
    public void onPicturePicked(final String path)
    {

    }


    /**
     * Only forwards to the superclass; no request codes are handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Declared after its first use in the file, but static fields and static blocks run when the
     * class loads, before any onCreate call.
     */
    private static boolean libraryLoadFailed = false;
    /**
     * Attempts the native library load once per class load; when the load fails it records the
     * failure so onCreate can try AppUtils.loadNativeLibs.
     */
    static
    {
        try
        {
            System.loadLibrary("imports"); //library name
            libraryLoadFailed = false;
        } catch (Exception | UnsatisfiedLinkError e)
        {
            libraryLoadFailed = true;
            Log.e("EffectFragment", e.toString());
        }
    }

    /**
     * Builds a non-cancelable, full-screen dialog with a scrollable message. update equal to "1"
     * makes the cancel button end the process; any other value lets it just close the dialog.
     * update must not be null.
     */
    protected void showUpdateDialog(String update, String message)
    {
        Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        AppCompatTextView scrollTextView = dialog.findViewById(R.id.scroll);
        scrollTextView.setMovementMethod(new ScrollingMovementMethod());


        AppCompatButton cancel = dialog.findViewById(R.id.btn_cancel);

        View update1 = dialog.findViewById(R.id.btn_update);


        update1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName();
                // The store app is tried first, then the web listing on ActivityNotFoundException;
                // the dialog stays open after either one.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In forced mode the only ways forward are updating or ending the whole process,
                // because the dialog cannot be cancelled otherwise.
                if (forceUpdate) {
                    System.exit(0);
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });

        // Also sets the cancel label: update_cancel in forced mode, update_later otherwise.
        if (update.equals("1")) {
            forceUpdate = true;
            cancel.setText(getResources().getString(R.string.update_cancel));
        } else {
            forceUpdate = false;
            cancel.setText(getResources().getString(R.string.update_later));
        }

        scrollTextView.setText(message);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Showing a dialog on an activity that is already finishing could fail, so the dialog is
        // only shown while the activity is still active.
        if (HomeActivity.this != null && !HomeActivity.this.isFinishing()) {

            dialog.show();

        }
    }
}
