/*
 * Shows one day's readings from the local database in a list, under a title showing the date that
 * opens a date picker when tapped. onCreateView applies the stored language, picks the date from
 * Activity_Main.requestedDate or today, and, if the table has rows for today, fills the list
 * through displayLocalData. displayLocalData reads the rows for one date into oneDayReadings and
 * only installs a new adapter when a gospel row is among them. A local broadcast receiver,
 * registered in onResume and removed in onPause, can leave share-selection mode, start
 * fetchLiveData (which replaces the whole calendar table from the server), or reload newUserDate.
 * The static fields newUserDate, friendlyDate, oneDayTheme, AD_Readings and overlayDialog outlive
 * any one instance of the fragment.
 */
package com.pelrotro.divineliturgy.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.utils.Adapter_Day_Readings;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.ConnectionDetector;
import com.pelrotro.divineliturgy.utils.CustomDialog;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.DataObject_Reading;
import com.pelrotro.divineliturgy.utils.MySharedPreferences;
import com.pelrotro.divineliturgy.utils.ServerUtilities;
import com.pelrotro.divineliturgy.utils.Service_GospelChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Fragment_Daily_Readings extends Fragment {
	
	private static final String TAG = "Daily Readings";

	/**
	 * Kept from onCreateView so the date picker and feedback form can be inflated later, with
	 * entirePage passed as parent for layout params but not attached.
	 */
	private LayoutInflater globalInflater;
	private Context appContext;
	private MySharedPreferences msPreferences;
	
	private DBAdapter					db;
	private ConnectionDetector 			cd;
	
	private ListView dataList;
	private ProgressBar waiting;
	
	private TextView colorIndicator;
	private TextView topTitle;
	private TextView themeOfDay;
	
	private LinearLayout entirePage;
	private View datePickView;
	/**
	 * Holds whichever custom dialog was opened last; the close and submit lambdas dismiss what it
	 * holds at click time, not necessarily the dialog they were built for.
	 */
	private static CustomDialog overlayDialog;
	
	/**
	 * Set by displayLocalData and the date picker; onCreateView declares a local of the same name,
	 * so there the field is reached only through the class-qualified name.
	 */
	private static String friendlyDate = "";
	/**
	 * Theme of the last row read; static, so a recreated fragment can show it before any reload.
	 */
	private static String oneDayTheme = "";
	
	/**
	 * Date in yyyy-MM-dd form; the date picker splits it on "-" into three integers, so any other
	 * shape makes its parsing throw.
	 */
	public static String newUserDate;
	/**
	 * Filled by displayLocalData and cleared before a server import.
	 */
	public ArrayList<DataObject_Reading> oneDayReadings = new ArrayList<>();

	public static Adapter_Day_Readings AD_Readings;

	/**
	 * Acts on the "filterTag" extra of "broadcastReloadData" intents; unknown or empty tags are
	 * ignored.
	 */
	private final BroadcastReceiver modeChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAG, "onReceive at broadcast receiver");

			Bundle bundle = intent.getExtras();

			if (bundle != null){
				String filterTag = bundle.getString("filterTag");
				Log.w(TAG, "Filter type received is: " + filterTag + " with date: " + newUserDate);

				if (filterTag != null && !TextUtils.isEmpty(filterTag)){
					switch (filterTag){
						case "backPressedAtMain":
							customOnBackPressed();
							break;
						case "loadLiveCalendar":
							// A new task each time because an AsyncTask instance can only be
							// executed once.
							new fetchLiveData("calendar").execute();
							break;
						case "refreshCalendar":
							// Reloads the currently selected date rather than today.
							displayLocalData(newUserDate);
							break;
					}
				}
			}
			else {
				Log.e(TAG, "bundle is null ");
			}
		}
	};

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStates) {

		View rootView = inflater.inflate(R.layout.fragment_daily_reading,
				container, false);

		// The hosting activity, later cast to AppCompatActivity to refresh the options menu.
		appContext = getActivity();
		msPreferences = new MySharedPreferences(appContext);

		// Applies the stored language (default "en") to the default locale and the resources,
		// before any string or date is formatted here.
		SharedPreferences languagePrefs = msPreferences.getSharedPreferences();
		String language = languagePrefs.getString("chosenLanguage", "en");

		Locale locale = new Locale(Objects.requireNonNull(language));
		Locale.setDefault(locale);

		Configuration config = new Configuration();
		config.setLocale(locale);
		appContext.getResources().updateConfiguration(config, appContext.getResources().getDisplayMetrics());

		db = new DBAdapter(appContext);	
		cd = new ConnectionDetector(appContext);
		
		String friendlyDate;
		
		// With no requested date, today is shown; the pattern gives weekday and month
		// abbreviations, a two-digit day and a four-digit year in the chosen locale.
		if (TextUtils.isEmpty(Activity_Main.requestedDate)){
			long milliseconds = System.currentTimeMillis();
			Date date = new Date(milliseconds);
			SimpleDateFormat format = new SimpleDateFormat("E MMM dd, yyyy", locale);
			friendlyDate = format.format(date);
			
			// Stored in the form the database query and the date picker expect.
			newUserDate = Common.getMySQLDate(milliseconds);
		}
		else {
			newUserDate = Activity_Main.requestedDate;
			friendlyDate = Common.getFriendlyDate(newUserDate);
		}
		
		topTitle = rootView.findViewById(R.id.topTitle);
		themeOfDay = rootView.findViewById(R.id.themeOfDay);
		colorIndicator = rootView.findViewById(R.id.colorIndicator);
		
		entirePage = rootView.findViewById(R.id.catsBg);
		
		waiting	= rootView.findViewById(R.id.progressBar1);
		dataList = rootView.findViewById(R.id.calendarList);

		globalInflater 	= inflater;

		try {
			if (Common.myFont != null) {
				topTitle.setTypeface(Common.myFont);
				themeOfDay.setTypeface(Common.myFont);
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		// Padded with a space on each side for display.
		friendlyDate = " " + friendlyDate + " ";

		topTitle.setText(friendlyDate);
		
		// Restores a theme kept from an earlier instance.
		if (themeOfDay != null && !TextUtils.isEmpty(oneDayTheme)){
			themeOfDay.setText(oneDayTheme);
		}

		// ButtonClickHandler only acts on views tagged "calendar".
		topTitle.setTag("calendar");

		topTitle.setOnClickListener(new ButtonClickHandler(getActivity()));
		
		// checkLocalData looks at today's date only, so when today has no rows nothing is loaded
		// even if another date was requested.
		if (checkLocalData()){
			Log.v(TAG, "Calendar data found locally");
			// A non-empty list is reused without a query; an empty one triggers a load for
			// newUserDate.
			if (oneDayReadings != null && oneDayReadings.size()>0){
				AD_Readings = new Adapter_Day_Readings(appContext, "calendar", this, cd);
				dataList.setAdapter(AD_Readings);
				
				// Class-qualified because the local friendlyDate shadows the static field.
				if (Fragment_Daily_Readings.friendlyDate!=null && !Fragment_Daily_Readings.friendlyDate.equals("")){
					topTitle.setText(Fragment_Daily_Readings.friendlyDate);
				}

				waiting.setVisibility(View.GONE);
				dataList.setVisibility(View.VISIBLE);					
			}
			else {
				displayLocalData(newUserDate);
			}

			// The gospel checker service is started only on this path, when today has local rows.
			Intent GCService = new Intent(appContext, Service_GospelChecker.class);
			Log.e("Gospel Service", "TO START Service next");
			appContext.startService(GCService);
		}
		else {
			Log.v(TAG, "No calendar data found locally. Please refresh.");
		}
		
		// Also covers the reuse path, where displayLocalData, which sets the colour itself, is
		// skipped.
		setDayColor();
		
		return rootView;
	}
	
	/**
	 * Takes the colour from the first reading. Names match case-sensitively, and any other value
	 * leaves the background unchanged.
	 */
	private void setDayColor(){
		if (oneDayReadings != null && oneDayReadings.size()>0){
			String dayColor = oneDayReadings.get(0).getValue("color");
			Log.w(TAG, "day color: " + dayColor);
			
			switch (dayColor){
				case "White":
					colorIndicator.setBackgroundColor(Color.WHITE);
					break;
				case "Red":
					colorIndicator.setBackgroundColor(Color.rgb(244, 42, 27));
					break;
				case "Green":
					colorIndicator.setBackgroundColor(Color.rgb(90, 219, 87));
					break;
				case "Violet":
					colorIndicator.setBackgroundColor(Color.rgb(210, 40, 225));
					break;
			}
		}
	}
	
	/**
	 * Opens the database, queries today's rows and returns true if there is at least one; any
	 * exception yields false.
	 */
	public boolean checkLocalData(){

		boolean dataFound = false;

		try {
			db.open();
			long milliseconds = System.currentTimeMillis();

			// today
			String dateInMySql = Common.getMySQLDate(milliseconds);

			Cursor cr = db.getCalendarData(dateInMySql);

			dataFound = cr.moveToFirst();
			
			cr.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return dataFound;
	}
	
	private void displayLocalData(String date){
		Log.v("Daily Readings", "In display local data method");
		boolean gospelPresent = false;
		
		// All whitespace is removed, not just the ends, so the date matches the whitespace-free
		// form the import stores.
		String requestedDate = date.trim().replaceAll("\\s", "");
		
		try {
			if (db != null){
				db.open();
				
				Log.d("Daily Readings", "To get calendar data from db using date::::" + requestedDate.trim() + "::::: DATE MYSQL MODE" + newUserDate);
				
				Cursor cr = db.getCalendarData(requestedDate);
				
				// The list is cleared only when the date has rows; a date with none leaves the
				// previous readings in place.
				if (cr.moveToFirst()) {
					String id = "", dateDB = "", theme = "", verses = "", text = "", readingCategory = "", readingColor = "";
					
					try {
						if (oneDayReadings != null && oneDayReadings.size()>0){
							oneDayReadings.clear();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					Log.d("Daily Readings", "Array cleared");
					
					do {					
						id 				= cr.getString(cr.getColumnIndexOrThrow("_id"));
						dateDB 			= cr.getString(cr.getColumnIndexOrThrow("readingDate"));
						theme			= cr.getString(cr.getColumnIndexOrThrow("readingTheme"));
						readingCategory = cr.getString(cr.getColumnIndexOrThrow("readingCategory"));
						verses			= cr.getString(cr.getColumnIndexOrThrow("readingVerses"));
						text			= cr.getString(cr.getColumnIndexOrThrow("readingText"));
						readingColor	= cr.getString(cr.getColumnIndexOrThrow("readingDayColor"));
						
						DataObject_Reading dor = new DataObject_Reading(id, dateDB, theme, readingCategory, verses, text, readingColor);

						Log.w(TAG, "READING CATEGORY: " + readingCategory + " while Gospel check as per current language should be: " + getString(R.string.gospel));
						// check gospel presence
						if (!TextUtils.isEmpty(readingCategory)) {
							// Gospel detection compares the category case-sensitively against a
							// fixed set of names in several languages; the localized gospel string
							// is only logged.
							if (readingCategory.equals("Gospel")
									|| readingCategory.equals("Evangelio")
									|| readingCategory.equals("Injili")
									|| readingCategory.equals("Evangelho")
									|| readingCategory.equals("Evangelie")
									|| readingCategory.equals("Vangelo")) {
								gospelPresent = true;
								Log.d("Daily Readings", "A GOSPEL has been FOUND");
							}
						}
						
						oneDayReadings.add(dor);
						
						Log.v("Daily Readings", "Date for current: " + dateDB);
						
						// Overwritten on every row, so the last row's theme is the one shown.
						oneDayTheme = theme;
						themeOfDay.setText(oneDayTheme);
						
					} while (cr.moveToNext());
					
					Log.d("Daily Readings", "Post do loop");
				}
				else {
					Log.v("Daily Readings", "No data for::::" + requestedDate);
				}
				
				cr.close();
				db.close();
			}
			else {
				Log.e("Daily Readings", "DB is null. Cannot load");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A new adapter is installed only when readings exist and one of them was a gospel;
		// otherwise the spinner is hidden and the current adapter stays.
		if (oneDayReadings != null && oneDayReadings.size()>0 && gospelPresent){
			Log.v("Daily Readings", "'oneDayReadings' array has content. Send to adapter a total of: " + oneDayReadings.size() + " then load onto: " + dataList);

			AD_Readings = new Adapter_Day_Readings(appContext, "calendar", this, cd);
			dataList.setAdapter(AD_Readings);
			waiting.setVisibility(View.GONE);
			dataList.setVisibility(View.VISIBLE);
			
			// Derived from newUserDate rather than the date argument; every caller passes
			// newUserDate.
			friendlyDate = Common.getFriendlyDate(newUserDate);
			
			if (!friendlyDate.equals("")){
				topTitle.setText(friendlyDate);
			}
		}
		else {
			Log.e("Daily Readings", "Either there are no readings or the gospel is missing");
			if (waiting != null) {
				waiting.setVisibility(View.GONE);
			}
		}
		
		// Uses the first reading in the list, which may still be an earlier date's when this date
		// had no rows.
		setDayColor();
	}

	private String savedUserEmail = "";

	/**
	 * "Yes" either mails a missing-reading report for newUserDate straight away, using a saved
	 * email, or opens a form to collect one; "No" only shows a toast.
	 */
	private void showDialogue(String title, String message){

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);

			builder.setTitle(title);
			builder.setMessage(message);

			builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
				try {
					// offer reporting

					// first check if email is saved
					SharedPreferences sp = msPreferences.getSharedPreferences();
					savedUserEmail = sp.getString("savedUserEmail", "");

					if (!TextUtils.isEmpty(savedUserEmail)){
						Common.sendEmail(appContext, getString(R.string.there_is_a_missing_reading_for) + " " + newUserDate, savedUserEmail);
					}
					else {
						try {
							// Replaces the shared overlay dialog, so later dismiss calls target
							// this form.
							overlayDialog = null;
							overlayDialog = new CustomDialog(appContext);
							overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

							View feedbackForm = globalInflater.inflate(R.layout.form_feedback, entirePage, false);

							try {
								if (feedbackForm.getParent()!=null){
									((ViewGroup)feedbackForm.getParent()).removeView(feedbackForm);
								}
							} catch (Exception err){
								err.printStackTrace();
							}
							TextView formTitle 	= feedbackForm.findViewById(R.id.noticeTitle);
							EditText userEmail 	= feedbackForm.findViewById(R.id.userEmail);
							EditText userMessage = feedbackForm.findViewById(R.id.userMessage);
							Button submitBtn 	= feedbackForm.findViewById(R.id.submitView);
							ImageView closeButton = feedbackForm.findViewById(R.id.closeButton);

							formTitle.setText(getString(R.string.please_provide_email));

							userMessage.setText(getString(R.string.there_is_a_missing_reading_for) + " " + newUserDate);

							userEmail.requestFocus();
							closeButton.setOnClickListener(v -> overlayDialog.dismiss());

							// Checks run in order: email present, email valid, email saved,
							// message present, connection available. A valid email is therefore
							// stored even when the message is empty or the device is offline.
							submitBtn.setOnClickListener(v -> {
								String emailAddress = userEmail.getText().toString();
								String messageBody 	= userMessage.getText().toString();

								if (!TextUtils.isEmpty(emailAddress)) {
									if (Common.isEmailValid(emailAddress)){
										// save email locally
										SharedPreferences.Editor mainEditor = msPreferences.getMainEditor();

										// Saved before sending, so the next report skips this
										// form.
										mainEditor.putString("savedUserEmail", emailAddress).apply();

										if (!TextUtils.isEmpty(messageBody)){
											if (cd.isConnectingToInternet()) {
												overlayDialog.dismiss();
												// send email
												Common.sendEmail(appContext, messageBody.trim(), emailAddress.trim());
											}
											else {
												Toast.makeText(appContext, getString(R.string.internet_is_required_to_send_message), Toast.LENGTH_SHORT).show();
											}
										}
										else {
											Toast.makeText(appContext, getString(R.string.please_enter_your_message), Toast.LENGTH_SHORT).show();
										}
									}
									else {
										Toast.makeText(appContext, getString(R.string.please_enter_valid_email_address), Toast.LENGTH_SHORT).show();
									}
								}
								else {
									Toast.makeText(appContext, getString(R.string.please_enter_your_email_address), Toast.LENGTH_SHORT).show();
								}
							});

							overlayDialog.setContentView(feedbackForm);
							if (overlayDialog.getWindow()!=null){
								overlayDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
							}
							overlayDialog.show();
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			});
			builder.setNegativeButton(getString(R.string.no), (dialog, which) -> Toast.makeText(appContext, getString(R.string.alright), Toast.LENGTH_SHORT).show());

			try {
				builder.show();
			}
			catch (OutOfMemoryError memoryError){
				memoryError.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private class ButtonClickHandler implements View.OnClickListener { // Handles clicks on the date title to pick another day
		
		/**
		 * Shadows the fragment's appContext; this value is used for the date picker dialog.
		 */
		Context appContext;
		
		ButtonClickHandler(Context appContext){
			this.appContext = appContext;
		}
		
		public void onClick(View view) {
			Log.e(Activity_Main.TAG, "ButtonClickHandler.onClick() with button id " + view.getTag());
			
			// Assumes the clicked view has a tag, as topTitle does.
			if (view.getTag().equals("calendar")){
				
				overlayDialog = new CustomDialog(appContext);
				overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				try {
					datePickView = globalInflater.inflate(R.layout.datepicker_template, entirePage, false);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				if (datePickView != null){
					
					try {
						if (datePickView.getParent()!=null){
							((ViewGroup)datePickView.getParent()).removeView(datePickView);
						}
					} catch (Exception err){
						err.printStackTrace();
					}
					
					overlayDialog.setContentView(datePickView);
					
					final DatePicker datePick 	= datePickView.findViewById(R.id.sermonDatePick);
					final Button submitBtn 		= datePickView.findViewById(R.id.submitView);
					
					int year, month, day;
					// Pre-fills the picker with the current date; a newUserDate not of the form
					// yyyy-MM-dd makes parseInt or the array index throw here.
					String[] splitDate = newUserDate.split("-");
					
					year 	= Integer.parseInt(splitDate[0]);
					month 	= Integer.parseInt(splitDate[1])-1; // DatePicker months are zero-based
					day 	= Integer.parseInt(splitDate[2]);
					
					datePick.updateDate(year, month, day);
					
					// The picker's zero-based month gets 1 added, and month and day are
					// zero-padded; month 0 and day 5 become "01" and "05".
					submitBtn.setOnClickListener(view1 -> {
						int year1 	= datePick.getYear();
						int month1 	= datePick.getMonth();
						int day1 	= datePick.getDayOfMonth();

						// add 1 to date's month
						month1 += 1;

						Log.d("Date", "Year=" + year1 + " Month=" + month1 + " day=" + day1);

						String monthVal	= String.valueOf(month1);

						if (monthVal.length() == 1){
							monthVal = "0" + monthVal;
						}

						String dayVal = String.valueOf(day1);

						if (dayVal.length() == 1){
							dayVal = "0" + dayVal;
						}

						// yyyy-MM-dd
						newUserDate = year1 + "-" + monthVal + "-" + dayVal; // PROCEED TO CHECK IF READING EXISTS THEN LOAD

						// Updates the static title text before displayLocalData, which sets it
						// again only when readings with a gospel are found.
						friendlyDate = Common.getFriendlyDate(newUserDate);

						Log.d(TAG, "Date selected---processing----> " + newUserDate);

						// Loads the new date before the dialog is dismissed.
						displayLocalData(newUserDate.trim());

						overlayDialog.dismiss();

					});
					overlayDialog.show();
				}
				else {
					Log.e(TAG, "DatePicker template is null");
				}
			}
		}
	}
	
	/**
	 * Only leaves share-selection mode: it hides the checkboxes, drops the selected items and
	 * redraws the list and menu. It does nothing when the adapter is absent or not in that mode.
	 */
	public void customOnBackPressed(){
		Log.w(TAG, "customOnBackPressed; calling super");

		if (AD_Readings != null && AD_Readings.checkBoxShown) {
			AD_Readings.checkBoxShown = false;
			AD_Readings.itemsToShare.clear();

			AD_Readings.notifyDataSetChanged();

			((AppCompatActivity)appContext).invalidateOptionsMenu();
		}
	}

	/**
	 * Sets shared toolbar, drawer and menu state on Activity_Main and marks the calendar view
	 * active.
	 */
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart, enabling toggle button");
		
		Activity_Main.mDrawerToggle.setDrawerIndicatorEnabled(true);
		Activity_Main.myToolbar.setTitle(getString(R.string.calendar));

		Activity_Main.calendarViewActive = true;

		Activity_Main.MENU_REQUEST = "mainmenu";
		((AppCompatActivity)appContext).supportInvalidateOptionsMenu();
	}

	/**
	 * Closes the database, in case a load is interrupted, and clears the active flag set in
	 * onStart.
	 */
	public void onStop(){
		super.onStop();
		try {
			db.close();
		} catch (Exception e){
			e.printStackTrace();
		}

		Activity_Main.calendarViewActive = false;
	}

	/**
	 * Pairs with the registration in onResume, so broadcasts are handled only while the fragment
	 * is resumed.
	 */
	@Override
	public void onPause(){
		super.onPause();
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(modeChangeReceiver);
	}

	/**
	 * Posts a query to the server and writes the returned readings into the local calendar table,
	 * reporting progress from 0 to 100. dataType is both the queryMode parameter and the JSON key
	 * that holds the array.
	 */
	private class fetchLiveData extends AsyncTask<String, Integer, String>{

		String serverUrl = Common.getServerUrl() + "api/dataQuery_v3.php";
		String dataType = "";
		JSONArray jArray = null;

		ProgressDialog dataLoadingDialog = null;

		fetchLiveData(String dataType){
			this.dataType = dataType.trim();
		}

		protected String doInBackground(String... urls) {

			Log.d("FETCH: ", "FETCHING " + dataType);

			Map<String, String> params = new HashMap<>();
			String message = "";

			params.put("queryMode", dataType);

			SharedPreferences languagePrefs = msPreferences.getSharedPreferences();
			String qLang = languagePrefs.getString("chosenLanguage", "en");
			params.put("language", qLang);

			try {
				// The app signature is MD5-hashed and URL-encoded; if encoding fails, the request
				// is sent without it.
				String appSignatureQuery = Common.checkAppSignature(appContext);
				appSignatureQuery = Common.md5(appSignatureQuery);
				params.put("appSignature", URLEncoder.encode(appSignatureQuery, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {
				// Literal "genericError" and "null" responses count as failures and skip parsing.
				message = ServerUtilities.postOnline(serverUrl, params);
				Log.d("back to main", "response received is of length " + message.length());

				if (!TextUtils.isEmpty(message)){

					Log.d(TAG, "Server Response is of length: " + message.length());

					message = message.trim();

					if (!message.equals("genericError") && !message.equals("null")) {
						// check response
						try {
							Object json =  new JSONTokener(message).nextValue();

							if (json instanceof JSONObject) {
								JSONObject jObject  	= new JSONObject(message);

								String status 			= jObject.getString("status");

								if (!TextUtils.isEmpty(status)){
									status = status.trim();
								}

								Log.d(TAG, "Status received is:" + status);

								// Only status "00" counts as success, and only then is the array
								// read from the key named by dataType.
								if (!TextUtils.isEmpty(status) && status.contentEquals("00")){
									jArray = new JSONArray(jObject.getString(dataType));

									Log.d("Array: ", "size " + jArray.length());
								}
							}
						} catch (Exception e){
							e.printStackTrace();
						}

						// The whole calendar table is deleted only once an array has parsed; a row
						// that fails to parse or write is skipped, and the others are kept.
						if (jArray != null) {
							if (oneDayReadings != null && oneDayReadings.size()>0){
								oneDayReadings.clear();
							}

							try {
								db.open();

								db.deleteAllCalendar();

								for (int i=0; i<jArray.length(); i++) {
									try {
										JSONObject e 	= jArray.getJSONObject(i);
										String id 		= e.getString("readingId").trim();
										String day 		= e.getString("readingDate").trim();
										String theme 	= e.getString("readingTheme");
										String category = e.getString("readingCategory");
										String verses 	= e.getString("readingVerses");
										String text 	= e.getString("readingText");
										String color 	= e.getString("readingDayColor").trim();

										String readingDate = day.replaceAll("\\s", "");

										// Reopened if it was closed mid-loop, for example by
										// onStop.
										if (!db.isOpen()) {
											db.open();
										}

										Log.d(TAG, "saving reading to db; date: " + readingDate);

										db.writeCalendar(id, readingDate, theme, category, verses, text, color);

										// Integer percent of rows processed; with 4 rows, the
										// third gives (3*100)/4 = 75, and a successful last row
										// always gives exactly 100.
										publishProgress(((i + 1) * 100)/jArray.length());
									} catch (Exception reportErr){
										reportErr.printStackTrace();
									}
								}

								if (db!= null && db.isOpen()){
										db.close();
								}
							} catch (Exception err){
								err.printStackTrace();
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return message;
		}

		@Override
		protected void onPreExecute(){
			super.onPreExecute();

			//create and style the progress dialog
			dataLoadingDialog = new ProgressDialog(appContext, R.style.MyAlertDialogStyle);
			dataLoadingDialog.setTitle(getString(R.string.please_wait));
			dataLoadingDialog.setMessage(getString(R.string.this_may_take_a_while));
			dataLoadingDialog.setIndeterminate(false);
			dataLoadingDialog.setCancelable(false);
			dataLoadingDialog.setMax(100);
			dataLoadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			try {
				dataLoadingDialog.show();
			} catch (Exception e){
				e.printStackTrace();
			}
			dataList.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			dataLoadingDialog.setProgress(progress[0]);
		}

		/**
		 * A progress of 100 means the last row was written. If no reading for today exists even
		 * then, the user is offered a report dialog; otherwise a retry is suggested. A response
		 * that parsed and left rows for today shows newUserDate.
		 */
		@Override
		public void onPostExecute(String message) {

			if (TextUtils.isEmpty(message) || message.equals("genericError")){
				switch (message) {
					case "genericError":
						Toast.makeText(appContext, R.string.please_retry, Toast.LENGTH_LONG).show();
						dataList.setVisibility(View.VISIBLE);
						break;
					case "null":
						Log.d(TAG, "Returned message is null");
						Toast.makeText(appContext, getString(R.string.no_data), Toast.LENGTH_LONG).show();
						break;
					default:
						waiting.setVisibility(View.GONE);

						if (dataLoadingDialog.getProgress() == 100) {
							showDialogue(getString(R.string.still_missing), getString(R.string.no_luck_finding_reading_inform_developer));
						} else {
							// An empty response that left local data for today displays the
							// selected date.
							if (checkLocalData()){
								displayLocalData(newUserDate);
							} else {
								Toast.makeText(appContext, R.string.please_retry, Toast.LENGTH_LONG).show();
							}
						}
						break;
				}
			}
			else {
				if (checkLocalData()){
					displayLocalData(newUserDate);
				}
				else {
					// alert to missing reading
					waiting.setVisibility(View.GONE);

					if (dataLoadingDialog.getProgress()==100){
						showDialogue(getString(R.string.still_missing), getString(R.string.no_luck_finding_reading_inform_developer));
					}
					else {
						Toast.makeText(appContext, R.string.please_retry, Toast.LENGTH_LONG).show();
					}
				}
			}
			// Dismissed on every path once the result has been handled.
			dataLoadingDialog.dismiss();
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Registers the receiver for the "broadcastReloadData" action and refreshes the main menu,
	 * which onStart also requested.
	 */
	public void onResume() {
		super.onResume();

		Log.w(TAG, "OnResume - Registering receiver");

		// register receiver - listens for events broadcast to update lists
		LocalBroadcastManager.getInstance(appContext).registerReceiver(modeChangeReceiver, new IntentFilter("broadcastReloadData"));

		Activity_Main.MENU_REQUEST = "mainmenu";
		((AppCompatActivity)appContext).supportInvalidateOptionsMenu();
	}
	
}
