/*
 * Static helpers for a call recorder: they look up phone numbers in the contacts provider, pick a
 * per-number record mode from stored rules, measure and format recording lengths, build recording
 * folder paths, and handle links, locale changes and service starts. The methods share no state,
 * and each contacts or MediaStore query opens its own cursor and closes it in a finally block.
 * Most lookups swallow failures and return a neutral value (0, -1, false or a caller-supplied
 * default) instead of throwing.
 */
package com.BraleMex.logic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.CRFree.R;
import com.BraleMex.contract.RecordItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CallUtils {
	
	/**
	 * Returns the length in milliseconds that MediaPlayer reports once prepared. Any failure, such
	 * as a missing or unreadable file, gives 0, the same value as an empty record. The player is
	 * released either way.
	 */
	public static int getAudioDuration(String path){
        MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			// prepare() runs synchronously, so the duration is already known when getDuration is
			// read on the next line.
			player.prepare();
			return player.getDuration();
		}
		catch (Exception e) {
			return 0;
		}
		finally {
			player.release();
		}
    }

    //получить режим записи для контакта с номером phone: 1 - если в правиле режим 2, 0 - иначе, -1 - правило не найдено
    public static int getContactRecordMode(Context c, RecordManager recordManager, String phone){
    	Cursor cur = null;
    	try {
    		//поиск контакта по номеру
    		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phone));
			ContentResolver cr = c.getContentResolver();
			String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID };
			cur = cr.query(uri, projection, null, null, null);
    		//кавычки в номере удваиваются, чтобы не нарушить SQL-выражение
        	String strSQL="Phone in (\""+phone.replace("\"", "\"\"")+"\",\""+PhoneNumberUtils.extractNetworkPortion(phone)+"\")";
    		//если найден контакт
    		if (cur.getCount() > 0) {
				cur.moveToFirst();	    		
    		}
	    	cur.close();
	    	
    		// queryItems runs the where clause built above, and an empty result ends in -1.
    		ArrayList<RecordItem> rules=recordManager.getHelper().queryItems(strSQL);
        	if (rules.size()>0){
			// Each type keeps the action of the last rule of that type in list order. Types other
			// than 1 and 2 are ignored, so a list that holds only such rules returns -1.
			int patternMode=-1, numberMode=-1, i, ruleCount=rules.size();
				for (i=0; i<ruleCount; i++) {				
					RecordItem rule = rules.get(i);				
					switch (rule.getType()) {
						//строго для этого контакта
						case 1: numberMode = rule.getAction(); break;					
						//для шаблонов телефонов Regex
						case 2: patternMode = rule.getAction(); break;
					}
				}
				//если сначала был найден шаблон Regex а потом и для определенного контакта, то приоритет конкретного номера
				if (numberMode > -1 & patternMode > -1) {
					if(numberMode == 2) return 1;
					else return 0;
				}
				//если для конкретного номера
				else if(numberMode > -1){
					if(numberMode == 2) return 1;
					else return 0;
				}
				//если по шаблону телефона
				else if (patternMode > -1) {
					if(patternMode == 2) return 1;
					else return 0;
				}
				return -1;
	    	}else { //если не найдено в базе данных правил
				return -1; 
			}
    	} catch (Exception err) {
    		// Any failure, including a null cursor from the provider, ends in -1 below.
    		err.printStackTrace();
    	}finally{
    		if(cur!=null) cur.close();
    	}
    	return -1;
    }
    
    public static String formatDuration(int duration) {
		SimpleDateFormat sdf = new SimpleDateFormat();
		// UTC keeps any zone offset out of the epoch-based Date, so the formatted fields show the
		// raw length.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Lengths over one hour add the hour field, so 3725000 ms gives 01:02:05 and 65000 ms
		// gives 01:05.
		if (duration > 3600000) sdf.applyPattern("HH:mm:ss");
		else sdf.applyPattern("mm:ss");
        return sdf.format(new Date(duration));	
	}
    
    //вывод времени в требуемом формате
    public static String formatElapsedTime(long millis, Context c) {              
          // Whole days, hours and minutes are taken off in turn so that each unit holds only its
          // remainder; 90061000 ms gives 1 day, 1 h, 1 min and 1 s. Leftover milliseconds are
          // dropped.
          long days = TimeUnit.MILLISECONDS.toDays(millis);
          millis -= TimeUnit.DAYS.toMillis(days);
          long hours = TimeUnit.MILLISECONDS.toHours(millis);
          millis -= TimeUnit.HOURS.toMillis(hours);
          long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
          millis -= TimeUnit.MINUTES.toMillis(minutes);
          long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
          // The day field is shown only after at least one whole day; the two resource patterns
          // take four and three arguments.
          if (days > 0){
	          return String.format(c.getString(R.string.time_format), days, hours, minutes, seconds);
          } else {
	          return String.format(c.getString(R.string.time_format2), hours, minutes, seconds);
          }
	}
    
    //проверка наличия контакта в адрессной книге по номеру телефона
    public static boolean isContactExists(Context c, String number) {
    	Cursor cur = null;
    	try {
    		// A null or empty number gives false without a query, and a failed query also gives
    		// false.
    		if(number == null) return false;
    		if (number.equals("")) return false;
				String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME };
				Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
				ContentResolver cr = c.getContentResolver();
				cur = cr.query(uri, projection, null, null, null);
				if (cur.getCount() > 0) return true;    		
    		return false;
    	} catch (Exception err) {
    	} finally {
    		if(cur!=null) cur.close();
    	}
    	return false;    	
    }
    
    public static void setNoMediaFlag(String dirPath, Boolean create){
    	String trimmedPath=dirPath.trim();
    	// A blank path does nothing; surrounding spaces are trimmed before the file is built.
    	if(trimmedPath.equals("")) return;
    	try {
    		// A .nomedia file in a folder tells Android's media scanner to skip it. createNewFile
    		// keeps an existing marker, deleting a missing one does nothing, and IO errors are
    		// ignored.
    		File noMedia = new File(trimmedPath, ".nomedia");
    		if(create) noMedia.createNewFile();
    		else noMedia.delete();
    	} catch (Exception err) {
    	}

    }
    
    //получить _id контакта по номеру телефона
    public static int getContactId(Context c, String number) {
    	Cursor cur = null;
    	try {
    		// 0 means no contact: a null or empty number, no match, or a failed query.
    		if(number == null) return 0;
    		if (number.equals("")) return 0;
				String[] projection = { ContactsContract.PhoneLookup._ID };
				Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
				ContentResolver cr = c.getContentResolver();
				cur = cr.query(uri, projection, null, null, null);
				// Only the first matching row is read when several contacts share the number.
				if (cur.moveToNext()) return cur.getInt(cur.getColumnIndex(ContactsContract.PhoneLookup._ID));    		
    		return 0;
    	} catch (Exception err) {
    	} finally {
    		if(cur!=null) cur.close();
    	}
    	return 0;    	
    }
    
	public static String getDefaultRecordingsDir(Context context){
		// The default is the app's private files folder.
		return getRecordingsDir(context, true);
	}
	
	public static String getRecordingsDir(Context context, Boolean internalStorage){
		String result="";
		// The fixed folder name and trailing slash are added to either base; the folder itself is
		// not created here.
		if(internalStorage){
			result=context.getFilesDir().getAbsolutePath();
		} else {
			result=Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return result+"/Записанные звонки/";
	}    

    //описание устройства
    public static String getDeviceInfo(){
        StringBuilder out=new StringBuilder();
        try {
            // The two leading newlines let the block follow other text. A failure partway keeps
            // the lines already written and adds an error line.
            out.append("\n\n//------Информация об устройстве------//");
            out.append("\n  Версия ядра: "+System.getProperty("os.version"));
            out.append("\n  Версия пршивки: "+ Build.VERSION.INCREMENTAL);
            out.append("\n  Уровень API: "+ Build.VERSION.SDK_INT);
            out.append("\n  Устройство: "+ Build.DEVICE);
            out.append("\n  Производитель: "+ Build.MANUFACTURER);
            out.append("\n  Модель (и продукт): "+ Build.MODEL+" ("+ Build.PRODUCT+")");
        }
        catch (Exception err) {
            out.append("\n  Ошибка при получении информации о устройстве.");
        }
        return out.toString();
    }
    
    //получить длительность аудиозаписи по имени файла
    public static int getDurationByName(Context context, String filename){
    	int duration=0;
    	// getContentUriForPath picks the internal or external audio table according to where the
    	// configured recording folder lies.
    	Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(new Settings2(context).getRecordingDirectory());
        Cursor cursor = null;
    	try{
		    String[] projection = {MediaStore.Audio.Media.DURATION};
			// Rows are matched by display name only, so the first row with that name in the table
			// supplies the duration.
			cursor = context.getContentResolver().query(contentUri, projection, MediaStore.Audio.Media.DISPLAY_NAME+"=?", new String[] {filename}, null);
            if (cursor != null && cursor.getCount()>0) {
            	cursor.moveToFirst();
            	// DURATION is read as a string and parsed; exceptions other than
            	// NumberFormatException reach the caller.
            	duration = Integer.parseInt(cursor.getString(0));
            }  
    	} catch (NumberFormatException e) {
    		// an empty duration column leaves 0
    	} finally {
    		if (cursor != null) cursor.close();
    	}
    	return duration;
	}
    
    //функция возвращает имя файла из полного пути файла
    public static String getFileName(String fullPath){
    	// Backslashes become slashes first, then the text up to each slash is cut away:
    	// "rec\a/b.amr" becomes "b.amr", and a path ending in a slash gives an empty string.
    	String name=fullPath.replace('\\', '/');
		while(name.indexOf('/')>=0){
			name=name.substring(name.indexOf('/') + 1,name.length());
		}
		return name;    	
    }
    
    public static String getContactName(Context c, String number, String defaultValue){
    	Cursor cur = null;
    	try{
    		String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME };
    		// The number is trimmed before the lookup; a null number or a failed query falls
    		// through to defaultValue.
    		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number.trim()));
    		ContentResolver cr = c.getContentResolver();
    		cur = cr.query(uri, projection, null, null, null);
    		if (cur.getCount() > 0) {
    			if (cur.moveToFirst()) {
    				return cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
    			}
    		}
    	} catch(Exception e){
    	} finally {
    		if (cur != null) cur.close();
    	}
    	return defaultValue;
    }
    
    //добавить к пути в конце / если его нет
    public static String withTrailingSlash(String path){
    	// Null or empty input is returned unchanged.
    	if(TextUtils.isEmpty(path)) return path;
    	// Backslashes become slashes even when the path already ends in one: "C:\rec" gives
    	// "C:/rec/".
    	String trimPath = path.replace('\\', '/');
    	String lastChar=trimPath.substring(trimPath.length()-1, trimPath.length());
    	if(!lastChar.equals("/"))
    		trimPath=trimPath+"/";
		return trimPath;
	} 
    
    public static void openUrl(Activity activity, String url){
    	Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// startActivity throws when no app can handle the link, and openMarketApp relies on that
		// to fall back.
		activity.startActivity(intent);    	
    }
    
    //открыть маркет с приложением
    public static void openMarketApp(Activity activity){
    	try{
    		// If the store link cannot be opened, the web page link is tried instead; a failure
    		// there reaches the caller.
    		openUrl(activity, activity.getString(R.string.URI_MARKET_APP_THIS));
    	} catch (Exception err){
        	openUrl(activity, activity.getString(R.string.URI_BROWSER_APP_THIS));
    	}
    	
    }
    
    public static void openHelpCenter(Activity activity){
    	openUrl(activity, activity.getString(R.string.URI_BR_HELP_CENTER_SEC_HELP_REC));
    }
    
    public static void openSite(Activity activity){
    	openUrl(activity, activity.getString(R.string.URI_BR_SITE));
    }    
    
    public static void setAppLocale(Context context, String lang){
    	String language = lang;
    	// The default key means follow the current configuration, so its language becomes the
    	// target.
    	if(language.equals(context.getString(R.string.svLanguage_default_k))){
        	Locale locale = context.getResources().getConfiguration().locale;
        	language=locale.getLanguage();
        }
    	// The process default locale and the resources configuration are both updated, so later
    	// getString calls on this context use the new language. The new Configuration carries only
    	// the locale.
    	Locale locale = new Locale(language);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    context.getResources().updateConfiguration(config,null);    	
    }
    
    public static void startServiceCompat(Context c, Intent intent) {
    	// From API 26 a background start must go through startForegroundService, and the started
    	// service must then call startForeground promptly.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			c.startForegroundService(intent);
		} else {
			c.startService(intent);
		}
	}
    
}
