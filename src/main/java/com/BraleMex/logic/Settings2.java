/*
 * Keeps the app's recording, sorting, rating, licence and migration settings in the default
 * SharedPreferences, with each key read once from string resources by the constructor. Setters
 * write one value each, and most use commit(). Getters return the stored value or a fixed or
 * resource default. Format-aware getters such as getSampleRate, getBitRate, getAudioEncoder and
 * getChannelCount start from getFileType() and pick numbers through chains of comparisons against
 * resource keys. The directory getters create their folders on first access, and
 * getSettingsDescription gathers several getters into one text block.
 */
package com.BraleMex.logic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaRecorder.AudioEncoder;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.preference.PreferenceManager;

import com.CRFree.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import license.server.client.model.SelfServerLicense;

@SuppressWarnings({"deprecation", "unused"})
public class Settings2
{
	// Kept after construction because many getters compare stored text with resource strings and
	// supply resource-based defaults at call time.
	private Context context;
	// Every setter and getter reads or writes through this one default preferences instance, so
	// values are shared with anything else using the default preferences.
	private SharedPreferences prefs;
	// Each key field below holds the trimmed text of one string resource and is set only in the
	// constructor.
	private String powerKey;
    private String pushDiscountOneKey;
    private String pushDiscountTwoKey;
    private String pushDiscountThreeKey;
	private String audioSourceIncKey;
	private String audioSourceOutKey;
	private String fileTypeKey;
	private String folderSaveKey;
	private String showDlgSaveRecordKey;
	private String showIconRecStatusKey;
	private String startForegroundKey;
	private String actionIncKey;
	private String actionOutKey;
	private String autoClearDayKey;
	private String sortFieldKey;
	private String sortTypeKey;
	private String languageKey;
	private String incNumberKey;
	private String newOutCallKey;
	private String hideMediaResourcesKey;
	private String rulesAcceptKey;
	private String ratingAcceptKey;
	private String ratingDateLaterKey;
	private String durationRecordForDelKey;
	private String valPauseBeforeRecordIncKey;
	private String valPauseBeforeRecordOutKey;
	private String qualityAACKey;
	private String qualityWAVKey;
	private String stereoChannelKey;
	private String verForDialogUpdatingKey;
	private String autoConfigurationKey;
	private String autoConfigurationQKey;
    private String licenseSelfServerKey;
	private String licensePurchasedKey;
	private String needMigrationKey;

	// Resolves all preference keys once, so each accessor uses the same key text for both reads
	// and writes; a missing resource makes getString throw here rather than later.
	public Settings2(Context context)
	{
        this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		powerKey = context.getString(R.string.svPower_k).trim();
        pushDiscountOneKey = context.getString(R.string.sv_push_discount_one_k).trim();
        pushDiscountTwoKey = context.getString(R.string.sv_push_discount_two_k).trim();
        pushDiscountThreeKey= context.getString(R.string.sv_push_discount_three_k).trim();
		audioSourceIncKey = context.getString(R.string.svAudioSourceInc_k).trim();
		audioSourceOutKey = context.getString(R.string.svAudioSourceOut_k).trim();
		fileTypeKey = context.getString(R.string.svFileType_k).trim();
		folderSaveKey = context.getString(R.string.svFolderSave_k).trim();
		showDlgSaveRecordKey = context.getString(R.string.svShowDlgSaveRecord_k).trim();
		showIconRecStatusKey = context.getString(R.string.svShowIconRecStatus_k).trim();
		startForegroundKey = context.getString(R.string.svStartForeground_k).trim();
		actionIncKey = context.getString(R.string.svActionInc_k).trim();
		actionOutKey = context.getString(R.string.svActionOut_k).trim();
		autoClearDayKey = context.getString(R.string.svAutoClearDay_k).trim();
		sortFieldKey = context.getString(R.string.svSortField_k).trim();
		sortTypeKey = context.getString(R.string.svSortType_k).trim();
		languageKey = context.getString(R.string.svLanguage_k).trim();
		incNumberKey = context.getString(R.string.svIncNumber_k).trim();
		newOutCallKey = context.getString(R.string.svNewOutCall_k).trim();
        hideMediaResourcesKey = context.getString(R.string.svHideMediaResources_k).trim();
        rulesAcceptKey = context.getString(R.string.svRulesAccept_k).trim();
        ratingAcceptKey = context.getString(R.string.svRatingAccept_k).trim();
        ratingDateLaterKey = context.getString(R.string.svRatingDateLater_k).trim();
        durationRecordForDelKey = context.getString(R.string.svDurationRecordForDel_k).trim();
		valPauseBeforeRecordIncKey = context.getString(R.string.svValPauseBeforeRecordInc_k).trim();
		valPauseBeforeRecordOutKey = context.getString(R.string.svValPauseBeforeRecordOut_k).trim();
		qualityAACKey = context.getString(R.string.svQualityAAC_k).trim();
		qualityWAVKey = context.getString(R.string.svQualityWAV_k).trim();
		stereoChannelKey = context.getString(R.string.svStereoChannel_k).trim();
		verForDialogUpdatingKey = context.getString(R.string.svVerForDialogUpdating_k).trim();
		autoConfigurationKey = context.getString(R.string.svAutoConfiguration_k).trim();
		autoConfigurationQKey= context.getString(R.string.svAutoConfigurationQ_k).trim();
        licenseSelfServerKey  = context.getString(R.string.pref_LicenseSelfServer_k).trim();
        licensePurchasedKey  = context.getString(R.string.pref_LicensePurchased_k).trim();
        needMigrationKey  = context.getString(R.string.pref_NeedMigrationAppDataToAppSpecificStorage_k).trim();
	}

	// Builds a lookup from two parallel arrays and returns the value paired with key, or null when
	// key is absent.
	private String getMapValue(String[] arrKeys, String[] arrValues, String key)
	{
		Map<String,String> map = new HashMap<String, String>();
		// Walks arrKeys by index, so arrValues must be at least as long or an
		// ArrayIndexOutOfBoundsException is thrown; with duplicate keys the later pair wins.
		for(int i=0;i<arrKeys.length;i++)
		{
            map.put(arrKeys[i], arrValues[i]);   
		}
		// A null result is concatenated by callers as the text "null".
		return map.get(key);
	}

	
	/*--------------------------------------------------------------------------------------------------------------*/
	/*--------------------------------------------------Setters-----------------------------------------------------*/
	/*--------------------------------------------------------------------------------------------------------------*/

	public void setAudioSourceInc(int val)
	{
		// The int is stored as its decimal text, so the preference keeps a String type; commit()
		// writes synchronously.
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(audioSourceIncKey, String.valueOf(val));
		edit.commit();
	}

	
	public void setAudioSourceOut(int val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(audioSourceOutKey, String.valueOf(val));
		edit.commit();
	}

	public void setAutoConfigurationQ(boolean val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(autoConfigurationQKey, val);
		edit.commit();
	}

	public void setIncNumber(String val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(incNumberKey, val);
		edit.commit();
	}

	public void setAutoConfiguration(boolean val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(autoConfigurationKey, val);
		edit.commit();
	}

	public void setNewOutCallEnabled(boolean val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(newOutCallKey, val);
		edit.commit();
	}

	public void setFileType(String val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		// The value is trimmed before storing, so a null argument throws NullPointerException;
		// getFileType trims again on read.
		edit.putString(fileTypeKey, val.trim());
		edit.commit();
	}
	
	public void setSortField(String val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(sortFieldKey, val);
		edit.commit();
	}

	// Unboxed for putBoolean, so passing null throws NullPointerException; apply() queues the
	// write asynchronously instead of waiting for it.
	public void setLicensePurchased(Boolean val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(licensePurchasedKey, val);
		edit.apply();
	}

	public void setSortType(String val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(sortTypeKey, val);
		edit.commit();
	}

	// The licence object is stored as Gson JSON text and read back by getLicenseSelfServer;
	// apply() returns before the write reaches disk.
	public void setLicenseSelfServer(SelfServerLicense val)
	{
		SharedPreferences.Editor edit = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(val);
		edit.putString(licenseSelfServerKey, json);
		edit.apply();
	}

	public void setNeedMigration(boolean val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(needMigrationKey, val);
		edit.commit();
	}

	// Returns true whatever commit() reports.
	public boolean setFolderSave(String val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(folderSaveKey, val);
		edit.commit();
		return true;
	}


	public void setValPauseBeforeRecordInc(int val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(valPauseBeforeRecordIncKey, val);
		edit.commit();
	}

	public void setValPauseBeforeRecordOut(int val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(valPauseBeforeRecordOutKey, val);
		edit.commit();
	}

	public void setQualityAAC(String val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(qualityAACKey, val);
		edit.commit();
	}

	public void setQualityWAV(String val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(qualityWAVKey, val);
		edit.commit();
	}
	
	// Unboxed for putBoolean, so a null argument throws NullPointerException; the same holds for
	// the other Boolean setters below.
	public void setRatingAccept(Boolean val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(ratingAcceptKey, val);
		edit.commit();
	}

	// Stored with putLong, so it must be read back with getLong under the same key to avoid a
	// ClassCastException.
	public void setRatingDateLater(long val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(ratingDateLaterKey, val);
		edit.commit();
	}

	public void setRulesAccept(Boolean val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(rulesAcceptKey, val);
		edit.commit();
	}

	public void setPushDiscountOne(Boolean val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(pushDiscountOneKey, val);
		edit.commit();
	}
	public void setPushDiscountThree(Boolean val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(pushDiscountThreeKey, val);
		edit.commit();
	}
	public void setPushDiscountTwo(Boolean val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(pushDiscountTwoKey, val);
		edit.commit();
	}

	// Stored as an int; getVerForDialogUpdating returns 0 until this has been called.
	public void setVerForDialogUpdating(int val)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(verForDialogUpdatingKey, val);
		edit.commit();
	}

	/*--------------------------------------------------------------------------------------------------------------*/
	/*--------------------------------------------------Getters-----------------------------------------------------*/
	/*--------------------------------------------------------------------------------------------------------------*/

	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private int audioSourceFromName(String name)
	{
		// Maps a stored source key to a MediaRecorder.AudioSource constant by comparing with each
		// resource key in turn; any text that matches none falls back to DEFAULT, and a null name
		// throws NullPointerException.
		if (name.equals(context.getString(R.string.svAS_Def_k)))
		{
			return AudioSource.DEFAULT;
		} 
		else if (name.equals(context.getString(R.string.svAS_VoiceCall_k)))
		{
			return AudioSource.VOICE_CALL;
		} 
		else if (name.equals(context.getString(R.string.svAS_VoiceDownlink_k)))
		{
			return AudioSource.VOICE_DOWNLINK;
		} 
		else if (name.equals(context.getString(R.string.svAS_VoiceUplink_k)))
		{
			return AudioSource.VOICE_UPLINK;
		} 
		else if (name.equals(context.getString(R.string.svAS_Mic_k)))
		{
			return AudioSource.MIC;
		} 
		else if (name.equals(context.getString(R.string.svAS_VoiceCommunication_k)))
		{
			return AudioSource.VOICE_COMMUNICATION;
		} 
		else if (name.equals(context.getString(R.string.svAS_VoiceRecognition_k)))
		{
			return AudioSource.VOICE_RECOGNITION;

		}
		else
		{
			return AudioSource.DEFAULT;
		}

	}


	// Builds a multi-line Russian-language summary, one line per setting, beginning with a header
	// line.
	public String getSettingsDescription()
	{
		String description = "";
		String line;
		Resources resources = context.getResources();

		// Replaces the empty start value, so the text always begins with two newlines and the
		// header.
		description = "\n\n//------Информация о настройках------//";
		
		line = "\n  Записывать разговор: " + String.valueOf(isPowerEnabled());
		description += line;
		
		// The same array serves as keys and values, so the line shows the stored file type when it
		// is listed in the array and "null" otherwise.
		line = "\n  Тип файла: " + getMapValue(resources.getStringArray(R.array.array_file_format), resources.getStringArray(R.array.array_file_format), getFileType());
		description += line;

		// Looks up the decimal text of the resolved source constant among the key array; when no
		// key matches, the line ends in "null".
		line = "\n  Источник записи для входящих вызовов: " + getMapValue(resources.getStringArray(R.array.svArrAudioSource_k), resources.getStringArray(R.array.array_audio_source), String.valueOf(getAudioSourceInc()));
		description += line;
		
		line = "\n  Источник записи для исходящих вызовов: " + getMapValue(resources.getStringArray(R.array.svArrAudioSource_k), resources.getStringArray(R.array.array_audio_source),String.valueOf( getAudioSourceOut()));
		description += line;

		line = "\n  Действие для входящих: " + getMapValue(resources.getStringArray(R.array.svArrActionCall_k), resources.getStringArray(R.array.array_rule_record), getActionInc());
		description += line;
		
		line = "\n  Действие для исходящих: " + getMapValue(resources.getStringArray(R.array.svArrActionCall_k), resources.getStringArray(R.array.array_rule_record), getActionOut());
		description += line;
		
		// Calling getRecordingDirectory can create the folder on disk, so building this text is
		// not free of side effects.
		line = "\n  Место хранения записей: " + getRecordingDirectory();
		description += line;
		
		line = "\n  Время хранения записей: " + String.valueOf(getAutoClearDay()) + " дней";
		description += line;

		line = "\n  Диалог после разговора: " + String.valueOf(isShowDlgSaveRecord());
		description += line;
		
		line = "\n  Иконка во время записи: " + String.valueOf(isShowIconRecStatus());
		description += line;

		line = "\n  Язык: " + getLanguage();
		description += line;
		
		line = "\n  Запускать сервис с высоким приоритетом: " + isStartForeground();
		description += line;

		
		return description;
	}
	
	// Defaults to true, so recording counts as enabled until the preference is written.
	public boolean isPowerEnabled()
	{
		return prefs.getBoolean(powerKey, true);
	}

	// Each of the three discount flags defaults to true and is returned boxed.
	public Boolean isPushDiscountOne()
	{
		return prefs.getBoolean(pushDiscountOneKey, true);
	}
	public Boolean isPushDiscountThree()
	{
		return prefs.getBoolean(pushDiscountThreeKey, true);
	}
	public Boolean isPushDiscountTwo()
	{
		return prefs.getBoolean(pushDiscountTwoKey, true);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public int getChannelCount()
	{
		return getChannelCountForFormat(getFileType());
	}

	// AMR and AAC both give 2, and any other format gives 0; the SDK check does not change the
	// result.
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public int getChannelCountForFormat(String fmt)
	{


		if (fmt.equals(context.getString(R.string.svTF_AMR_k)))
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
			{
				return 2;
			}
			return 2;
		}
		else if (fmt.equals(context.getString(R.string.svTF_AAC_k)))
		{
			return 2;
		}
		else
		{
			return 0;
		}

	}

	// Defaults to the literal field name "DateTimeRec" rather than a resource string.
	public String getSortField()
	{
		return prefs.getString(sortFieldKey, "DateTimeRec");
	}

	// Defaults to the high-quality AAC key, which getAacBitRateFor maps to 64000 mono or 96000
	// stereo.
	public String getQualityAAC()
	{
		return prefs.getString(qualityAACKey, context.getString(R.string.svQAAC_High_k));
	}

	public int getValPauseBeforeRecordInc()
	{
		return prefs.getInt(valPauseBeforeRecordIncKey, 0);
	}
	public int getValPauseBeforeRecordOut()
	{
		return prefs.getInt(valPauseBeforeRecordOutKey, 0);
	}

	// Decodes the JSON written by setLicenseSelfServer.
	public SelfServerLicense getLicenseSelfServer()
	{
		Gson gson = new Gson();

		try {

			// When nothing is stored the default is null, and Gson's fromJson returns null for a
			// null string.
			return gson.fromJson(prefs.getString(licenseSelfServerKey, null), SelfServerLicense.class);
		}

		catch (JsonSyntaxException e) {

			// Malformed stored JSON is treated the same as no licence.
			return null;
		}

	}

	public int getDurationRecordForDel()
	{
		return prefs.getInt(durationRecordForDelKey, 0);
	}
	
	// Defaults to false, so rules count as not accepted until setRulesAccept(true) runs.
	public Boolean isRulesAccepted()
	{
		return prefs.getBoolean(rulesAcceptKey, false);
	}

	public Boolean isStereoChannel()
	{
		return prefs.getBoolean(stereoChannelKey, false);
	}

	// Defaults to true; the directory getters pass this flag to CallUtils.setNoMediaFlag when they
	// create a folder.
	public Boolean isHideMediaResources()
	{
		return prefs.getBoolean(hideMediaResourcesKey, true);
	}

	// Defaults to true, so migration counts as needed until setNeedMigration(false) is stored.
	public boolean isNeedMigration()
	{
		return prefs.getBoolean(needMigrationKey, true);
	}

	// Chooses the quality text for the current format and hands it to getSampleRateFor.
	public int getSampleRate()
	{
		String quality;
		String fmt = getFileType();
		// Stays empty for any format other than AAC or WAV, which getSampleRateFor ignores and
		// answers with 8000.
		quality = "";
		if (fmt.equals(context.getString(R.string.svTF_AAC_k)))
		{
			quality = getQualityAAC();
		}
		if (fmt.equals(context.getString(R.string.svTF_WAV_k)))
		{
			// The WAV quality is read straight from preferences and defaults to the CD-quality
			// key.
			quality = prefs.getString(qualityWAVKey, context.getString(R.string.svQWAV_CD_Quality_k));
		}

		return getSampleRateFor(fmt, quality, isStereoChannel());
	}

	// For AAC, low quality gives 16000 and every other quality text gives 44100; for WAV the
	// quality text itself is the rate.
	public int getSampleRateFor(String format, String quality, Boolean stereo)
	{

		if (format.equals(context.getString(R.string.svTF_AAC_k)))
		{
				if (quality.equals(context.getString(R.string.svQAAC_Low_k)))
				{
					return 16000;
				} 
				else
					if (quality.equals(context.getString(R.string.svQAAC_Medium_k)))
					{
						return 44100;
					} 
				return 44100;
		} 
		else if (format.equals(context.getString(R.string.svTF_WAV_k)))
		{
			// WAV quality must be decimal text such as "44100"; non-numeric text throws
			// NumberFormatException.
			return Integer.valueOf(quality);
		}
		else
		{
			// Any format that is neither AAC nor WAV, including AMR, records at 8000 Hz.
			return 8000;
		}


	}

	// Only AAC takes its bit rate from quality and channel settings; every other format gets
	// 24000.
	public int getBitRate()
	{
		String fmt = getFileType();

		if (fmt.equals(context.getString(R.string.svTF_AAC_k)))
		{
			 return getAacBitRateFor( fmt,  getQualityAAC() ,  isStereoChannel());
		}

		else return 24000;

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public int getAudioEncoder() {
		return getAudioEncoderForFormat(getFileType());
	}


	// AMR maps to AMR_NB and AAC to AAC; any other format, WAV included, gets
	// AudioEncoder.DEFAULT.
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public int getAudioEncoderForFormat(String fmt)
	{
		if (fmt.equals(context.getString(R.string.svTF_AMR_k)))
		{
			return AudioEncoder.AMR_NB;
		} 
		else if (fmt.equals(context.getString(R.string.svTF_AAC_k)))
		{
			return AudioEncoder.AAC;
		} 
		else
		{
			return AudioEncoder.DEFAULT;
		}

	}

	// Picks a bit rate from the quality level and channel count, for example medium stereo gives
	// 72000 and high mono gives 64000; stereo is unboxed, so null throws NullPointerException when
	// a known quality is matched.
	public int getAacBitRateFor(String format, String quality, Boolean stereo)
	{
		if (format.equals(context.getString(R.string.svTF_AAC_k)))
		{
			if (quality.equals(context.getString(R.string.svQAAC_Low_k)))
			{
				if (stereo)
				{
					return 36000;
				} else
				{
					return 24000;
				}

			} else if (quality.equals(context.getString(R.string.svQAAC_Medium_k)))
			{
				if (stereo)
				{
					return 72000;
				} else
				{
					return 48000;
				}

			} else if (quality.equals(context.getString(R.string.svQAAC_High_k)))
			{
				if (stereo)
				{
					return 96000;
				} else
				{
					return 64000;
				}


			}
		}
		// Reached for a non-AAC format or for a quality matching none of the three keys, giving
		// the same 24000 as low mono.
		return 24000;
	}


	// Defaults to false, so the post-call save dialog stays off until the preference is set.
	public boolean isShowDlgSaveRecord()
	{
		return prefs.getBoolean(showDlgSaveRecordKey, false);
	}
	public boolean isShowIconRecStatus()
	{
		return prefs.getBoolean(showIconRecStatusKey, true);
	}

	public boolean isAutoConfiguration()
	{
		return prefs.getBoolean(autoConfigurationKey, false);
	}

	public boolean isAutoConfigurationQ()
	{
		return prefs.getBoolean(autoConfigurationQKey, false);
	}

	// Reads the stored text, defaulting to the DEFAULT source key, and resolves it to an
	// AudioSource constant.
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public int getAudioSourceInc()
	{
		return audioSourceFromName(prefs.getString(audioSourceIncKey, context.getString(R.string.svAS_Def_k)));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public int getAudioSourceOut()
	{
		return audioSourceFromName(prefs.getString(audioSourceOutKey, context.getString(R.string.svAS_Def_k)));
	}

	

	// Returns an empty string when no number has been stored.
	public String getIncNumber()
	{
		return prefs.getString(incNumberKey, "");
	}

	public boolean isNewOutCallEnabled()
	{
		return prefs.getBoolean(newOutCallKey, false);
	}

	// Defaults to the descending-sort key from resources.
	public String getSortType()
	{
		return prefs.getString(sortTypeKey, context.getString(R.string.svSortDesc_k));
	}

	public boolean isStartForeground()
	{
		return prefs.getBoolean(startForegroundKey, true);
	}

	// The day count is stored as text, with "0" as the default when the key is absent.
	public int getAutoClearDay()
	{
		final String dayInPref = prefs.getString(autoClearDayKey,"0");
		// Blank or whitespace-only text is treated as 0.
		if (dayInPref == null || dayInPref.trim().equals(""))
		{
			return 0;
		}
		// Any other non-numeric text throws NumberFormatException here.
		return Integer.valueOf(dayInPref);
	}

	// Defaults to the AMR key; the result is trimmed, so it compares equal to the trimmed resource
	// keys used by the format getters.
	public String getFileType()
	{
		final String defaultFileType = context.getString(R.string.svTF_AMR_k);
		return prefs.getString(fileTypeKey, defaultFileType).trim();
	}

	// Resolves the base folder, from preferences or CallUtils.getDefaultRecordingsDir, ensures it
	// exists and returns the path with a trailing slash.
	public String getRecordingDirectory()
	{
		// The trailing slash lets the other directory getters append a subfolder name directly.
		String recordingDirectoryPath = CallUtils.withTrailingSlash(prefs.getString(folderSaveKey, CallUtils.getDefaultRecordingsDir(context)));
		File recordingDirectory = new File(recordingDirectoryPath);

		// The media flag is set only when the folder is created here, so later changes to
		// isHideMediaResources do not reach an existing folder; a failed mkdirs still returns the
		// path.
		if (!recordingDirectory.exists()) {
			recordingDirectory.mkdirs();
			CallUtils.setNoMediaFlag(recordingDirectory.getAbsolutePath(), isHideMediaResources());
		}

		return recordingDirectoryPath;
	}

	// Same pattern as getRecordingDirectory but for a fixed subfolder under the base folder,
	// created and flagged only when missing.
	public String getDialerDirectory()
	{
		String dialerDirectoryPath = CallUtils.withTrailingSlash(prefs.getString(folderSaveKey, CallUtils.getDefaultRecordingsDir(context)));
		// The subfolder name is a fixed Russian literal, so it does not follow the app language
		// setting.
		dialerDirectoryPath += CallUtils.withTrailingSlash("Диктофон");
		File dialerDirectoryFile = new File(dialerDirectoryPath);

		if (!dialerDirectoryFile.exists()) {
			dialerDirectoryFile.mkdirs();
			CallUtils.setNoMediaFlag(dialerDirectoryFile.getAbsolutePath(), isHideMediaResources());
		}

		return dialerDirectoryPath;
	}

	// Builds the incoming-calls subfolder path under the base folder and creates it, with the
	// media flag, when it does not yet exist.
	public String getIncomingDirectory()
	{
		String incomingDirectoryPath = CallUtils.withTrailingSlash(prefs.getString(folderSaveKey, CallUtils.getDefaultRecordingsDir(context)));
		incomingDirectoryPath += CallUtils.withTrailingSlash("Входящие");
		File incomingDirectoryFile = new File(incomingDirectoryPath);

		if (!incomingDirectoryFile.exists()) {
			incomingDirectoryFile.mkdirs();
			CallUtils.setNoMediaFlag(incomingDirectoryFile.getAbsolutePath(), isHideMediaResources());
		}

		return incomingDirectoryPath;
	}

	// Builds the outgoing-calls subfolder path the same way; each call checks the disk again.
	public String getOutgoingDirectory()
	{
		String outgoingDirectoryPath = CallUtils.withTrailingSlash(prefs.getString(folderSaveKey, CallUtils.getDefaultRecordingsDir(context)));
		outgoingDirectoryPath += CallUtils.withTrailingSlash("Исходящие");
		File outgoingDirectoryFile = new File(outgoingDirectoryPath);

		if (!outgoingDirectoryFile.exists()) {
			outgoingDirectoryFile.mkdirs();
			CallUtils.setNoMediaFlag(outgoingDirectoryFile.getAbsolutePath(), isHideMediaResources());
		}

		return outgoingDirectoryPath;
	}

	// Defaults to the resource default-language key.
	public String getLanguage()
	{
		return prefs.getString(languageKey, context.getString(R.string.svLanguage_default_k));
	}

	// Incoming and outgoing actions both default to the record-all key, and getSettingsDescription
	// maps them through the same arrays.
	public String getActionInc()
	{
		return prefs.getString(actionIncKey, context.getString(R.string.svActionCallRecAll_k));

	}

	public String getActionOut()
	{
		return prefs.getString(actionOutKey, context.getString(R.string.svActionCallRecAll_k));

	}

	// Returns 0 until setVerForDialogUpdating has stored a value.
	public int getVerForDialogUpdating()
	{
		return prefs.getInt(verForDialogUpdatingKey, 0);
	}

}
