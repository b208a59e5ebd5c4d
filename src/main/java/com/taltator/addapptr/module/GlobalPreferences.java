package com.taltator.addapptr.module;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared preferences interface: use these functions to save/load global data
 */
public class GlobalPreferences {

	/**
	 * Computed once when the class loads, so it keeps the external storage path seen at that
	 * moment.
	 */
	private static final String APP_DATA_DIRECTORY = Environment.getExternalStorageDirectory().toString() + "/.data/com.taltator.addapptr";
	private static final String SHARED_PREFERENCES_NAME = "com.taltator.addapptr";
	
	private static Application application;
	
	/**
	 * Initialize shared preferences with application context.
	 * 
	 * @param app application used to access SharedPreferences
	 */
	public static void init(Application app) {
		// Must run before any SharedPreferences method here, which all go through this field.
		application = app;
	}
	
	/**
	 * Reads data from file with given name in APP_DATA_DIRECTORY folder.
	 * 
	 * @param fileName name of the file
	 * @return String containing file content
	 */
	private static String getDataFromFile(String fileName) {
		//try to read from file
		File myDir=new File(APP_DATA_DIRECTORY);
		File file = new File(myDir, fileName);
		if(!file.exists()) {
			return "";
		}
	    // Only sizes the builder's initial capacity; it does not limit how much is read.
	    int length = (int) file.length();

	    StringBuilder fileString = new StringBuilder(length);
	    Scanner scanner = null;
		try {		
		    scanner = new Scanner(file);
		    
		    // Lines are joined without separators, so a file holding "a\nb" reads back as "ab".
		    while(scanner.hasNextLine()) {
		    	fileString.append(scanner.nextLine());
		    }
		    scanner.close();
		    
		} catch (FileNotFoundException e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.w(null, "Global Preferences: problem reading file.");
			}
			return "";
		}
	    
	    return fileString.toString();
	}
	
	/**
	 * Saves given data into file with given file name. File is stored in APP_DATA_DIRECTORY directory
	 * 
	 * @param data data to save
	 * @param fileName name of the file
	 */
	private static void saveDataToFile(String data, String fileName, boolean deleteExisting) throws IOException{
		File myDir=new File(APP_DATA_DIRECTORY);
		// The result is ignored; if the directory cannot be made, the FileOutputStream below
		// throws FileNotFoundException, which is an IOException.
		myDir.mkdirs();
		File file = new File(myDir, fileName);
		if(file.exists() && deleteExisting) {
			file.delete();
		}
		// Opening the stream truncates an existing file either way, so deleteExisting only adds an
		// explicit delete first.
		FileOutputStream outputStream = new FileOutputStream(file);
		try {
			// Encodes with the platform default charset, the same one Scanner uses when reading it
			// back.
			outputStream.write(data.getBytes());
			outputStream.flush();
		} finally {
			outputStream.close();
		}
	}
	
	/**
	 * Reads String value from shared preferences.
	 * <p>
	 * Note: don't use it directly. 
	 * 
	 * @param name name of the SharedPreferences where is the value
	 * @param key key of the value
	 * @param defaultValue default value
	 * @return String which was saved for given key
	 */
	private static String readSharedPreferencesValue(String name,String key, String defaultValue) {
		SharedPreferences settings = application.getSharedPreferences(name,Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}
	
	/**
	 * Writes String to shared preferences with given key, and SharedPreferences name.
	 * <p>
	 * Note: don't use it directly. 
	 * 
	 * @param name name of the SharedPreferences where to write the value
	 * @param key key of the value
	 * @param value value to save
	 */
	private static void writeSharedPreferences(String name, String key, String value) {
		SharedPreferences preferences = application.getSharedPreferences(name,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit() writes synchronously, so the value is persisted when this returns.
		editor.commit();
	}
	
	/**
	 * Reads global value, first looks for file, if there is no such file, then it looks for value in SharedPreferences.
	 * 
	 * @param key key of saved preferences, it is also a name of the file.
	 * @return String value saved under given key
	 */
	static String readGlobalValue(String key) {
		// A file under this key takes precedence, so any value for the same key in
		// SharedPreferences is hidden while the file exists.
		File file = new File(APP_DATA_DIRECTORY, key);
		if(file.exists()) {
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.log("GlobalPreferences", "Reading " + key + " from file.");
			}
			return getDataFromFile(key);
		}
		if (Logger.isLoggable(Log.DEBUG)) {
			Logger.log("GlobalPreferences", "Reading " + key + " from shared preferences.");
		}
		// Returns "" when neither a file nor a stored value exists.
		return readSharedPreferencesValue(SHARED_PREFERENCES_NAME, key, "");
	}
	
	/**
	 * Writes global value, first tries to save value into file, if saving fails, then it writes new value to SharedPreferences, under given key.
	 * 
	 * @param key key of saved value, it is also a name of the file.
	 * @param value value to save
	 */
	static void writeGlobalValue(String key, String value, boolean deleteExisting) {
		
		boolean success=false;
		// A successful file write leaves any older SharedPreferences value in place; reads still
		// return the file content because the file is checked first.
		try {
			saveDataToFile(value, key, deleteExisting);
			success = true;
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.log("GlobalPreferences", "Trying to save " + key + " to file.");
			}
		} catch(IOException e) {
			// handled below by falling back to shared preferences
		}
		
		// Only an IOException from the file write leads here; other exceptions propagate.
		if(!success) {
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.log("GlobalPreferences", "Saving " + key + " to file failed, saving to shared preferences");
			}
			writeSharedPreferences(SHARED_PREFERENCES_NAME, key, value);
		}
	}
	
	/**
	 * Saves {@link org.json.JSONObject} under given key, in shared preferences.
	 * 
	 * @param key SharedPreferences key
	 * @param jsonObject object to save
	 */
	public static void saveJSONObject(String key, JSONObject jsonObject) {
		writeSharedPreferences(SHARED_PREFERENCES_NAME, key, jsonObject.toString());
	}
	
	/**
	 * Saves {@link org.json.JSONArray} under given key, in shared preferences.
	 * 
	 * @param key SharedPreferences key
	 * @param array object to save
	 */
	public static void saveJSONArray(String key, JSONArray array) {
		writeSharedPreferences(SHARED_PREFERENCES_NAME, key, array.toString());
	}
	
	/**
	 * Loads object from SharedPreferences, under the given key.
	 * 
	 * @param key SharedPreferences key
	 * @return loaded JSONObject
	 * @throws JSONException
	 */
	public static JSONObject loadJSONObject(String key) throws JSONException {
		SharedPreferences settings = application.getSharedPreferences(SHARED_PREFERENCES_NAME,Context.MODE_PRIVATE);
		// A missing key yields an empty object, while stored text that is not valid JSON throws
		// JSONException.
		String jsonString = settings.getString(key, "{}");
		return new JSONObject(jsonString);
	}
	
	/**
	 * Save string value into SharedPreferences, under given key
	 * 
	 * @param key key to save under
	 * @param value value to save
	 */
	public static void saveToSharedPreferences(String key, String value) {
		writeSharedPreferences(SHARED_PREFERENCES_NAME, key, value);
	}

	/**
	 * Read string value from SharedPreferences, under given key.
	 * 
	 * @param key SharedPreferences key
	 * @param defaultValue value to return if such key can't be found
	 * @return String saved under given key, or defaultValue if key can't be found
	 */
	public static String readFromSharedPreferences(String key, String defaultValue) {
		return readSharedPreferencesValue(SHARED_PREFERENCES_NAME, key, defaultValue);
	}
	
	/**
	 * Returns {@link org.json.JSONArray} saved under given key. If key can't be found, empty array is returned.
	 * 
	 * @param key SharedPreferences key
	 * @return loaded JSONArray object
	 */
	public static JSONArray loadJSONArray(String key) {
		SharedPreferences settings = application.getSharedPreferences(SHARED_PREFERENCES_NAME,Context.MODE_PRIVATE);
		// A missing key yields an empty array.
		String arrayString = settings.getString(key, "[]");
		JSONArray result = null;
		try {
			result = new JSONArray(arrayString);
		} catch (JSONException e) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w("GlobalPreferences", "Failed creating JSON array for key: " + key);
			}
		}
		
		// Null when the stored text is not a valid JSON array.
		return result;
	}
	
	/**
	 * Removes value from SharedPreferences for given key.
	 * 
	 * @param key SharedPreferences key
	 */
	public static void remove(String key) {
		SharedPreferences settings = application.getSharedPreferences(SHARED_PREFERENCES_NAME,Context.MODE_PRIVATE);
		// Skips opening an editor and committing when the key is absent.
		if(settings.contains(key)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(key);
			editor.commit();
		}
	}
}
