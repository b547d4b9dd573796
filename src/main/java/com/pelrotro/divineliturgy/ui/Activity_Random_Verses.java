/*
 * Shows one verse passed in through intent extras and lets the user share it, close the screen, or
 * mark it as a favourite. onCreate reads the extras and shows a loading text. After a 3-second
 * delay it swaps in the verse with its source and tags. The itemSaved flag links the menu
 * handlers: onCreateOptionsMenu picks the heart icon from it, and the favourite action writes "1"
 * or "0" through DBAdapter, flips the flag and invalidates the menu so the icon is redrawn.
 * onCreate also starts Service_GospelChecker and Service_UpdateWidget, and shows an ad banner
 * unless Common reports the premium version.
 */
package com.pelrotro.divineliturgy.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.ExceptionHandler;
import com.pelrotro.divineliturgy.utils.MySharedPreferences;
import com.pelrotro.divineliturgy.utils.Service_GospelChecker;
import com.pelrotro.divineliturgy.ui.components.Widget_Main;
import com.pelrotro.divineliturgy.utils.Service_UpdateWidget;

public class Activity_Random_Verses extends AppCompatActivity{

    DBAdapter db;
    private static final String TAG = "OnCharge";
    MySharedPreferences msPreferences;
    TextView phraseText;
    ProgressBar loadingBar;
    /**
     * These defaults are replaced in onCreate by getStringExtra, which returns null for any extra
     * the intent lacks, so each of these fields can end up null.
     */
    String receivedId = "0", receivedText = "", receivedSource = "", receivedTags = "";
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Drives the favourite icon and decides whether the favourite action saves or removes. It is
     * set from the phFavourite extra and flipped on each successful toggle.
     */
    private boolean itemSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set default exception handler for activity reporting
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

        setContentView(R.layout.activity_on_charge);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Setting FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS first lets the window paint the status bar, so
        // the colour set here takes effect.
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        Toolbar toolbarMain = findViewById(R.id.toolbar);
        setSupportActionBar(toolbarMain);

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayUseLogoEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setTitle("");
            }
        } catch (Exception e){e.printStackTrace();}

        msPreferences = new MySharedPreferences(this);
        db = new DBAdapter(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // A touch outside the window bounds does not finish this screen, so it only closes through
        // its buttons or menu.
        setFinishOnTouchOutside(false);

        phraseText = findViewById(R.id.phraseText);
        loadingBar = findViewById(R.id.loadProgress);

        Button goToApp = findViewById(R.id.goToApp);

        ImageView goToSettings = findViewById(R.id.goToSettings);

        // Ads load only when Common reports that the premium version is not activated.
        if (!Common.premiumVersionActivated(this)){
            setUpAdverts();
        }

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setIcon(R.drawable.ic_launcher);
            }
        } catch (Exception e){e.printStackTrace();}

        receivedText = getIntent().getStringExtra("phText");
        receivedSource = getIntent().getStringExtra("phSource");
        receivedTags = getIntent().getStringExtra("phTags");
        receivedId = getIntent().getStringExtra("_id");
        String verseIsFavourite = getIntent().getStringExtra("phFavourite");

        Log.v(TAG, "Verse is favourite: " + verseIsFavourite + ", from: " +
                receivedSource + ", with tags: " + receivedTags);

        // Only the exact string "1" counts as saved. A missing extra, "0" or any other value
        // leaves the verse unsaved.
        itemSaved = verseIsFavourite != null && verseIsFavourite.equals("1");

        phraseText.setText(getString(R.string.loading));
        // A no-argument Handler created in onCreate posts to the main thread, so the view updates
        // below run on the UI thread after 3000 ms.
        new Handler().postDelayed(() -> {

            loadingBar.setVisibility(View.GONE);

            //Set phrase with its source and tags
            if (!TextUtils.isEmpty(receivedText)) {
                StringBuilder finalPhrase = new StringBuilder();
                finalPhrase.append(receivedText);
                // The source goes after a blank line unless it is empty, "N/A" or the literal text
                // "null". For example, text "A", source "John 3:16" and tags "N/A" give "A\n\nJohn
                // 3:16".
                if (!TextUtils.isEmpty(receivedSource) && !receivedSource.equals("N/A") && !receivedSource.equals("null")) {
                    finalPhrase.append("\n\n").append(receivedSource);
                }
                if (!TextUtils.isEmpty(receivedTags) && !receivedTags.equals("N/A") && !receivedTags.equals("null")) {
                    finalPhrase.append("\n").append(receivedTags);
                }
                phraseText.setText(finalPhrase.toString());
            } else {
                // receivedText is also replaced here, so the Share action sends the sample phrase
                // rather than an empty or null text.
                receivedText = getString(R.string.samplePhrase);
                phraseText.setText(getString(R.string.samplePhrase));
            }
        }, 3000);

        //Open the main app and close this screen
        goToApp.setOnClickListener(v -> {
            startActivity(new Intent(this, Activity_Main.class));
            // finish() removes this screen from the back stack, so Back from the main app does not
            // return here.
            finish();
        });


        //Open settings and close this screen
        goToSettings.setOnClickListener(v -> {
            startActivity(new Intent(this, Activity_Settings.class));
            finish();
        });

        //----------------Activating automatic message check service----------------//
        Intent serviceIntent = new Intent(this, Service_GospelChecker.class);
        // From Android O on, a background app may not call startService, so the service starts
        // only on older versions or when Common reports the app in the foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Common.isAppInForeground(this)){
            startService(serviceIntent);
        }

        //Ask the widget service to refresh widgets
        ComponentName thisWidget = new ComponentName(this, Widget_Main.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Collects the ids of every placed Widget_Main instance and hands them to the update
        // service as EXTRA_APPWIDGET_IDS.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        Intent intent = new Intent(this, Service_UpdateWidget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Common.isAppInForeground(this)){
            startService(intent);
        }
    }

    //SET UP ADVERT VIEWS =======================================================
    public void setUpAdverts() {
        Log.d(TAG, "Start of 'setUpAdverts' method");
        final AdView adView = findViewById(R.id.adView);

        // The banner is made visible only in onAdLoaded, so a failed request changes nothing on
        // screen.
        adView.loadAd(new AdRequest.Builder().build());

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.onchargeview_menu, menu);

        // Runs again after each invalidateOptionsMenu call, so the icon always follows the current
        // itemSaved value: red when saved, white when not.
        MenuItem favourite = menu.findItem(R.id.favourite);
        Log.w(TAG, "At create options; saved status is: " + itemSaved);

        //Set icon depending on saved state of verse
        if (itemSaved) {
            favourite.setIcon(R.drawable.ic_favourite_red);
        } else {
            favourite.setIcon(R.drawable.ic_favourite_white);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v(TAG, "In on 'onOptionsItemSelected' method");

        int id = item.getItemId();

        if (id == R.id.Share){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // Only the verse text is shared, with a fixed suffix. The source and tags shown on
            // screen are not included.
            sendIntent.putExtra(Intent.EXTRA_TEXT, receivedText + " via Divine Liturgy");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
            return true;
        }

        if (id == R.id.Close){
            // Close behaves like the system Back action.
            onBackPressed();return true;
        }
        
        if (id == R.id.favourite){
            try {
                // The database is opened only for this one update and closed right after. Any
                // exception is printed, and the item still counts as handled.
                db.open();
                //If verse not saved, save it
                if (!itemSaved) {
                    // Writes "1" into the phFavourite column for the row identified by the id from
                    // the intent.
                    db.updatePhrase("phFavourite", receivedId, "1");
                    Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
                    // invalidateOptionsMenu makes the menu rebuild, so onCreateOptionsMenu swaps
                    // the icon to match the new state.
                    itemSaved = true; invalidateOptionsMenu();
                } else {
                    //Remove this verse from favourites
                    db.updatePhrase("phFavourite", receivedId, "0");
                    Toast.makeText(this, getString(R.string.removed), Toast.LENGTH_SHORT).show();
                    itemSaved = false; invalidateOptionsMenu();
                }
                db.close();
            } catch (Exception e){e.printStackTrace();}
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume(){super.onResume();}

    @Override
    public void onDestroy(){super.onDestroy();}
}
