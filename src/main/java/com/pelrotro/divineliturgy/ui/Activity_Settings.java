/*
 * Shows a settings screen as a vertical list of ten actions, each of which opens a dialog, a
 * system screen or an external app. onCreate applies the saved language to the resources before
 * inflating the layout, then hands label and icon arrays to ListAdapter. The adapter's click
 * listener picks the action by comparing the tapped label with the same string resources. Every
 * dialog reuses one CustomDialog held by the adapter: it is created lazily, its content view is
 * replaced on each open, and taps are ignored while it is showing. Choices are written to
 * MySharedPreferences as they are made; a language change clears stored tables and Common caches
 * and restarts, and licence activation posts to a server through ActivationProcess and restarts on
 * success.
 */
package com.pelrotro.divineliturgy.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.ConnectionDetector;
import com.pelrotro.divineliturgy.utils.CustomDialog;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.ExceptionHandler;
import com.pelrotro.divineliturgy.utils.MySharedPreferences;
import com.pelrotro.divineliturgy.utils.SerialNumberFormatter;
import com.pelrotro.divineliturgy.utils.ServerUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Inner classes ListAdapter and ActivationProcess read and write this activity's fields directly,
 * so the preferences, database and connectivity helpers created in onCreate are shared by every
 * dialog and the activation task.
 */
public class Activity_Settings extends AppCompatActivity {

    private static final String            TAG = "Act_Settings";
    /**
     * Captured once in onCreate; every dialog builder except the random-verses one inflates its
     * content through it.
     */
    private              LayoutInflater    globalInflater;
                         /**
                          * Used only as the parent argument when inflating dialog content with
                          * attachToRoot false, so the layouts get matching layout params without
                          * ever being added to the settings view.
                          */
                         ViewGroup         parentItem;
    /**
     * Checked before feedback is sent and before an activation request starts; when it reports no
     * connection, a toast is shown instead.
     */
    private              ConnectionDetector cd;
    /**
     * Opened, cleared and closed only when the language actually changes.
     */
    private              DBAdapter         db;
    /**
     * Holds every setting this screen reads or writes, including language, font, alert time,
     * random verses, saved user details and licence state.
     */
    private              MySharedPreferences msPreferences;
    /**
     * Reloaded from preferences each time the feedback or activation form opens and used only to
     * prefill the email field.
     */
    private              String                 savedUserEmail = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default handler for uncaught exceptions for every thread in the process, not
        // just this activity, and it is set again on each creation.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

        // Must be built first because the language below is read from it before any layout or
        // string is resolved.
        msPreferences = new MySharedPreferences(this);

        //setting chosen language
        String chosenLang = msPreferences.getSharedPreferences().getString("chosenLanguage", "en");
        // An empty preference falls back to "en". The locale is applied before setContentView, so
        // strings in the layout and the getString calls in loadHelpAboutData use the chosen
        // language.
        Locale locale = new Locale(chosenLang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        // A new Configuration is built rather than a copy of the current one, so only the locale
        // is set on it when the base resources are updated.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity__settings);

        Window window = getWindow();
        // setStatusBarColor has an effect only while this window flag is set, so the flag comes
        // first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));


        globalInflater = getLayoutInflater();

        cd = new ConnectionDetector(this);
        db = new DBAdapter(this);

        // Only the parent used for inflating dialog content; nothing is added to it.
        parentItem = findViewById(R.id.mainSettingsView);

        //set up toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);

        helpAboutList  = findViewById(R.id.helpAboutList);
        // The list always holds the same ten rows, so the RecyclerView does not need to re-measure
        // itself when the adapter changes.
        helpAboutList.setHasFixedSize(true);
        helpAboutList.setNestedScrollingEnabled(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        // Rows stack top to bottom in the order of the arrays built in loadHelpAboutData.
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);


        helpAboutList.setLayoutManager(mLayoutManager);

        // Once the toolbar becomes the action bar, its Up button is routed to
        // onOptionsItemSelected.
        setupToolBar(toolbar);

        // Attaching the adapter is the last step, after the list has its layout manager.
        loadHelpAboutData();

    }

    /**
     * Turns the toolbar into the support action bar with an Up arrow and a localized title.
     * getSupportActionBar can return null, so each call is guarded.
     */
    public void setupToolBar(Toolbar toolBar){
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            getSupportActionBar().setTitle(getString(R.string.settings));

        }
    }


    /**
     * Declared after onCreate but assigned there before any other use.
     */
    LinearLayoutManager mLayoutManager ;
    /**
     * The single list on this screen; its rows are the settings entries.
     */
    RecyclerView helpAboutList;



    /**
     * Here we basically prepare/load data for the Help and about settings
     */

    private void loadHelpAboutData() {

        //define the help and about strings
        String[] names = new String[]{
                getString(R.string.language),
                getString(R.string.notification_time),
                getString(R.string.premium_version),
                getString(R.string.feedback),
                getString(R.string.action_help_privacy),
                getString(R.string.random_verses),
                getString(R.string.custom_font),
                getString(R.string.tell_a_friend),
                getString(R.string.rate_the_app),
                getString(R.string.about_app_title_only)
        };

        // Each icon's index must match its label's index in names; both arrays have ten entries.
        // The array order is also the on-screen order. Taps are dispatched by label text, not by
        // position, so reordering both arrays together keeps every action working.
        int[] icons = {
                R.drawable.ic_language_blue,
                R.drawable.ic_settings_blue,
                R.drawable.ic_ad_free,
                R.drawable.ic_message_blue,
                R.drawable.ic_info_small_blue,
                R.drawable.ic_random_blue,
                R.drawable.ic_font_blue,
                R.drawable.ic_share_small_blue,
                R.drawable.ic_rate_blue,
                R.drawable.ic_silhoutte_small_blue
        };

        // The strings and icons should go hand in hand according to the position of the string on the array

        //send the array to the adapter
        helpAboutList.setAdapter(new ListAdapter(names, icons));

    }

    /**
     * The toolbar's Up button behaves like the system back button. Returning true marks the event
     * as handled; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            Log.v(TAG, "Calling back press next");
            // Respond to the action bar's Up/Home button
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Binds one label and icon per row and carries every settings action. It owns the single
     * dialog that all actions reuse and the font checkbox state, and keeps them for as long as the
     * adapter exists.
     */
    class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder>
    {
        // Item labels and their icons, matched by position
        private final String[] itemsToUse ;
        /**
         * Expected to be at least as long as itemsToUse; onBindViewHolder indexes both arrays with
         * the same position.
         */
        private final int[] iconsToUse ;

        //dialog
        CustomDialog overlayDialog = null;
        /**
         * Mirrors the font checkbox. It is set to true when the font dialog opens with a saved
         * font, and set to the checkbox state on each click.
         */
        boolean useCustomFont = false;

        /**
         * Both arrays are kept as passed; getItemCount uses the label count.
         */
        ListAdapter(String[] items, int[] icons) {
            itemsToUse = items;
            iconsToUse = icons;
        }

        /**
         * attachToRoot is false because RecyclerView attaches the row view itself.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_help_about_item, parent, false);

            return new ViewHolder(view);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Log.w(TAG, "onBindViewHolder: " + itemsToUse[position]);
            // - get element from your data set at this position
            // - replace the contents of the view with that element
            holder.itemTextView.setText(itemsToUse[position]);

            //color language title
            if(itemsToUse[position].equals(getString(R.string.language))){
                // Both branches are needed because holders are recycled. Without the black branch,
                // a row reused after showing Language would stay red.
                holder.itemTextView.setTextColor(ContextCompat.getColor(Activity_Settings.this, R.color.Red));
            }else{
                holder.itemTextView.setTextColor(ContextCompat.getColor(Activity_Settings.this, R.color.Black));
            }
            // The label is stored on the view so the click listener reads the row's current label
            // from the view, not from a position captured at bind time.
            holder.mView.setTag(itemsToUse[position]);
            holder.iconView.setImageResource(iconsToUse[position]);

            // handle the overall touch
            holder.mView.setOnClickListener(v -> {

                // The tag is always a String because onBindViewHolder sets it from itemsToUse.
                String name = (String) v.getTag();

                // All actions share one dialog, so a second tap while it is up would replace its
                // content. Such taps do nothing.
                if(overlayDialog != null && overlayDialog.isShowing()){

                    //dont do anything

                }else{

                    // Labels are compared with freshly resolved strings. This matches only because
                    // both came from getString under the same locale. Renaming a resource string
                    // keeps the match; changing a label in only one place breaks it.
                    if(name.equals(getString(R.string.language))){

                        // Window options are applied only when the dialog is first created, so
                        // later actions inherit them. For example, the notification-time action
                        // sets cancelable to true, and that setting stays for any dialog opened
                        // afterwards.
                        if(overlayDialog == null){

                            overlayDialog = new CustomDialog(Activity_Settings.this);
                            overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            overlayDialog.setCanceledOnTouchOutside(false);

                        }

                        // A fresh view is inflated on every open, so no listener or checked state
                        // carries over from an earlier showing.
                        View viewOverLay = globalInflater.inflate(R.layout.language_chooser, parentItem, false);

                        try {
                            // remove previous view if exist
                            if (viewOverLay.getParent() != null) {
                                ((ViewGroup) viewOverLay.getParent()).removeView(viewOverLay);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ImageView closeButton = viewOverLay.findViewById(R.id.closeButton);

                        closeButton.setOnClickListener(v13 -> overlayDialog.dismiss());

                        RadioGroup radioGroup = viewOverLay.findViewById(R.id.radioLanguage);

                        // Read with the same "en" default as onCreate and kept final, so the
                        // change listener compares against the language that was active when the
                        // dialog opened.
                        final String currentLanguage = msPreferences.getSharedPreferences().getString("chosenLanguage", "en");

                        // The current language is checked before the change listener is attached,
                        // so preselecting a button does not save a value or trigger a restart. A
                        // stored code outside these six leaves no button checked.
                        if("en".equals(currentLanguage)){

                            radioGroup.check(R.id.radioEnglish);
                        }else
                        if("sw".equals(currentLanguage)){

                            radioGroup.check(R.id.radioSwahili);
                        }else
                        if("es".equals(currentLanguage)){

                            radioGroup.check(R.id.radioSpanish);
                        }else
                        if("fr".equals(currentLanguage)){

                            radioGroup.check(R.id.radioFrench);
                        }else
                        if("pt".equals(currentLanguage)){

                            radioGroup.check(R.id.radioPortuguese);
                        }else
                        if("it".equals(currentLanguage)){

                            radioGroup.check(R.id.radioItalian);
                        }

                        // Maps the checked button to a language code. An id not listed here keeps
                        // the "en" fallback.
                        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                            String chosenLanguage = "en";
                            if(checkedId==R.id.radioEnglish){

                                chosenLanguage = "en";

                            }else if(checkedId==R.id.radioSwahili){

                                chosenLanguage = "sw";

                            }else if(checkedId==R.id.radioSpanish){

                                chosenLanguage = "es";

                            }else if(checkedId==R.id.radioFrench){

                                chosenLanguage = "fr";

                            }else if(checkedId==R.id.radioPortuguese){

                                chosenLanguage = "pt";

                            }else if(checkedId==R.id.radioItalian){

                                chosenLanguage = "it";
                            }

                            Log.w(TAG, "Chosen language: "+chosenLanguage);

                            // commit writes synchronously, so the new language is on disk before
                            // System.exit below ends the process. apply might not finish in time.
                            MySharedPreferences mySharedPreferences = new MySharedPreferences(getApplicationContext());
                            mySharedPreferences.getMainEditor().putString("chosenLanguage",chosenLanguage).commit();

                            // Acts only on a real change. With "en" active, picking "fr" clears
                            // everything and restarts, while picking "en" again just closes the
                            // dialog.
                            if(currentLanguage !=null && !currentLanguage.equals(chosenLanguage)) {

                                //Lets clear the cache
                                try {
                                    // Deletes stored content so that none of it in the previous
                                    // language remains after the restart. If any call throws, the
                                    // remaining deletes and close are skipped, but the restart
                                    // still goes ahead.
                                    db.open();

                                    db.deleteAllCalendar();
                                    db.deleteAllPrayers();
                                    db.deleteAllHolyDays();
                                    db.deleteAllSeasons();
                                    db.deleteAllMassOrder();
                                    db.deleteAllRosary();
                                    db.deleteAllCommandments();
                                    db.deleteAllSacraments();
                                    db.deleteAllPhrases();
                                    db.close();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Dismissed before the restart so the dialog window is closed
                                // before the activity and process go away.
                                overlayDialog.dismiss();

                                // The in-memory copies in Common are cleared as well as the
                                // database tables.
                                Common.preloadedBookmarkObjects.clear();
                                Common.preloadedPrayerObjects.clear();
                                Common.preloadedHolyDayObjects.clear();
                                Common.preloadedPhraseObjects.clear();
                                Common.preloadedSeasonObjects.clear();
                                Common.preloadedMassOrderObjects.clear();
                                Common.preloadedRosaryObjects.clear();
                                Common.preloadedCommandmentObjects.clear();
                                Common.preloadedGenSearchObjects.clear();
                                Common.preloadedSearchObjects.clear();
                                Common.preloadedCalObjects.clear();

                                Toast.makeText(Activity_Settings.this, getString(R.string.restarting) + "...", Toast.LENGTH_SHORT).show();

                                //restart application
                                Intent mStartActivity = Intent.makeRestartActivityTask((getPackageManager().getLaunchIntentForPackage(getPackageName())).getComponent());

                                // The launch intent is wrapped with makeRestartActivityTask, which
                                // clears the current task and starts the launcher activity.
                                // System.exit then ends the process, so the new process applies
                                // the saved locale in onCreate.
                                startActivity(mStartActivity);
                                System.exit(0);

                            }else{

                                overlayDialog.dismiss();
                            }

                        });

                        // setContentView swaps the content of the shared dialog for this form. The
                        // transparent window background lets the layout's own shape show through.
                        try {

                            overlayDialog.setContentView(viewOverLay);

                            if (overlayDialog.getWindow() != null) {
                                overlayDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                            }
                            overlayDialog.show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else

                    if (name.equals(getString(R.string.random_verses))) {

                        // Same lazy creation as the other actions; an existing dialog keeps
                        // whatever cancel settings it already has.
                        if (overlayDialog == null) {

                            overlayDialog = new CustomDialog(Activity_Settings.this);
                            overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            overlayDialog.setCanceledOnTouchOutside(false);

                        }

                        // Inflated through getLayoutInflater rather than globalInflater; both are
                        // this activity's inflater.
                        View viewOverLay = getLayoutInflater().inflate(R.layout.form_random_verses_schedule, parentItem, false);

                        try {
                            // remove previous view if exist
                            if (viewOverLay.getParent() != null) {
                                ((ViewGroup) viewOverLay.getParent()).removeView(viewOverLay);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        SwitchCompat switchStatus = viewOverLay.findViewById(R.id.versesEnabled);
                        Spinner spinner = viewOverLay.findViewById(R.id.intervalChooser);

                        Button submitView = viewOverLay.findViewById(R.id.submitView);
                        ImageView closeButton = viewOverLay.findViewById(R.id.closeButton);

                        // The defaults, false and 0, stand for "never configured" and match what
                        // the submit handler writes when the switch is off.
                        boolean versesShown = msPreferences.getSharedPreferences().getBoolean("showRandomVerses", false);

                        int savedInterval = msPreferences.getSharedPreferences().getInt("randomVersesInterval", 0);

                        // The checked state is set before the listener is attached; the listener
                        // only relabels the switch in any case.
                        switchStatus.setChecked(versesShown);

                        switchStatus.setText(getString(versesShown ? R.string.enabled : R.string.disabled));

                        //Toggle the switch
                        switchStatus.setOnCheckedChangeListener((buttonView, isChecked) -> //toggle the text view
                                switchStatus.setText(getString(isChecked ? R.string.enabled : R.string.disabled)));

                        // The spinner offers whole numbers from 1 to 6.
                        List<Integer> arrayList = new ArrayList<>();

                        for (int i = 1; i <= 6; ++i) {
                            arrayList.add(i);
                        }
                        ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter(Activity_Settings.this, R.layout.spinner_item, arrayList);
                        spinner.setAdapter(arrayAdapter);

                        // Maps the saved value to its index. A saved 3 selects index 2; each value
                        // from 1 to 6 sits at its value minus one.
                        spinner.setSelection(arrayAdapter.getPosition(savedInterval));

                        closeButton.setOnClickListener(v1 -> overlayDialog.dismiss());

                        // Nothing is saved until submit. Enabled stores true and the selected
                        // number; disabled stores false and resets the interval to 0.
                        submitView.setOnClickListener(v12 -> {

                            if (switchStatus.isChecked()) {

                                // Safe to cast because the adapter holds only Integer items.
                                int selectedInterval = (Integer) spinner.getSelectedItem();

                                //enable settings to notify about random verses
                                msPreferences.getMainEditor().putBoolean("showRandomVerses", true).apply();
                                //set the selected interval
                                msPreferences.getMainEditor().putInt("randomVersesInterval", selectedInterval).apply();

                            } else {

                                //disable settings to notify about random verses
                                msPreferences.getMainEditor().putBoolean("showRandomVerses", false).apply();
                                //reset the interval
                                msPreferences.getMainEditor().putInt("randomVersesInterval", 0).apply();

                            }

                            Toast.makeText(Activity_Settings.this, getString(R.string.saved), Toast.LENGTH_SHORT).show();

                            // From Tiramisu on, if exact alarms are not allowed, the system page
                            // for this app opens. The preferences above are already saved whatever
                            // the user decides there.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if (!((AlarmManager) getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()) {
                                    // Exact-alarm access is a special access, granted on the system's page for this app.
                                    startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + getPackageName())));
                                }
                            }

                            // Dismissed after launching the system page, so the settings list is
                            // visible when the user returns.
                            overlayDialog.dismiss();
                        });

                        try {

                            overlayDialog.setContentView(viewOverLay);

                            if (overlayDialog.getWindow() != null) {
                                overlayDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                            }
                            overlayDialog.show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else

                    if (name.equals(getString(R.string.notification_time))) {

                        if (overlayDialog == null) {

                            overlayDialog = new CustomDialog(Activity_Settings.this);
                            overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            overlayDialog.setCanceledOnTouchOutside(false);

                        }
                        // Unlike other actions, this one sets cancelable every time it opens, and
                        // the shared dialog keeps it afterwards.
                        overlayDialog.setCancelable(true);

                        View viewOverLay = globalInflater.inflate(R.layout.template_timepicker, parentItem, false);

                        TimePicker timePicker = viewOverLay.findViewById(R.id.timePick);
                        Button buttonOK = viewOverLay.findViewById(R.id.buttonOK);

                        // Stored as "hour:minute"; an empty value leaves the 8:00 default.
                        String savedAlarmTime = msPreferences.getSharedPreferences().getString("savedAlertTime", "");

                        int currentHour = 8;
                        int currentMin = 0;

                        if(savedAlarmTime != null && !TextUtils.isEmpty(savedAlarmTime)) {
                            try {
                                // Parsing fills the hour before the minute. "7:30" gives 7 and 30.
                                // "7" sets the hour to 7, then throws on the missing minute, which
                                // stays 0. Text that is not a number keeps whatever defaults are
                                // left.
                                String[] listArray = savedAlarmTime.split(Pattern.quote(":"));
                                currentHour = Integer.parseInt(listArray[0]);
                                currentMin = Integer.parseInt(listArray[1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The picker starts at the saved time, or at 8:00 when none is saved or it
                        // cannot be parsed.
                        timePicker.setHour(currentHour);
                        timePicker.setMinute(currentMin);

                        buttonOK.setOnClickListener(v1 -> {

                            int hour = timePicker.getHour();
                            int min = timePicker.getMinute();

                            // Numbers are saved unpadded, so 9:05 becomes "9:5". parseInt reads it
                            // back as 9 and 5, so the round trip still works.
                            msPreferences.getMainEditor().putString("savedAlertTime", hour + ":" + min).apply();

                            Log.w(TAG, "Time selected and saved----> " + hour + ":" + min);
                            overlayDialog.dismiss();

                        });

                        try {
                            // remove previous view if exist
                            if (viewOverLay.getParent() != null) {
                                ((ViewGroup) viewOverLay.getParent()).removeView(viewOverLay);
                            }

                        } catch (Exception e) {
                        }

                        try {

                            overlayDialog.setContentView(viewOverLay);

                            if (overlayDialog.getWindow() != null) {
                                overlayDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                            }
                            overlayDialog.show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else

                    if(name.equals(getString(R.string.feedback))) {

                        // The feedback form has its own builder because of its validation chain.
                        sendFeedbackMessage();

                    } else

                    if(name.equals(getString(R.string.action_help_privacy))) {

                        if(overlayDialog == null){

                            overlayDialog = new CustomDialog(Activity_Settings.this);
                            overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            overlayDialog.setCanceledOnTouchOutside(false);

                        }

                        View viewOverLay = globalInflater.inflate(R.layout.helpon_app, parentItem, false);

                        try {
                            // remove previous view if exist
                            if (viewOverLay.getParent() != null) {
                                ((ViewGroup) viewOverLay.getParent()).removeView(viewOverLay);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ImageView closeButton = viewOverLay.findViewById(R.id.closeButton);
                        TextView privacyLink = viewOverLay.findViewById(R.id.privacy);

                        // Turns recognized web addresses, email addresses and phone numbers in the
                        // privacy text into tappable links.
                        Linkify.addLinks(privacyLink, Linkify.ALL);

                        closeButton.setOnClickListener(v1 -> overlayDialog.dismiss());

                        try {

                            overlayDialog.setContentView(viewOverLay);

                            if (overlayDialog.getWindow() != null) {
                                overlayDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                            }
                            overlayDialog.show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }else

                    if(name.equals(getString(R.string.custom_font))) {

                        // The font form is built in manageFontSelection; it saves changes as they
                        // happen rather than on OK.
                        manageFontSelection();

                    }else

                    if(name.equals(getString(R.string.tell_a_friend))) {

                        // Shares a plain-text message made of four strings joined by spaces,
                        // through the system chooser, so the user picks the target app.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        String appURL = getString(R.string.please_download)+" "+getString(R.string.app_name)+" "+getString(R.string.from)+" "+getString(R.string.shortAppURL);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, appURL);
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_app_via)));

                    }else

                    if(name.equals(getString(R.string.rate_the_app))) {

                        // Opens the same short app address used in the share text. The toast
                        // appears after the view intent has started.
                        Uri uri = Uri.parse(getString(R.string.shortAppURL));
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(myIntent);

                        Toast.makeText(Activity_Settings.this, getString(R.string.please_scroll_down_on_play_store_to_rate), Toast.LENGTH_LONG).show();

                    }else

                    if(name.equals(getString(R.string.premium_version))) {

                        adFreeActivation();

                    }else

                    if(name.equals(getString(R.string.about_app_title_only))){

                        if(overlayDialog == null){

                            overlayDialog = new CustomDialog(Activity_Settings.this);
                            overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            overlayDialog.setCanceledOnTouchOutside(false);

                        }

                        View viewOverLay = globalInflater.inflate(R.layout.about_app, parentItem, false);

                        try {
                            // remove previous view if exist
                            if (viewOverLay.getParent() != null) {
                                ((ViewGroup) viewOverLay.getParent()).removeView(viewOverLay);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView aboutApp = viewOverLay.findViewById(R.id.desc);

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        int year = calendar.get(Calendar.YEAR);

                        String  copyrightDetail = "\u00a9 2015 - "+year+" Appmaker Studio. \n All Rights Reserved.";

                        // Set as a SpannableString, so the text can carry spans.
                        aboutApp.setText(new SpannableString(copyrightDetail));

                        ImageView closeButton = viewOverLay.findViewById(R.id.closeButton);
                        closeButton.setOnClickListener(v15 -> overlayDialog.dismiss());

                        TextView versionInfo = viewOverLay.findViewById(R.id.versionInfo);
                        // If the package lookup throws, the exception is caught and the version
                        // label keeps the text from the layout.
                        try {
                            //get version name we are using
                            String  versionName = String.valueOf(Activity_Settings.this.getPackageManager().getPackageInfo(Activity_Settings.this.getPackageName(), 0).versionName);

                            if(!TextUtils.isEmpty(versionName)) {

                                versionInfo.setText(getString(R.string.version) + " " + versionName);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        //set on click listener
                        aboutApp.setOnClickListener(v16 -> {

                            String link = "http://www.appmaker.example/";

                            Uri uri = Uri.parse(link);
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(myIntent);

                        });


                        try {

                            overlayDialog.setContentView(viewOverLay);

                            if (overlayDialog.getWindow() != null) {
                                overlayDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                            }
                            overlayDialog.show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            });

        }

        /**
         * Lists every file in the assets "fonts" folder, each drawn in its own typeface, and
         * preselects the saved one. The checkbox and spinner write "currentFontType" immediately,
         * so OK only closes the dialog.
         */
        private void manageFontSelection(){

            if(overlayDialog == null){

                overlayDialog = new CustomDialog(Activity_Settings.this);
                overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                overlayDialog.setCanceledOnTouchOutside(false);

            }

            View viewOverLay = globalInflater.inflate(R.layout.custom_font, parentItem, false);

            try {
                // remove previous view if exist
                if(viewOverLay.getParent()!=null)
                    ((ViewGroup)viewOverLay.getParent()).removeView(viewOverLay);

            } catch (Exception e) {
                e.printStackTrace();
            }

            CheckBox customFontCheckBox = viewOverLay.findViewById(R.id.customFont);
            Spinner fontChooser = viewOverLay.findViewById(R.id.fontChooser);
            Button buttonOK = viewOverLay.findViewById(R.id.buttonOK);

            // An empty value means the default font; any other value is a font file name such as
            // "Serif.ttf".
            String fontType = msPreferences.getSharedPreferences().getString("currentFontType", "");

            // Only turns the flag on. An empty preference leaves it as it was from the last use of
            // this adapter.
            if(!TextUtils.isEmpty(fontType)){

                useCustomFont = true;
            }

            List<SpannableString> arrayList = new ArrayList<>();
            final AssetManager assetManager = getAssets();

            try {

                // Each label is the file name up to the first dot, so "Serif.ttf" is listed as
                // "Serif". If listing throws, the exception is caught and any labels added so far
                // remain.
                String[] fileList = assetManager.list("fonts");
                for (final String file:fileList){

                    String[] listing = file.split("\\.");
                    // Initialize a new SpannableString
                    SpannableString spannableName = new SpannableString(listing[0]);
                    // Apply the custom font to the SpannableString
                    spannableName.setSpan(new TypefaceSpan(Activity_Settings.this, file), 0, spannableName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    arrayList.add(spannableName);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Initializing an ArrayAdapter
            ArrayAdapter<SpannableString> arrayAdapter = new ArrayAdapter<>(Activity_Settings.this, R.layout.spinner_item, arrayList);

            fontChooser.setAdapter(arrayAdapter);

            // The saved file name is reduced the same way as the labels, so "Serif.ttf" selects
            // the entry "Serif". With no match, the spinner keeps its first item.
            if(fontType != null && !fontType.equals("")){

                fontType = fontType.trim();
                String[] listing = fontType.split("\\.");
                String selectedName = listing[0];

                for (int i =0;i<arrayAdapter.getCount();i++) {

                    //get each one and compare
                    SpannableString spannableItem = arrayAdapter.getItem(i);

                    if(spannableItem != null) {

                        String adapterItem = (spannableItem).toString().trim();

                        if(adapterItem.equals(selectedName)){

                            //set the position of this font in the drop down
                            fontChooser.setSelection(i);

                            break;
                        }
                    }
                }

            }

            //show or hide drop down according to check box status
            final String selectedFont = fontType;

            // selectedFont is the trimmed value saved when the dialog opened. Both listeners below
            // compare against this snapshot, not against later writes.
            if(!useCustomFont){

                fontChooser.setVisibility(View.GONE);
            }else{

                fontChooser.setVisibility(View.VISIBLE);
            }

            // Set before the click listener exists. OnClickListener fires only on user clicks, not
            // on setChecked.
            customFontCheckBox.setChecked(useCustomFont);

            customFontCheckBox.setOnClickListener(v -> {


                // Checking the box writes back the snapshot taken when the dialog opened, not the
                // entry the spinner shows now. Unchecking writes "" so the default font is used.
                useCustomFont = customFontCheckBox.isChecked();

                //if its checked then lets allow use of selected custom font
                if(useCustomFont){

                    msPreferences.getMainEditor().putString("currentFontType", selectedFont).apply();
                    fontChooser.setVisibility(View.VISIBLE);

                }else{

                    //uncheck then save empty string for default font
                    msPreferences.getMainEditor().putString("currentFontType", "").apply();
                    fontChooser.setVisibility(View.GONE);

                }

            });

            //handle spinner item selection
            fontChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // The file name is rebuilt by adding ".ttf" to the label, so "Serif" becomes
                // "Serif.ttf". It is written only when it differs from the snapshot.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    //current String
                    SpannableString spannableItem = (SpannableString)parent.getItemAtPosition(position);
                    String newlyselectedFont = (spannableItem).toString()+".ttf";


                    Log.w(TAG,"Newly selected font is: "+newlyselectedFont+ " Compare to current: "+selectedFont);
                    //compare it
                    if(!newlyselectedFont.equals(selectedFont)){

                        //update font
                        msPreferences.getMainEditor().putString("currentFontType", newlyselectedFont).apply();


                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });


            // Changes were already saved by the listeners, so OK just closes the dialog.
            buttonOK.setOnClickListener(v -> overlayDialog.dismiss());


            // Same content swap and transparent window as the other actions.
            try {

                overlayDialog.setContentView(viewOverLay);

                if (overlayDialog.getWindow() != null) {
                    overlayDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                }
                overlayDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Checks the form in this order: email present, email valid, message present, then
         * connection. Each failed check shows a toast and leaves the dialog open. A valid email is
         * saved before the message and connection checks, so it is kept even when sending does not
         * happen.
         */
        private void sendFeedbackMessage() {

            if (overlayDialog == null) {

                overlayDialog = new CustomDialog(Activity_Settings.this);
                overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                overlayDialog.setCanceledOnTouchOutside(false);

            }

            View viewOverLay = globalInflater.inflate(R.layout.form_feedback, parentItem, false);

            try {
                // remove previous view if exist
                if (viewOverLay.getParent() != null) {
                    ((ViewGroup) viewOverLay.getParent()).removeView(viewOverLay);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            final EditText emailEditText = viewOverLay.findViewById(R.id.userEmail);
            final EditText messageEditText = viewOverLay.findViewById(R.id.userMessage);
            Button submitView = viewOverLay.findViewById(R.id.submitView);
            ImageView closeButton = viewOverLay.findViewById(R.id.closeButton);

            // A saved email is put in the field and focus moves to the message, so the user can
            // start typing at once.
            savedUserEmail = msPreferences.getSharedPreferences().getString("savedUserEmail", "");

            if (!TextUtils.isEmpty(savedUserEmail)) {

                emailEditText.setText(savedUserEmail);
                messageEditText.requestFocus();
            }

            closeButton.setOnClickListener(v12 -> overlayDialog.dismiss());

            submitView.setOnClickListener(v1 -> {

                String email = emailEditText.getText().toString();
                String message = messageEditText.getText().toString();

                if (!TextUtils.isEmpty(email)) {

                    if (Common.isEmailValid(email)) {

                        msPreferences.getMainEditor().putString("savedUserEmail", email).apply();

                        if (!TextUtils.isEmpty(message)) {

                            if (cd.isConnectingToInternet()) {

                                // The dialog closes and a toast appears before the send call. This
                                // method does not report the send's outcome.
                                overlayDialog.dismiss();
                                Toast.makeText(Activity_Settings.this, getString(R.string.sending_your_message), Toast.LENGTH_SHORT).show();

                                Common.sendEmail(getApplicationContext(), message.trim(), email.trim());

                            } else {

                                Toast.makeText(Activity_Settings.this, getString(R.string.internet_is_required_to_send_message), Toast.LENGTH_SHORT).show();

                            }
                        } else {

                            //Enter message
                            Toast.makeText(Activity_Settings.this, getString(R.string.please_enter_your_message), Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        //Invalid email
                        Toast.makeText(Activity_Settings.this, getString(R.string.please_enter_valid_email_address), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    //show error for email address
                    Toast.makeText(Activity_Settings.this, getString(R.string.please_enter_your_email_address), Toast.LENGTH_SHORT).show();
                }

            });

            try {

                overlayDialog.setContentView(viewOverLay);

                if (overlayDialog.getWindow() != null) {
                    overlayDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                }
                overlayDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Shows the licence form. When the premium version is already active, the form is
         * read-only; otherwise a submit starts an ActivationProcess with the entered details.
         */
        private void adFreeActivation(){

            if(overlayDialog == null){

                overlayDialog = new CustomDialog(Activity_Settings.this);
                overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Non-cancelable only if this action creates the dialog. An existing dialog keeps
                // the cancel setting of whichever action created or last changed it.
                overlayDialog.setCancelable(false);
                overlayDialog.setCanceledOnTouchOutside(false);

            }

            View viewOverLay = globalInflater.inflate(R.layout.form_licence_activation, parentItem, false);

            try {
                // remove previous view if exist
                if(viewOverLay.getParent()!=null)
                    ((ViewGroup)viewOverLay.getParent()).removeView(viewOverLay);

            } catch (Exception e) {
                e.printStackTrace();
            }

            LinearLayout progressWrapper = (LinearLayout) viewOverLay.findViewById(R.id.progressWrapper);
            LinearLayout generalDetailWrapper = (LinearLayout) viewOverLay.findViewById(R.id.generalDetailWrapper);
            TextView getLicenceTextView = (TextView)viewOverLay.findViewById(R.id.purchaseLink);
            TextView noticeTitle = (TextView)viewOverLay.findViewById(R.id.noticeTitle);
            EditText fullnameEditText = (EditText)viewOverLay.findViewById(R.id.userFullName);
            EditText emailEditText = (EditText)viewOverLay.findViewById(R.id.userEmail);
            EditText licenceEditText = (EditText)viewOverLay.findViewById(R.id.licenceKey);
            Button submitView = (Button) viewOverLay.findViewById(R.id.submitView);
            ImageView closeButton = (ImageView)viewOverLay.findViewById(R.id.closeButton);

            // Name, email and key are prefilled from the values stored by an earlier successful
            // activation. The email may also come from the feedback form.
            savedUserEmail = msPreferences.getSharedPreferences().getString("savedUserEmail", "");

            String savedUserName = msPreferences.getSharedPreferences().getString("savedUserName", "");
            String savedLicenceKey = msPreferences.getSharedPreferences().getString("savedLicenceKey", "");


            if(!TextUtils.isEmpty(savedUserName)){

                fullnameEditText.setText(savedUserName);
            }

            if(!TextUtils.isEmpty(savedUserEmail)){

                emailEditText.setText(savedUserEmail);
            }

            if(!TextUtils.isEmpty(savedLicenceKey)){

                licenceEditText.setText(savedLicenceKey);
            }

            // When already activated, the fields are disabled and the submit button and purchase
            // link are hidden; only the close button stays active.
            if(Common.premiumVersionActivated(Activity_Settings.this)){

                noticeTitle.setText(getString(R.string.ad_free_is_activated));
                fullnameEditText.setEnabled(false);
                emailEditText.setEnabled(false);
                licenceEditText.setEnabled(false);
                submitView.setVisibility(View.GONE);
                getLicenceTextView.setVisibility(View.GONE);
            }

            // Attached after the saved key is set, so the prefilled text does not pass through
            // this watcher; only later edits do.
            licenceEditText.addTextChangedListener(new SerialNumberFormatter(licenceEditText));

            closeButton.setOnClickListener(v12 -> overlayDialog.dismiss());

            // Opens the licence purchase page in the browser.
            getLicenceTextView.setOnClickListener(v13 -> {

                String link = "http://www.appmaker.example/DIVINELITURGY.APP/licence/";

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);

            });

            submitView.setOnClickListener(v1 -> {

                // The device text joins the brand, the model and ANDROID_ID, and is sent with the
                // request.
                String fullname = fullnameEditText.getText().toString();
                String email = emailEditText.getText().toString();
                String licenceKey = licenceEditText.getText().toString();
                //get device ID
                String deviceID = Build.BRAND+"  "+Build.MODEL+" DEVICE ID: "+ Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                // Fields are checked in screen order. Only the first empty one gets an error, and
                // no request is sent.
                if (TextUtils.isEmpty(fullname)) {

                    //show error for fullname
                    fullnameEditText.setError(getString(R.string.please_enter));

                } else if (TextUtils.isEmpty(email)) {

                    //show error for email address
                    emailEditText.setError(getString(R.string.please_enter));

                } else if (TextUtils.isEmpty(licenceKey)) {

                    //show error for licence key
                    licenceEditText.setError(getString(R.string.please_enter));

                } else {

                    //validate email address and activate

                    if (Common.isEmailValid(email)) {

                        if (cd.isConnectingToInternet()) {

                            // A new task is made for each submit because an AsyncTask can run only
                            // once. The argument order must match doInBackground: name, email,
                            // device, key.
                            new ActivationProcess(overlayDialog, progressWrapper, generalDetailWrapper, closeButton).execute(fullname, email, deviceID, licenceKey);

                        } else {

                            Toast.makeText(Activity_Settings.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();

                        }

                    } else {

                        //Invalid email
                        Toast.makeText(Activity_Settings.this, getString(R.string.please_enter_valid_email_address), Toast.LENGTH_SHORT).show();

                    }
                }

            });

            try {

                overlayDialog.setContentView(viewOverLay);

                if (overlayDialog.getWindow() != null) {
                    overlayDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                }
                overlayDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * The row count comes from the label array, ten here.
         */
        @Override
        public int getItemCount() {
            return itemsToUse.length;
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageView iconView;
            // each data item is just a string in this case
            private final TextView itemTextView;
            private final View mView;

            /**
             * The UI Component initializer.
             *
             * @param view the current view
             */
            private ViewHolder(View view) {

                // Each holder keeps its row view, so the click listener can read the tag that
                // onBindViewHolder set.
                super(view);
                mView = view;

                // Views are looked up once per holder and reused when the row is bound again.
                itemTextView = mView.findViewById(R.id.itemTextView);
                iconView = mView.findViewById(R.id.iconView);

            }

            /**
             * String representation
             *
             * @return String
             */
            @Override
            public String toString() {
                return super.toString();
            }
        }


        /**
         * A custom implementation that allows for font changes.
         */
        private class TypefaceSpan extends MetricAffectingSpan {
            /** An <code>LruCache</code> for previously loaded typefaces. */
            private LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);

            /**
             * The typeface loaded once in the constructor and applied on every measure and draw.
             */
            private Typeface mTypeface;

            /**
             * Load the {@link Typeface} and apply to a {@link Spannable}.
             */
            TypefaceSpan(Context context, String typefaceName) {

                // The cache field belongs to each span instance, and manageFontSelection creates a
                // new span per file, so each new span starts with an empty cache and loads its
                // font from assets.
                mTypeface = sTypefaceCache.get(typefaceName);

                if (mTypeface == null) {

                    // The name is resolved inside the assets "fonts" folder, matching the listing
                    // in manageFontSelection. A missing file makes createFromAsset throw, and
                    // manageFontSelection's surrounding catch handles it.
                    mTypeface = Typeface.createFromAsset(context.getApplicationContext()
                            .getAssets(), String.format("fonts/%s", typefaceName));

                    // Cache the loaded Typeface
                    sTypefaceCache.put(typefaceName, mTypeface);
                }
            }

            @Override
            public void updateMeasureState(TextPaint p) {
                // Measuring and drawing both get the same typeface, so the width measured for a
                // label matches what is drawn. The subpixel flag is added to the existing flags
                // without clearing any.
                p.setTypeface(mTypeface);

                p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setTypeface(mTypeface);

                tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
    }

    /**
     * Runs one licence activation. onPreExecute swaps the form for a progress view on the UI
     * thread, doInBackground posts the details off the UI thread, and onPostExecute restores the
     * form and acts on the reply. It keeps the shared dialog so it can dismiss it before
     * restarting.
     */
    class ActivationProcess extends AsyncTask<String, Void, String> {

        /**
         * Built from Common's server base when the task object is created.
         */
        private String serverUrl = Common.getServerUrl() + "api/licenceActivation.php";
        /**
         * Starts empty, so if the request throws before assigning it, onPostExecute shows the
         * retry toast.
         */
        private String returnMessage = "";
        private String userEmail;
        private String userName;
        /**
         * The adapter's shared dialog, kept so it can be dismissed before the restart.
         */
        CustomDialog overlayDialog;
        LinearLayout progressWrapper;
        LinearLayout generalDetailWrapper;
        ImageView closeButton;

        private String licenceKey;
        private String deviceDetail;

        /**
         * Receives the views to switch between the progress state and the form state.
         */
        public ActivationProcess(CustomDialog dialog, LinearLayout progressWrapper, LinearLayout generalDetailWrapper, ImageView closeButton){

            overlayDialog = dialog;
            this.progressWrapper = progressWrapper;
            this.generalDetailWrapper = generalDetailWrapper;
            this.closeButton = closeButton;

        }
        @Override
        protected String doInBackground(String... params) {

            Log.e(TAG, "Next, attempt activation");

            // Positions follow the execute call in adFreeActivation; a changed order there would
            // send values under the wrong keys.
            userName = params[0];
            userEmail = params[1];
            deviceDetail = params[2];
            licenceKey = params[3];

            // These keys are the form field names sent in the POST.
            Map<String, String> data = new HashMap<>();

            //-->pass activation parameters
            data.put("customerName", userName);
            data.put("customerEmail", userEmail);
            data.put("customerDevice", deviceDetail);
            data.put("licenceKey", licenceKey);

            try {

                //send data to server
                returnMessage = ServerUtilities.postOnline(serverUrl, data);

                // If postOnline returns null, this length call throws, the catch handles it, and
                // null is returned. TextUtils.isEmpty treats null as empty, so the retry toast
                // follows.
                Log.d("back to main activity", "response received is of length "+returnMessage.length());

            }catch(OutOfMemoryError e){
                // Caught separately because OutOfMemoryError is an Error, not an Exception, and
                // the next catch would not handle it.
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }

            return returnMessage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The close button is hidden along with the form, so the dialog cannot be closed from
            // it while the request runs.
            progressWrapper.setVisibility(View.VISIBLE);
            generalDetailWrapper.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }


        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        public void onPostExecute(String response) {

            // The form and close button come back whatever the outcome, so a failed attempt can be
            // corrected and resubmitted.
            progressWrapper.setVisibility(View.GONE);
            generalDetailWrapper.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);

            if(!TextUtils.isEmpty(response)){


                String serverResponse = response.trim();
                Log.w("Server response: ", "Reply is "+serverResponse);

                // Only the exact reply "Success", after trimming, activates. Any other non-empty
                // reply is shown to the user word for word.
                if (serverResponse.equals("Success")){//Device is valid and activated

                    Toast.makeText(Activity_Settings.this, getString(R.string.activation_success_please_restart_app), Toast.LENGTH_LONG).show();

                    // commit writes synchronously, so all four values are stored before the
                    // delayed System.exit ends the process.
                    msPreferences.getMainEditor().putString("savedUserName", userName).commit();
                    msPreferences.getMainEditor().putString("savedUserEmail", userEmail).commit();
                    msPreferences.getMainEditor().putString("savedLicenceKey", licenceKey).commit();
                    // This flag is set only on a "Success" reply.
                    msPreferences.getMainEditor().putBoolean("adFreeActivated", true).commit();

                    //go to back to app so the corresponding activation for ad free to take effect
                    new Handler().postDelayed(() -> {

                        // Runs 3000 ms after the success reply, while the form is visible again
                        // and the toast is showing.
                        overlayDialog.dismiss();

                        //Lets restart app
                        Intent mStartActivity = new Intent(Activity_Settings.this, Activity_Splash.class);

                        int mPendingIntentId = 126457;
                        // Restarts through an alarm, because the process ends right after. The
                        // splash activity is scheduled 100 ms ahead on the RTC clock, and
                        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
                        // request code.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(Activity_Settings.this, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) Activity_Settings.this.getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        // Ends the process right after scheduling, so the splash activity starts
                        // in a fresh process that reads the new activation flag.
                        System.exit(0);

                    }, 3000);

                }else{

                    //print this message to the user
                    Toast.makeText(Activity_Settings.this, serverResponse, Toast.LENGTH_LONG).show();

                }

            }else{

                //print network error
                Toast.makeText(Activity_Settings.this, getString(R.string.please_retry), Toast.LENGTH_SHORT).show();

            }


        }
    }

}
