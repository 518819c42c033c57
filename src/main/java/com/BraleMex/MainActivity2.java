/*
 * Runs the call-recording list screen. It shows four tabs of recordings in a ViewPager, a play bar
 * with a seek bar, an action mode for multi-select, a context menu for single rows, and a search
 * view that filters the visible tab. onCreate calls setupViews, which creates the
 * PlaybackController, starts loading through RecordsLoader, registers two broadcast receivers and
 * builds the pager. Tab fragments are looked up through tags stored in tabFragmentTags under the
 * CallFilterType name, and filterType picks the visible one. Selection, insertion, deletion and
 * favourite changes end in refreshTitles, while refresh swaps the play icon and drives a
 * self-repeating progress updater.
 */
package com.BraleMex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.CRFree.R;
import com.BraleMex.configurations.DeviceConfigurator;
import com.BraleMex.contract.Player;
import com.BraleMex.contract.Recording;
import com.BraleMex.contract.RecordItem;
import com.BraleMex.contract.RecordListView;
import com.BraleMex.license.LicenseService;
import com.BraleMex.logic.CRApplication;
import com.BraleMex.logic.CallFilterType;
import com.BraleMex.logic.CallRecordAdapter;
import com.BraleMex.logic.CallUtils;
import com.BraleMex.logic.PlaybackController;
import com.BraleMex.logic.RecordManager;
import com.BraleMex.logic.RecordsLoader;
import com.BraleMex.logic.Settings2;
import com.BraleMex.services.CallRecAccessibilityService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import io.evsavia.services.processing.ProcessingBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity2 extends AppCompatActivity
        implements RecordListView,
        View.OnClickListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, ActionMode.Callback, RecordListFragment.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener, Loader.OnLoadCompleteListener<ArrayList<Recording>>, SearchView.OnQueryTextListener {

    /**
     * Starts at ALL to match page 0 and is assigned only in onPageSelected. getCurrentFragment
     * reads it to find the visible tab, so every "current" operation follows this value.
     */
    private CallFilterType filterType = CallFilterType.ALL;
    private RecordPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * setupViews sets this to this activity, so the activity itself creates, prepares and destroys
     * the selection action mode.
     */
    private ActionMode.Callback actionModeCallback;
    /**
     * Non-null while selection mode is open; onDestroyActionMode sets it back to null.
     * refreshTitles uses its nullness to choose between action-mode titles and action-bar titles.
     */
    private ActionMode actionMode;
    /**
     * Kept so that setNewRecordReceiver(false) can unregister the same instance in onDestroy.
     */
    private RecordInsertReceiver newRecordReceiver;
    /**
     * Kept so that setAutoClearReceiver(false) can unregister the same instance in onDestroy.
     */
    private RecordDeleteReceiver autoClearReceiver;
    /**
     * Created lazily on the first loadRecords call and reused afterwards; cancelLoader cancels it
     * when the activity is destroyed.
     */
    private RecordsLoader recordLoader;
    private ImageButton playButton;
    private SeekBar progressBar;
    private TextView playTimeView;
    private TextView durationView;
    private ActionBar actionBar;
    private SearchView searchView;
    /**
     * Created in setupViews on the thread that runs onCreate, so progressUpdater runs on that
     * thread and can touch the views.
     */
    private Handler uiHandler;
    /**
     * Built once in initPlayIcons; refresh swaps pauseIcon and playIcon on playButton according to
     * the play state.
     */
    private IconicsDrawable pauseIcon;
    private IconicsDrawable playIcon;
    public Menu optionsMenu;
    Settings2 settings;

    /**
     * Maps CallFilterType.toString() to the FragmentManager tag of that tab's fragment. This class
     * only reads the map, in getFragmentForType and getCurrentFragment.
     */
    public HashMap<String, String> tabFragmentTags = new HashMap<>();

    public CRApplication app;
    public RecordManager recordManager;
    /**
     * Holds the application context, set in setupViews. Toasts, intents, settings and the loader
     * all use it rather than the activity.
     */
    public Context context;
    public PlaybackController player;

    /**
     * Receives exceptions caught in runConfigurationTask, so a failure there is reported but does
     * not interrupt setup.
     */
    private FirebaseCrashlytics crashReporter = FirebaseCrashlytics.getInstance();

    /**
     * Appends the package name to a fixed prefix, so a package p gives ACTION_NEW_RECORD_p.
     * setNewRecordReceiver registers for this string, and RecordInsertReceiver compares incoming
     * actions against it.
     */
    public static String newRecordAction() {
        return "ACTION_NEW_RECORD_" + CRApplication.getInstance().getApplicationContext().getPackageName();
    }

    /**
     * Resolves a tab's fragment through its stored tag. The result is null when the fragment is
     * not attached yet, which removeRecords, the receivers and onLoadComplete check before use.
     */
    private RecordListFragment getFragmentForType(CallFilterType type) {
        String fragmentTag = this.tabFragmentTags.get(type.toString());
        return (RecordListFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    /**
     * Returns a title and subtitle pair. In check mode the title is "checked/total", for example 3
     * of 10 rows gives "3/10", and the subtitle stays empty. Otherwise the title is a per-tab
     * count string and the subtitle is today's count.
     */
    private String[] buildCountTitles(RecordListFragment fragment, int checked, Boolean isCheckMode) {
        String[] titles = new String[2];
        StringBuilder countTitle = new StringBuilder();
        StringBuilder todayCountTitle = new StringBuilder();

        CallRecordAdapter recordAdapter = fragment.getRecordAdapter();

        if (isCheckMode) {
            countTitle.append(checked).append("/").append(recordAdapter.getCount());
        } else {
            switch (this.filterType) {
                case INC:
                    countTitle.append(getString(R.string.title_inc_count, recordAdapter.getCount()));
                    break;
                case OUT:
                    countTitle.append(getString(R.string.title_out_count, recordAdapter.getCount()));
                    break;
                case FAV:
                    countTitle.append(getString(R.string.title_fav_count, recordAdapter.getCount()));
                    break;
                // ALL falls into this branch and shows the total count string.
                default:
                    countTitle.append(getString(R.string.title_total_count, recordAdapter.getCount()));
                    break;
            }
            todayCountTitle.append(getString(R.string.today_count, recordAdapter.getTodayCount()));
        }

        titles[0] = countTitle.toString();
        titles[1] = todayCountTitle.toString();

        return titles;

    }

    /**
     * After each update the runnable reposts itself with a 1000 ms delay, so it keeps ticking once
     * a second until resetPlayback or onStartTrackingTouch removes it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            updateProgress();
            uiHandler.postDelayed(this, 1000);

        }
    };

    /**
     * Builds the pause and play drawables with the same primary colour and 20 dp size; they differ
     * only in glyph.
     */
    private void initPlayIcons() {
        IconicsDrawable pauseIcon = new IconicsDrawable(this);
        pauseIcon.icon(GoogleMaterial.Icon.gmd_pause);
        pauseIcon.color(getResources().getColor(R.color.colorPrimary));
        pauseIcon.sizeDp(20);
        this.pauseIcon = pauseIcon;

        IconicsDrawable playIcon = new IconicsDrawable(this);
        playIcon.icon(GoogleMaterial.Icon.gmd_play_arrow);
        playIcon.color(getResources().getColor(R.color.colorPrimary));
        playIcon.sizeDp(20);
        this.playIcon = playIcon;
    }

    /**
     * Order matters here. context must be set before checkFirstInstall and loadRecords read it,
     * player must exist before loadRecords calls player.stop(), and the views must be found before
     * resetPlayback writes to them.
     */
    private void setupViews() {

        context = this.getApplicationContext();
        settings = CRApplication.getSettings(this);

        uiHandler = new Handler();

        actionBar = getSupportActionBar();
        // Standard navigation, no home or logo, and title display on, so the action bar shows only
        // the count title and the today subtitle.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);

        // Placeholder zero counts are shown until refreshTitles writes real ones.
        actionBar.setTitle(getString(R.string.title_total_count, 0));
        actionBar.setSubtitle(getString(R.string.today_count, 0));

        recordManager = CRApplication.repository;
        // PlaybackController receives this activity as its view and shares recordManager with the
        // rest of the screen.
        player = new PlaybackController(context, this, recordManager);

        // When checkFirstInstall shows its dialog, loading, the upgrade check, the permission
        // request and the accessibility check are all skipped for this launch.
        if (!checkFirstInstall()) {

            // The migration dialog also needs API 29 or higher, as checked inside
            // showMigrationDialog.
            if (settings.isNeedMigration())
                showMigrationDialog();

            loadRecords(false);
            checkVersionUpgrade();
            requestPermissions();

            checkAccessibilityService();
        }

        // Runs on every launch, including the one where the first-install dialog was shown.
        runConfigurationTask();

        // The FragmentPagerAdapter uses getSupportFragmentManager, the same manager that
        // getFragmentForType searches by tag.
        pagerAdapter = new RecordPagerAdapter(this, getSupportFragmentManager());

        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        actionModeCallback = this;

        initPlayIcons();

        playButton = (ImageButton) findViewById(R.id.ma_ibPlay);
        playButton.setImageDrawable(this.playIcon);
        playButton.setOnClickListener(this);

        progressBar = (SeekBar) findViewById(R.id.ma_sbPlayProgress);
        progressBar.setOnSeekBarChangeListener(this);

        playTimeView = (TextView) findViewById(R.id.ma_tvPlayTime);
        durationView = (TextView) findViewById(R.id.ma_tvDuration);

        // Puts the play bar in its idle state: both times at 00:00 and progress 0 of 100.
        resetPlayback(true);

        // Both receivers are registered here and unregistered in onDestroy, which ties them to
        // this activity's lifetime.
        enableNewRecordReceiver();
        enableAutoClearReceiver();

        // Creates the notification channel through NotificationHelper on every launch.
        NotificationHelper.INSTANCE.createChannel(this);
    }

    /**
     * With true, this registers a fresh receiver for newRecordAction. With false, it unregisters
     * the stored one, and does nothing when none was ever created.
     */
    private void setNewRecordReceiver(Boolean enable) {
        if (enable) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(newRecordAction());

            this.newRecordReceiver = new RecordInsertReceiver();
            registerReceiver(this.newRecordReceiver, intentFilter);
        } else {
            if (this.newRecordReceiver != null) unregisterReceiver(this.newRecordReceiver);
        }
    }

    /**
     * Same pattern as setNewRecordReceiver, but for autoClearAction and RecordDeleteReceiver.
     */
    private void setAutoClearReceiver(Boolean enable) {
        if (enable) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(autoClearAction());

            this.autoClearReceiver = new RecordDeleteReceiver();
            registerReceiver(this.autoClearReceiver, intentFilter);
        } else {
            if (this.autoClearReceiver != null) unregisterReceiver(this.autoClearReceiver);
        }
    }

    /**
     * Below API 29 this passes true for useFileCopier, and from API 29 it passes false. Any
     * exception is reported to Crashlytics and printed, so the rest of setupViews still runs.
     */
    private void runConfigurationTask() {
        try {

            Boolean useFileCopier = false;

            if (android.os.Build.VERSION.SDK_INT < 29)
                useFileCopier = true;

            DeviceConfigurator configurator = new DeviceConfigurator(new Settings2(context), this);
            configurator.configure(useFileCopier);

        } catch (Exception ex) {
            crashReporter.recordException(ex);
            ex.printStackTrace();
        }
    }

    private void enableAutoClearReceiver() {
        setAutoClearReceiver(true);
    }

    private void enableNewRecordReceiver() {
        setNewRecordReceiver(true);
    }

    /**
     * Packs the dialog type and a record id into the arguments of AppDialogFragment and shows it
     * under the tag "dialog".
     */
    private void showRecordDialog(int typeDialog, int objectId) {
        AppDialogFragment dialog = new AppDialogFragment();

        Bundle args = new Bundle();
        args.putInt("argDialogType", typeDialog);
        args.putInt("argIDRecord", objectId);

        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Проверяет, установлено ли приложение сегодня и не приняты ли правила, и в этом случае показывает диалог с правилами
     */
    @TargetApi(9)
    private Boolean checkFirstInstall() {
        try {

            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);

            // Formatting both instants as yyyyMMdd makes any two moments on the same local
            // calendar day compare equal as strings, so only the day counts, not the time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Settings2 settings = new Settings2(context);

            Boolean showDlg = false;

            if (Build.VERSION.SDK_INT >= 9) {
                Date curDate = new Date(System.currentTimeMillis());
                Date instDate = new Date(pInfo.firstInstallTime);

                // The non-short-circuit & evaluates both sides. The dialog is shown only when the
                // install day is today and the rules are not accepted.
                showDlg = ((sdf.format(curDate).compareTo(sdf.format(instDate)) == 0) & !settings.isRulesAccepted());
            } else {
                showDlg = !settings.isRulesAccepted();
            }

            if (showDlg) {
                showRecordDialog(4, -1);

                return true;
            }

        } catch (Exception ex) {

        }
        return false;
    }

    private void initActionMode() {
        // startSupportActionMode calls onCreateActionMode on actionModeCallback, which is this
        // activity.
        actionMode = startSupportActionMode(actionModeCallback);
    }

    private void startProgressUpdates() {
        // The first tick comes after 100 ms; after that, progressUpdater reposts itself every 1000
        // ms.
        uiHandler.postDelayed(progressUpdater, 100);
    }

    /**
     * With resetUI false, this only stops the ticks and leaves the last time and position on
     * screen. refresh uses that for PAUSE and the full reset for STOP.
     */
    private void resetPlayback(Boolean resetUI) {
        if (resetUI) {
            durationView.setText("00:00");
            playTimeView.setText("00:00");
            progressBar.setMax(100);
            progressBar.setProgress(0);
        }

        uiHandler.removeCallbacks(progressUpdater);
    }

    private void disableAutoClearReceiver() {
        setAutoClearReceiver(false);
    }

    private void disableNewRecordReceiver() {
        setNewRecordReceiver(false);
    }

    /**
     * Expects the visible tab's fragment to exist. Any checked row opens the action mode if it is
     * not open yet, and zero checked rows finish it. isCheckMode is read after that step, so the
     * titles go to whichever bar is showing.
     */
    private void refreshTitles() {
        RecordListFragment fragment = getCurrentFragment();
        int checked = fragment.getRecordAdapter().countSelected();

        if (checked > 0) {
            if (actionMode == null)
                initActionMode();
        } else
            finishActionMode();

        Boolean isCheckMode = (actionMode != null);
        String[] titles = buildCountTitles(fragment, checked, isCheckMode);

        if (isCheckMode) {
            actionMode.setTitle(titles[0]);
            actionMode.setSubtitle(titles[1]);

            // Only the action mode has a menu whose items depend on the selection, so the menu is
            // updated only in check mode.
            updateActionMenu(fragment);
        } else {
            actionBar.setTitle(titles[0]);
            actionBar.setSubtitle(titles[1]);
        }
    }

    /**
     * Adjusts the action-mode menu to the current selection. selectedType 1 shows the
     * remove-from-favourites title and grey icon, and 2 or 3 show the add title and coloured icon.
     * Other values leave the item as it was.
     */
    private void updateActionMenu(RecordListFragment fragment) {
        if (actionMode != null) {
            int type = getCurrentFragment().getRecordAdapter().selectedType();

            Menu menu = actionMode.getMenu();
            MenuItem favoriteItem = menu.findItem(R.id.mcmAddFavorite);
            switch (type) {
                case 1:
                    favoriteItem.setTitle(getString(R.string.action_remove_from_favorite));
                    favoriteItem.setIcon(R.drawable.ic_menu_favorit_gray);

                    break;

                case 2:
                case 3:
                    favoriteItem.setTitle(getString(R.string.action_add_to_favorite));
                    favoriteItem.setIcon(R.drawable.ic_menu_favorit_color);

                    break;
            }

            MenuItem contactItem = menu.findItem(R.id.mcmAddInContacts);
            MenuItem exceptionItem = menu.findItem(R.id.mcmAddInException);
            MenuItem editItem = menu.findItem(R.id.mcmEdit);
            MenuItem callItem = menu.findItem(R.id.mcmCall);
            MenuItem filterNumberItem = menu.findItem(R.id.mcmFilterNumber);

            // With more than one row checked, the actions that act on a single record are hidden.
            // With exactly one checked, the next block shows them again.
            if (fragment.getRecordAdapter().countSelected() > 1) {
                contactItem.setVisible(false);
                exceptionItem.setVisible(false);
                editItem.setVisible(false);
                callItem.setVisible(false);
                filterNumberItem.setVisible(false);
            }

            if (fragment.getRecordAdapter().countSelected() == 1) {
                contactItem.setVisible(true);
                exceptionItem.setVisible(true);
                editItem.setVisible(true);
                callItem.setVisible(true);
                filterNumberItem.setVisible(true);

                Recording record = fragment.getRecordAdapter().firstSelected();

                // The contact and exception lookups run on each refresh while one row is checked,
                // so the titles always match that record's current state.
                Boolean inContacts = CallUtils.isContactExists(context, record.getPhoneNumber());

                if (inContacts)
                    contactItem.setTitle(getString(R.string.action_open_contact));
                else
                    contactItem.setTitle(getString(R.string.action_add_to_contacts));

                Boolean inExceptions = (recordManager.getHelper().findByPhoneNumber(record.getPhoneNumber()) != null);

                if (inExceptions)
                    exceptionItem.setTitle(getString(R.string.action_delete_from_exceptions));
                else
                    exceptionItem.setTitle(getString(R.string.action_add_to_exceptions));
            }
        }
    }

    /**
     * Sets the seek bar maximum to the player's duration, so progress and seekTo use the same
     * units and onStopTrackingTouch can pass the bar's progress straight to seekTo.
     */
    private void updateProgress() {
        int duration = player.getPlayer().getDuration();
        int current = player.getPlayer().getCurrentPosition();

        durationView.setText(CallUtils.formatDuration(duration));
        playTimeView.setText(CallUtils.formatDuration(current));
        progressBar.setMax(duration);
        progressBar.setProgress(player.getPlayer().getCurrentPosition());
    }

    /**
     * A positive contact id opens that contact through its URI under Contacts.CONTENT_URI.
     * Otherwise the contact insert screen opens with the phone number prefilled.
     */
    private void openOrAddContact(String phone) {
        Intent intent = new Intent();
        int contactId = CallUtils.getContactId(context, phone);

        if (contactId > 0) {
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
            intent.setData(uri);
        } else {
            intent.setAction(Intent.ACTION_INSERT);

            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        }

        startActivity(intent);
    }

    /**
     * Builds a Dexter listener that shows one dialog with the given title, message and OK button
     * when any requested permission is denied.
     */
    private DialogOnAnyDeniedMultiplePermissionsListener createDeniedListener() {
        return DialogOnAnyDeniedMultiplePermissionsListener.Builder.withContext(this)
                .withTitle(R.string.title_grant_permission)
                .withMessage(R.string.msg_grant_permission)
                .withButtonText(android.R.string.ok)
                .build();
    }

    private MultiplePermissionsListener createPermissionListener() {
        return new MultiplePermissionsListener() {

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

            }


        };
    }

    /**
     * The composite listener forwards every Dexter callback to both listeners it wraps.
     */
    private MultiplePermissionsListener createCompositeListener() {
        return new CompositeMultiplePermissionsListener(createDeniedListener(), createPermissionListener());
    }

    /**
     * The read-URI grant flag lets the chosen app open the shared files. From API 26 each file is
     * passed as a FileProvider content URI, and below that as a file URI.
     */
    private Intent createShareIntent(ArrayList<Recording> records) {
        Intent shareIntent = new Intent();

        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Exactly one record uses ACTION_SEND with a single stream. Any other count, including an
        // empty list, goes to ACTION_SEND_MULTIPLE with a list of URIs.
        if (records.size() == 1) {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    FileProvider.getUriForFile(context, "com.CRFree", new File(records.get(0).getPath())) : Uri.fromFile(new File(records.get(0).getPath())));

            shareIntent.setType("audio/*");
        } else {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("audio/*");

            ArrayList<Uri> uris = new ArrayList<>();

            for (Recording record : records)
                uris.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        FileProvider.getUriForFile(context, "com.CRFree", new File(record.getPath())) : Uri.fromFile(new File(record.getPath())));

            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        return shareIntent;
    }

    /**
     * Removes the given recordings from every attached tab. It collects the fragments once,
     * removes each recording from each adapter, then notifies each adapter once, so lists are
     * redrawn only after all removals.
     */
    private void removeRecords(ArrayList<Recording> recordings) {
        ArrayList<RecordListFragment> fragments = new ArrayList<>();

        for (CallFilterType filterType : CallFilterType.values()) {
            RecordListFragment fragment = getFragmentForType(filterType);

            if (fragment != null)
                fragments.add(fragment);
        }

        for (Recording recording : recordings) {
            for (RecordListFragment fragment : fragments) {
                if (fragment.getRecordAdapter() != null) {
                    fragment.getRecordAdapter().remove(recording);
                }
            }
        }

        for (RecordListFragment fragment : fragments) {
            if (fragment.getRecordAdapter() != null) {
                fragment.getRecordAdapter().notifyDataSetChanged();
                fragment.getRecordAdapter().onDataChanged();
            }
        }

        refreshTitles();
    }

    /**
     * Works like removeRecords, but the broadcast carries only ids. Each id is resolved per
     * adapter with findById, and ids a tab does not hold are skipped.
     */
    private void removeRecordsById(ArrayList<Integer> recordIds) {
        ArrayList<RecordListFragment> fragments = new ArrayList<>();

        for (CallFilterType filterType : CallFilterType.values()) {
            RecordListFragment fragment = getFragmentForType(filterType);

            if (fragment != null)
                fragments.add(fragment);
        }

        for (int id : recordIds) {

            for (RecordListFragment fragment : fragments) {
                if (fragment.getRecordAdapter() != null) {
                    Recording r = fragment.getRecordAdapter().findById(id);
                    if (r != null)
                        fragment.getRecordAdapter().remove(r);
                }
            }
        }

        for (RecordListFragment fragment : fragments) {
            if (fragment.getRecordAdapter() != null) {
                fragment.getRecordAdapter().notifyDataSetChanged();
                fragment.getRecordAdapter().onDataChanged();
            }
        }

        refreshTitles();
    }

    /**
     * Does nothing when no action mode is open. Otherwise finishing leads to onDestroyActionMode,
     * which clears the selection.
     */
    private void finishActionMode() {
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * The records are removed from every tab first. A single record gets a toast with its label,
     * or with its phone number when the label equals the unknown string ignoring case.
     * Several records get a count instead. warnMessage is shown only when the list is empty and
     * the message is not empty.
     */
    @Override
    public void onRecordsDeleted(ArrayList<Recording> records, String warnMessage) {

        // Removing from the lists before the toasts means the titles are already updated when the
        // message appears.
        removeRecords(records);

        int recordsCount = records.size();

        if (recordsCount == 1) {
            String recordLabel = "";

            Recording record = records.get(0);
            if (record != null)
                recordLabel = record.getName().toUpperCase().equals(getString(R.string.unknown).toUpperCase()) ?
                        record.getPhoneNumber()
                        : record.getName();

            Toast.makeText(context, getString(R.string.info_record_deleted, recordLabel), Toast.LENGTH_SHORT).show();
        }
        if (recordsCount > 1) {
            Toast.makeText(context, getString(R.string.info_records_deleted, recordsCount), Toast.LENGTH_SHORT).show();
        }

        if (!warnMessage.equals("") & (recordsCount == 0))
            Toast.makeText(context, warnMessage, Toast.LENGTH_LONG).show();

    }

    /**
     * The favourite and exception items choose their action by comparing their current title,
     * which updateActionMenu set from the selected record. The title therefore carries the state,
     * and the two methods must use the same strings.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        if (item.getItemId() == R.id.mcmEdit) {
            Recording record = getCurrentFragment().getRecordAdapter().firstSelected();

            openEditRecord(record.getId());
        } else if (item.getItemId() == R.id.mcmAddFavorite) {
            if (item.getTitle().equals(getString(R.string.action_add_to_favorite)))
                addToFavorites(getCurrentFragment().getRecordAdapter().getSelected(), true);
            else if (item.getTitle().equals(getString(R.string.action_remove_from_favorite)))
                removeFromFavorites(getCurrentFragment().getRecordAdapter().getSelected(), true);
        } else if (item.getItemId() == R.id.mcmAddInException) {
            Recording record = getCurrentFragment().getRecordAdapter().firstSelected();

            if (item.getTitle().equals(getString(R.string.action_add_to_exceptions))) {
                if (record != null)
                    openExceptionEditor(record.getName(), record.getPhoneNumber(), 1);
            } else if (item.getTitle().equals(getString(R.string.action_delete_from_exceptions))) {

                if (record != null) {
                    RecordItem rec = recordManager.getHelper().findByPhoneNumber(record.getPhoneNumber());

                    if (rec != null) {
                        removeException(rec.getId());
                    }
                }
            }

        } else if (item.getItemId() == R.id.mcmCall) {
            Recording record = getCurrentFragment().getRecordAdapter().firstSelected();

            if (record != null) {
                // Only records with a positive id are dialled.
                if (record.getId() > 0)
                    dialNumber(record.getPhoneNumber());
            }
        } else if (item.getItemId() == R.id.mcmFilterNumber) {
            Recording record = getCurrentFragment().getRecordAdapter().firstSelected();

            if (record != null) {
                // optionsMenu and searchView come from onCreateOptionsMenu. setQuery with submit
                // set to true sends the number through onQueryTextSubmit, so the visible tab is
                // filtered to it.
                optionsMenu.findItem(R.id.mmSearch).expandActionView();
                searchView.setQuery(record.getPhoneNumber(), true);
            }

        } else if (item.getItemId() == R.id.mcmAddInContacts) {
            Recording record = getCurrentFragment().getRecordAdapter().firstSelected();

            if (record != null)
                openOrAddContact(record.getPhoneNumber());
        } else if (item.getItemId() == R.id.mcmCheckAll) {
            getCurrentFragment().getRecordAdapter().selectAll();
            refreshTitles();
        } else if (item.getItemId() == R.id.mcmDelete) {
            showRecordDialog(1, 0);
        } else if (item.getItemId() == R.id.mcmShare) {
            // Shares every checked record of the visible tab through a chooser.
            startActivity(Intent.createChooser(createShareIntent(getCurrentFragment().getRecordAdapter().getSelected()), getString(R.string.title_share)));

        }

        return false;
    }

    /**
     * The loaded list itself is not used here. For loader id 12, each attached tab re-runs its
     * filter with an empty query, which refills it unfiltered.
     */
    @Override
    public void onLoadComplete(Loader<ArrayList<Recording>> loader, ArrayList<Recording> recs) {
        if (loader.getId() == 12) {
            for (CallFilterType type : CallFilterType.values()) {
                RecordListFragment fragment = getFragmentForType(type);
                if (fragment != null && fragment.getRecordAdapter() != null)
                    fragment.getRecordAdapter().getFilter().filter("");
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public CallFilterType getFilterType() {
        return filterType;
    }

    /**
     * Runs when the mode closes, whether by the user or by finishActionMode. It clears the
     * reference first so refreshTitles falls back to the action bar, then unchecks every row.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        getCurrentFragment().getRecordAdapter().deselectAll();
        refreshTitles();
    }

    /**
     * While recordManager.getPlayer() reports isLoading, the query is ignored and the list keeps
     * its content. Always returns false.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (!recordManager.getPlayer().isLoading())
            getCurrentFragment().getRecordAdapter().getFilter().filter(newText);

        return false;
    }

    /**
     * Each record gets setFavorite(true) and, when needSave is set, setChecked(false), and is then
     * passed to recordManager.getPlayer().updateRecord. It is added at the top of the favourites list
     * only when findById finds nothing, so repeated calls add no duplicates. When the favourites
     * tab has no fragment or adapter yet, only the records themselves are updated.
     */
    public void addToFavorites(ArrayList<Recording> rs, Boolean needSave) {
        RecordListFragment frag = getFragmentForType(CallFilterType.FAV);
        int count = rs.size();

        if ((frag != null) && (frag.getRecordAdapter() != null)) {
            CallRecordAdapter adapter = frag.getRecordAdapter();

            for (int i = 0; i < count; i++) {
                Recording r = rs.get(i);
                r.setFavorite(true);
                if (needSave)
                    r.setChecked(false);

                // After the loop, saveChanges(true) runs once for the whole batch instead of once
                // per record.
                if (adapter.findById(r.getId()) == null)
                    adapter.insert(r, 0);

                recordManager.getPlayer().updateRecord(r, false);
            }

            adapter.notifyDataSetChanged();
            adapter.onDataChanged();
        } else {
            for (int i = 0; i < count; i++) {
                Recording r = rs.get(i);
                r.setFavorite(true);
                if (needSave)
                    r.setChecked(false);

                recordManager.getPlayer().updateRecord(r, false);
            }
        }
        recordManager.getPlayer().saveChanges(true);

        // The visible tab is redrawn too, because it may be a tab other than favourites that shows
        // the changed flag.
        getCurrentFragment().getRecordAdapter().notifyDataSetChanged();
        Toast.makeText(context, getString(R.string.info_added_to_favorites, rs.size()), Toast.LENGTH_SHORT).show();

        refreshTitles();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflates main_cntx_menu; returning true lets the action mode start.
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.main_cntx_menu, menu);

        return true;
    }

    /**
     * Request code 1 comes from openEditRecord, and results other than RESULT_OK are ignored. The
     * favourite state is read from the record's isFavorite after editing. needSave is false, so
     * setChecked is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode != RESULT_OK) {
            return;
        } else if (requestCode == 1) {
            getCurrentFragment().getRecordAdapter().notifyDataSetChanged();

            // A missing id extra defaults to 0. The record is then fetched again from the player
            // after editing, so its favourite flag reflects the edit.
            final int currId = intent.getIntExtra("EXT_RECORD_ID", 0);
            Boolean isChangeFav = intent.getBooleanExtra("EXT_RESULT_CHANGE_FAVORITE", false);

            ArrayList<Recording> recs = new ArrayList<>();
            Recording rec = recordManager.getPlayer().getRecording(currId);
            recs.add(rec);

            if (isChangeFav) {
                if (rec.isFavorite())
                    addToFavorites(recs, false);
                else
                    removeFromFavorites(recs, false);
            }
        }
    }

    /**
     * Back is refused, with a warning, while recordManager.getPlayer() reports isLoading.
     */
    @Override
    public void onBackPressed() {
        if (recordManager.getPlayer().isLoading())
            Toast.makeText(this, R.string.msg_warning_scan_records, Toast.LENGTH_LONG).show();
        else
            super.onBackPressed();
    }

    /**
     * In PLAY the press pauses, and in PAUSE it resumes. From any other state it starts the first
     * record, unless recordManager.getPlayer() reports isLoading.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ma_ibPlay) {
            switch (player.getPlayState()) {
                case PLAY:
                    player.pause();
                    break;
                case PAUSE:
                    player.resume();
                    break;

                default:
                    if (!recordManager.getPlayer().isLoading())
                        player.playFirst();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = super.onContextItemSelected(item);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        CallRecordAdapter.ViewHolder holder = (CallRecordAdapter.ViewHolder) info.targetView.getTag();

        if (item.getItemId() == R.id.mcmEdit_1) {
            openEditRecord(holder.recordId);
        } else if (item.getItemId() == R.id.mcmAddFavorite_1) {
            // As in onActionItemClicked, the title set in onCreateContextMenu decides whether this
            // adds to or removes from favourites.
            if (item.getTitle().equals(getString(R.string.action_add_to_favorite))) {
                ArrayList<Recording> items = new ArrayList<>();
                items.add(recordManager.getPlayer().getRecording(holder.recordId));

                addToFavorites(items, false);

            } else if (item.getTitle().equals(getString(R.string.action_remove_from_favorite))) {
                ArrayList<Recording> items = new ArrayList<>();
                items.add(recordManager.getPlayer().getRecording(holder.recordId));

                removeFromFavorites(items, false);
            }
        } else if (item.getItemId() == R.id.mcmAddInException_1) {
            if (item.getTitle().equals(getString(R.string.action_add_to_exceptions))) {
                // The exception editor takes the name and number as shown in the row's text views,
                // and type 1.
                openExceptionEditor(holder.nameView.getText().toString(), holder.phoneView.getText().toString(), 1);
            } else if (item.getTitle().equals(getString(R.string.action_delete_from_exceptions))) {
                RecordItem rec = recordManager.getHelper().findByPhoneNumber(holder.phoneView.getText().toString());

                removeException(rec.getId());

            }

        } else if (item.getItemId() == R.id.mcmCall_1) {
            Recording record = recordManager.getPlayer().getRecording(holder.recordId);

            if (record != null) {
                if (record.getId() > 0)
                    dialNumber(record.getPhoneNumber());
            }
        } else if (item.getItemId() == R.id.mcmFilterNumber_1) {
            optionsMenu.findItem(R.id.mmSearch).expandActionView();
            // With submit set to false, only onQueryTextChange fires for the new text.
            searchView.setQuery(holder.phoneView.getText().toString(), false);
        } else if (item.getItemId() == R.id.mcmAddInContacts_1) {
            openOrAddContact(holder.phoneView.getText().toString());
        } else if (item.getItemId() == R.id.mcmShare_1) {
            ArrayList<Recording> recs = new ArrayList<>();
            recs.add(recordManager.getPlayer().getRecording(holder.recordId));
            startActivity(Intent.createChooser(createShareIntent(recs), getString(R.string.title_share)));
        } else if (item.getItemId() == R.id.mcmCheckAll_1) {
            getCurrentFragment().getRecordAdapter().selectAll();
            refreshTitles();
        } else if (item.getItemId() == R.id.mcmDelete_1) {
            // Unlike the action-mode delete, which passes 0, this passes the row's record id to
            // the delete dialog.
            showRecordDialog(1, holder.recordId);
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setupViews, because setupViews looks up the pager and
        // play-bar views in it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        setupViews();

        // The license service starts only after the screen is fully set up.
        LicenseService.Companion.start(this);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_cntx_menu_1, menu);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        CallRecordAdapter.ViewHolder holder = (CallRecordAdapter.ViewHolder) info.targetView.getTag();
        Recording currentRecording = recordManager.getPlayer().getRecording(holder.recordId);

        if (currentRecording != null) {
            MenuItem favoriteItem = menu.findItem(R.id.mcmAddFavorite_1);

            if (currentRecording.isFavorite()) {
                favoriteItem.setTitle(getString(R.string.action_remove_from_favorite));
                favoriteItem.setIcon(R.drawable.ic_menu_favorit_gray);
            } else {
                favoriteItem.setTitle(getString(R.string.action_add_to_favorite));
                favoriteItem.setIcon(R.drawable.ic_menu_favorit_color);
            }

            Boolean inContacts = CallUtils.isContactExists(context, currentRecording.getPhoneNumber());

            MenuItem contactItem = menu.findItem(R.id.mcmAddInContacts_1);
            if (inContacts)
                contactItem.setTitle(getString(R.string.action_open_contact));
            else
                contactItem.setTitle(getString(R.string.action_add_to_contacts));

            RecordItem rec = recordManager.getHelper().findByPhoneNumber(currentRecording.getPhoneNumber());
            Boolean inExceptions = (rec != null);

            MenuItem exceptionItem = menu.findItem(R.id.mcmAddInException_1);
            if (inExceptions)
                exceptionItem.setTitle(getString(R.string.action_delete_from_exceptions));
            else
                exceptionItem.setTitle(getString(R.string.action_add_to_exceptions));

        }

        // The header title is set in every case, even when the record lookup fails.
        menu.setHeaderTitle(getString(R.string.dialog_title_actions));
    }

    /**
     * optionsMenu and searchView are set only here, and the number filter actions rely on them.
     * Collapsing the search clears the query and, unless isLoading is reported, restores the full
     * list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;

        getMenuInflater().inflate(R.menu.main_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.mmSearch);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(true);

        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(getString(R.string.hint_search));

        // Returning true from both callbacks lets the search view expand and collapse normally.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchView.setQuery("", false);

                if (!recordManager.getPlayer().isLoading())
                    getCurrentFragment().getRecordAdapter().getFilter().filter("");

                return true;
            }
        });

        return true;
    }

    /**
     * Playback is released and the ticks stopped before the receivers and loader are torn down, so
     * no update reaches the views while the activity is being destroyed.
     */
    @Override
    protected void onDestroy() {
        player.release();
        resetPlayback(true);

        disableNewRecordReceiver();
        disableAutoClearReceiver();
        cancelLoader();

        super.onDestroy();
    }

    @Override
    public void onItemCheck(View view) {
        refreshTitles();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CallRecordAdapter.ViewHolder holder = (CallRecordAdapter.ViewHolder) view.getTag();

        player.togglePlay(holder.recordId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mmSettings) {
            openSettings();
        } else if (item.getItemId() == R.id.mmReloadData) {
            // Clears every tab and reloads with refresh set to true.
            reloadData(true);
        } else if (item.getItemId() == R.id.mmCheckAll) {
            RecordListFragment fragment = getCurrentFragment();

            if (fragment != null && fragment.getRecordAdapter() != null) {
                fragment.getRecordAdapter().selectAll();
                // The adapter is notified explicitly so the check marks appear before
                // refreshTitles opens the action mode.
                fragment.getRecordAdapter().notifyDataSetChanged();
                refreshTitles();
            }

        } else if (item.getItemId() == R.id.mmSort) {
            showRecordDialog(3, 0);
        } else if (item.getItemId() == R.id.mmHelp) {
            openHelp();
        }

        // Every branch ends here, so the result of super is returned for all items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        uiHandler.removeCallbacks(progressUpdater);
    }

    @Override
    protected void onStop() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The non-short-circuit & evaluates both conditions for every process in the list.
                if ((process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) & process.processName.equals(getPackageName()))
                    player.pause();
            }
        }
        super.onStop();

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player.getPlayState() != Player.PlaybackState.STOP)
            player.getPlayer().seekTo(seekBar.getProgress());

        if (player.getPlayState() == Player.PlaybackState.PAUSE)
            updateProgress();

        if (player.getPlayer().isPlaying()) {
            startProgressUpdates();
        }
    }

    /**
     * Follows the same rule as onQueryTextChange: no filtering while recordManager.getPlayer() reports isLoading.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!recordManager.getPlayer().isLoading())
            getCurrentFragment().getRecordAdapter().getFilter().filter(query);

        return false;
    }

    /**
     * Inserts a newly recorded call into the open lists when the service broadcasts
     * newRecordAction.
     */
    private class RecordInsertReceiver extends BroadcastReceiver {

        /**
         * Works on every attached tab except favourites, since a new recording does not start out
         * as a favourite here. Positions are inserted first and all adapters are notified
         * afterwards.
         */
        private void insertRecordIntoLists(Recording rec, int posInc) {
            ArrayList<RecordListFragment> fragments = new ArrayList<>();

            for (CallFilterType filterType : CallFilterType.values()) {
                RecordListFragment fragment = getFragmentForType(filterType);

                if ((fragment != null) && (fragment.listType != CallFilterType.FAV))
                    fragments.add(fragment);
            }

            int newPos = -1;
            for (RecordListFragment fragment : fragments) {
                if (fragment.getRecordAdapter() != null) {

                    // A record with getGroup() 1 goes into INC, and one with 2 goes into OUT,
                    // at the position from getPositionInGroup. ALL uses the position sent in the broadcast. A
                    // newPos of -1 means this tab does not take the record, which includes ALL
                    // when the broadcast carries no position.
                    switch (fragment.listType) {
                        case INC:
                            if (rec.getGroup() == ProcessingBase.CallDirection.INCOMING) {
                                newPos = recordManager.getPlayer().getPositionInGroup(rec.getId(), ProcessingBase.CallDirection.INCOMING);
                            } else newPos = -1;
                            break;
                        case OUT:
                            if (rec.getGroup() == ProcessingBase.CallDirection.OUTGOING) {
                                newPos = recordManager.getPlayer().getPositionInGroup(rec.getId(), ProcessingBase.CallDirection.OUTGOING);
                            } else
                                newPos = -1;
                            break;
                        case ALL:
                            newPos = posInc;
                            break;
                    }

                    // A stored position beyond the list end makes insert throw, and the record is
                    // then placed at the top instead.
                    if (newPos > -1) {
                        try {
                            fragment.getRecordAdapter().insert(rec, newPos);
                        } catch (IndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                            fragment.getRecordAdapter().insert(rec, 0);
                        }
                    }
                }
            }

            for (RecordListFragment fragment : fragments) {
                if (fragment.getRecordAdapter() != null) {
                    fragment.getRecordAdapter().notifyDataSetChanged();
                    fragment.getRecordAdapter().onDataChanged();
                }
            }

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(newRecordAction())) {
                int id = intent.getIntExtra("EXT_RECORD_ID", -1);
                int posInc = intent.getIntExtra("EXT_POS_RECORD_ALL_LIST", -1);

                if (id == -1)
                    return;

                Recording rec = recordManager.getPlayer().getRecording(id);

                if (rec == null)
                    return;

                insertRecordIntoLists(rec, posInc);

                refreshTitles();

            }

        }
    }

    /**
     * Removes records that were cleared automatically; the broadcast carries their ids in
     * EXT_ARRAY_RECORD_ID.
     */
    private class RecordDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(autoClearAction())) {
                ArrayList<Integer> ids = intent.getIntegerArrayListExtra("EXT_ARRAY_RECORD_ID");
                removeRecordsById(ids);
            }

        }
    }

    /**
     * Four pages in the order ALL, INC, OUT, FAV. getPageTitle, getItem and onPageSelected must keep this same
     * order.
     */
    public class RecordPagerAdapter extends FragmentPagerAdapter {

        public RecordPagerAdapter(MainActivity2 context, FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position outside 0 to 3 has no title and returns null.
            switch (position) {
                case 0:
                    return getString(R.string.section_all);
                case 1:
                    return getString(R.string.section_inc);
                case 2:
                    return getString(R.string.section_out);
                case 3:
                    return getString(R.string.section_fav);
            }
            return null;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }


        @Override
        public RecordListFragment getItem(int position) {
            CallFilterType type = CallFilterType.ALL;
            switch (position) {
                case 0:
                    type = CallFilterType.ALL;
                    break;

                case 1:
                    type = CallFilterType.INC;
                    break;

                case 2:
                    type = CallFilterType.OUT;
                    break;

                case 3:
                    type = CallFilterType.FAV;
                    break;

                default:
                    break;
            }

            return RecordListFragment.newInstance(position, type);
        }
    }

    @Override
    public void onCountChanged(int count, CallFilterType listType) {

        if (getCurrentFragment().listType == listType) {
            refreshTitles();
        }

    }



    public void openStorePage() {
        CallUtils.openMarketApp(this);
    }

    public void openAccessibilitySettings() {
        // NEW_TASK lets the system accessibility settings open as a task of their own.
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    /**
     * Built like newRecordAction, with its own prefix, so the two receivers never match each
     * other's broadcasts.
     */
    public static String autoClearAction() {
        return "ACTION_AUTO_CLEAR_" + CRApplication.getInstance().getApplicationContext().getPackageName();
    }

    /**
     * ENABLED_ACCESSIBILITY_SERVICES holds the flattened component names of the enabled services,
     * and this checks whether it contains this app's service name. An unset value counts as not
     * enabled.
     */
    private Boolean isAccessibilityServiceEnabled() {
        ComponentName cn = new
                ComponentName(getApplicationContext(), CallRecAccessibilityService.class);

        String flat = cn.flattenToString();
        String enabledServicesSetting = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null)
            return false;

        return enabledServicesSetting.contains(flat);

    }

    public void checkAccessibilityService() {
        if (BooleanConstants.TRUE_FLAG)
            return;

        // Reached only past the check above. On API 29 or higher, the accessibility dialog is
        // shown when the service is not enabled.
        if ((Build.VERSION.SDK_INT >= 29) && !isAccessibilityServiceEnabled())
            showRecordDialog(9, -1);
    }

    public void showMigrationDialog() {
        if (Build.VERSION.SDK_INT >= 29)
            showRecordDialog(10, -1);
    }

    /**
     * RECORD_AUDIO, READ_CONTACTS, READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE are always
     * requested, and the call-log and outgoing-call permissions only when DEFAULT_FLAG is false.
     * Any denial triggers the Dexter dialog, and exceptions are only printed.
     */
    protected void requestPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.READ_CONTACTS);
        permissions.add(Manifest.permission.READ_PHONE_STATE);

        if (!BooleanConstants.DEFAULT_FLAG) {
            permissions.add(Manifest.permission.READ_CALL_LOG);
            permissions.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        }

        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        try {
            Dexter.withActivity(this)
                    .withPermissions(permissions)
                    .withListener(createCompositeListener())
                    .check();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Проверяет, изменилась ли версия приложения, и в случае изменения сохраняет новую версию в настройках
     * @return true, если версия изменилась
     */
    @TargetApi(9)
    public Boolean checkVersionUpgrade() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);

            Settings2 settings = new Settings2(context);
            Boolean showDlg = false;

            int currVer = pInfo.versionCode;

            // The stored value is updated at once, so this returns true at most once for each new
            // versionCode.
            if (settings.getVerForDialogUpdating() != currVer) {
                showDlg = true;
                settings.setVerForDialogUpdating(currVer);
            }

            if (showDlg) {
                return true;
            }

        } catch (Exception ex) {

        }
        return false;
    }

    public void openHelp() {
        CallUtils.openHelpCenter(this);
    }

    /**
     * The player is stopped first so nothing plays while the lists are rebuilt. The loader is
     * built once and registered under id 12, the id onLoadComplete checks. After that,
     * checkDuration reaches it only through setRefresh. A new loader is always started; an
     * existing one is started only when recordManager.getPlayer() reports isLoading as false.
     */
    public void loadRecords(Boolean checkDuration) {
        player.stop();

        Boolean needInit = false;

        if (recordLoader == null) {
            recordLoader = new RecordsLoader(context, recordManager, checkDuration);
            recordLoader.registerListener(12, this);
            needInit = true;
        }

        recordLoader.setRefresh(checkDuration);
        // The condition reduces to needInit or not loading. A fresh loader always starts, and a
        // reused one starts only when no scan is running, so scans never overlap.
        if (needInit || (!needInit & !recordManager.getPlayer().isLoading()))
            recordLoader.forceLoad();

    }

    public void openSettings() {
        Intent intent = new Intent();
        intent.setClass(context, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Clears every attached tab and hides the list of any fragment that is added. refreshTitles
     * then shows zero counts until loadRecords refills the tabs through onLoadComplete.
     */
    public void reloadData(Boolean refresh) {
        for (CallFilterType type : CallFilterType.values()) {
            RecordListFragment frag = getFragmentForType(type);
            if (frag != null && frag.getRecordAdapter() != null) {
                frag.getRecordAdapter().clear();
                if (frag.isAdded())
                    frag.setListShown(false);
            }

        }

        refreshTitles();

        loadRecords(refresh);
    }

    public void dialNumber(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in; the call itself is left to the
        // user.
        startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + phoneNumber)));
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Keeps the favourite, contact and exception items in step with the selection each time
        // the mode is prepared.
        updateActionMenu(getCurrentFragment());
        return false;
    }

    public void cancelLoader() {
        if (recordLoader != null)
            recordLoader.cancelLoad();
    }

    /**
     * Request code 1 is the one that onActivityResult checks for; the record id travels in
     * EXT_RECORD_ID.
     */
    public void openEditRecord(int recordId) {
        Intent intent = new Intent();
        intent.setClass(context, RecordEditActivity.class);

        intent.putExtra("EXT_RECORD_ID", recordId);

        startActivityForResult(intent, 1);
    }

    /**
     * Mirrors addToFavorites: records get setFavorite(false), leave the favourites list when that
     * tab exists, and are passed to recordManager.getPlayer().updateRecord.
     */
    public void removeFromFavorites(ArrayList<Recording> rs, Boolean needSave) {
        RecordListFragment frag = getFragmentForType(CallFilterType.FAV);
        int count = rs.size();

        if ((frag != null) && (frag.getRecordAdapter() != null)) {

            CallRecordAdapter adapter = frag.getRecordAdapter();

            for (int i = 0; i < count; i++) {
                Recording r = rs.get(i);
                r.setFavorite(false);

                if (needSave)
                    r.setChecked(false);

                // Unlike addToFavorites, removal has no lookup first. The adapter is asked to
                // remove the record whether or not it holds it.
                adapter.remove(r);

                recordManager.getPlayer().updateRecord(r, false);
            }

            adapter.notifyDataSetChanged();
            adapter.onDataChanged();
        } else {
            for (int i = 0; i < count; i++) {
                Recording r = rs.get(i);
                r.setFavorite(false);

                if (needSave)
                    r.setChecked(false);

                recordManager.getPlayer().updateRecord(r, false);
            }
        }

        recordManager.getPlayer().saveChanges(true);

        getCurrentFragment().getRecordAdapter().notifyDataSetChanged();
        Toast.makeText(context, getString(R.string.info_removed_from_favorites, rs.size()), Toast.LENGTH_SHORT).show();

        refreshTitles();
    }

    /**
     * Callers here mostly use the result directly, so they need the visible tab's fragment to be
     * attached and tagged.
     */
    public RecordListFragment getCurrentFragment() {
        String fragmentTag = this.tabFragmentTags.get(this.filterType.toString());
        return (RecordListFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

        // filterType still names the tab being left at this point, so this clears the selection of
        // the old tab before the type changes.
        RecordListFragment fragment = getCurrentFragment();
        if (fragment.getRecordAdapter() != null)
            fragment.getRecordAdapter().deselectAll();

        // Collapsing the search triggers the collapse listener, which clears the query so the old
        // filter is not carried to the new tab.
        if ((searchView != null) && (!searchView.isIconified())) {
            optionsMenu.findItem(R.id.mmSearch).collapseActionView();
            searchView.onActionViewCollapsed();
        }

        switch (position) {
            case 0:
                filterType = CallFilterType.ALL;
                break;
            case 1:
                filterType = CallFilterType.INC;
                break;

            case 2:
                filterType = CallFilterType.OUT;
                break;

            case 3:
                filterType = CallFilterType.FAV;
                break;
            default:
                filterType = CallFilterType.ALL;
                break;
        }

        // The new tab is filtered only when its list is still empty and recordManager.getPlayer()
        // reports isLoading as false. So a tab is filled on its first visit and then kept as it
        // is.
        RecordListFragment currFragment = getCurrentFragment();
        Boolean needFilter = !recordManager.getPlayer().isLoading();
        needFilter &= (currFragment.getRecordAdapter().getCount() == 0);

        if (needFilter)
            currFragment.getRecordAdapter().getFilter().filter("");

        currFragment.getRecordAdapter().notifyDataSetChanged();

        refreshTitles();
    }

    public void pausePlayback() {
        player.pause();
    }

    /**
     * Removes the exception entry, saves the helper's changes right away and confirms with a
     * toast.
     */
    public void removeException(int exceptionId) {
        recordManager.getHelper().removeItem(exceptionId);
        recordManager.getHelper().saveChanges();

        Toast.makeText(context, getString(R.string.info_exception_removed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the display name, phone number and exception type as extras to EditExceptionActivity
     * and starts it without waiting for a result.
     */
    public void openExceptionEditor(String contact, String phoneNumber, int typeEx) {
        Intent intent = new Intent();
        intent.setClass(context, EditExceptionActivity.class);

        intent.putExtra("EXT_TITLE", contact);
        intent.putExtra("EXT_PHONE_NUMBER", phoneNumber);
        intent.putExtra("EXT_TYPE_EXCEPTION", typeEx);

        startActivity(intent);
    }

    @Override
    public void refresh() {
        // PLAY starts the ticks and shows the pause icon. PAUSE stops the ticks but keeps the
        // shown position, and STOP resets the play bar to zero. Any other state leaves the bar
        // unchanged.
        switch (player.getPlayState()) {
            case PLAY:
                startProgressUpdates();
                playButton.setImageDrawable(pauseIcon);
                break;
            case PAUSE:
                resetPlayback(false);
                playButton.setImageDrawable(playIcon);
                break;
            case STOP:
                resetPlayback(true);
                playButton.setImageDrawable(playIcon);
                break;

        }
        RecordListFragment fr = getCurrentFragment();

        // Redraws the visible tab's rows so they follow the new playback state.
        if (fr != null && fr.getRecordAdapter() != null)
            fr.getRecordAdapter().notifyDataSetChanged();
    }
}
