/*
 * Sends the user on to Activity_Main, first asking for a language if none has been stored. When
 * "chosenLanguage" already holds a code, it forwards at once. Otherwise it shows a radio group,
 * saves the code of the picked button and forwards then. Both paths copy only the title, body,
 * dataUpdate and appUpdate extras from the launching intent into the new intent. Any other extras
 * are dropped.
 */
package com.pelrotro.divineliturgy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.utils.MySharedPreferences;

public class Activity_Splash extends AppCompatActivity {

    private static final String TAG = "Act_Splash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ///--------------------Loading splash screen---------------///
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This comes after requestWindowFeature, because window features must be requested before
        // content is added.
        setContentView(R.layout.activity_splash); //Splash activity UI
        ///--------------------------------------------------------///

        //Run activity with chosen language
        MySharedPreferences msPrefs = new MySharedPreferences(getApplicationContext());
        // The empty default means no language has been chosen yet, which sends control to the
        // picker branch.
        String savedLang = msPrefs.getSharedPreferences().getString("chosenLanguage", "");

        if (!TextUtils.isEmpty(savedLang)) {
            Intent mainIntent = new Intent(Activity_Splash.this, Activity_Main.class);
            // The launching intent may have no extras, so the null check guards each getExtras use
            // below. A key is copied only when present, so absent keys stay absent in the
            // forwarded intent.
            if (getIntent().getExtras() != null) {
                Log.w(TAG, getIntent().getExtras().describeContents() + " with title: " +
                        getIntent().getExtras().getString("title") +
                        " and body: " + getIntent().getExtras().getString("body"));
                if (getIntent().getExtras().containsKey("title")){
                    mainIntent.putExtra("title", getIntent().getExtras().getString("title"));
                }
                if (getIntent().getExtras().containsKey("body")){
                    mainIntent.putExtra("body", getIntent().getExtras().getString("body"));
                }
                if (getIntent().getExtras().containsKey("dataUpdate")){
                    mainIntent.putExtra("dataUpdate", getIntent().getExtras().getString("dataUpdate"));
                }
                if (getIntent().getExtras().containsKey("appUpdate")){
                    mainIntent.putExtra("appUpdate", getIntent().getExtras().getString("appUpdate"));
                }
            }
            startActivity(mainIntent);
            // finish() keeps this screen off the back stack.
            finish();
        } else {
            RadioGroup radioGroup = findViewById(R.id.radioLanguage);
            // The first check change forwards at once, so the user gets a single choice on this
            // screen.
            radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
                // This stays null if the checked id matches none of the six language buttons.
                String langCode = null;
                if (i == R.id.radioEnglish) {
                    langCode = "en";
                } else if (i == R.id.radioSwahili) {
                    langCode = "sw";
                } else if (i == R.id.radioSpanish) {
                    langCode = "es";
                } else if (i == R.id.radioFrench) {
                    langCode = "fr";
                } else if (i == R.id.radioPortuguese) {
                    langCode = "pt";
                } else if (i == R.id.radioItalian) {
                    langCode = "it";
                }
                //Save chosen language
                msPrefs.getMainEditor().putString("chosenLanguage", langCode).apply();
                Intent mainIntent = new Intent(Activity_Splash.this, Activity_Main.class);
                if (getIntent().getExtras() != null) {
                    Log.w(TAG, getIntent().getExtras().describeContents() + " with title: " +
                            getIntent().getExtras().getString("title") +
                            " and body: " + getIntent().getExtras().getString("body"));
                    if (getIntent().getExtras().containsKey("title")){
                        mainIntent.putExtra("title", getIntent().getExtras().getString("title"));
                    }
                    if (getIntent().getExtras().containsKey("body")){
                        mainIntent.putExtra("body", getIntent().getExtras().getString("body"));
                    }
                    if (getIntent().getExtras().containsKey("dataUpdate")){
                        mainIntent.putExtra("dataUpdate", getIntent().getExtras().getString("dataUpdate"));
                    }
                    if (getIntent().getExtras().containsKey("appUpdate")){
                        mainIntent.putExtra("appUpdate", getIntent().getExtras().getString("appUpdate"));
                    }
                }
                startActivity(mainIntent);
                finish();
            });
        }
    }
}
