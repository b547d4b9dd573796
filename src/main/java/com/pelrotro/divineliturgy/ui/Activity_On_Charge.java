package com.pelrotro.divineliturgy.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.ExceptionHandler;
import com.pelrotro.divineliturgy.utils.MySharedPreferences;

/**
 * Screen opened by PowerConnectionReceiver when power connects. It reads the extras phTextContent,
 * phId and phFavourite.
 */
public class Activity_On_Charge extends AppCompatActivity  {
    TextView phraseText;
    ProgressBar loadingBar;
    public static FirebaseAnalytics mFirebaseAnalytics;

    String receivedId="0",receivedText="";

    private static final String TAG = "OnCharge";
    private boolean itemSaved=false;
    MySharedPreferences msPreferences;
    DBAdapter db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the process-wide default handler, so it applies to uncaught exceptions on
        // every thread, not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

        setContentView(R.layout.activity_on_charge);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.darkestTeal));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            if(getSupportActionBar()!=null) {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayUseLogoEnabled(true);
               
				getSupportActionBar().setTitle(getString(R.string.app_name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        msPreferences=new MySharedPreferences(this);

        db=new DBAdapter(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        phraseText=findViewById(R.id.phraseText);
        loadingBar=findViewById(R.id.loadProgress);

        Button goToApp=findViewById(R.id.goToApp);
        ImageView goToSettings=findViewById(R.id.goToSettings);

        if (Common.advertsEnabled()) {
            setUpAdverts();
        }

        try{
            getSupportActionBar().setIcon(R.drawable.ic_launcher);
        }catch (Exception e){
            e.printStackTrace();
        }

        receivedText=getIntent().getStringExtra("phTextContent");
        // getStringExtra returns null when an extra is absent, so the field defaults above do not
        // survive a missing extra.
        receivedId=getIntent().getStringExtra("phId");

        String verseIsFavourite=getIntent().getStringExtra("phFavourite");
        Log.v(TAG,"Verse is favourite: "+verseIsFavourite);
        // Only the exact string "1" marks the verse as saved. A null, empty or "0" value leaves
        // itemSaved false. The isEmpty check runs first so equals is never called on null.
        if(!TextUtils.isEmpty(verseIsFavourite) && verseIsFavourite.equals("1")) itemSaved=true;

        phraseText.setText(getString(R.string.loading));
        // The Handler is created on the main thread, so the runnable can touch views. The text
        // appears 3000 ms after creation.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadingBar.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(receivedText)) {
                    phraseText.setText(receivedText);
                } else {
                    // The fallback is also stored in receivedText so that Share sends the phrase
                    // that is actually on screen.
                    receivedText = getString(R.string.samplePhrase);
                    phraseText.setText(getString(R.string.samplePhrase));
                }

            }
        }, 3000);

        goToApp.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent newScreen = new Intent(Activity_On_Charge.this, Activity_Main.class);
                startActivity (newScreen);
                // Finishing here means Back from the main screen does not return to this one.
                finish();
            }
        });

        goToSettings.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent newScreen = new Intent(Activity_On_Charge.this, Activity_Settings.class);
                // No finish here, so Back from settings comes back to this screen.
                startActivity (newScreen);
            }
        });

    }

    //region  HELPER METHODS

    public void setUpAdverts(){
        Log.d(TAG,"Start of 'setUpAdverts' method");

        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad view becomes visible only once an ad has loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }
    //endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.onchargeview_menu, menu);

        MenuItem saveItem=menu.findItem(R.id.favourite);

        Log.w(TAG,"At create options; saved status is: "+itemSaved);
        // The icon reflects itemSaved. invalidateOptionsMenu makes this run again after each
        // toggle.
        if(itemSaved){
            saveItem.setIcon(R.drawable.ic_favourite_red);
        }else{
            saveItem.setIcon(R.drawable.ic_favourite_white);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v(TAG,"In on 'onOptionsItemSelected' method");
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.Share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, receivedText+" via Divine Liturgy");
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));

        }

        else if(id==R.id.Close){
            onBackPressed();
        }

        else if(id==R.id.favourite){
            // This toggles phFavourite between "1" and "0" for receivedId. If open or update
            // throws, the exception is only printed, and itemSaved and the icon stay unchanged.
            try{
                db.open();
                if(!itemSaved) {
                    db.updatePhrase("phFavourite",receivedId, "1");
                    Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();

                    itemSaved = true;
                    // Rebuilds the menu so the heart icon matches the new state.
                    invalidateOptionsMenu();

                }else{
                    db.updatePhrase("phFavourite",receivedId, "0");
                    Toast.makeText(this, getString(R.string.removed), Toast.LENGTH_SHORT).show();

                    itemSaved = false;
                    invalidateOptionsMenu();

                }
                db.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        else {
            return super.onOptionsItemSelected(item);
        }

        // Returning true marks Share, Close and favourite as handled.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);

    }


    public void onResume() {
        super.onResume();
    }


    public void onDestroy() {

        super.onDestroy();

    }

}
