/*
 * Fills the local database with reference data, one category at a time. The constructor sets up a
 * static queue of category keys and starts with "prayers". checkLocalData queries the database for
 * a category: if rows exist, it takes the next key from the queue and checks that one; if not, it
 * starts fetchData (bundled JSON assets, for English) or fetchDataOnline (a server post, for other
 * languages). Both fetch tasks hand a JSONArray to saveDataToLocal, which writes the rows, shows
 * percentage progress in a shared dialog and then calls checkLocalData with the next queued key. A
 * failed fetch shows a retry toast and ends the chain; an empty queue closes the database.
 */
package com.pelrotro.divineliturgy.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrotro.divineliturgy.R;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataSetup {
	
	/**
	 * Used for assets, toasts, the dialog and broadcasts; the inner task classes each keep their
	 * own field of the same name, which shadows this one.
	 */
	private Context appContext;
	private static final String TAG = "Data_Setup";
	/**
	 * Static load queue: the order of the adds in the constructor is the load order, and keys are
	 * taken from the front.
	 */
	private static ArrayList<String> dataElements = new ArrayList<>();

	/**
	 * Static, so every task shares one adapter; each new DataSetup replaces it.
	 */
	private static DBAdapter db; //Database class for db management
	/**
	 * Shared by all three task classes: the first fetch task to run creates it, and later tasks
	 * reuse it and change only its message and progress.
	 */
	private static ProgressDialog dataSavingDialog; //Data loading dialog
	/**
	 * Set by any calendar row, even one whose write fails, and it gates the refresh broadcast;
	 * nothing in this class sets it back to false.
	 */
	private static boolean calendarModded = false;
	/**
	 * "en" selects the bundled assets, and any other code selects the server.
	 */
	private static String userLanguage = "en";

	public DataSetup(Context ctxt) {

       appContext = ctxt;
	   db = new DBAdapter(appContext); //Use DB

		// The language is read once per construction, before any fetch decides between assets and
		// server.
		userLanguage = new MySharedPreferences(appContext).getSharedPreferences().getString("chosenLanguage", "en"); //Get user's language preference (default = English)

		// The queue is static, so clearing it first stops a second DataSetup from appending a
		// duplicate set of keys.
		if(dataElements == null){ //Data Elements Key/Array List for use in data loading
			dataElements = new ArrayList<>();
		}

		if(dataElements.size() > 0){
			dataElements.clear();
		}

		//Add data elements and arrange in a particular order
		dataElements.add("litSeasons");
		dataElements.add("holyDays");
		dataElements.add("massOrder");
		dataElements.add("rosary");
		dataElements.add("commandments");
		dataElements.add("sacraments");
		dataElements.add("phrases");
		dataElements.add("calendar");
		
		// "prayers" is not queued, because it is the first step of the chain, so the full order is
		// prayers, litSeasons, holyDays, massOrder, rosary, commandments, sacraments, phrases,
		// calendar.
		checkLocalData("prayers"); //initially start with prayers
		
	}

	/**
	 * Checks one category; the chain moves forward only through this method, called here
	 * recursively or from saveDataToLocal.onPostExecute.
	 */
	private void checkLocalData(String dataMode){
		
		try{
			Cursor cursor = null;
			// Opened once per check; the save task reopens it only in the prayers and calendar
			// branches.
			db.open(); //Open db
			switch(dataMode){
							
				case "rosary":
					cursor = DataSetup.db.getRosary();
					break;

				case "litSeasons":
					cursor = DataSetup.db.getSeasons();
					break;

				case "phrases":
					cursor = DataSetup.db.getPhrases(0L);
					break;			
		
				case "holyDays":
					cursor = DataSetup.db.getHolyDays();
					break;

				case "prayers":
					cursor = DataSetup.db.getPrayers();
					break;

				case "calendar":
					// For the calendar only today's date is queried, so a missing row for today
					// triggers a full calendar load even if other dates are stored.
					cursor = DataSetup.db.getCalendarData(Common.getMySQLDate(System.currentTimeMillis()));
					break;

				case "massOrder":
					cursor = DataSetup.db.getMOActivities();
					break;

				case "sacraments":
					cursor = DataSetup.db.getSacraments();
					break;

				case "commandments":
					cursor = DataSetup.db.getCommandments();
					break;
			}

			// A category with any row is skipped entirely; existing data is not refreshed.
			if (cursor != null && cursor.moveToFirst()) {
				Log.d(TAG, "Local data found ");

				// Present categories are walked through by synchronous recursion; the first
				// missing one starts an async task, and this call returns without touching the
				// queue further.
				if(dataElements != null && dataElements.size() > 0){
					//get first data item queued for data loading and remove from list
					String modeNow = dataElements.get(0);
					dataElements.remove(0); //remove from list;
					checkLocalData(modeNow);
				}
			}else{
				Log.w(TAG, "No local data for: " + dataMode);

				// Without a connection, a non-English user gets only a toast: no task starts, and
				// the remaining queued categories are not loaded.
				if(userLanguage.equals("en")){ //for English language use bundled data
					new fetchData(dataMode, appContext).execute();
				}else{
					//For other languages, download from server
					if(new ConnectionDetector(appContext).isConnectingToInternet()){
						new fetchDataOnline(dataMode, appContext).execute();
					}else{
						Toast.makeText(appContext, appContext.getString(R.string.please_enable_internet_to_get_latest), Toast.LENGTH_SHORT).show();
					}
				}
			}

			// The cursor is closed after the recursive call returns, so nested checks each hold
			// their own cursor open meanwhile.
			if(cursor != null) {
				cursor.close();
			}

		}catch(Exception e){
			// An exception is only printed, and the chain stops at this category.
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads one category from the assets folder "json" and, on the UI thread, passes the parsed
	 * array to saveDataToLocal.
	 */
	private class fetchData extends AsyncTask<String, Void, String>{
		
		 JSONArray jArray = null;
		 private String json = null;
		 private String dataMode;
		 AssetManager assetManager;
		 Context appContext;		 
		 

		 //Constructor/initializer
		 fetchData(String dataMode, Context ctxt){
			 
			 this.dataMode = dataMode;
			 this.appContext = ctxt;
			 assetManager = appContext.getAssets();
		 }
		 

	    @Override
	    protected String doInBackground(String... urls) {	

	    	try{
				Log.w(TAG, "In background...try section ");

				// Matching is by substring, and the first name in listing order that contains
				// dataMode wins.
				String[] fileNames = assetManager.list("json");
				if(fileNames != null){
					for(String fileNow : fileNames){
						Log.v("COPY BIN", "Checking file: " + fileNow + " with mode:" + dataMode);
						if(fileNow.contains(dataMode)){
							Log.v("COPY BIN", "Correct file found:" + fileNow);

							try{

								InputStream is = assetManager.open("json/" + fileNow);
								// The buffer is sized from available() and filled by a single
								// read, then decoded as UTF-8.
								int size = is.available();
								byte[] buffer = new byte[size];

								is.read(buffer);
								is.close();
								json = new String(buffer, "UTF-8");
								// This stops at the first file that decodes; if reading one fails,
								// the loop goes on to the next name that matches.
								break;

							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				}

			Log.w(TAG, "BG. End of try section ");

	        }catch(Exception e){
	            e.printStackTrace();
				Log.w(TAG, "BG. Error at try section ");
	        }

		Log.w(TAG, "BG. Time to return value: " + json);
		// This is null when no file matched or every read failed; onPostExecute treats null and ""
		// alike.
		return  json;

	        }//End of doInBackground


	    /**
	     * Runs on the UI thread before the background work, so the dialog is up while the asset is
	     * read.
	     */
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();

			//Initialise dialog if not initialised yet
			if(dataSavingDialog == null){

				dataSavingDialog = new ProgressDialog(appContext, R.style.MyAlertDialogStyle);
				dataSavingDialog.setTitle(appContext.getString(R.string.please_wait));
				dataSavingDialog.setIndeterminate(false);
				dataSavingDialog.setCancelable(false);
				dataSavingDialog.setMax(100);
				// A horizontal bar with max 100 matches the 0 to 100 percentages that
				// saveDataToLocal publishes.
				dataSavingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			}

			// The message is reset for every category, because the dialog instance is reused.
			dataSavingDialog.setMessage(appContext.getString(R.string.setting_up) + " " + dataMode + "...");

			try {
				if (dataSavingDialog != null && !dataSavingDialog.isShowing()) {
					dataSavingDialog.show();
				}
			} catch (OutOfMemoryError | Exception e) {
				Log.e(TAG, "error: " + e.getMessage());
			}
	    }
	    
	    @Override
	    public void onPostExecute(String text) {
	    	
	    	Log.w(TAG, "Post execute with: " + text);
	    
			if (text != null && !text.equals("")) {

				try{
					// The asset text must be a top-level JSON array; the save task owns the dialog
					// from here.
					jArray = new JSONArray(text);
					new saveDataToLocal(dataMode, jArray).execute();

				}catch(Exception e){
					e.printStackTrace();
				}

			}else{
	    		Log.e(TAG, "Empty result1");
	            // On empty text the user gets a retry toast, the dialog is closed, and no further
	            // categories load.
	            Toast.makeText(appContext, appContext.getString(R.string.please_retry), Toast.LENGTH_SHORT).show(); //Inform user
	    		if (dataSavingDialog.isShowing()) {
	            		
	            	dataSavingDialog.dismiss(); //dismiss progress dialog
	            }
	    	}
	    }//End of OnPostExecute
	    
	    
	}//End of fetchData
	
	
	/**
	 * Fetches one category from the server for the user's language; the reply must be a JSON
	 * object with status "00" and an array under the key named by dataMode.
	 */
	private class fetchDataOnline extends AsyncTask<String, Void, String>{
		
		 JSONArray jArray = null;
		 private String json = null;
		 private String dataMode;
		 AssetManager assetManager;
		 Context appContext;
		 
		 //Constructor/initializer
		 fetchDataOnline(String dataMode, Context ctxt){
			 
			 this.dataMode = dataMode;
			 this.appContext = ctxt;
			 assetManager = appContext.getAssets();
		 }
		 

	    @Override
	    protected String doInBackground(String... urls) {	

	    	//Server address to make query against
	    	String urlNow = Common.getServerUrl() + "api/dataQuery_v3.php";
	    	
	    	try{		    	
	    		
	    		//Parameters to be passed to the server, including the language code
	    		Map<String, String> params = new HashMap<>();
	    		params.put("queryMode", dataMode);
	    		params.put("language", userLanguage);
				// The app signature is MD5-hashed and then URL-encoded before it is sent along
				// with the mode and language.
				params.put("appSignature", URLEncoder.encode(Common.md5(Common.checkAppSignature(appContext)), "UTF-8"));
	    		 
	    		String result = ServerUtilities.postOnline(urlNow, params); //execute
	    		Log.d("back to main", "Query for: " + dataMode + " from: " + urlNow + " response received is of length " + result.length());

	    		// Short replies are logged in full, since a short reply is more likely an error
	    		// body than data.
	    		if(result.length() < 50){
	    			Log.e(TAG, "Full response is: " + result);
	    		}
	    		
	    		// The literal replies "genericError" and "null" count as failures and leave json
	    		// null.
	    		if(!result.equals("genericError") && !result.equals("null")){
	    			json = result;
	    		}
	            
	        }catch(Exception e){
	            //handle exceptions
	        	e.printStackTrace();
	        }

	        return json;

	        }//End of doInBackground

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();

			//Initialize dialog if not initialized yet
			if(dataSavingDialog == null){

				dataSavingDialog = new ProgressDialog(appContext, R.style.MyAlertDialogStyle);
				dataSavingDialog.setTitle(appContext.getString(R.string.please_wait));
				dataSavingDialog.setIndeterminate(false);
				dataSavingDialog.setCancelable(false);
				dataSavingDialog.setMax(100);
				dataSavingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			}

			dataSavingDialog.setMessage(appContext.getString(R.string.setting_up) + " " + dataMode + "...");
			try{
				if(dataSavingDialog != null && !dataSavingDialog.isShowing()){
					Log.w(TAG, "Show data loading dialogue for: " + dataMode);
					dataSavingDialog.show();
				}

			}catch(Exception e){
				e.printStackTrace();
			}
	    }
	    
	    @Override
	    public void onPostExecute(String text) {
	    
			Log.w(TAG, "Post execute with: " + text);
			// This records whether a save task was started; when it stays false, the block at the
			// end shows the retry toast and closes the dialog.
			boolean saving = false;
			if (TextUtils.isEmpty(text) || text.equals("genericError") || text.equals("null")) {
	    		Log.e(TAG, "Empty result1");
	    	}else{
				try {

					// Only a top-level JSON object is handled. Any other value ends the chain
					// below, as a failed status or a missing array does.
					Object json = new JSONTokener(text).nextValue();
					if (json instanceof JSONObject) { //Go with JSON

						// The text is parsed again as an object; the JSONTokener result was only
						// used to check its type.
						JSONObject allJSON = new JSONObject(text);
						String dataStatus = allJSON.getString("status");
						if(!TextUtils.isEmpty(dataStatus)){
							dataStatus = dataStatus.trim();
						}

						Log.d(TAG, "Status received is:" + dataStatus) ;
						// Only status "00" counts as success; anything else is logged and the
						// chain stops below.
						if(!TextUtils.isEmpty(dataStatus) && dataStatus.equals("00")){ //Success

							// The calendar value is read as text and parsed again, so it is
							// accepted when the server sends the array JSON-encoded inside a
							// string.
							if(dataMode.equals("calendar")){
								jArray = new JSONArray(allJSON.getString(dataMode));
							}else{
								// The array key equals the query mode, so queryMode "sacraments"
								// reads the array under "sacraments".
								jArray = allJSON.getJSONArray(dataMode);
							}

							Log.d(TAG, "array received size " + jArray.length());

							new saveDataToLocal(dataMode, jArray).execute();
							saving = true;

						}else{
							//Failed
							Log.e(TAG, "Status is empty or indicates error");
						}

					}

				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// Every reply that starts no save ends here: empty, a failed status, no array, no object.
			if (!saving) {
	            Toast.makeText(appContext, appContext.getString(R.string.please_retry), Toast.LENGTH_SHORT).show(); //Inform user
	    		if (dataSavingDialog.isShowing()) {
	            dataSavingDialog.dismiss(); //dismiss progress dialog
				}
			}

	    }//End of OnPostExecute
	    
	    
	}//End of fetchDataOnline
	
    /**
     * Writes one category's rows to the database off the UI thread, then advances the chain on the
     * UI thread.
     */
    private class saveDataToLocal extends AsyncTask<String, Integer, String>{
		
    	private String dataMode;
    	private JSONArray newArray;
    	
    	saveDataToLocal(String dataMode, JSONArray newArray){
    		this.dataMode = dataMode;
    		this.newArray = newArray;
    	}
    	
		
    	@Override
	    protected String doInBackground(String... urls) {    	 
    		
    		// A null array writes nothing, but onPostExecute still runs and the chain moves on.
    		if(newArray != null){

    			Log.d(TAG, "Saving " + dataMode + " of array size: " + newArray.length());
    			long rowsDone = 0;

    			for(int i=0; i<newArray.length(); i++){

    				// Each row has its own try, so a missing key or a failed write skips only that
    				// row.
    				try {
    					JSONObject rowObject = newArray.getJSONObject(i);
						String idText, titleText, descriptionText, dateText, dayNumbers, categText, sourceText, tagsText, timeText, isfavourite, contentText, sacrId, themeText, verseText, colText;

						switch (dataMode) {

							case "rosary":

								idText = rowObject.getString("mystId");
								titleText = rowObject.getString("mystTitle");
								descriptionText = rowObject.getString("mystDescription");
								dayNumbers = rowObject.getString("mystDays");
								categText = rowObject.getString("mystCategory");
								db.writeRosary(idText, titleText, descriptionText, dayNumbers, categText);
								break;

							case "litSeasons":

								idText = rowObject.getString("seasId");
								titleText = rowObject.getString("seasTitle");
								dateText = rowObject.getString("seasStart");
								// The variable names do not match the keys: writeSeason receives
								// id, title, start, end and description in that order.
								descriptionText = rowObject.getString("seasEnd");
								categText = rowObject.getString("seasDescription");
								db.writeSeason(idText, titleText, dateText, descriptionText, categText);
								break;

							case "phrases":

								//check if phrase exists on local db, in which case use saved values for favourite status and lastShownTime
								idText = rowObject.getString("phId");
								contentText = rowObject.getString("phText");
								sourceText = rowObject.getString("phSource");
								tagsText = rowObject.getString("phTags");
								timeText = rowObject.getString("phLastShown");

								//Flags indicating the favourite/shown state of the phrase
								isfavourite = "0";

								// User state survives a reload: for a phrase already stored, its
								// saved favourite flag and last-shown time replace the server
								// values, and new phrases get "0" and the server's phLastShown.
								Cursor cr = db.getPhrases(Long.parseLong(idText));
								if (cr.moveToFirst()) {
									isfavourite = cr.getString(cr.getColumnIndexOrThrow("phFavourite"));
									timeText = cr.getString(cr.getColumnIndexOrThrow("phLastShownTime"));
								}
								cr.close();

								db.writePhrase(idText, contentText, sourceText, tagsText, timeText, isfavourite);

								break;

							case "holyDays":

								idText = rowObject.getString("hdId");
								dateText = rowObject.getString("hdDate");
								titleText = rowObject.getString("hdTitle");

								db.writeHolyDay(idText, dateText, titleText);
								break;

							case "prayers":

								idText = rowObject.getString("prId");
								titleText = rowObject.getString("prTitle");
								contentText = rowObject.getString("prContent");
								categText = rowObject.getString("prCategory");
								if (!db.isOpen()) {
									db.open(); //Open db
								}
								db.writePrayer(idText, titleText, contentText, categText);

								break;

							case "calendar":

								calendarModded = true;

								idText = rowObject.getString("readingId");
								dateText = rowObject.getString("readingDate");
								dateText = dateText.trim();
								themeText = rowObject.getString("readingTheme");
								categText = rowObject.getString("readingCategory");
								verseText = rowObject.getString("readingVerses");
								contentText = rowObject.getString("readingText");
								colText = rowObject.getString("readingDayColor");

								//Remove spaces from date text
								dateText = dateText.replaceAll("\\s", "");
								if (!db.isOpen()) {
									db.open(); //Open db
								}

								db.writeCalendar(idText, dateText, themeText, categText, verseText, contentText, colText);

								break;

							case "massOrder":

								//Get data
								idText = rowObject.getString("actId");
								titleText = rowObject.getString("actTitle");
								descriptionText = rowObject.getString("actDescription");

								db.writeMOActivity(idText, titleText, descriptionText);
								break;

							case "sacraments":

								//Get data
								sacrId = rowObject.getString("saId");
								titleText = rowObject.getString("saTitle");
								contentText = rowObject.getString("saContent");

								db.writeSacrament(sacrId, titleText, contentText);

								break;

							case "commandments":

								//Get data
								idText = rowObject.getString("comId");
								titleText = rowObject.getString("comTitle");
								descriptionText = rowObject.getString("comDescription");
								db.writeCommandment(idText, titleText, descriptionText);
								break;

						}//End of switch

					} catch (Exception e) {
						e.printStackTrace();
					}

					//Progress counts every row, saved or not
					rowsDone = rowsDone + 1;
					publishProgress((int) ((rowsDone * 100) / newArray.length()));
				}//End of for loop

			}else{
    			Log.e(TAG, "Error! Array is null"); 
        	}
    		return null;
        
        }//End of doInBackground
    	
    	@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    
	    }//End of onPreExecute()
		
    	@Override
    	protected void onProgressUpdate(Integer... values) {
    	super.onProgressUpdate(values);
    	// Runs on the UI thread and moves the shared dialog's bar.
    	dataSavingDialog.setProgress(values[0]);
    	}
    	
    	@Override
	    public void onPostExecute(String text) {

    		// The toast shows the raw category key followed by the localized "loaded" text.
    		Toast.makeText(appContext, dataMode + " " + appContext.getString(R.string.loaded) + "!",Toast.LENGTH_SHORT).show(); //Inform user

			// Takes the next key here on the UI thread; the dialog is dismissed and reset to 0 so
			// the next fetch task can show it again.
			if (dataElements != null && dataElements.size() > 0) {
				//get first data item queued for data loading and remove from list
				String modeNow = dataElements.get(0);
				dataElements.remove(0); //remove from list;

				try{
					if(dataMode.equals("calendar") && calendarModded){
						// Asks listeners to reload through the local broadcast
						// "broadcastReloadData" with filterTag "refreshCalendar"; the else branch
						// sends the same broadcast, because calendar is queued last.
						LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("broadcastReloadData").putExtra("filterTag", "refreshCalendar"));
					}

					if(dataSavingDialog.isShowing()){
						dataSavingDialog.dismiss();
					}
				}catch (Exception e){
					e.printStackTrace();
				}

				Log.v(TAG, "To load next data value: " + modeNow + ": Remaining: " + dataElements.size());
				dataSavingDialog.setProgress(0);

				// A present category recurses at once; a missing one starts the next fetch task.
				checkLocalData(modeNow);
			} else {
				// The queue is empty, so the chain ends here and the shared adapter is closed.
				if(db.isOpen()){
					//Close db if open
					db.close();
				}

				Log.v(TAG, "All data loaded. dismiss dialog");
				try{
					//refresh main app to show updated data
					if(dataMode.equals("calendar") && calendarModded){
						LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("broadcastReloadData").putExtra("filterTag", "refreshCalendar"));
					}

					if(dataSavingDialog.isShowing()) {
						dataSavingDialog.dismiss(); //dismiss progress dialog
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

	    }//End of OnPostExecute
	    
	    
	}//End of saveDataTask
	
}
