/*
 * The preference screen for recording, file handling, interface and exceptions. onCreate inflates
 * the XML, finds each preference by its key string, sets its summary from the stored value and
 * registers this activity as its change or click listener. onPreferenceChange routes each change
 * through a fixed chain of key comparisons. Along that chain it updates summaries, enables the
 * quality list that belongs to the chosen file type, schedules or cancels cleanup, and restarts
 * the app on a language change. onPreferenceClick opens the license, exceptions, help, rating and
 * site targets.
 */
package com.BraleMex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.MenuItem;

import com.CRFree.R;
import com.BraleMex.customview.DurationSeekBarPreference;
import com.BraleMex.customview.PauseSeekBarPreference;
import com.BraleMex.license.LicenseActivity;
import com.BraleMex.logic.CRApplication;
import com.BraleMex.logic.CallUtils;
import com.BraleMex.logic.Settings2;

import java.util.Locale;

/**
 * The preference fields are public and set only in onCreate. Both listener methods compare keys
 * through them, so a preference missing from the XML leaves its field null.
 */
public class SettingsActivity extends ThemedPreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{

	/**
	 * The application context, used for key string lookups, Settings2, the default directory and
	 * the ExceptionsActivity intent. The activity itself is used wherever a dialog is shown or an
	 * activity is started.
	 */
	public Context context;
	public Preference buyFullVersionPref;
	public ListPreference actionIncPref;
	public ListPreference actionOutPref;
	public ListPreference fileTypePref;
	public ListPreference qualityWavPref;
	public ListPreference qualityAacPref;
	public ListPreference audioSourceIncPref;
	public ListPreference audioSourceOutPref;
	public ListPreference languagePref;
	public EditTextPreference folderSavePref;
	public EditTextPreference autoClearDayPref;
	public CheckBoxPreference powerPref;
	public CheckBoxPreference hideMediaPref;
	public CheckBoxPreference showDlgSaveRecordPref;
	public DurationSeekBarPreference durationPref;
	public PauseSeekBarPreference pauseBeforeRecordInc;
	public PauseSeekBarPreference pauseBeforeRecordOut;
	public Preference readHelpPref;
	public Preference ratingPref;
	public Preference siteCallRecPref;
	public PreferenceScreen recordsScreen;
	public PreferenceScreen actionsScreen;
	public PreferenceScreen interfaceScreen;
	public PreferenceScreen exceptPref;

	/**
	 * Only 1 and 2 give the dialog content. Callers pass 1 when WAV is chosen and 2 when AAC is
	 * chosen.
	 */
	private void showFormatWarning(int format)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (format) {
		case 1:
			builder.setIcon(R.drawable.ic_app).setTitle(R.string.dialog_title_information).setMessage(R.string.msg_warning_when_select_wav_format)
					.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							// cancel closes the dialog; nothing else follows the close button.
							dialog.cancel();
						}
					});
			break;
		case 2:
			builder.setIcon(R.drawable.ic_app).setTitle(R.string.dialog_title_information).setMessage(R.string.msg_warning_when_select_mp4_format)
					.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});
			break;

		}
		// create builds the dialog from whatever the switch set, and show displays it over this
		// activity while onPreferenceChange is still running.
		AlertDialog alert = builder.create();
		alert.show();
	}

	@TargetApi(11)
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before any preference is touched, because the quality checks and the hide-media
		// listener read it.
		context = this.getApplicationContext();

		this.setTitle(this.getString(R.string.title_activity_settings));
		// The preference tree must exist before any findPreference call below.
		addPreferencesFromResource(R.xml.settings_activity_3);

		{
			// Включаем значок приложения в левом углу и устанавливаем ему признак нажатия
			androidx.appcompat.app.ActionBar ab = this.getSupportActionBar();
			// With the up arrow enabled, tapping it reaches onOptionsItemSelected, which closes
			// the screen.
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayShowTitleEnabled(true);
			ab.setDisplayUseLogoEnabled(false);
		}

		// Each of these click targets is matched by its key in onPreferenceClick.
		buyFullVersionPref = findPreference(this.getString(R.string.svBuyFullVersion_k));
		if (buyFullVersionPref != null)
			buyFullVersionPref.setOnPreferenceClickListener(this);

		// A change here returns true at once in onPreferenceChange, so only the stored flag
		// changes.
		powerPref = (CheckBoxPreference) findPreference(this.getString(R.string.svPower_k));
		if (powerPref != null) {
			powerPref.setOnPreferenceChangeListener(this);
		}

		readHelpPref = findPreference(this.getString(R.string.svReadHelp_k));
		if (readHelpPref != null)
			readHelpPref.setOnPreferenceClickListener(this);

		ratingPref = findPreference(this.getString(R.string.svRatingApp_k));
		if (ratingPref != null)
			ratingPref.setOnPreferenceClickListener(this);

		siteCallRecPref = findPreference(this.getString(R.string.svSiteCallRec_k));
		if (siteCallRecPref != null)
			siteCallRecPref.setOnPreferenceClickListener(this);

		// Entries and values are set in code from string resources, so the offered formats depend
		// on the API level.
		fileTypePref = (ListPreference) findPreference(this.getString(R.string.svFileType_k));
		if (fileTypePref != null) {

			if (Build.VERSION.SDK_INT >= 10) {
				// Entries and values must stay in the same order: index 0 is AMR, 1 is AAC, 2 is
				// WAV. setValueIndex(0) below therefore picks AMR when nothing is stored.
				CharSequence cs_entries[] = { this.getString(R.string.file_format_amr), this.getString(R.string.file_format_mp4), this.getString(R.string.file_format_wav) };
				CharSequence cs_entry_values[] = { this.getString(R.string.svTF_AMR_k), this.getString(R.string.svTF_AAC_k), this.getString(R.string.svTF_WAV_k) };
				fileTypePref.setEntries(cs_entries);
				fileTypePref.setEntryValues(cs_entry_values);
				// setDefaultValue stores nothing by itself, which is why a missing value is filled
				// with setValueIndex(0).
				fileTypePref.setDefaultValue(this.getString(R.string.svTF_AMR_k));
				if (fileTypePref.getValue() == null)
					fileTypePref.setValueIndex(0);

			}
			else
			{
				// Below API 10 AAC is not offered, so index 0 is AMR and index 1 is WAV.
				CharSequence cs_entries[] = { this.getString(R.string.file_format_amr), this.getString(R.string.file_format_wav) };
				CharSequence cs_entry_values[] = { this.getString(R.string.svTF_AMR_k), this.getString(R.string.svTF_WAV_k) };
				fileTypePref.setEntries(cs_entries);
				fileTypePref.setEntryValues(cs_entry_values);
				fileTypePref.setDefaultValue(this.getString(R.string.svTF_AMR_k));
				if (fileTypePref.getValue() == null)
					fileTypePref.setValueIndex(0);

			}

			// getEntry maps the stored value to its display text. A stored value not among the
			// entry values gives null and an empty summary.
			fileTypePref.setSummary(fileTypePref.getEntry());

			fileTypePref.setOnPreferenceChangeListener(this);
		}

		// All three must exist in the XML, because onPreferenceClick reads their keys on every
		// click.
		recordsScreen = (PreferenceScreen) findPreference(this.getString(R.string.svPSSettingsRecords_k));
		actionsScreen = (PreferenceScreen) findPreference(this.getString(R.string.svPSActionsForFiles_k));
		interfaceScreen = (PreferenceScreen) findPreference(this.getString(R.string.svPSInterface_k));

		// Если устройство с API < 11, обрабатываем нажатия на вложенные экраны
		if (Build.VERSION.SDK_INT < 11) {

			// Для проваливания градиента в экран
			recordsScreen.setOnPreferenceClickListener(this);
			actionsScreen.setOnPreferenceClickListener(this);
			interfaceScreen.setOnPreferenceClickListener(this);

		}

		// Если устройство с API младше 10
		if (Build.VERSION.SDK_INT < 10)
		{

			// Below API 10 the whole AAC group is removed and qualityAacPref stays null, which is
			// why the listeners test it before use.
			PreferenceCategory grSettingsMP4 = (PreferenceCategory) findPreference(this.getString(R.string.svGrSettingsMP4_k));
			if (recordsScreen != null && grSettingsMP4 != null)
				// Исключаем настройки MP4
				recordsScreen.removePreference(grSettingsMP4);
		}
		else {
			// Quality AAC
			qualityAacPref = (ListPreference) findPreference(this.getString(R.string.svQualityAAC_k));
			if (qualityAacPref != null) {

				qualityAacPref.setSummary(qualityAacPref.getEntry());
				qualityAacPref.setOnPreferenceChangeListener(this);

			}

			// Relies on fileTypePref having been found and given a value above. The AAC quality
			// can only be changed while AAC is the chosen type.
			if (!fileTypePref.getValue().equals(context.getString(R.string.svTF_AAC_k)))
				// Если тип записи не AAC - блокируем управление настройкой
				qualityAacPref.setEnabled(false);

		}

		// Quality WAV
		qualityWavPref = (ListPreference) findPreference(this.getString(R.string.svQualityWAV_k));
		if (qualityWavPref != null) {

			qualityWavPref.setSummary(qualityWavPref.getEntry());
			qualityWavPref.setOnPreferenceChangeListener(this);
			// The WAV quality can only be changed while WAV is the chosen type. onPreferenceChange
			// switches this when the type changes.
			if (!fileTypePref.getValue().equals(this.context.getString(R.string.svTF_WAV_k)))
				// Если тип записи не WAV - блокируем управление настройкой
				qualityWavPref.setEnabled(false);
		}

		actionIncPref = (ListPreference) findPreference(this.getString(R.string.svActionInc_k));
		if (actionIncPref != null) {

			// Both action lists share one branch in onPreferenceChange, which only updates the
			// summary.
			actionIncPref.setSummary(actionIncPref.getEntry());
			actionIncPref.setOnPreferenceChangeListener(this);

		}

		actionOutPref = (ListPreference) findPreference(this.getString(R.string.svActionOut_k));
		if (actionOutPref != null) {

			actionOutPref.setSummary(actionOutPref.getEntry());
			actionOutPref.setOnPreferenceChangeListener(this);

		}

		// Источник звука

		audioSourceIncPref = (ListPreference) findPreference(this.getString(R.string.svAudioSourceInc_k));
		if (audioSourceIncPref != null) {

			// The audio source summaries have their own branch in onPreferenceChange. It maps the
			// source constant to a list position instead of looking the value up.
			audioSourceIncPref.setSummary(audioSourceIncPref.getEntry());
			audioSourceIncPref.setOnPreferenceChangeListener(this);

		}

		audioSourceOutPref = (ListPreference) findPreference(this.getString(R.string.svAudioSourceOut_k));
		if (audioSourceOutPref != null) {

			audioSourceOutPref.setSummary(audioSourceOutPref.getEntry());
			audioSourceOutPref.setOnPreferenceChangeListener(this);

		}

		// Определяем список настроек для языка
		languagePref = (ListPreference) findPreference(this.getString(R.string.svLanguage_k));
		if (languagePref != null) {

			// A change here restarts the app from onPreferenceChange.
			languagePref.setSummary(languagePref.getEntry());
			languagePref.setOnPreferenceChangeListener(this);

		}

		// Папка для сохранения файлов записи
		folderSavePref = (EditTextPreference) findPreference(this.getString(R.string.svFolderSave_k));
		if (folderSavePref != null) {

			// An empty or missing path is replaced by the recording directory from the settings,
			// so the summary always shows a path.
			if (folderSavePref.getText() == null || folderSavePref.getText().equals(""))
				// Если в Preference нет пути - принудительно устанавливаем его по умолчанию
				folderSavePref.setText(CRApplication.getSettings(context).getRecordingDirectory());

			// By this point the text holds either the stored path or the default directory written
			// by setText, which also stores it.
			folderSavePref.setSummary(folderSavePref.getText());
			// A path change makes onPreferenceChange set an OK result carrying a flag, then show
			// the new path as the summary.
			folderSavePref.setOnPreferenceChangeListener(this);

		}

		autoClearDayPref = (EditTextPreference) findPreference(this.getString(R.string.svAutoClearDay_k));
		if (autoClearDayPref != null) {
			// Ограничиваем ввод на цифры
			autoClearDayPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

			// Nothing here schedules or cancels cleanup; only onPreferenceChange calls
			// CleanupScheduler.
			String autoClearDayText = autoClearDayPref.getText();
			try {
				// Only a positive number keeps its value. For example, "7" shows the plural text
				// for 7 days, while "", "0", "-3" or "abc" are all stored as "0".
				if (autoClearDayText != null && !autoClearDayText.equals("") && Integer.parseInt(autoClearDayText) > 0)
					// Отображаем количество дней для удаления
					autoClearDayPref.setSummary(this.getResources().getQuantityString(R.plurals.delete_records_older, Integer.parseInt(autoClearDayText), Integer.parseInt(autoClearDayText)));

				else {
					// Предлагаем пользователю настроить автоочистку
					autoClearDayPref.setSummary(this.getString(R.string.summary_auto_clear_day));
					// Storing "0" means the next visit takes this same branch without parsing a
					// negative or empty value.
					autoClearDayPref.setText("0");
				}

			} catch (NumberFormatException e) {
				// Форсируем непонятный ввод до нуля
				autoClearDayPref.setSummary(this.getString(R.string.summary_auto_clear_day));
				// Reached when the stored text cannot be parsed. For example, "9999999999" exceeds
				// Integer.MAX_VALUE and lands here.
				autoClearDayPref.setText("0");
			}

			autoClearDayPref.setOnPreferenceChangeListener(this);

		}

		// Экран - Исключения
		exceptPref = (PreferenceScreen) findPreference(this.getString(R.string.svExcept_k));
		if (exceptPref != null)
			exceptPref.setOnPreferenceClickListener(this);

		hideMediaPref = (CheckBoxPreference) findPreference(this.getString(R.string.svHideMediaResources_k));
		// hideMediaPref is used without a null check. The click listener runs after the checkbox
		// has toggled, so isChecked is already the new state. Returning false keeps the default
		// click handling.
		hideMediaPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			// Uses the application context captured in onCreate, so it needs no reference to the
			// activity.
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// A fresh Settings2 over the application context supplies the three directories.
				Settings2 settings = new Settings2(context);
				Boolean isChecked = ((CheckBoxPreference) preference).isChecked();

				// The same flag is applied to the common, incoming and outgoing directories.
				CallUtils.setNoMediaFlag(settings.getRecordingDirectory(), isChecked);
				CallUtils.setNoMediaFlag(settings.getIncomingDirectory(), isChecked);
				CallUtils.setNoMediaFlag(settings.getOutgoingDirectory(), isChecked);
				return false;
			}
		});

		showDlgSaveRecordPref = (CheckBoxPreference) findPreference(this.getString(R.string.svShowDlgSaveRecord_k));
		if (showDlgSaveRecordPref != null)
			showDlgSaveRecordPref.setOnPreferenceChangeListener(this);

		// Длительность записи для удаления: диапазон от 0 до 60
		durationPref = (DurationSeekBarPreference) findPreference(this.getString(R.string.svDurationRecordForDel_k));
		if (durationPref != null) {
			// The deletion duration is limited to 0..60.
			durationPref.setMinValue(0);
			durationPref.setMaxValue(60);

			// A duration change returns true in onPreferenceChange without a summary being set.
			durationPref.setOnPreferenceChangeListener(this);

		}

		// Пауза перед началом записи
		pauseBeforeRecordInc = (PauseSeekBarPreference) findPreference(this.getString(R.string.svValPauseBeforeRecordInc_k));
		// Both pause preferences are used without null checks. Their changes reach the final else
		// branch of onPreferenceChange.
		pauseBeforeRecordInc.setOnPreferenceChangeListener(this);
		pauseBeforeRecordOut = (PauseSeekBarPreference) findPreference(this.getString(R.string.svValPauseBeforeRecordOut_k));
		pauseBeforeRecordOut.setOnPreferenceChangeListener(this);

	}


	/**
	 * Every item closes the screen, including the up arrow enabled in onCreate.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Выходим из активити
		this.finish();
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Returning true lets the preference store newValue, and returning false rejects it. Most
	 * branches return true even when updating the summary failed.
	 */
	@TargetApi(11)
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// Keys are compared in this order, and each branch dereferences its field. Every
		// preference tested before the matching one must therefore be non-null.
		if (preference.getKey().equals(powerPref.getKey())) {
			return true;
		}

		else if (preference.getKey().equals(autoClearDayPref.getKey())) {
			EditTextPreference etPref = (EditTextPreference) preference;
			int val = 0;
			try {
				// A value that fails to parse leaves val at 0 and falls into the reset branch.
				val = Integer.valueOf(newValue.toString());
			} catch (NumberFormatException e) {
			}

			// For example, "30" sets the plural summary for 30, turns cleanup on and is stored.
			// Zero or invalid input turns cleanup off.
			if (val > 0) {

				// getQuantityString picks the plural form from the first val and formats the text
				// with the second. For example, 1 gives the singular form and 5 a plural form.
				etPref.setSummary(this.getResources().getQuantityString(R.plurals.delete_records_older, val, val));
				// Включаем автоочистку
				CleanupScheduler.INSTANCE.setCleanupScheduled(true);
				return true;

			}
			else {
				// Непонятное значение сбрасываем к 0
				etPref.setText("0");
				etPref.setSummary(this.getString(R.string.summary_auto_clear_day));
				// Values parsed as zero or negative, such as "-2", land here, as do numbers that
				// failed to parse.
				CleanupScheduler.INSTANCE.setCleanupScheduled(false);
			}
			// Returning false keeps newValue from being stored, so the "0" written above stays.
			return false;
		}

		else if (preference.getKey().equals(fileTypePref.getKey())) {
			ListPreference lp = (ListPreference) preference;
			try {
				// newValue is compared here rather than lp.getValue(), because the stored value
				// still holds the previous type while this listener runs.
				if (newValue.toString().equals(this.context.getString(R.string.svTF_WAV_k))) {
					showFormatWarning(1);

					// Only the quality list of the chosen type stays enabled, so choosing AMR
					// disables both.
					qualityWavPref.setEnabled(true);
				}

				else
					// Выключаем настройку качества
					qualityWavPref.setEnabled(false);

				// The null check covers API below 10, where the AAC group was removed in onCreate.
				if (qualityAacPref != null) {

					if (newValue.toString().equals(this.context.getString(R.string.svTF_AAC_k))) {
						showFormatWarning(2);

						qualityAacPref.setEnabled(true);

					} else
						qualityAacPref.setEnabled(false);

				}

				// An unknown value gives index -1. The resulting exception is caught and logged,
				// the summary is left unchanged, and the change is still accepted.
				int index = lp.findIndexOfValue(newValue.toString());
				preference.setSummary(lp.getEntries()[index]);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}

		else

		if (qualityAacPref != null && preference.getKey().equals(qualityAacPref.getKey())) {
			// As in the file-type branch, a failed lookup is swallowed and the value is still
			// stored.
			ListPreference lp = (ListPreference) preference;
			try {
				int index = lp.findIndexOfValue(newValue.toString());
				preference.setSummary(lp.getEntries()[index]);
			} catch (Exception e) {
			}
			return true;
		}

		else if (preference.getKey().equals(qualityWavPref.getKey())) {
			// This branch dereferences qualityWavPref, so that preference must exist whenever a
			// change reaches here.
			ListPreference lp = (ListPreference) preference;
			try {
				int index = lp.findIndexOfValue(newValue.toString());
				preference.setSummary(lp.getEntries()[index]);
			} catch (Exception e) {
			}

			return true;
		}

		else if (preference.getKey().equals(audioSourceIncPref.getKey()) || preference.getKey().equals(audioSourceOutPref.getKey())) {

			ListPreference lp = (ListPreference) preference;
			try {
				// Index 0 is used for any source not listed below.
				int entryIndex = 0;
				// A source that is not an integer throws here and is swallowed. The summary stays
				// as it was and the value is still stored.
				int valSource = Integer.parseInt(newValue.toString());
				// Значение источника звука переводим в позицию в списке
				switch (valSource) {
				case MediaRecorder.AudioSource.MIC:
					// These positions must match the order of the list entries. For example,
					// VOICE_DOWNLINK (3) shows entry 2, while DEFAULT or any other unlisted source
					// shows entry 0.
					entryIndex = 4;
					break;
				case MediaRecorder.AudioSource.VOICE_UPLINK:
					entryIndex = 3;
					break;
				case MediaRecorder.AudioSource.VOICE_DOWNLINK:
					entryIndex = 2;
					break;
				case MediaRecorder.AudioSource.VOICE_CALL:
					entryIndex = 1;
					break;
				case MediaRecorder.AudioSource.VOICE_COMMUNICATION:
					entryIndex = 5;
					break;
				}

				preference.setSummary(lp.getEntries()[entryIndex]);

			} catch (Exception e) {
			}

			// If the list has fewer entries than the position, the exception is swallowed and the
			// summary is kept.
			return true;
		}

		else if (preference.getKey().equals(languagePref.getKey())) {

			ListPreference lp = (ListPreference) preference;

			try {
				// Меняем язык приложения и перезапускаем его
				int index = lp.findIndexOfValue(newValue.toString());
				// An unknown code gives index -1 and throws here, which skips the locale change
				// and the restart entirely.
				preference.setSummary(lp.getEntries()[index]);

				// The new locale applies from the restart below. Returning true after finish()
				// still lets the new value be stored.
				Locale locale = new Locale(newValue.toString());
				// Locale.setDefault changes the default for the whole process, and
				// updateConfiguration pushes the locale into the base context's resources.
				Locale.setDefault(locale);
				// The stored value is taken as the language code with no country; for example,
				// "de" gives a German locale.
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, null);
				// If no launch intent is found, the resulting exception is swallowed, so the
				// locale has changed but there is no restart.
				Intent restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage((getBaseContext().getPackageName()));
				// With FLAG_ACTIVITY_CLEAR_TOP, returning to a running launch activity closes the
				// screens above it, including this one.
				restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(restartIntent);

				this.finish();

			} catch (Exception e) {
			}
			return true;
		} // Language
		else

		// Обработка ListPreference
		if (preference.getKey().equals(actionIncPref.getKey()) | preference.getKey().equals(actionOutPref.getKey())) {
			// The single | evaluates both key comparisons, so both action preferences must be
			// non-null. The result is the same as with ||.
			ListPreference lp = (ListPreference) preference;
			try {
				int index = lp.findIndexOfValue(newValue.toString());
				// Unlike the other list branches, this one does not return, so control falls
				// through to the final return true.
				preference.setSummary(lp.getEntries()[index]);
			} catch (Exception e) {
			}
		}

		else {
			// Путь для записи
			if (preference.getKey().equals(folderSavePref.getKey())) {
				// The caller learns through the result that the save path changed. Execution then
				// continues and sets the summary from the new text.
				Intent result = new Intent();
				result.putExtra("путьИзменился", true);
				// RESULT_OK is set only on a path change, and it reaches the caller only if this
				// activity was started for a result.
				this.setResult(Activity.RESULT_OK, result);
			} // endif folderSave

			// Обработка CheckBoxPreference
			if (preference.getKey().equals(showDlgSaveRecordPref.getKey())) {
				// These preferences return before the generic summary update below.
				return true;
			} // endif showDlgSaveRecord

			// Изменился DurationSeekBar
			if (preference.getKey().equals(durationPref.getKey())) {
				return true;
			}

			try {

				// Preferences without their own branch, such as the pause preferences, end here. A
				// value that is not a CharSequence fails the cast, is logged, and the change is
				// still accepted.
				preference.setSummary((CharSequence) newValue);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Reached by the action lists and by the generic branch; both accept the change.
		return true;

	}

	@Override
	public boolean onPreferenceClick(Preference preference)

	{

		// Each if runs for every click, so every preference compared here must be non-null, not
		// just the one that was clicked.
		if (preference.getKey().equals(buyFullVersionPref.getKey())) {
			startActivity(new Intent(this, LicenseActivity.class));

		}

		if
				(
				(preference.getKey().equals(recordsScreen.getKey())) ||
				(preference.getKey().equals(actionsScreen.getKey())) ||
				(preference.getKey().equals(interfaceScreen.getKey()))
				)
		{
			// This only affects API below 10, the only versions where these screens get this
			// listener.
			if (Build.VERSION.SDK_INT < 11) {

				PreferenceScreen screen = (PreferenceScreen) preference;
				screen.getDialog().getWindow().setBackgroundDrawableResource(R.color.backGroundInnerSettings);
			}
		}

		if (preference.getKey().equals(exceptPref.getKey())) {

			Intent myIntent = new Intent();
			// setClass needs only the package, so the application context serves here, while this
			// activity still starts the screen.
			myIntent.setClass(context, ExceptionsActivity.class);
			this.startActivity(myIntent);

		}


		if (preference.getKey().equals(readHelpPref.getKey())) {

			// Help, market and site are each opened through CallUtils with this activity as the
			// context.
			CallUtils.openHelpCenter(this);

		}

		if (preference.getKey().equals(ratingPref.getKey())) {

			CallUtils.openMarketApp(this);

		}

		if (preference.getKey().equals(siteCallRecPref.getKey())) {

			CallUtils.openSite(this);

		}

		// Returning false leaves the default handling in place, so nested screens still open.
		return false;
	}

}
